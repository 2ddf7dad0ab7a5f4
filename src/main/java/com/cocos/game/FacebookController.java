package com.cocos.game;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.cocos.lib.CocosJavascriptJavaBridge;
import com.facebook.appevents.o_2;
import com.facebook.j0_2;
import com.facebook.login.d0_2;
import com.facebook.login.f0_2;
import com.facebook.m_2;
import com.facebook.o0;
import com.facebook.s_2;

import java.util.Arrays;

import l0.f_2;

import m0.a_2;

import org.json.JSONObject;

/**
 * All state is static. Creating a new controller replaces the callback manager, logger and share
 * dialog for every static method. login, share and trackEvent return early until one has been
 * created.
 */
public class FacebookController {
    private static final String TAG = "FacebookController";

    private static com.facebook.m_2 _callbackManager;
    private static o_2 _facebookLogger;
    public static AppActivity _activity;
    private static a_2 _shareDialog;
    /**
     * Set by login and read by every later login callback, so a newer login call changes the flag
     * reported for an earlier one.
     */
    private static String _flag;

    public FacebookController(AppActivity activity) {
        _activity = activity;
        _facebookLogger = o_2.e(_activity);
        _callbackManager = m_2.a_2.a();
        d0_2.i().q(_callbackManager, new com.facebook.o_2<f0_2>() {
            @Override
            public void onSuccess(f0_2 loginResult) {
                MyLog.d(TAG, "Facebook登录成功");
                MyLog.d(TAG, "facebook userId: " + loginResult.a().n());
                MyLog.d(TAG, "facebook applicationId: " + loginResult.a().c());

                final String s = loginResult.a().n();
                JSPluginUtil.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            // Results are dropped, not queued, while the JS GlobalInterface is not
                            // ready.
                            if (AppActivity.globalInterfaceIsInit) {
                                CocosJavascriptJavaBridge.evalString(
                                    String.format("GlobalInterface.facebookLoginCallback(%d, '%s', '%s')", 1, _flag, s));
                            }
                        }
                    });
                // After a successful login the profile is fetched with the same flag and delivered
                // through facebookUserInfo.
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
            public void a(s_2 exception) {
                MyLog.d(TAG, "Facebook登录失败：" + exception);
                final s_2 error = exception;
                JSPluginUtil.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            // The error text is escaped because quotes or line breaks in it would
                            // end the JS string literal.
                            if (AppActivity.globalInterfaceIsInit) {
                                CocosJavascriptJavaBridge.evalString(
                                    String.format("GlobalInterface.facebookLoginCallback(%d, '%s', '%s')", -1, _flag,
                                        escapeJs(String.valueOf(error))));
                            }
                        }
                    });
            }
        });
        // 创建分享
        _shareDialog = new a_2(_activity);
        _shareDialog.h(_callbackManager, new com.facebook.o_2<com.facebook.share.a_2>() {
            @Override
            public void onSuccess(com.facebook.share.a_2 shareResult) {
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
            public void a(s_2 exception) {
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
        // Null returns null, which String.format prints as null inside the quotes. Backslashes are
        // replaced first so the ones added for quotes are not doubled again; e.g. it's becomes
        // it\'s.
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    // 获取用户信息
    public static void getUserInfo(final String flag) {
        j0_2 request = j0_2.B(com.facebook.a_2.d(), new j0_2.d_2() {
            @Override
            public void a(JSONObject object, o0 response) {
                // The failure paths only log; JS receives no facebookUserInfo call.
                if (response == null) {
                    MyLog.d(TAG, "无法获取facebook用户基本信息");
                    return;
                }
                if (response.c() == null) {
                    MyLog.d(
                        TAG,
                        "无法获取facebook用户基本信息" + response.b().f() + "   " + response.b().e()
                    );
                    return;
                }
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
        // Only name and picture.data.url from this response are passed to JS.
        parameters.putString("fields", "id,name,picture.type(large)");
        request.H(parameters);
        request.l();
    }

    public static void login(String flag) {
        if (_activity == null) {
            return;
        }
        _flag = flag;
        // A new login with public_profile starts whether or not a token exists.
        com.facebook.a_2 accessToken = com.facebook.a_2.d();
        if (accessToken != null) {
            accessToken.o();
        }
        MyLog.d(TAG, "Facebook未登录或者登录过期");
        d0_2.i().l(_activity, Arrays.asList("public_profile"));
    }

    public static void share() {
        if (_activity == null) {
            return;
        }
        // When this check fails nothing is shown and no shareCallback reaches JS.
        if (a_2.n(f_2.class)) {
            Uri uri = Uri.parse("https://game.example/share.html");
            f_2.a_2 builder = new f_2.a_2();
            f_2 shareLinkContent = ((f_2.a_2) builder.h(uri)).n();
            _shareDialog.j(shareLinkContent);
        }
    }

    public static void trackEvent(String eventName, String paramName, String paramValue) {
        if (_activity == null) {
            return;
        }
        // If either value is null the event is logged with no parameters.
        if (paramName == null || paramValue == null) {
            _facebookLogger.c(eventName);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString(paramName, paramValue);
            _facebookLogger.d(eventName, bundle);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (_activity == null) {
            return;
        }
        // The login and share callbacks above are registered on this manager, so activity results
        // must be passed to it.
        _callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public void signOut() {
        d0_2.i().m();
    }
}
