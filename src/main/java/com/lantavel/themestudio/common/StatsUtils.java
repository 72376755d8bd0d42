/*
 * Turns user actions and fetch results into analytics events. Each public method pairs its
 * arguments with fixed keys under one fixed event id. The private post method turns those pairs
 * into a map, dropping null values, and hands it to MobclickAgent.onEvent.
 */
package com.lantavel.themestudio.common;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * Each post call sends one analytics event holding the call's non-null values.
 */
public class StatsUtils {

	public static void postPopupInstallEvent(Context context, String pkgName, String suggestPkg) {
		post(context, "popup_install", "pkg", pkgName, "suggest_pkg", suggestPkg);
	}

	public static void postClickPopupInstallEvent(Context context, String pkgName, String suggestPkg, String choice) {
		post(context, "click_popup_install", "pkg", pkgName, "suggest_pkg", suggestPkg, "choice", choice);
	}

	public static void postBtnClickEvent(Context context, String btnName) {
		post(context, "btn_click", "btn", btnName);
	}

	public static void postThemeListClickEvent(Context context, String themePkg, String themeName,
			boolean isLocalTheme, String dstPkg, String gotoPkg, String extra) {
		// isLocalTheme is always sent, as "true" or "false", while each string field may be
		// dropped when null.
		post(context, "theme_list_click", "theme_pkg", themePkg, "theme_name", themeName,
				"local", String.valueOf(isLocalTheme), "dst_pkg", dstPkg, "goto_pkg", gotoPkg, "extra", extra);
	}

	public static void postThemePosterClickEvent(Context context, String posterPkg, String dstPkg,
			String gotoPkg, String extra) {
		post(context, "theme_poster_click", "poster_pkg", posterPkg, "dst_pkg", dstPkg,
				"goto_pkg", gotoPkg, "extra", extra);
	}

	public static void postFetchImageStatsEvent(Context context, int fetchTime, int successPercent) {
		// Numbers become decimal text because the event map holds only strings.
		post(context, "fetch_image_stats", "fetch_time", String.valueOf(fetchTime),
				"success_percent", String.valueOf(successPercent));
	}

	public static void postFetchListStatsEvent(Context context, String result) {
		post(context, "fetch_list_stats", "result", result);
	}

	/**
	 * keyValues holds names and values in turn; a null value is left out.
	 */
	private static void post(Context context, String eventId, String... keyValues) {
		HashMap<String, String> map = new HashMap<String, String>();
		// The i + 1 bound stops at the last full pair, so a trailing name with no value is ignored
		// and never read past the array.
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			if (keyValues[i + 1] != null) {
				// A repeated name keeps the last non-null value, since HashMap.put replaces the
				// earlier one.
				map.put(keyValues[i], keyValues[i + 1]);
			}
		}
		// The map may be empty: postBtnClickEvent with a null name still sends btn_click, with no
		// values.
		MobclickAgent.onEvent(context, eventId, map);
	}
}
