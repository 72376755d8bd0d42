// Stand-in for the analytics and online-config SDK (the service can't be had here). It fetches
// nothing: getConfigParams reads the online parameters cached on the device (the app's
// SharedPreferences "mobclick_online_config"), and each event or session call writes a log line.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {
	private static final String TAG = "MobclickAgent";
	public static final String CONFIG_CACHE = "mobclick_online_config";

	/**
	 * Empty, unlike the SDK, which requests the online parameters; here only values a test writes
	 * to the cache ever appear.
	 */
	public static void updateOnlineConfig(Context context) {
	}

	public static String getConfigParams(Context context, String key) {
		return context.getSharedPreferences(CONFIG_CACHE, Context.MODE_PRIVATE).getString(key, "");
	}

	public static void onResume(Context context) {
		Log.i(TAG, "onResume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.i(TAG, "onPause " + context.getClass().getSimpleName());
	}

	public static void onEvent(Context context, String eventId, Map<String, String> map) {
		Log.i(TAG, "onEvent " + eventId + " " + map);
	}
}
