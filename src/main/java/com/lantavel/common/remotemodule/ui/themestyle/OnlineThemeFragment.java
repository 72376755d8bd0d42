/*
 * Loads the online themes of one theme id page by page, together with that id's suggest posters,
 * into the inherited list view. setOnlineInfos must come first, and startWorking must run once the
 * view exists because it reads mListView. startWorking sends page 0 and the poster request
 * together, and their answers reach the main thread in either order. Each theme page is parsed
 * from tab-separated lines, marked installed, set or appended to the list, and reported to the
 * listener as fetch time and status. Scrolling to the end requests the next page while no fetch is
 * running and the last page came back full.
 */
package com.lantavel.common.remotemodule.ui.themestyle;

import android.net.Uri;
import android.os.SystemClock;
import android.view.View;
import android.widget.AbsListView;

import com.lantavel.common.remotemodule.core.data.RemotePkgInfo;
import com.lantavel.common.remotemodule.core.data.ThemeInfo;
import com.lantavel.common.remotemodule.core.network.RemoteInteractor;
import com.lantavel.common.remotemodule.core.utils.SuggestInfoUtils;
import com.lantavel.common.utilsmodule.AppUtils;

import java.util.ArrayList;

/**
 * The online theme list of one theme id, fetched from the theme server page by page, under the
 * theme id's suggest posters. The server's address is the app's THEME_SERVER meta-data.
 */
public class OnlineThemeFragment extends ThemeFragment implements AbsListView.OnScrollListener {
	private static final String KEY_THEME_SERVER = "THEME_SERVER";
	private static final String STATUS_SUCCESS = "success";
	private static final String STATUS_NO_DATA = "nodata";
	private static final String STATUS_FAILED = "failed";

	/**
	 * Both set by setOnlineInfos; mPageItemNum is the size sent to the server and the threshold
	 * for mLastPageFull.
	 */
	private String mThemeId = null;
	private String mServerUrl = null;
	private int mPageItemNum = 20;
	private int mCurrentPage = 0;
	/**
	 * mLoading blocks a second page request while one is in flight; mLastPageFull turns false
	 * after any short, empty or failed page, which ends paging.
	 */
	private boolean mLoading = false;
	private boolean mLastPageFull = false;

	public void setOnlineInfos(String themeId, int pageItemNum) {
		mThemeId = themeId;
		mPageItemNum = pageItemNum;
	}

	public void startWorking() {
		mServerUrl = AppUtils.getValueFromMetaData(mListView.getContext(), KEY_THEME_SERVER, "");
		mListView.setOnScrollListener(this);
		// Page 0 goes out first and replaces the whole theme list when it answers.
		fetchThemePage(0);

		RemoteInteractor.fetch(mServerUrl + "/posters?id=" + Uri.encode(mThemeId),
				new RemoteInteractor.RemoteResponseListener() {
					@Override
					public void onRemoteResponse(String url, String body) {
						onPosters(body);
					}

					@Override
					public void onRemoteError(String url, String error) {
						// A failed poster fetch parses as a body with no valid lines, so the
						// poster row is still set, with no posters.
						onPosters("");
					}
				});
	}

	/**
	 * Each line of body is a poster: its install source and its image url, split by a tab.
	 */
	private void onPosters(String body) {
		ArrayList<RemotePkgInfo> posters = new ArrayList<RemotePkgInfo>();
		// Lines with fewer than two fields are skipped and extra fields are ignored.
		for (String[] fields : splitLines(body, 2)) {
			RemotePkgInfo info = new RemotePkgInfo();
			info.mData = fields[0];
			info.mImgUrl = fields[1];
			posters.add(info);
		}
		// The listener gets the same list object that is then set on the view, so whatever it
		// changes in that list is what the poster row shows.
		if (mListener != null) {
			mListener.onCompatFragmentApplySuggestPosterPolicy(posters);
		}
		mListView.setPosterList(posters);
	}

	private void fetchThemePage(final int page) {
		// Set before the request goes out so that onScroll cannot start another page while this
		// one loads.
		mLoading = true;
		final long startTime = SystemClock.uptimeMillis();
		// Example: page 2 with 20 items per page ends the url in "&page=2&size=20"; only the theme
		// id is URL-encoded.
		String url = mServerUrl + "/themes?id=" + Uri.encode(mThemeId)
				+ "&page=" + page + "&size=" + mPageItemNum;
		RemoteInteractor.fetch(url, new RemoteInteractor.RemoteResponseListener() {
			@Override
			public void onRemoteResponse(String url, String body) {
				onThemePage(page, body, startTime);
			}

			@Override
			public void onRemoteError(String url, String error) {
				// Failure is passed on as a null body, which onThemePage reports as failed.
				onThemePage(page, null, startTime);
			}
		});
	}

	/**
	 * Each line of body is a theme: its install source, name and image url, split by tabs. A null
	 * body is a failed fetch.
	 */
	private void onThemePage(int page, String body, long startTime) {
		ArrayList<ThemeInfo> themes = new ArrayList<ThemeInfo>();
		for (String[] fields : splitLines(body, 3)) {
			ThemeInfo info = new ThemeInfo();
			info.mPkgName = fields[0];
			info.mName = fields[1];
			info.mImgUrl = fields[2];
			// Runs on the main thread, where RemoteInteractor delivers answers, and checks the
			// package name without its referrer suffix.
			info.mInstalled = SuggestInfoUtils.isApkInstalled(mListView.getContext(),
					SuggestInfoUtils.getPkgNameFromInstallSource(info.mPkgName));
			themes.add(info);
		}
		mLoading = false;
		// Example: with 20 items per page, 20 parsed themes mark the page full and allow a next
		// one, while 13 stop paging; a failed page parses to none and stops it too.
		mLastPageFull = themes.size() >= mPageItemNum;

		if (page == 0) {
			mListView.setThemeInfoList(themes);
			// Page 0 replaces the list and then adds the listener's extra theme for mThemeId, or
			// null when no listener is set; later pages append.
			mListView.addThemeInfo(mListener == null ? null : mListener.onCompatFragmentCreateThemeInfo(mThemeId));
		} else {
			mListView.addThemeInfoList(themes);
		}
		// mCurrentPage follows the last answered page even when it failed; the current theme is
		// set again so newly added rows mark it.
		mCurrentPage = page;
		mListView.setCurrentTheme(mCurrentTheme);
		if (mListener != null) {
			mListener.onCompatFragmentThemeListFetchTimeStat(SystemClock.uptimeMillis() - startTime);
			// Example: a null body reports failed, a body with no valid lines nodata, anything
			// else success.
			mListener.onCompatFragmentThemeListFetchStatusStat(body == null ? STATUS_FAILED
					: themes.isEmpty() ? STATUS_NO_DATA : STATUS_SUCCESS);
		}

		// Only an empty first page shows the no-data view; an empty later page just ends paging.
		if (page == 0 && themes.isEmpty()) {
			mNoDataView.setVisibility(View.VISIBLE);
			if (mListener != null) {
				mListener.onCompatFragmentThemeFetchNoData();
			}
		}
	}

	private static ArrayList<String[]> splitLines(String body, int fieldNum) {
		ArrayList<String[]> lines = new ArrayList<String[]>();
		if (body != null) {
			for (String line : body.split("\n")) {
				String[] fields = line.split("\t");
				// Lines short of fieldNum fields are dropped, so a null or blank body yields an
				// empty list and callers never see a short array.
				if (fields.length >= fieldNum) {
					lines.add(fields);
				}
			}
		}
		return lines;
	}

	/**
	 * The next page is fetched when the list is scrolled to its end and the last page was full.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Example: first visible 5 plus 8 visible against 13 total gives 13 >= 13, so page
		// mCurrentPage + 1 is requested; onScroll fires often, and mLoading keeps this to one
		// request.
		if (!mLoading && mLastPageFull && firstVisibleItem + visibleItemCount >= totalItemCount) {
			fetchThemePage(mCurrentPage + 1);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
