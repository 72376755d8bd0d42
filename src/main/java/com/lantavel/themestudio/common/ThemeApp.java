/*
 * An Application subclass that keeps itself in a static so any code can reach an app Context. It
 * also sets up the shared image loader once, with default settings.
 */
package com.lantavel.themestudio.common;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class ThemeApp extends Application {
	private static ThemeApp sInstance = null;

	@Override
	public void onCreate() {
		super.onCreate();
		sInstance = this;
		// Skipped when the loader was already set up, so an existing configuration is kept.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		}
	}

	public static Context getAppContext() {
		return sInstance;
	}

	public static boolean isDebugBuild() {
		// False before onCreate has run, while sInstance is still null.
		return sInstance != null && (sInstance.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}
}
