/*
 * A ListView that flattens three data sources into one list of rows: a poster row, rows of two
 * themes each, and an optional ads row. The flattened list is the one held by the adapter. Each
 * mutator updates the poster list, the theme list or the ads info, rebuilds the rows with
 * reArrangeCompatList when the row layout changes, and then calls notifyDataSetChanged. onMeasure
 * derives a cell size from the view width and a fixed image ratio and pushes it to the adapter.
 * Adapter events are forwarded unchanged to an optional CompatListListener.
 */
package com.lantavel.common.remotemodule.ui.themestyle;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ListView;

import com.lantavel.common.remotemodule.core.data.AdsInfo;
import com.lantavel.common.remotemodule.core.data.CompatItem;
import com.lantavel.common.remotemodule.core.data.RemotePkgInfo;
import com.lantavel.common.remotemodule.core.data.ThemeInfo;
import com.lantavel.common.remotemodule.ui.R;
import com.lantavel.common.remotemodule.ui.utils.ImageFetchStats;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

/**
 * <p>
 * compat listview, include themes list, ads list, and poster.<br>
 * this listview will be compat for all screen size.<br>
 * in order to fit all screen size, this list view need to call relative setting
 * function, in order to tell the layout how to resize the padding and original
 * ratio for this view.
 * </P>
 * 
 */
public class CompatListView extends ListView implements
		CompatListAdapter.CompatAdapterListener,
		SuggestPosterAdapter.PosterClickListener {
	/**
	 * Column count; reArrangeCompatList fills exactly indexes 0 and 1 of each theme row, so it
	 * depends on this being 2.
	 */
	private static final int COL_NUM = 2;
	/**
	 * Zero-based index of the theme row after which the ads row is placed; 1 means after the
	 * second theme row.
	 */
	private static final int ADS_POSITION = 1;

	// configurations
	private int mColNum;
	private float mThemeImgRatio;
	private float mPosterRatio;
	private Drawable mThemeBk;
	private Drawable mPosterBk;
	private Rect mImgBkPaddingRect;
	private Drawable mLoadingBk = null;
	private Drawable mLoadingIcon = null;
	private Drawable mLoadErrorIcon = null;

	private boolean mNeedShowTitle;
	private boolean mNeedShowInstalled;

	// fetch statistic
	private ImageFetchStats mImageFetchStats;

	// runtime vars
	private int mThemeHeight;
	private int mThemeWidth;

	/**
	 * Flattened rows shared by reference with the adapter, so clearing or refilling this list plus
	 * a notify is all it takes to refresh.
	 */
	private ArrayList<CompatItem> mCompatDataList;
	private ArrayList<RemotePkgInfo> mPosterList;
	private ArrayList<ThemeInfo> mThemeList;
	private AdsInfo mAdsInfo;

	// classes
	private CompatListAdapter mListAdapter;
	private Context mContext;

	public CompatListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context, attrs, defStyleAttr);
	}

	public CompatListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0);
	}

	/**
	 * Reads the styled attributes when present and otherwise falls back to the same defaults:
	 * theme ratio 1.303, poster ratio 2.048, no drawables, title and installed badges shown, and
	 * no fetch stats. Then it builds the adapter around the shared row list.
	 */
	private void init(Context context, AttributeSet attrs, int defStyleAttr) {
		// get configuration from custom xml attributes.
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs,
					R.styleable.CompatListView, defStyleAttr, 0);

			mThemeImgRatio = a.getFloat(R.styleable.CompatListView_compatThemeRatio,
					1.303F);
			mPosterRatio = a.getFloat(R.styleable.CompatListView_compatPosterRatio, 2.048F);

			mThemeBk = a.getDrawable(R.styleable.CompatListView_compatThemeBk);
			mPosterBk = a.getDrawable(R.styleable.CompatListView_compatPosterBk);
			mLoadingBk = a.getDrawable(R.styleable.CompatListView_compatLoadingBk);
			mLoadingIcon = a.getDrawable(R.styleable.CompatListView_compatLoadingIcon);
			mLoadErrorIcon = a.getDrawable(R.styleable.CompatListView_compatLoadErrorIcon);
			boolean needImageFetchStats = a.getBoolean(R.styleable.CompatListView_compatNeedFetchStats, false);
			mNeedShowTitle = a.getBoolean(R.styleable.CompatListView_compatNeedTitle, true);
			mNeedShowInstalled = a.getBoolean(R.styleable.CompatListView_compatNeedInstalled, true);

			if (needImageFetchStats) {
				mImageFetchStats = new ImageFetchStats();
			} else {
				mImageFetchStats = null;
			}

			// TypedArray must be recycled once all the values above have been read; reading after
			// this point is not allowed.
			a.recycle();
		} else {
			mThemeImgRatio = 1.303F;
			mPosterRatio = 2.048F;

			mThemeBk = null;
			mPosterBk = null;
			mLoadingBk = null;
			mLoadingIcon = null;
			mLoadErrorIcon = null;

			mNeedShowTitle = true;
			mNeedShowInstalled = true;
			mImageFetchStats = null;
		}

		mImgBkPaddingRect = new Rect();

		// init data and adapter.
		mContext = context.getApplicationContext();

		mColNum = COL_NUM;

		mCompatDataList = new ArrayList<CompatItem>();
		mThemeList = new ArrayList<ThemeInfo>();
		mPosterList = new ArrayList<RemotePkgInfo>();

		mListAdapter = new CompatListAdapter(mContext, mCompatDataList,
				mPosterBk, mThemeBk, mLoadingBk, mLoadingIcon, mLoadErrorIcon,
				mNeedShowTitle, mNeedShowInstalled, mImageFetchStats);

		mListAdapter.setPosterRatio(mPosterRatio);
		mListAdapter.setCompatListListener(this);

		setAdapter(mListAdapter);

		// Lets the adapter see views as they are recycled.
		this.setRecyclerListener(mListAdapter);
		this.setDivider(null);
	}

	/**
	 * Empties all lists and notifies before releasing the adapter, so the list shows no rows.
	 * After this, the setters that check mListAdapter no longer notify anything, while the data
	 * lists stay usable.
	 */
	public void release() {
		mCompatDataList.clear();
		mThemeList.clear();
		mPosterList.clear();

		if (mListAdapter != null) {
			mListAdapter.notifyDataSetChanged();
			mListAdapter.release();

			mListAdapter = null;
		}

		this.setRecyclerListener(null);

		if (mImageFetchStats != null) {
			mImageFetchStats.destory();
			mImageFetchStats = null;
		}

		mLoadingBk = null;
		mLoadErrorIcon = null;
		mLoadingIcon = null;
		mImageFetchStats = null;
	}

	/**
	 * Worked example: measured width 1080 with 20+20 padding gives itemW = 1040, which is stored
	 * as mThemeWidth (the whole row). One cell is 1040/2 = 520. With 10+10 background padding,
	 * (520-20)/1.303 = 383.7, truncated to 383. Adding 10+10 top and bottom padding gives
	 * mThemeHeight = 403.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// try to keep each cell a fix ratio. by calculate a suitable width and
		// height
		if (mThemeImgRatio > 0) {
			if (null != mThemeBk) {
				// The background's own padding is taken out before applying the ratio, so the
				// ratio holds for the image area and not the framed cell.
				mThemeBk.getPadding(mImgBkPaddingRect);
			} else {
				mImgBkPaddingRect.set(0, 0, 0, 0);
			}

			// Skips the size update until a width is known, which avoids pushing a zero size to
			// the adapter.
			if (getMeasuredWidth() > 0 && mColNum >= 1) {
				int spacingW = 0;

				int itemW = getMeasuredWidth()
						- (getPaddingLeft() + getPaddingRight()) - spacingW;

				// the adapter gets the whole row width, the height is based on one cell
				mThemeWidth = itemW;

				itemW = itemW / mColNum;

				int itemH = (int) ((itemW - (mImgBkPaddingRect.left + mImgBkPaddingRect.right)) / mThemeImgRatio);
				mThemeHeight = mImgBkPaddingRect.top + mImgBkPaddingRect.bottom
						+ itemH;

				if (null != mListAdapter) {
					mListAdapter.setThemeSize(mThemeWidth, mThemeHeight);
				}
			}
		}
	}

	public void setItemBk(Drawable posterBk, Drawable themeBk) {
		mThemeBk = themeBk;
		mPosterBk = posterBk;

		if (mListAdapter != null) {
			mListAdapter.setItemBk(mPosterBk, mThemeBk);
		}

		requestLayout();
		invalidate(); // refresh
	}

	/**
	 * The adapter is not told directly; requestLayout triggers onMeasure, which recomputes the
	 * cell size and passes it to the adapter.
	 */
	public void setThemeRatio(float ratio) {
		mThemeImgRatio = ratio;

		requestLayout();
		invalidate(); // refresh
	}

	public void setPosterRatio(float ratio) {
		mPosterRatio = ratio;

		if (mListAdapter != null) {
			mListAdapter.setPosterRatio(mPosterRatio);
		}

		requestLayout();
		invalidate();
	}

	/* compat list view operations */
	public int getItemCount() {
		return mCompatDataList == null ? 0 : mCompatDataList.size();
	}

	public int getThemeCount() {
		return mThemeList == null ? 0 : mThemeList.size();
	}

	public int getPosterCount() {
		return mPosterList == null ? 0 : mPosterList.size();
	}

	/**
	 * Copies the elements into the internal list, which the poster row references, so later
	 * changes to the caller's list do not show. The argument must not be null, because
	 * ArrayList.addAll throws on null.
	 */
	public void setPosterList(ArrayList<RemotePkgInfo> posterList) {
		if (mPosterList != null) {
			mPosterList.clear();
			mPosterList.addAll(posterList);
			reArrangeCompatList();

			if (mListAdapter != null) {
				mListAdapter.notifyDataSetChanged();
			}
		}
	}

	public void setThemeInfoList(ArrayList<ThemeInfo> themeInfoList) {
		if (mThemeList != null) {
			mThemeList.clear();
			mThemeList.addAll(themeInfoList);
			reArrangeCompatList();

			if (mListAdapter != null) {
				mListAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Passing null removes the ads row on the next rebuild.
	 */
	public void setAdsInfo(AdsInfo adsInfo) {
		mAdsInfo = adsInfo;
		reArrangeCompatList();
		if (mListAdapter != null) {
			mListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Null or empty input is ignored, so no rebuild or notify happens.
	 */
	public void addThemeInfoList(ArrayList<ThemeInfo> themeInfoList) {
		if (themeInfoList != null && !themeInfoList.isEmpty() && mThemeList != null) {
			mThemeList.addAll(themeInfoList);
			reArrangeCompatList();

			if (mListAdapter != null) {
				mListAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Themes are unique by package name: a duplicate overwrites the existing entry in place
	 * through copyFrom, keeping its position, and no rebuild is needed because the row layout is
	 * unchanged.
	 */
	public void addThemeInfo(ThemeInfo themeInfo) {
		if (themeInfo != null && mThemeList != null) {
			ThemeInfo existThemeInfo = getExistedTheme(themeInfo.mPkgName);

			if (existThemeInfo == null) {
				mThemeList.add(themeInfo);
				reArrangeCompatList();
			} else {
				existThemeInfo.copyFrom(themeInfo);
			}

			if (mListAdapter != null) {
				mListAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Unlike addThemeInfo, this never inserts; an unknown package is ignored.
	 */
	public void updateThemeInfo(ThemeInfo themeInfo) {
		if (themeInfo != null && mThemeList != null) {
			ThemeInfo existThemeInfo = getExistedTheme(themeInfo.mPkgName);

			if (existThemeInfo != null) {
				existThemeInfo.copyFrom(themeInfo);

				if (mListAdapter != null) {
					mListAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	public void clearThemeInfo() {
		if (mThemeList != null) {
			mThemeList.clear();
			reArrangeCompatList();

			if (mListAdapter != null) {
				mListAdapter.notifyDataSetChanged();
			}
		}
	}

	public void removeThemeInfo(String pkgName) {
		if (pkgName != null && mThemeList != null) {
			ThemeInfo existThemeInfo = getExistedTheme(pkgName);

			if (existThemeInfo != null) {
				mThemeList.remove(existThemeInfo);
				reArrangeCompatList();

				if (mListAdapter != null) {
					mListAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Builds rows in order. Example with 5 themes and ads set: poster, [t0,t1], [t2,t3], ads,
	 * [t4,null]. The poster row is always first, even with an empty poster list. An odd theme
	 * count leaves the last cell null. The ads row appears only once a second theme row exists,
	 * which needs 3 or more themes.
	 */
	private void reArrangeCompatList() {
		mCompatDataList.clear();

		if (mPosterList != null && mThemeList != null) {
			// poster row first
			CompatItem posterItem = new CompatItem();
			posterItem.mPosterList = mPosterList;
			posterItem.mType = 0;
			mCompatDataList.add(posterItem);

			int count = 0;
			for (int i = 0; i < mThemeList.size(); i += mColNum, count++) {
				// one row of themes
				CompatItem item = new CompatItem();
				item.mThemeInfos = new ThemeInfo[mColNum];
				item.mThemeInfos[0] = mThemeList.get(i);

				if (i + 1 >= mThemeList.size()) {
					item.mThemeInfos[1] = null;
				} else {
					item.mThemeInfos[1] = mThemeList.get(i + 1);
				}

				item.mType = 1;
				mCompatDataList.add(item);

				// ads row after the given theme row
				if (mAdsInfo != null && ADS_POSITION == count) {
					item = new CompatItem();
					item.mAdsInfo = mAdsInfo;
					item.mType = 2;
					mCompatDataList.add(item);
				}
			}
		}
	}

	/**
	 * Only flips a flag, so the rows stay as they are and a notify is enough.
	 */
	public void markThemeInstalled(String pkgName) {
		if (mThemeList != null) {
			ThemeInfo existThemeInfo = getExistedTheme(pkgName);

			if (existThemeInfo != null) {
				existThemeInfo.mInstalled = true;

				if (mListAdapter != null) {
					mListAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	public void markThemeUninstall(String pkgName) {
		if (mThemeList != null) {
			ThemeInfo existThemeInfo = getExistedTheme(pkgName);

			if (existThemeInfo != null) {
				existThemeInfo.mInstalled = false;

				if (mListAdapter != null) {
					mListAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Clears mUsed on every entry with a package name and sets it only on the match, so at most
	 * one entry is marked. A null pkgName leaves none marked, and entries without a package name
	 * are left untouched.
	 */
	public void setCurrentTheme(String pkgName) {
		if (mThemeList != null) {
			for (int i = 0; i < mThemeList.size(); i++) {
				ThemeInfo item = mThemeList.get(i);

				if (item != null && item.mPkgName != null) {
					item.mUsed = false;

					if (item.mPkgName.equals(pkgName)) {
						item.mUsed = true;
					}
				}
			}

			if (mListAdapter != null) {
				mListAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Linear search that returns the first entry whose package name equals pkgName; a null pkgName
	 * never matches.
	 */
	private ThemeInfo getExistedTheme(String pkgName) {
		if (mThemeList != null) {
			ThemeInfo theme = null;

			for (int i = 0; i < mThemeList.size(); i++) {
				theme = mThemeList.get(i);

				if (theme != null) {
					if (theme.mPkgName != null
							&& theme.mPkgName.equals(pkgName)) {
						return theme;
					}
				}
			}
		}

		return null;
	}

	public void setLoadingRes(Drawable loadingBk, Drawable loadingIcon,
			Drawable loadErrorIcon) {
		mLoadingBk = loadingBk;
		mLoadingIcon = loadingIcon;
		mLoadErrorIcon = loadErrorIcon;

		if (mListAdapter != null) {
			mListAdapter.setLoadingRes(mLoadingBk, mLoadingIcon, mLoadErrorIcon);
		}
	}

	public interface CompatListListener {
		void onCompatThemeClick(final ThemeInfo info);

		void onCompatLoadImgDone(String url, boolean isSuccess);

		void onCompatSuggestPosterClick(final String suggestPkg);

		void onCompatBindAds(CompatListAdapter.AdsViewHolder vh,
				AdsInfo adsInfo, final ImageLoadingListener bindAdsListener);
	}

	private CompatListListener mCompatListListener;

	public void setCompatListListener(CompatListListener listener) {
		mCompatListListener = listener;
	}

	public void needShowInstalled(boolean need) {
		mNeedShowInstalled = need;

		if (mListAdapter != null) {
			mListAdapter.needShowInstalled(mNeedShowInstalled);
		}
	}

	public void needShowTitle(boolean need) {
		mNeedShowTitle = need;

		if (mListAdapter != null) {
			mListAdapter.needShowTitle(mNeedShowTitle);
		}
	}

	/**
	 * An existing instance is kept when stats are already on, so its numbers carry over; either
	 * way the adapter receives the current instance or null.
	 */
	public void needImageFetchStats(boolean need) {
		if (need) {
			if (mImageFetchStats == null) {
				mImageFetchStats = new ImageFetchStats();
			}
		} else {
			mImageFetchStats = null;
		}

		if (mListAdapter != null) {
			mListAdapter.setImageFetchStats(mImageFetchStats);
		}
	}

	/**
	 * Returns -99 when stats are off, which callers can tell apart from a measured value.
	 */
	public int getSingleImageFetchTime() {
		return mImageFetchStats != null ? mImageFetchStats.getSingleFetchTime() : -99;
	}

	public int getImageFetchSuccessPercent() {
		return mImageFetchStats != null ? mImageFetchStats.getFetchSuccessPercent() : -99;
	}

	/* callbacks */
	@Override
	public void onThemeClick(ThemeInfo info) {
		if (mCompatListListener != null) {
			mCompatListListener.onCompatThemeClick(info);
		}
	}

	@Override
	public void onLoadImgDone(String url, boolean isSuccess) {
		if (mCompatListListener != null) {
			mCompatListListener.onCompatLoadImgDone(url, isSuccess);
		}
	}

	@Override
	public void onPosterClick(String suggestPkg) {
		if (mCompatListListener != null) {
			mCompatListListener.onCompatSuggestPosterClick(suggestPkg);
		}
	}

	@Override
	public void onBindAds(CompatListAdapter.AdsViewHolder vh,
			AdsInfo adsInfo, final ImageLoadingListener bindAdsListener) {
		if (mCompatListListener != null) {
			mCompatListListener.onCompatBindAds(vh, adsInfo, bindAdsListener);
		}
	}
}
