/*
 * Turns a list of CompatItem rows into list views, choosing one of three layouts by each item's
 * mType so that rows are only recycled within their own type. Poster rows hand their poster list
 * to a SuggestPoster. Ads rows build an AdsViewHolder once and let the listener fill it, and theme
 * rows bind two cells side by side. The setters store display settings that every later getView
 * reads, and most call notifyDataSetChanged so visible rows are bound again. Each image load gets
 * its own FetchListener, which feeds ImageFetchStats and the listener.
 */
package com.lantavel.common.remotemodule.ui.themestyle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantavel.common.remotemodule.core.data.AdsInfo;
import com.lantavel.common.remotemodule.core.data.CompatItem;
import com.lantavel.common.remotemodule.core.data.ThemeInfo;
import com.lantavel.common.remotemodule.core.network.ImageLoaderWrapper;
import com.lantavel.common.remotemodule.ui.R;
import com.lantavel.common.remotemodule.ui.utils.ImageFetchStats;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

/**
 * Rows of the compat list: the poster row (type 0), rows of two themes (type 1) and the ads row
 * (type 2).
 */
public class CompatListAdapter extends BaseAdapter implements AbsListView.RecyclerListener {

	/**
	 * Extends the poster click callback so the same listener object can be handed to the poster
	 * row in getView.
	 */
	public interface CompatAdapterListener extends SuggestPosterAdapter.PosterClickListener {
		void onThemeClick(ThemeInfo info);

		void onLoadImgDone(String url, boolean isSuccess);

		/**
		 * Called on every bind of an ads row; loads given bindAdsListener are counted in the fetch
		 * stats like theme images.
		 */
		void onBindAds(AdsViewHolder vh, AdsInfo adsInfo, ImageLoadingListener bindAdsListener);
	}

	/**
	 * Views of one ads row, looked up once when the row is inflated and then kept as the row's
	 * tag.
	 */
	public static class AdsViewHolder {
		public ImageView mIvPoster;
		public ImageView mIvIcon;
		public TextView mTvTitle;
		public TextView mTvDesc;
		public View mActionView;
		public View mAdsContainer;
		public ViewGroup mAdsTagContainer;
	}

	/**
	 * Cell ids of a theme row, left to right; the length is also the number of themes per row and
	 * the divisor of the row width.
	 */
	private static final int[] CELL_IDS = {R.id.theme_cell_left, R.id.theme_cell_right};

	private final LayoutInflater mInflater;
	private final ArrayList<CompatItem> mDataList;
	private Drawable mPosterBk;
	private Drawable mThemeBk;
	private Drawable mLoadingBk;
	private DisplayImageOptions mOptions;
	private Drawable mLoadingIcon;
	private Drawable mLoadErrorIcon;
	private boolean mNeedShowTitle;
	private boolean mNeedShowInstalled;
	private ImageFetchStats mImageFetchStats;
	/**
	 * Passed to the poster row on each bind; it stays 0 until setPosterRatio is called.
	 */
	private float mPosterRatio = 0;
	/**
	 * Both stay 0 until setThemeSize is called, and 0 keeps the layout's own cell width or image
	 * height.
	 */
	private int mRowWidth = 0;
	private int mCellHeight = 0;
	private CompatAdapterListener mListener = null;

	public CompatListAdapter(Context context, ArrayList<CompatItem> dataList,
			Drawable posterBk, Drawable themeBk, Drawable loadingBk, Drawable loadingIcon,
			Drawable loadErrorIcon, boolean needShowTitle, boolean needShowInstalled,
			ImageFetchStats imageFetchStats) {
		mInflater = LayoutInflater.from(context);
		mDataList = dataList;
		mPosterBk = posterBk;
		mThemeBk = themeBk;
		mNeedShowTitle = needShowTitle;
		mNeedShowInstalled = needShowInstalled;
		mImageFetchStats = imageFetchStats;
		// Also builds mOptions, so the theme image options exist before the first getView.
		setLoadingRes(loadingBk, loadingIcon, loadErrorIcon);
	}

	public void setPosterRatio(float ratio) {
		mPosterRatio = ratio;
		notifyDataSetChanged();
	}

	public void setCompatListListener(CompatAdapterListener listener) {
		mListener = listener;
	}

	/**
	 * rowWidth is the width of a whole row, cellHeight the height of one theme image.
	 */
	public void setThemeSize(int rowWidth, int cellHeight) {
		// Only a real change triggers notifyDataSetChanged, so repeating the same sizes costs no
		// rebind.
		if (mRowWidth != rowWidth || mCellHeight != cellHeight) {
			mRowWidth = rowWidth;
			mCellHeight = cellHeight;
			notifyDataSetChanged();
		}
	}

	public void setItemBk(Drawable posterBk, Drawable themeBk) {
		mPosterBk = posterBk;
		mThemeBk = themeBk;
		notifyDataSetChanged();
	}

	public void setLoadingRes(Drawable loadingBk, Drawable loadingIcon, Drawable loadErrorIcon) {
		mLoadingBk = loadingBk;
		mLoadingIcon = loadingIcon;
		mLoadErrorIcon = loadErrorIcon;
		// Only loads started after this call use the new options; images already shown keep the
		// icons they had.
		mOptions = ImageLoaderWrapper.makeOptions(loadingIcon, loadErrorIcon);
	}

	public void needShowTitle(boolean need) {
		mNeedShowTitle = need;
		notifyDataSetChanged();
	}

	public void needShowInstalled(boolean need) {
		mNeedShowInstalled = need;
		notifyDataSetChanged();
	}

	public void setImageFetchStats(ImageFetchStats imageFetchStats) {
		mImageFetchStats = imageFetchStats;
	}

	/**
	 * Also rebuilds mOptions from null drawables, so rows bound afterwards show images with no
	 * loading or error icon.
	 */
	public void release() {
		mListener = null;
		mPosterBk = null;
		mThemeBk = null;
		setLoadingRes(null, null, null);
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Must cover every mType value, 0 to 2, since ListView keeps one recycle pool per view
		// type.
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		return mDataList.get(position).mType;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CompatItem item = mDataList.get(position);

		if (item.mType == 0) {
			// The cast holds because a type 0 convertView comes from the pool that only ever
			// receives suggest_poster views.
			SuggestPoster poster = (SuggestPoster) (convertView != null ? convertView
					: mInflater.inflate(R.layout.suggest_poster, parent, false));
			poster.setBackgroundDrawable(mPosterBk);
			poster.setImgRatio(mPosterRatio);
			// Poster settings are pushed again on every bind, so setter changes reach the row
			// after notifyDataSetChanged.
			poster.setLoadingRes(mLoadingBk, mLoadingIcon, mLoadErrorIcon);
			poster.setPosterClickListener(mListener);
			poster.setSuggestInfo(item.mPosterList);
			return poster;
		}

		if (item.mType == 2) {
			View row = convertView;
			// Only a freshly inflated row needs a holder; a recycled ads row already carries one
			// in its tag.
			if (row == null) {
				row = mInflater.inflate(R.layout.compat_ads_row, parent, false);
				AdsViewHolder holder = new AdsViewHolder();
				holder.mAdsContainer = row;
				holder.mIvPoster = row.findViewById(R.id.ads_poster);
				holder.mIvIcon = row.findViewById(R.id.ads_icon);
				holder.mTvTitle = row.findViewById(R.id.ads_title);
				holder.mTvDesc = row.findViewById(R.id.ads_desc);
				holder.mActionView = row.findViewById(R.id.ads_action);
				holder.mAdsTagContainer = row.findViewById(R.id.ads_tag);
				row.setTag(holder);
			}
			// Without a listener the row is returned unfilled, or as an earlier bind left it.
			if (mListener != null) {
				mListener.onBindAds((AdsViewHolder) row.getTag(), item.mAdsInfo, new FetchListener());
			}
			return row;
		}

		View row = convertView != null ? convertView
				: mInflater.inflate(R.layout.compat_theme_row, parent, false);
		// Needs mThemeInfos to hold at least CELL_IDS.length entries, one per cell.
		for (int i = 0; i < CELL_IDS.length; i++) {
			bindTheme(row.findViewById(CELL_IDS[i]), item.mThemeInfos[i]);
		}
		return row;
	}

	private void bindTheme(View cell, final ThemeInfo info) {
		// INVISIBLE rather than GONE keeps the empty cell's space, so the other cell does not
		// move; dropping the click listener forgets the theme the recycled cell last showed.
		if (info == null) {
			cell.setVisibility(View.INVISIBLE);
			cell.setOnClickListener(null);
			return;
		}
		cell.setVisibility(View.VISIBLE);
		cell.setBackgroundDrawable(mThemeBk);
		if (mRowWidth > 0) {
			// Example: a rowWidth of 720 gives each cell 360; for an odd width the leftover pixel
			// is dropped by integer division.
			cell.getLayoutParams().width = mRowWidth / CELL_IDS.length;
		}

		ImageView imgView = cell.findViewById(R.id.theme_img);
		if (mCellHeight > 0) {
			imgView.getLayoutParams().height = mCellHeight;
		}
		imgView.setBackgroundDrawable(mLoadingBk);
		// postDisplayTask leaves the url as the view's tag, so a recycled cell already showing
		// this url is not reloaded, while a different url starts a new load.
		if (!TextUtils.equals(info.mImgUrl, (String) imgView.getTag())) {
			ImageLoaderWrapper.postDisplayTask(info.mImgUrl, imgView, new FetchListener(), mOptions);
		}

		TextView title = cell.findViewById(R.id.theme_title);
		title.setText(info.mName);
		title.setVisibility(mNeedShowTitle ? View.VISIBLE : View.GONE);
		cell.findViewById(R.id.theme_installed).setVisibility(
				mNeedShowInstalled && info.mInstalled ? View.VISIBLE : View.GONE);
		cell.findViewById(R.id.theme_current).setVisibility(info.mUsed ? View.VISIBLE : View.GONE);

		// The listener captures this bind's info, so it is replaced on every bind to keep a
		// recycled cell opening the theme it now shows.
		cell.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onThemeClick(info);
				}
			}
		});
	}

	/**
	 * A recycled row keeps its views; its images are replaced when it is bound again.
	 */
	@Override
	public void onMovedToScrapHeap(View view) {
	}

	/**
	 * Records one image fetch in the statistics and reports it to the listener.
	 */
	private class FetchListener extends SimpleImageLoadingListener {
		/**
		 * Timing starts when the listener is made, that is when the load is posted, so waiting and
		 * download are both counted.
		 */
		private final long mStartTime = System.currentTimeMillis();

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			onFetchDone(imageUri, true);
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			onFetchDone(imageUri, false);
		}

		/**
		 * Runs once per load, after success or failure; each target is skipped when absent, so
		 * stats and listener can be set or cleared separately.
		 */
		private void onFetchDone(String url, boolean isSuccess) {
			if (mImageFetchStats != null) {
				mImageFetchStats.addFetch(System.currentTimeMillis() - mStartTime, isSuccess);
			}
			if (mListener != null) {
				mListener.onLoadImgDone(url, isSuccess);
			}
		}
	}
}
