/*
 * Sets up the app at startup. onCreate first notifies DexBridge, then a static helper runs the
 * framework onCreate. That helper starts a background thread that activates Facebook app events
 * and starts crash reporting, and gives BuglyAgent the application context. attachBaseContext
 * installs MultiDex after the base context is attached.
 */
package com.cocos.game;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.facebook.appevents.AppEventsLogger;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public class AdSampleApplication
        extends Application
{
	// SafeDK 插桩：先通知 SafeDK，再执行原有的 onCreate 逻辑
	@Override
	public void onCreate()
	{
		Logger.d("SafeDK|SafeDK: App> Lcom/cocos/game/AdSampleApplication;->onCreate()V");
		DexBridge.appClassOnCreateBefore(this);
		safedk_AdSampleApplication_onCreate_d61a6cbc38e0599fee077740dd5f50f5(this);
	}

	/**
	 * Reaches the framework onCreate through the private super$onCreate helper, because a static
	 * method cannot call super directly.
	 */
	public static void safedk_AdSampleApplication_onCreate_d61a6cbc38e0599fee077740dd5f50f5(AdSampleApplication app)
	{
		app.super$onCreate();
		new Thread(app.new InitRunnable()).start();

		BuglyAgent.context = app.getApplicationContext();
	}

	final void initUM()
	{
	}

	final void initFacebookEvents()
	{
		AppEventsLogger.activateApp(this); // 基本事件，使程序收集 FB 应用安装数据
	}

	@Override
	protected void attachBaseContext(Context base)
	{
		super.attachBaseContext(base);
		MultiDex.install(this);
	}

	private void super$onCreate()
	{
		super.onCreate();
	}

	private class InitRunnable
            implements Runnable
	{
		public void run()
                {
			initUM();
			initFacebookEvents();
			BuglyAgent.init();
		}
	}
}
