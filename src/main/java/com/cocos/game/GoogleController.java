/*
 * Connects Google sign-in and Firebase Analytics to the Cocos script layer. The constructor stores
 * the activity, the sign-in client and the analytics instance in static fields, and every static
 * entry point depends on those fields. login either reports a cached account at once or starts the
 * sign-in activity. The result of that activity comes back through onActivityResult to
 * handleSignInResult. Every outcome reaches script as a GlobalInterface call built with
 * String.format and run on the GL thread, and only once AppActivity.globalInterfaceIsInit is set;
 * escapeJs guards each quoted argument.
 */
package com.cocos.game;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.cocos.lib.CocosJavascriptJavaBridge;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.utils.Logger;

public class GoogleController {
    /**
     * Set only by the constructor, so the static methods check it for null to tell whether setup
     * has run.
     */
    public static AppActivity _activity = null;
    private static GoogleSignInClient _googleSignInClient = null;
    private static FirebaseAnalytics _mFirebaseAnalytics = null;
    /**
     * Holds the caller's tag from the latest login and is echoed back as the second argument of
     * googleLoginCallback. A later login call overwrites it even while an earlier sign-in is still
     * in progress.
     */
    private static String _flag = null;


    private static final String TAG = "GoogleController";
    /**
     * Request code given to the sign-in activity; onActivityResult ignores results that carry any
     * other code.
     */
    private static final int RC_SIGN_IN = 777;


    /**
     * Reassigns all the static state, so building a second instance rebinds every static method to
     * the new activity. The sign-in options request the email on top of the default sign-in.
     */
    public GoogleController(AppActivity activity) {
        _activity = activity;
        _mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        _googleSignInClient = GoogleSignIn.getClient(activity,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build());
    }

    // 转义后放入 JS 单引号字符串
    private static String escapeJs(String value) {
        // Null passes straight through, and String.format then prints it as the text null. A
        // quoted null argument therefore reaches script as the string 'null', not as a null value.
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first so that the backslashes added afterwards are not escaped
        // again. For example, a'b becomes a\'b; if the quote were escaped first, the result would
        // be a\\'b and the quote would close the literal. U+2028 and U+2029 are escaped because
        // they end a string literal in older JavaScript engines.
        return value.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r")
                .replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
    }

    // start 用于获取用户信息
    public static void getUserInfo() {
        // Nothing reaches script when setup has not run, and nothing reaches it when no account is
        // cached, so callers must not wait for a reply in those cases.
        if (_activity == null) {
            return;
        }
        // Synchronously reads the account cached from the last sign-in, without any UI.
        GoogleSignInAccount gsa = GoogleSignIn.getLastSignedInAccount(_activity);

        if(gsa != null){
            String displayName = gsa.getDisplayName();
            String personGivenName = gsa.getGivenName();
            String personFamilyName = gsa.getFamilyName();
            String personEmail = gsa.getEmail();
            String personId = gsa.getId();
            Uri personPhoto = gsa.getPhotoUrl();

            // Given name, family name and email are only logged; script receives just the display
            // name and the photo URL.
            MyLog.d(TAG, "personName = " + displayName);
            MyLog.d(TAG, "personGivenName = " + personGivenName);
            MyLog.d(TAG, "personFamilyName = " + personFamilyName);
            MyLog.d(TAG, "personEmail = " + personEmail);
            MyLog.d(TAG, "personId = " + personId);
            MyLog.d(TAG, "personPhoto = " + personPhoto);

            JSPluginUtil.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    if (AppActivity.globalInterfaceIsInit) {
                        // The default form passes an unquoted null as the photo, e.g.
                        // GlobalInterface.googleUserInfo('Ann', null). It is replaced by the
                        // quoted form when a photo URL exists.
                        String dict = String.format("GlobalInterface.googleUserInfo('%s', %s)", escapeJs(displayName), null);
                        if (personPhoto != null) {
                            String iconUrl = personPhoto.toString();
                            dict = String.format("GlobalInterface.googleUserInfo('%s', '%s')", escapeJs(displayName), escapeJs(iconUrl));
                        }
                        CocosJavascriptJavaBridge.evalString(dict);
                    }
                }
            });
        }
    }
    // end 用于获取用户信息

    // 返回登录信息
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // A failed sign-in is rethrown here as ApiException, which sends control to the catch
            // branch instead of the success callback.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            MyLog.d(TAG, "Google登录成功");

            String displayName = account.getDisplayName();
            String personGivenName = account.getGivenName();
            String personFamilyName = account.getFamilyName();
            String personEmail = account.getEmail();
            String personId = account.getId();
            Uri personPhoto = account.getPhotoUrl();
            
            MyLog.d(TAG, "personName = " + displayName);
            MyLog.d(TAG, "personGivenName = " + personGivenName);
            MyLog.d(TAG, "personFamilyName = " + personFamilyName);
            MyLog.d(TAG, "personEmail = " + personEmail);
            MyLog.d(TAG, "personId = " + personId);
            MyLog.d(TAG, "personPhoto = " + personPhoto);

            JSPluginUtil.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    if (AppActivity.globalInterfaceIsInit) {
                        // The arguments are status 1, the login flag, the display name, the photo
                        // URL or an unquoted null, and the account id. login uses the same layout
                        // for a cached account, so script handles both paths alike.
                        String dict = String.format("GlobalInterface.googleLoginCallback(1, '%s', '%s', %s, '%s')", escapeJs(_flag), escapeJs(displayName), null, escapeJs(personId));
                        if (personPhoto != null) {
                            String iconUrl = personPhoto.toString();
                            dict = String.format("GlobalInterface.googleLoginCallback(1, '%s', '%s', '%s', '%s')", escapeJs(_flag), escapeJs(displayName), escapeJs(iconUrl), escapeJs(personId));
                        }
                        CocosJavascriptJavaBridge.evalString(dict);
                    }
                }
            });
        } catch (ApiException e) {
            // The status code is only logged; script just sees status 0, the flag and three
            // unquoted nulls.
            MyLog.d(TAG, "Google登录失败1 = " + e);
            MyLog.d(TAG, "Google登录失败2 code = " + e.getStatusCode());
            JSPluginUtil.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    if (AppActivity.globalInterfaceIsInit) {
                        String dict = String.format("GlobalInterface.googleLoginCallback(0, '%s', %s, %s, %s)", escapeJs(_flag), null, null, null);
                        CocosJavascriptJavaBridge.evalString(dict);
                    }
                }
            });
        }
    }
    
    public static void login(String flag) {
        MyLog.d(TAG, "Google登录中");
        
        if (_activity == null) {
            return;
        }

        // Runs on the UI thread because starting an activity needs it. _flag is written there too,
        // so the callback uses the flag from the latest call that reached the UI thread.
        JSPluginUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _flag = flag;
                GoogleSignInAccount gsa = GoogleSignIn.getLastSignedInAccount(_activity);
                // With no cached account, the interactive sign-in starts. Its result reaches
                // script only if the activity forwards its own onActivityResult to this class.
                if (gsa == null) {
                    MyLog.d(TAG, "该用户未登录过");
                    Intent signInIntent = _googleSignInClient.getSignInIntent();
                    safedk_Activity_startActivityForResult_206f42f0b65887e835d87ee52d14d221(_activity, signInIntent, RC_SIGN_IN);
                } else {
                    // With a cached account, the method answers at once in the same
                    // googleLoginCallback layout as handleSignInResult, with no UI shown.
                    MyLog.d(TAG, "该用户已经登录过");

                    String displayName = gsa.getDisplayName();
                    String personGivenName = gsa.getGivenName();
                    String personFamilyName = gsa.getFamilyName();
                    String personEmail = gsa.getEmail();
                    String personId = gsa.getId();
                    Uri personPhoto = gsa.getPhotoUrl();

                    MyLog.d(TAG, "personName = " + displayName);
                    MyLog.d(TAG, "personGivenName = " + personGivenName);
                    MyLog.d(TAG, "personFamilyName = " + personFamilyName);
                    MyLog.d(TAG, "personEmail = " + personEmail);
                    MyLog.d(TAG, "personId = " + personId);
                    MyLog.d(TAG, "personPhoto = " + personPhoto);

                    JSPluginUtil.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            if (AppActivity.globalInterfaceIsInit) {
                                String dict = String.format("GlobalInterface.googleLoginCallback(1, '%s', '%s', %s, '%s')", escapeJs(_flag), escapeJs(displayName), null, escapeJs(personId));
                                if (personPhoto != null) {
                                    String iconUrl = personPhoto.toString();
                                    dict = String.format("GlobalInterface.googleLoginCallback(1, '%s', '%s', '%s', '%s')", escapeJs(_flag), escapeJs(displayName), escapeJs(iconUrl), escapeJs(personId));
                                }
                                CocosJavascriptJavaBridge.evalString(dict);
                            }
                        }
                    });
                }

            }
        });
    }

    /**
     * Returns without starting anything when the intent is null. Otherwise it logs, passes the
     * intent to BrandSafetyUtils.detectAdClick, and then starts it for a result with the given
     * request code.
     */
    public static void safedk_Activity_startActivityForResult_206f42f0b65887e835d87ee52d14d221(Activity activity, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) return;
        BrandSafetyUtils.detectAdClick(intent, "com.chukong.cocosplay");
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Must be called from the activity's onActivityResult; results with other request codes are
     * left to other handlers.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RC_SIGN_IN) {
            // The Task returned from this call is always completed, no need to attach a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    public void signOut() {
        // signOutSuccess is sent whenever the sign-out task completes, because the task's result
        // is never checked.
        _googleSignInClient.signOut().addOnCompleteListener(_activity,
            new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    JSPluginUtil.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            if (AppActivity.globalInterfaceIsInit) {
                                String dict = String.format("GlobalInterface.signOutSuccess()");
                                CocosJavascriptJavaBridge.evalString(dict);
                            }
                        }
                    });
                }
            }
        );
    }

    // google 统计部分
    public static void trackEvent(String eventID, String keyStr, String valueStr) {
        // Logs the event before the setup check, so it is logged even when nothing is sent.
        MyLog.d(TAG, "trackEvent eventID = " + eventID + ", keyStr = " + keyStr + ", valueStr = " + valueStr);
        if (_activity == null) {
            return;
        }
        Bundle bundle = new Bundle();
        // A parameter is attached only when both key and value are non-null; otherwise the event
        // goes out with an empty bundle.
        if (keyStr != null && valueStr != null) {
            bundle.putString(keyStr, valueStr);
        }
        // _mFirebaseAnalytics is set together with _activity in the constructor, so the check on
        // _activity also covers it.
        _mFirebaseAnalytics.logEvent(eventID, bundle);
    }
}
