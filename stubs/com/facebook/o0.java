// Stand-in for the Facebook SDK's Graph API response, under the shrunk name the code imports.
package com.facebook;

import org.json.JSONObject;

public class o0 {
    private final JSONObject json;
    private final Error error;

    o0(JSONObject json, Error error) {
        this.json = json;
        this.error = error;
    }

    /** The answer, or null when the request failed. */
    public JSONObject c() {
        return json;
    }

    /** The error, or null when the request succeeded. */
    public Error b() {
        return error;
    }

    public static class Error {
        private final int code;
        private final String message;

        Error(int code, String message) {
            this.code = code;
            this.message = message;
        }

        /** The error message. */
        public String f() {
            return message;
        }

        /** The error code. */
        public int e() {
            return code;
        }
    }
}
