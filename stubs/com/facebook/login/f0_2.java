// Stand-in for the Facebook SDK's login result, under the shrunk name the code imports.
package com.facebook.login;

import com.facebook.a_2;

public class f0_2 {
    private final a_2 token;

    public f0_2(a_2 token) {
        this.token = token;
    }

    /** The token that the login gave. */
    public a_2 a() {
        return token;
    }
}
