// Stand-in for the Facebook SDK's Graph API request, under the shrunk name the code imports (the
// Graph API is a service, not rebuilt here). It answers "me" requests from a graph of profiles
// that only putProfile fills, keeping the requested top-level fields.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class j0_2 {
    private static final Map<String, JSONObject> profiles = new HashMap<>();

    private final a_2 token;
    private final d_2 callback;
    private Bundle parameters = new Bundle();

    private j0_2(a_2 token, d_2 callback) {
        this.token = token;
        this.callback = callback;
    }

    /** Puts a user's profile, keyed by its "id", into the graph. */
    public static void putProfile(JSONObject profile) {
        profiles.put(profile.optString("id"), profile);
    }

    /** A request for the token's user ("me"). */
    public static j0_2 B(a_2 token, d_2 callback) {
        return new j0_2(token, callback);
    }

    /** Sets the request's parameters. */
    public void H(Bundle parameters) {
        this.parameters = parameters;
    }

    /** Runs the request; the callback is answered on the main looper. */
    public void l() {
        o0 response = answer();
        new Handler(Looper.getMainLooper()).post(() -> callback.a(response.c(), response));
    }

    private o0 answer() {
        if (token == null) {
            return new o0(null, new o0.Error(104, "An access token is required to request this resource."));
        }
        JSONObject profile = profiles.get(token.n());
        if (profile == null) {
            return new o0(null, new o0.Error(803, "Unknown user: " + token.n()));
        }
        JSONObject json = new JSONObject();
        // "id,name,picture.type(large)": each top-level field ends at a '.', '{' or '('.
        for (String field : parameters.getString("fields", "id,name").split(",(?![^(){}]*[)}])")) {
            String name = field.trim().split("[.{(]", 2)[0];
            try {
                json.putOpt(name, profile.opt(name));
            } catch (JSONException e) {
                return new o0(null, new o0.Error(100, e.getMessage()));
            }
        }
        return new o0(json, null);
    }

    public interface d_2 {
        void a(JSONObject object, o0 response);
    }
}
