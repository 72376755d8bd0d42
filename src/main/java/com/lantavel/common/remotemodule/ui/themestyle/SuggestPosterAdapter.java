/*
 * Feeds a ViewPager one page per RemotePkgInfo in the list it was given. Each page loads its
 * poster image and reports clicks on its cover with the poster's install source. setLoadingRes
 * should come before pages are built, since each page reads mLoadingBk and mOptions when it is
 * created. Pages are views added to the container here and removed again in destroyItem.
 */
package com.lantavel.common.remotemodule.ui.themestyle;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lantavel.common.remotemodule.core.data.RemotePkgInfo;
import com.lantavel.common.remotemodule.core.network.ImageLoaderWrapper;
import com.lantavel.common.remotemodule.ui.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

/**
 * Pages of the suggest poster carousel, one a poster of the carousel's own list.
 */
public class SuggestPosterAdapter extends PagerAdapter {

	/**
	 * Receives the clicked poster's mData, which is its install source and may carry a referrer
	 * suffix.
	 */
	public interface PosterClickListener {
		void onPosterClick(String suggestPkg);
	}

	private final LayoutInflater mInflater;
	private final ArrayList<RemotePkgInfo> mListData;
	private PosterClickListener mPosterClickListener = null;
	private Drawable mLoadingBk = null;
	private DisplayImageOptions mOptions = null;

	public SuggestPosterAdapter(Context context, ArrayList<RemotePkgInfo> listData) {
		mInflater = LayoutInflater.from(context);
		mListData = listData;
	}

	/**
	 * Pages built after this call use the new background and icons; pages that already exist keep
	 * theirs.
	 */
	public void setLoadingRes(Drawable loadingBk, Drawable loadingIcon, Drawable loadErrorIcon) {
		mLoadingBk = loadingBk;
		mOptions = ImageLoaderWrapper.makeOptions(loadingIcon, loadErrorIcon);
	}

	public void setPosterClickListener(PosterClickListener listener) {
		mPosterClickListener = listener;
	}

	/**
	 * Afterwards new pages load with null options and no background, and clicks reach no one.
	 */
	public void releaseReference() {
		mPosterClickListener = null;
		mLoadingBk = null;
		mOptions = null;
	}

	@Override
	public int getCount() {
		return mListData.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		final RemotePkgInfo info = mListData.get(position);
		// Every call inflates a new page; pages are never reused.
		View page = mInflater.inflate(R.layout.suggest_poster_item, container, false);
		ImageView imgView = page.findViewById(R.id.remote_poster_img);
		imgView.setBackgroundDrawable(mLoadingBk);
		// Passes no loading listener, so poster loads are not counted in any fetch statistics.
		ImageLoaderWrapper.postDisplayTask(info.mImgUrl, imgView, null, mOptions);

		// Clicks are taken on the cover view, and info is captured per page so each page reports
		// its own poster.
		page.findViewById(R.id.remote_poster_cover).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPosterClickListener != null) {
					mPosterClickListener.onPosterClick(info.mData);
				}
			}
		});
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// object is the page view returned by instantiateItem, and isViewFromObject matches it by
		// identity.
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * Every page is rebuilt when the data changes.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
