/*
 * Robolectric tests that drive CompatListView, SuggestPoster and SuggestInfoUtils directly,
 * without the activity or a server. They read results through the list adapter's items, the pager
 * position and the intents that were started. The helpers build numbered ThemeInfo lists and turn
 * the adapter's row types into a digit string, so each layout check is one string compare.
 */
package com.lantavel.common.remotemodule.ui.themestyle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.lantavel.common.remotemodule.core.data.AdsInfo;
import com.lantavel.common.remotemodule.core.data.CompatItem;
import com.lantavel.common.remotemodule.core.data.RemotePkgInfo;
import com.lantavel.common.remotemodule.core.data.ThemeInfo;
import com.lantavel.common.remotemodule.core.utils.SuggestInfoUtils;
import com.lantavel.common.remotemodule.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;

/**
 * The rules under the theme screen: the compat list's rows, the carousel's scrolling, install sources.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemeListRulesTest {
	private final Application mApp = RuntimeEnvironment.getApplication();

	/**
	 * Packages run theme0, theme1, ... and names run Theme 0, Theme 1, ..., so a test can refer to
	 * a theme by its index.
	 */
	private static ArrayList<ThemeInfo> themes(int count) {
		ArrayList<ThemeInfo> themes = new ArrayList<ThemeInfo>();
		for (int i = 0; i < count; i++) {
			ThemeInfo info = new ThemeInfo();
			info.mPkgName = "theme" + i;
			info.mName = "Theme " + i;
			themes.add(info);
		}
		return themes;
	}

	/**
	 * Joins each row's mType, e.g. "0111" for a poster row followed by three theme rows; this only
	 * reads well while types are single digits.
	 */
	private static String rowTypes(CompatListView list) {
		StringBuilder types = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			types.append(((CompatItem) list.getAdapter().getItem(i)).mType);
		}
		return types.toString();
	}

	@Test
	public void rowsPairThemesAndPutAdsAfterSecondThemeRow() {
		CompatListView list = new CompatListView(mApp, null);
		list.setThemeInfoList(themes(5));
		// Five themes give the leading type-0 row plus ceil(5/2) = 3 rows of two. The last row
		// holds theme4 alone, with a null second slot.
		assertEquals("0111", rowTypes(list));
		assertEquals(null, ((CompatItem) list.getAdapter().getItem(3)).mThemeInfos[1]);

		list.setAdsInfo(new AdsInfo());
		// With an ad set, a type-2 row goes after the second theme row, at index 3, pushing the
		// third theme row to index 4.
		assertEquals("01121", rowTypes(list));
		list.setThemeInfoList(themes(2));
		// Two themes make only one theme row, so no ad row appears even though an ad is still set.
		assertEquals("01", rowTypes(list));
	}

	@Test
	public void themesAreAddedOrUpdatedByPackageMarkedCurrentAndRemoved() {
		CompatListView list = new CompatListView(mApp, null);
		list.setThemeInfoList(themes(3));
		// A new ThemeInfo with the existing package theme1 replaces that entry rather than adding
		// one, so the count stays 3.
		ThemeInfo update = themes(2).get(1);
		update.mName = "Renamed";
		list.addThemeInfo(update);
		assertEquals(3, list.getThemeCount());
		// Row 1 is the first theme row. Its array is kept so the later flag checks show that the
		// same entries are changed in place.
		ThemeInfo[] firstRow = ((CompatItem) list.getAdapter().getItem(1)).mThemeInfos;
		assertEquals("Renamed", firstRow[1].mName);

		// Marking theme1 and then theme0 checks that setting a current theme clears the flag on
		// the previous one.
		list.setCurrentTheme("theme1");
		list.setCurrentTheme("theme0");
		assertTrue(firstRow[0].mUsed);
		assertFalse(firstRow[1].mUsed);

		list.removeThemeInfo("theme0");
		assertEquals(2, list.getThemeCount());
		// With theme0 gone, theme1 moves up into the first slot of the first theme row.
		assertEquals("theme1", ((CompatItem) list.getAdapter().getItem(1)).mThemeInfos[0].mPkgName);
	}

	@Test
	public void carouselWrapsAroundAndStopsWithOnePage() {
		// Inflated from the layout rather than constructed, so the pager and indicator child views
		// exist.
		SuggestPoster poster = (SuggestPoster) LayoutInflater.from(mApp).inflate(R.layout.suggest_poster, null);
		ViewPager pager = poster.findViewById(R.id.remote_suggest_poster_pager);
		View indicator = poster.findViewById(R.id.remote_suggest_poster_indicator);
		ArrayList<RemotePkgInfo> posters = new ArrayList<RemotePkgInfo>();
		for (int i = 0; i < 3; i++) {
			posters.add(new RemotePkgInfo());
		}
		poster.setSuggestInfo(posters);
		assertEquals(View.VISIBLE, indicator.getVisibility());
		// Each 4000 ms of main-looper time is expected to advance the carousel one page, wrapping
		// from page 2 back to 0.
		for (int expected : new int[] {1, 2, 0}) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
			assertEquals(expected, pager.getCurrentItem());
		}

		// A copy holding one poster: with a single page the indicator hides and auto-scroll stops,
		// so the later idle leaves the pager on page 0.
		poster.setSuggestInfo(new ArrayList<RemotePkgInfo>(posters.subList(0, 1)));
		assertEquals(View.GONE, indicator.getVisibility());
		poster.clearSuggestInfo();
		assertEquals(View.GONE, indicator.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
		assertEquals(0, pager.getCurrentItem());

		// Released while shown, then taken off the window.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// No assertion follows; the step passes as long as detaching the view after release does
		// not throw.
		host.setContentView(poster);
		poster.release();
		host.setContentView(new View(host));
	}

	@Test
	public void installSourcesKeepOrGetTheirReferrer() {
		// The package is the text before "&referrer="; a source without a referrer comes back
		// whole.
		assertEquals("a.b", SuggestInfoUtils.getPkgNameFromInstallSource("a.b&referrer=utm_source%3Dx"));
		assertEquals("a.b", SuggestInfoUtils.getPkgNameFromInstallSource("a.b"));

		// A source that already carries a referrer goes to the store unchanged, and the from
		// package and position are ignored.
		SuggestInfoUtils.goToInstallApk(mApp, "a.b&referrer=x", "from.pkg", "list");
		assertEquals("market://details?id=a.b&referrer=x", shadowOf(mApp).getNextStartedActivity().getDataString());
		// Without one, a referrer is built with the from package as utm_source and the position as
		// utm_medium, URL-encoded (%3D for =, %26 for &).
		SuggestInfoUtils.goToInstallApk(mApp, "a.b", "from.pkg", "list");
		assertEquals("market://details?id=a.b&referrer=utm_source%3Dfrom.pkg%26utm_medium%3Dlist",
				shadowOf(mApp).getNextStartedActivity().getDataString());
	}
}
