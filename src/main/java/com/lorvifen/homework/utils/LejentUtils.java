/*
 * Static helpers for app-wide values: the server address, the screen height, dp-to-pixel
 * conversion through the application context, an event key built from free text, and the build
 * channel read from the manifest.
 */
package com.lorvifen.homework.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import com.lorvifen.homework.application.LorvifenApplication;

import unnamed.ViewUtils;

public class LejentUtils {
	/**
	 * The app's server: a setting (system property "homework.server") that the start and the tests
	 * point at the server stand-in.
	 */
	public static String API_HOST = System.getProperty("homework.server", "http://localhost:8080");
	/**
	 * Copied from API_HOST once, when the class loads, so assigning API_HOST afterwards leaves
	 * BASE_URL unchanged.
	 */
	public static String BASE_URL = API_HOST;

	public static int getScreenHeight() {
		return Resources.getSystem().getDisplayMetrics().heightPixels;
	}

	public static int dp2px(int dp) {
		return ViewUtils.dpToPx(LorvifenApplication.getAppContext(), dp);
	}

	public static String toEventKey(String text) {
		// Removes every whitespace and punctuation character, so "Math, grade 3!" becomes
		// "Mathgrade3"; null gives the empty string.
		return text == null ? "" : text.replaceAll("[\\s\\p{P}]", "");
	}

	/**
	 * The build's channel, from the manifest meta-data "CHANNEL".
	 */
	public static String getChannel() {
		Context context = LorvifenApplication.getAppContext();
		try {
			return context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData.getString("CHANNEL");
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
