// Stand-in for the Facebook SDK's access token, under the shrunk name the code imports (Facebook
// sign-in is a service, not rebuilt here). The login stand-in makes the current token.
package com.facebook;

public class a_2 {
    private static a_2 current;

    private final String userId;
    private final String applicationId;
    private final long expiresAtMillis;

    public a_2(String userId, String applicationId, long expiresAtMillis) {
        this.userId = userId;
        this.applicationId = applicationId;
        this.expiresAtMillis = expiresAtMillis;
    }

    /** The current token, or null when signed out. */
    public static a_2 d() {
        return current;
    }

    public static void setCurrent(a_2 token) {
        current = token;
    }

    /** The user id. */
    public String n() {
        return userId;
    }

    /** The application id. */
    public String c() {
        return applicationId;
    }

    /** Whether the token has expired. */
    public boolean o() {
        return System.currentTimeMillis() >= expiresAtMillis;
    }
}
