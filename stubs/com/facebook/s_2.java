// Stand-in for the Facebook SDK's exception, under the shrunk name the code imports.
package com.facebook;

public class s_2 extends RuntimeException {
    public s_2(String message) {
        super(message);
    }
}
