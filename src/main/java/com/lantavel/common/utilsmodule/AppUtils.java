/*
 * Two small helpers on package data: one reads an application meta-data entry as text with a
 * fallback, and the other cuts a dotted package name down to its last segment.
 */
package com.lantavel.common.utilsmodule;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class AppUtils {

	/**
	 * The application's meta-data value for key, else defaultValue.
	 */
	public static String getValueFromMetaData(Context context, String key, String defaultValue) {
		try {
			Bundle metaData = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			Object value = metaData == null ? null : metaData.get(key);
			return value == null ? defaultValue : String.valueOf(value);
		} catch (PackageManager.NameNotFoundException e) {
			return defaultValue;
		}
	}

	/**
	 * The part of a package name after its last dot.
	 */
	public static String getLastPkgName(String pkg) {
		// With no dot, lastIndexOf gives -1, so the whole name comes back; "a.b.c" gives "c".
		return pkg.substring(pkg.lastIndexOf('.') + 1);
	}
}
