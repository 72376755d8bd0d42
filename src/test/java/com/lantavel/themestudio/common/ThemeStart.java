/*
 * Test-side launcher and screen reader used by the activity tests. launch builds ThemeActivity and
 * pumps the main looper until network results are on screen, using runUntil as its polling loop.
 * describe flattens the list rows, the no-data text, any showing dialog and the menu titles into a
 * string with one line per item. Tests match that string with contains, startsWith and endsWith.
 * The single test method only prints it.
 */
package com.lantavel.themestudio.common;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.lantavel.common.remotemodule.core.data.CompatItem;
import com.lantavel.common.remotemodule.core.data.ThemeInfo;
import com.lantavel.common.remotemodule.ui.themestyle.CompatListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The start: builds ThemeActivity under Robolectric, lets it fetch from the theme server and prints
 * what the screen shows. Run: mvn -B -q test -Dtest=ThemeStart
 */
@RunWith(RobolectricTestRunner.class)
public class ThemeStart {

	@Test
	public void start() throws Exception {
		System.out.println(describe(launch().get()));
	}

	/**
	 * Builds the activity and runs the main looper until the theme list and the posters have
	 * arrived (10 s at most), then 600 ms more for the delayed install hint and ad load.
	 */
	static ActivityController<ThemeActivity> launch() throws InterruptedException {
		// setup runs create, start and resume and makes the activity visible, so fetches have
		// begun before polling starts.
		ActivityController<ThemeActivity> controller = Robolectric.buildActivity(ThemeActivity.class).setup();
		ThemeActivity activity = controller.get();
		CompatListView list = activity.findViewById(R.id.compat_list);
		View noData = activity.findViewById(R.id.no_data_view);
		// Done once posters have arrived and either themes have arrived or the no-data view shows,
		// so an empty theme list also ends the wait early.
		runUntil(() -> list.getPosterCount() > 0
				&& (list.getThemeCount() > 0 || noData.getVisibility() == View.VISIBLE));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		return controller;
	}

	/**
	 * Runs the main looper while background work goes on, until done holds (10 s at most).
	 */
	static void runUntil(BooleanSupplier done) throws InterruptedException {
		// 200 rounds of 50 ms give the 10 s cap. If done never holds, the method returns quietly
		// and the caller's asserts then fail.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			// A real sleep gives background threads time. Their results are posted to the main
			// looper, which here only runs when idle is called.
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static String describe(ThemeActivity activity) {
		StringBuilder screen = new StringBuilder();
		CompatListView list = activity.findViewById(R.id.compat_list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			CompatItem item = (CompatItem) list.getAdapter().getItem(i);
			// Type 0 is the poster row, type 1 a theme row, and any other type an ad row.
			if (item.mType == 0) {
				screen.append("posters: ").append(item.mPosterList.size());
				for (int p = 0; p < item.mPosterList.size(); p++) {
					screen.append(" | ").append(item.mPosterList.get(p).mData);
				}
			} else if (item.mType == 1) {
				screen.append("themes:");
				for (ThemeInfo info : item.mThemeInfos) {
					// The empty second slot of an odd last row is null and is skipped.
					if (info != null) {
						screen.append(" | ").append(info.mName).append(info.mInstalled ? " [installed]" : "")
								.append(info.mUsed ? " [current]" : "");
					}
				}
			} else {
				screen.append("ad: ").append(item.mAdsInfo.mTitle);
			}
			screen.append('\n');
		}
		if (activity.findViewById(R.id.no_data_view).getVisibility() == View.VISIBLE) {
			screen.append(activity.getString(R.string.theme_no_data)).append('\n');
		}

		// Only the newest dialog counts, and only while showing, so a dismissed hint prints
		// nothing.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			screen.append("dialog: ").append(((TextView) dialog.findViewById(R.id.hint_title)).getText()).append('\n');
		}
		Menu menu = new RoboMenu(activity);
		// A fresh RoboMenu is filled through onCreateOptionsMenu so the titles can be read
		// directly.
		activity.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			screen.append("menu: ").append(menu.getItem(i).getTitle()).append('\n');
		}
		return screen.toString();
	}
}
