/*
 * Helpers around install sources, which are package names that may carry a referrer suffix. They
 * strip that suffix, check whether a package is installed, open a store page or launch the app.
 */
package com.lantavel.common.remotemodule.core.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class SuggestInfoUtils {
	private static final String REFERRER = "&referrer=";

	/**
	 * The package name before an "&referrer=..." suffix; the source itself when it has none.
	 */
	public static String getPkgNameFromInstallSource(String source) {
		int index = source == null ? -1 : source.indexOf(REFERRER);
		return index < 0 ? source : source.substring(0, index);
	}

	public static boolean isApkInstalled(Context context, String pkg) {
		try {
			// A null pkg gives false without a lookup, and getPackageInfo throws for an unknown
			// package, which lands in the catch and also gives false.
			return pkg != null && context.getPackageManager().getPackageInfo(pkg, 0) != null;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Opens the store page of an install source; a source without a referrer gets one naming
	 * fromPkg and position.
	 */
	public static void goToInstallApk(Context context, String source, String fromPkg, String position) {
		String url = "market://details?id=" + source;
		// Example: fromPkg a and position b add "&referrer=utm_source%3Da%26utm_medium%3Db"; the =
		// and & are percent-encoded so the store reads one referrer value. source must not be
		// null.
		if (!source.contains(REFERRER)) {
			url += REFERRER + "utm_source%3D" + fromPkg + "%26utm_medium%3D" + position;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// Needed because context need not be an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void launchAppMainActivity(Context context, String pkg) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
		// A package that is not installed or has no launcher entry gives a null intent and is
		// ignored.
		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
}
