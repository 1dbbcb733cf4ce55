/*
 * Keeps the running Application in a static field from onCreate onward and hands it out as the app
 * or as a plain Context; both getters return null before onCreate. Also holds a process-wide flag
 * that starts false.
 */
package com.lorvifen.homework.application;

import android.app.Application;
import android.content.Context;

public class LorvifenApplication extends Application {
	private static LorvifenApplication instance;
	public static boolean isQuestionDetailShown = false;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static LorvifenApplication getInstance() {
		return instance;
	}

	public static Context getAppContext() {
		return instance;
	}
}
