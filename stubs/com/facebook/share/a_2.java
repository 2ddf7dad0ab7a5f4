// Stand-in for the Facebook SDK's share result, under the shrunk name the code imports.
package com.facebook.share;

public class a_2 {
}
