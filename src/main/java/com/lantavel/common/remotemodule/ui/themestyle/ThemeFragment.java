/*
 * Hosts a CompatListView and a no-data view, and relays the list's callbacks to a
 * ThemeFragmentListener. A listener set after the view is created misses onCompatFragmentConfig,
 * so it belongs right after makeAndAddFragment. The setters that touch mListView only work between
 * onCreateView and onDestroyView. When its view is destroyed, the fragment reports image fetch
 * statistics if setUIStyles enabled them, then releases the list view.
 */
package com.lantavel.common.remotemodule.ui.themestyle;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lantavel.common.remotemodule.core.data.AdsInfo;
import com.lantavel.common.remotemodule.core.data.RemotePkgInfo;
import com.lantavel.common.remotemodule.core.data.ThemeInfo;
import com.lantavel.common.remotemodule.ui.R;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

/**
 * A fragment holding a compat list and a no-data view. It asks its listener for configuration once
 * its view is ready and hands the list's events on to it.
 */
public class ThemeFragment extends Fragment implements CompatListView.CompatListListener {

	/**
	 * Every list event, and the data hooks that subclasses such as OnlineThemeFragment call, go
	 * through this single interface.
	 */
	public interface ThemeFragmentListener {
		void onCompatFragmentConfig();

		void onCompatFragmentThemeClick(ThemeInfo info);

		void onCompatFragmentSuggestPosterClick(String pkgName);

		void onCompatFragmentThemeFetchNoData();

		void onCompatFragmentLoadImgDone(String url, boolean isSuccess);

		void onCompatFragmentApplySuggestPosterPolicy(ArrayList<RemotePkgInfo> posterInfos);

		ThemeInfo onCompatFragmentCreateThemeInfo(String themeId);

		void onCompatFragmentThemeImgFetchStat(int totalTime, int successPercent);

		void onCompatFragmentThemeListFetchTimeStat(long totalTime);

		void onCompatFragmentThemeListFetchStatusStat(String result);

		void onCompatFragmentBindAds(CompatListAdapter.AdsViewHolder holder, AdsInfo adsInfo,
				ImageLoadingListener listener);
	}

	/**
	 * Protected so that subclasses reach them; mListView and mNoDataView are null before
	 * onCreateView.
	 */
	protected ThemeFragmentListener mListener = null;
	protected CompatListView mListView = null;
	protected View mNoDataView = null;
	/**
	 * The last value given to setCurrentTheme, kept so that it can be applied again when new rows
	 * arrive.
	 */
	protected String mCurrentTheme = null;
	/**
	 * Set only by setUIStyles, and read in onDestroyView to decide whether statistics are
	 * reported.
	 */
	private boolean mNeedImageFetchStats = false;

	/**
	 * Instantiates the fragment class named className and adds it to the container containerId.
	 */
	public static ThemeFragment makeAndAddFragment(Activity activity, int containerId, String className) {
		// className must name ThemeFragment or a subclass, or the cast fails.
		ThemeFragment fragment = (ThemeFragment) Fragment.instantiate(activity, className);
		// The commit is asynchronous, so the fragment has no view yet when this method returns.
		activity.getFragmentManager().beginTransaction().add(containerId, fragment).commit();
		return fragment;
	}

	public void setListener(ThemeFragmentListener listener) {
		mListener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.theme_fragment, container, false);
		mListView = view.findViewById(R.id.compat_list);
		mNoDataView = view.findViewById(R.id.no_data_view);
		// The fragment itself takes the list's callbacks and forwards them.
		mListView.setCompatListListener(this);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The view exists at this point, so the listener may call setUIStyles, setCurrentTheme or
		// setAdsInfo from this callback.
		if (mListener != null) {
			mListener.onCompatFragmentConfig();
		}
	}

	@Override
	public void onDestroyView() {
		// The statistics are read before mListView.release() runs.
		if (mNeedImageFetchStats && mListener != null) {
			mListener.onCompatFragmentThemeImgFetchStat(mListView.getSingleImageFetchTime(),
					mListView.getImageFetchSuccessPercent());
		}
		mListView.release();
		super.onDestroyView();
	}

	/**
	 * Needs the view to exist; the stats flag is also kept here so onDestroyView knows whether to
	 * report.
	 */
	public void setUIStyles(boolean needShowTitle, boolean needShowInstalled, boolean needImageFetchStats) {
		mNeedImageFetchStats = needImageFetchStats;
		mListView.needShowTitle(needShowTitle);
		mListView.needShowInstalled(needShowInstalled);
		mListView.needImageFetchStats(needImageFetchStats);
	}

	public void setCurrentTheme(String pkgName) {
		mCurrentTheme = pkgName;
		mListView.setCurrentTheme(pkgName);
	}

	public void setAdsInfo(AdsInfo adsInfo) {
		mListView.setAdsInfo(adsInfo);
	}

	/**
	 * Each relay below drops its event when no listener is set.
	 */
	@Override
	public void onCompatThemeClick(ThemeInfo info) {
		if (mListener != null) {
			mListener.onCompatFragmentThemeClick(info);
		}
	}

	@Override
	public void onCompatLoadImgDone(String url, boolean isSuccess) {
		if (mListener != null) {
			mListener.onCompatFragmentLoadImgDone(url, isSuccess);
		}
	}

	@Override
	public void onCompatSuggestPosterClick(String suggestPkg) {
		if (mListener != null) {
			mListener.onCompatFragmentSuggestPosterClick(suggestPkg);
		}
	}

	@Override
	public void onCompatBindAds(CompatListAdapter.AdsViewHolder vh, AdsInfo adsInfo,
			ImageLoadingListener bindAdsListener) {
		if (mListener != null) {
			mListener.onCompatFragmentBindAds(vh, adsInfo, bindAdsListener);
		}
	}
}
