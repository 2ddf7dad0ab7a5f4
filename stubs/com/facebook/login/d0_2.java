// Stand-in for the Facebook SDK's login manager, under the shrunk name the code imports
// (Facebook sign-in is a service, not rebuilt here): it starts a login screen for a result, and
// turns an OK result that carries a token's extras into the current token.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.a_2;
import com.facebook.m_2;
import com.facebook.o_2;

import java.util.ArrayList;
import java.util.Collection;

public class d0_2 {
    public static final String ACTION_LOGIN = "com.facebook.login.LOGIN";
    public static final int REQUEST_CODE = 0xFB01;
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_APPLICATION_ID = "application_id";
    public static final String EXTRA_EXPIRES_AT = "expires_at";

    private static final d0_2 instance = new d0_2();

    /** The login manager. */
    public static d0_2 i() {
        return instance;
    }

    /** Registers the login callback on the callback manager. */
    public void q(m_2 callbackManager, o_2<f0_2> callback) {
        ((m_2.a_2) callbackManager).register(REQUEST_CODE, callback, data -> {
            if (data == null || data.getStringExtra(EXTRA_USER_ID) == null) {
                return null;
            }
            a_2 token = new a_2(data.getStringExtra(EXTRA_USER_ID), data.getStringExtra(EXTRA_APPLICATION_ID),
                    data.getLongExtra(EXTRA_EXPIRES_AT, Long.MAX_VALUE));
            a_2.setCurrent(token);
            return new f0_2(token);
        });
    }

    /** Starts the login screen, asking for the permissions. */
    public void l(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN).putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /** Logs out: clears the current token. */
    public void m() {
        a_2.setCurrent(null);
    }
}
