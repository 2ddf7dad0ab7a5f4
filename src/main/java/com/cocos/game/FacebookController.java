/*
 * Connects Facebook login, profile lookup, link sharing and event logging to the game's
 * JavaScript. The constructor stores the activity in static state and registers both the login
 * callback and the share callback on one callback manager; onActivityResult must pass activity
 * results to that manager, or neither callback fires. login stores a caller flag that each login
 * callback and the profile lookup send back to JavaScript. Every JavaScript call runs on the GL
 * thread and is skipped while AppActivity.globalInterfaceIsInit is false. login, share, trackEvent
 * and onActivityResult return early while no activity is set.
 */
package com.cocos.game;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.cocos.lib.CocosJavascriptJavaBridge;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.util.Arrays;

import org.json.JSONObject;

public class FacebookController {
    private static final String TAG = "FacebookController";

    private static CallbackManager _callbackManager;
    private static AppEventsLogger _facebookLogger;
    public static AppActivity _activity;
    private static ShareDialog _shareDialog;
    /**
     * Caller tag from the latest login call; all callbacks read this one static value, so a second
     * login before the first completes changes the flag both report.
     */
    private static String _flag;

    public FacebookController(AppActivity activity) {
        _activity = activity;
        // trackEvent uses this logger, which is bound to this activity; constructing another
        // instance replaces it along with the activity and the callback manager.
        _facebookLogger = AppEventsLogger.newLogger(_activity);
        _callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(_callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                MyLog.d(TAG, "Facebook登录成功");
                MyLog.d(TAG, "facebook userId: " + loginResult.getAccessToken().getUserId());
                MyLog.d(TAG, "facebook applicationId: " + loginResult.getAccessToken().getApplicationId());

                // Success reports code 1 with the flag and user id, then requests the profile with
                // the same flag; cancel reports 0, and error reports -1 with the escaped exception
                // text as the third argument.
                final String userId = loginResult.getAccessToken().getUserId();
                JSPluginUtil.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            if (AppActivity.globalInterfaceIsInit) {
                                CocosJavascriptJavaBridge.evalString(
                                    String.format("GlobalInterface.facebookLoginCallback(%d, '%s', '%s')", 1, _flag, userId));
                            }
                        }
                    });
                getUserInfo(_flag);
            }

            @Override
            public void onCancel() {
                MyLog.d(TAG, "Facebook登录取消");
                JSPluginUtil.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            if (AppActivity.globalInterfaceIsInit) {
                                CocosJavascriptJavaBridge.evalString(
                                    String.format("GlobalInterface.facebookLoginCallback(%d, '%s', 'null')", 0, _flag));
                            }
                        }
                    });
            }

            @Override
            public void onError(FacebookException exception) {
                MyLog.d(TAG, "Facebook登录失败：" + exception);
                JSPluginUtil.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            if (AppActivity.globalInterfaceIsInit) {
                                CocosJavascriptJavaBridge.evalString(
                                    String.format("GlobalInterface.facebookLoginCallback(%d, '%s', '%s')", -1, _flag,
                                        escapeJs(String.valueOf(exception))));
                            }
                        }
                    });
            }
        });
        // 创建分享
        _shareDialog = new ShareDialog(_activity);
        // Share results reach JavaScript as one number: 1 for success and 0 for both cancel and
        // error, so JavaScript cannot tell those two apart.
        _shareDialog.registerCallback(_callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result shareResult) {
                JSPluginUtil.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            if (AppActivity.globalInterfaceIsInit) {
                                CocosJavascriptJavaBridge.evalString("GlobalInterface.shareCallback(1)");
                            }
                        }
                    });
            }
            @Override
            public void onCancel() {
                JSPluginUtil.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            if (AppActivity.globalInterfaceIsInit) {
                              CocosJavascriptJavaBridge.evalString("GlobalInterface.shareCallback(0)");
                            }
                        }
                    });
            }

            @Override
            public void onError(FacebookException exception) {
                JSPluginUtil.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            if (AppActivity.globalInterfaceIsInit) {
                              CocosJavascriptJavaBridge.evalString("GlobalInterface.shareCallback(0)");
                            }
                        }
                    });
            }
        });
    }

    // 转义反斜杠、单引号和换行，使字符串可安全放入 JS 单引号字符串
    private static String escapeJs(String value) {
        // Backslashes are replaced first; doing it later would double the backslashes just added
        // for quotes and line breaks. Example: a\b'c becomes a\\b\'c. A null value comes back as
        // null, which String.format then prints as null.
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    // 获取用户信息
    public static void getUserInfo(final String flag) {
        // Uses whatever token is current at call time; the request runs asynchronously, and
        // onCompleted receives the result later.
        GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                // The failure paths only log; JS receives no facebookUserInfo call.
                if (response == null) {
                    MyLog.d(TAG, "无法获取facebook用户基本信息");
                    return;
                }
                // A response without a JSON body is treated as an error, and its message and code
                // are written to the log.
                if (response.getJSONObject() == null) {
                    MyLog.d(
                        TAG,
                        "无法获取facebook用户基本信息" + response.getError().getErrorMessage() + "   " + response.getError().getErrorCode()
                    );
                    return;
                }
                // optString yields an empty string when name is absent; the icon URL comes from
                // picture.data.url, which is nested that way because the fields below request
                // picture.type(large).
                final String name = escapeJs(object.optString("name"));
                JSONObject pictureObj = object.optJSONObject("picture");
                JSONObject dataObj = pictureObj == null ? null : pictureObj.optJSONObject("data");
                if (dataObj == null) {
                    MyLog.d(TAG, "无法获取facebook用户基本信息: no picture");
                    return;
                }
                final String icon = escapeJs(dataObj.optString("url"));

                JSPluginUtil.runOnGLThread(new Runnable() {
                        public void run() {
                            if (AppActivity.globalInterfaceIsInit) {
                                CocosJavascriptJavaBridge.evalString(
                                    String.format("GlobalInterface.facebookUserInfo('%s', '%s', '%s')", flag, name, icon));
                            }
                        }
                    });
            }
        });
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,picture.type(large)");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Returns early when no instance has been constructed. Otherwise every call starts a login
     * with the public_profile read permission, and the result comes back through onActivityResult
     * to the callback registered in the constructor.
     */
    public static void login(String flag) {
        if (_activity == null) {
            return;
        }
        _flag = flag;
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null) {
            accessToken.isExpired();
        }
        MyLog.d(TAG, "Facebook未登录或者登录过期");
        LoginManager.getInstance().logInWithReadPermissions(_activity, Arrays.asList("public_profile"));
    }

    public static void share() {
        if (_activity == null) {
            return;
        }
        // When the dialog cannot show link content, nothing happens and no share callback reaches
        // JavaScript.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            Uri uri = Uri.parse("https://game.example/share.html");
            ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
            ShareLinkContent shareLinkContent = builder.setContentUrl(uri).build();
            _shareDialog.show(shareLinkContent);
        }
    }

    public static void trackEvent(String eventName, String paramName, String paramValue) {
        if (_activity == null) {
            return;
        }
        // If either parameter is null, the event is logged without parameters. For example,
        // trackEvent("level_up", null, "3") logs level_up with no bundle, while
        // trackEvent("level_up", "level", "3") attaches level=3.
        if (paramName == null || paramValue == null) {
            _facebookLogger.logEvent(eventName);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString(paramName, paramValue);
            _facebookLogger.logEvent(eventName, bundle);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (_activity == null) {
            return;
        }
        _callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Logs out through the login manager only; no callback runs and JavaScript is not told.
     */
    public void signOut() {
        LoginManager.getInstance().logOut();
    }
}
