/*
 * End-to-end Robolectric tests of ThemeActivity. Each test starts the activity through
 * ThemeStart.launch, which waits for the list and posters from the server. Tests then check the
 * screen text from ThemeStart.describe, the URLs of started store intents, and the analytics log
 * lines. Installed apps are faked in Robolectric's package manager. MobclickAgent here writes each
 * event as a log line under its tag, so events() reads sent events back as text. Config overrides
 * go into the SharedPreferences that getConfigParams reads.
 */
package com.lantavel.themestudio.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.lantavel.common.remotemodule.core.data.CompatItem;
import com.lantavel.common.remotemodule.core.network.ImageLoaderWrapper;
import com.lantavel.common.remotemodule.ui.themestyle.CompatListView;
import com.umeng.analytics.MobclickAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/**
 * The theme screen's work, through ThemeActivity against the theme server in stubs/ (on localhost:8089).
 */
@RunWith(RobolectricTestRunner.class)
public class ThemeActivityTest {
	private static final String KEYBOARD = "com.example.keyboard";
	/**
	 * The referrer added to store links: the app's package as utm_source, with the click's
	 * position (themelist, suggestposter, popupwindow) appended as utm_medium.
	 */
	private static final String REFERRER = "&referrer=utm_source%3Dcom.lantavel.themestudio.common%26utm_medium%3D";

	private final Application mApp = RuntimeEnvironment.getApplication();

	/**
	 * Registers pkg as installed and gives it a launcher activity, so a lookup of the package's
	 * launch intent finds one. Code then opens the app instead of going to the store.
	 */
	private void install(String pkg) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		shadowOf(mApp.getPackageManager()).installPackage(info);
		ResolveInfo launcher = new ResolveInfo();
		launcher.activityInfo = new ActivityInfo();
		launcher.activityInfo.name = pkg + ".Main";
		shadowOf(mApp.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg), launcher);
	}

	/**
	 * Takes the next started intent, or null when nothing was started, so a test can assert that a
	 * click started no intent.
	 */
	private String nextStartedUrl() {
		Intent intent = shadowOf(mApp).getNextStartedActivity();
		return intent == null ? null : intent.getDataString();
	}

	/**
	 * Joins every MobclickAgent log line so far, one per line; events from earlier steps of the
	 * same test are still included.
	 */
	private static String events() {
		StringBuilder events = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobclickAgent")) {
			events.append(item.msg).append('\n');
		}
		return events.toString();
	}

	@Test
	public void remoteConfigOverridesMetaData() throws Exception {
		// Written before launch, so getConfigParams returns "noads" for this key, and the screen
		// then has no ad row.
		mApp.getSharedPreferences(MobclickAgent.CONFIG_CACHE, 0).edit().putString("adsid-common", "noads").commit();
		String screen = ThemeStart.describe(ThemeStart.launch().get());
		assertTrue(screen, screen.contains("themes: | Sunset | Ocean\n"));
		assertFalse(screen, screen.contains("ad:"));

		// The noads value stays. An unknown theme id gets no themes from the server, so only the
		// one poster and the no-data text show, and a nodata fetch result is logged.
		mApp.getSharedPreferences(MobclickAgent.CONFIG_CACHE, 0).edit().putString("theme-id-common", "unknown").commit();
		screen = ThemeStart.describe(ThemeStart.launch().get());
		assertTrue(screen, screen.startsWith("posters: 1 | " + KEYBOARD + "\nNo themes to show\n"));
		assertTrue(events(), events().contains("onEvent fetch_list_stats {result=nodata}"));
	}

	@Test
	public void themeListShowsFirstPageAndScrollingAddsTheNext() throws Exception {
		ThemeActivity activity = ThemeStart.launch().get();
		CompatListView list = activity.findViewById(R.id.compat_list);
		// The first fetch brings 20 themes; child 0 is the poster row, so child 1 is the first
		// theme row.
		assertEquals(20, list.getThemeCount());
		assertEquals("Neon", ((TextView) list.getChildAt(1).findViewById(R.id.theme_title)).getText().toString());
		assertTrue(events(), events().contains("onEvent fetch_list_stats {result=success}"));

		// Scrolling to the last row makes the list ask for the next page. Three more themes
		// arrive, and the last of them sits alone in the final row.
		list.setSelection(list.getCount() - 1);
		ThemeStart.runUntil(() -> list.getThemeCount() > 20);
		assertEquals(23, list.getThemeCount());
		// The hint dialog is still showing because the keyboard is not installed, so its title and
		// the menu title close the description.
		assertTrue(ThemeStart.describe(activity).endsWith("themes: | Rust | Storm\nthemes: | Pine\ndialog: Keyboard needed\nmenu: Gift\n"));
	}

	@Test
	public void postersShowLocalFirstWithoutCleanmaster() throws Exception {
		ThemeActivity activity = ThemeStart.launch().get();
		CompatListView list = activity.findViewById(R.id.compat_list);
		// The first poster uses a bundled drawable URL, not a server image.
		CompatItem posterRow = (CompatItem) list.getAdapter().getItem(0);
		assertEquals("drawable://" + R.drawable.preview_img, posterRow.mPosterList.get(0).mImgUrl);
		// The keyboard poster comes first and the server posters follow. The weather source keeps
		// its own referrer.
		assertTrue(ThemeStart.describe(activity).startsWith("posters: 3 | " + KEYBOARD
				+ " | com.lantavel.themestudio.neon | com.example.weather&referrer=utm_source%3Dstudio\n"));
		ViewPager pager = list.getChildAt(0).findViewById(R.id.remote_suggest_poster_pager);
		assertEquals(3, pager.getAdapter().getCount());
	}

	@Test
	public void posterClickOpensOrInstalls() throws Exception {
		ThemeActivity activity = ThemeStart.launch().get();
		install(KEYBOARD);
		CompatListView list = activity.findViewById(R.id.compat_list);
		ViewPager pager = list.getChildAt(0).findViewById(R.id.remote_suggest_poster_pager);
		// With the keyboard installed, tapping the first poster's cover launches it instead of
		// opening the store.
		pager.getChildAt(0).findViewById(R.id.remote_poster_cover).performClick();
		assertEquals(KEYBOARD, shadowOf(mApp).getNextStartedActivity().getPackage());

		// The theme package is not installed, so the click opens its store page with the
		// suggestposter medium.
		activity.onCompatFragmentSuggestPosterClick("com.lantavel.themestudio.neon");
		assertEquals("market://details?id=com.lantavel.themestudio.neon" + REFERRER + "suggestposter", nextStartedUrl());
	}

	@Test
	public void themeClickInstallsKeyboardThenThemeThenOpensKeyboard() throws Exception {
		ThemeActivity activity = ThemeStart.launch().get();
		CompatListView list = activity.findViewById(R.id.compat_list);
		// The left cell of the first theme row holds Neon.
		View neonCell = list.getChildAt(1).findViewById(R.id.theme_cell_left);
		neonCell.performClick();
		// First the missing keyboard is sent to the store; once it is installed, the theme goes
		// next; with both installed, the keyboard is opened.
		assertEquals("market://details?id=" + KEYBOARD + REFERRER + "themelist", nextStartedUrl());
		install(KEYBOARD);
		neonCell.performClick();
		assertEquals("market://details?id=com.lantavel.themestudio.neon" + REFERRER + "themelist", nextStartedUrl());
		install("com.lantavel.themestudio.neon");
		neonCell.performClick();
		assertEquals(KEYBOARD, shadowOf(mApp).getNextStartedActivity().getPackage());
		// The open step is logged with goto_pkg set to the keyboard.
		assertTrue(events(), events().contains("goto_pkg=" + KEYBOARD));
	}

	@Test
	public void installHintYesGoesToStoreAndNoDismisses() throws Exception {
		ThemeStart.launch().get();
		// The install hint is up after launch because the keyboard package is not installed.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.hint_ok).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("market://details?id=" + KEYBOARD + REFERRER + "popupwindow", nextStartedUrl());

		// Shown again to try the other button: cancel dismisses, starts no intent and logs
		// choice=no.
		dialog.show();
		dialog.findViewById(R.id.hint_cancel).performClick();
		assertFalse(dialog.isShowing());
		assertNull(nextStartedUrl());
		assertTrue(events(), events().contains("choice=no"));
	}

	@Test
	public void giftMenuGoesToGiftStorePage() throws Exception {
		ThemeActivity activity = ThemeStart.launch().get();
		assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_gift));
		// The gift store link carries its own fixed referrer, not the app referrer built for other
		// clicks.
		assertEquals("market://details?id=com.example.gift&referrer=utm_source%3Dgiftbox", nextStartedUrl());
		assertTrue(events(), events().contains("onEvent btn_click {btn=gift}"));
	}

	@Test
	public void sessionIsTrackedAndDestroyCleansUp() throws Exception {
		ActivityController<ThemeActivity> controller = Robolectric.buildActivity(ThemeActivity.class).setup();
		// A bitmap put in the shared memory cache must be gone after destroy, showing that destroy
		// clears the cache.
		ImageLoaderWrapper.getMemoryCache().put("img", Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565));
		controller.pause().stop().destroy();
		// A second of looper time lets any delayed hint post run; no dialog may appear after
		// destroy.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(ShadowDialog.getLatestDialog());
		assertTrue(ImageLoaderWrapper.getMemoryCache().keys().isEmpty());
		assertTrue(events(), events().contains("onResume ThemeActivity") && events().contains("onPause ThemeActivity"));
	}

	@Test
	public void adRowFollowsSecondThemeRow() throws Exception {
		ThemeActivity activity = ThemeStart.launch().get();
		assertTrue(ThemeStart.describe(activity).contains("themes: | Sunset | Ocean\nad: Test ad studio_native\n"));
		CompatListView list = activity.findViewById(R.id.compat_list);
		// Index 3 is the ad row (poster row, two theme rows, then the ad). getView builds it so
		// the bound title can be checked.
		View adRow = list.getAdapter().getView(3, null, list);
		assertEquals("Test ad studio_native", ((TextView) adRow.findViewById(R.id.ads_title)).getText().toString());
	}

	@Test
	public void imageFetchStatsReachAnalytics() throws Exception {
		ActivityController<ThemeActivity> controller = ThemeStart.launch();
		CompatListView list = controller.get().findViewById(R.id.compat_list);
		// Waits until every requested image has loaded. The stats event is then checked after
		// destroy, and only its keys are matched, since fetch_time varies.
		ThemeStart.runUntil(() -> list.getImageFetchSuccessPercent() == 100);
		controller.pause().stop().destroy();
		assertTrue(events(), events().contains("onEvent fetch_image_stats {success_percent=100, fetch_time="));
	}
}
