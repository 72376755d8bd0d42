/*
 * A banner view that pages through a list of RemotePkgInfo items in a ViewPager with a page
 * indicator and advances the page on a timer. setSuggestInfo, addSuggestInfo and clearSuggestInfo
 * change the held list in place and then notify the adapter. The registered observer then sets the
 * indicator's page count, and starts or stops auto-scroll depending on whether more than one item
 * remains. Auto-scroll is a message on a main-looper Handler that posts itself again. The pager
 * and indicator are found in onFinishInflate, so the layout must contain both ids before data or
 * scrolling is used.
 */
package com.lantavel.common.remotemodule.ui.themestyle;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Printer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lantavel.common.remotemodule.core.data.RemotePkgInfo;
import com.lantavel.common.remotemodule.ui.R;
import com.lantavel.common.uimodule.PageIndicator;

import java.util.ArrayList;

public class SuggestPoster extends FrameLayout implements Printer {
	private static final int MSG_AUTO_SCROLL = 100;

	/**
	 * Delay in milliseconds between automatic page turns, so four seconds per page.
	 */
	private static final int AUTO_SCROLL_DELAY = 4000;

	private SuggestPosterAdapter mPageAdapter = null;

	private ArrayList<RemotePkgInfo> mListData = null;

	/**
	 * Width divided by height; zero or less leaves the height spec from the parent unchanged.
	 */
	private float mImgRatio = 0; // 图片比率

	private ViewPager mViewPager = null;

	private PageIndicator mPageIndicator = null;

	/**
	 * Set by stopAutoScroll so that a scroll message already being handled does not post the next
	 * one.
	 */
	private boolean mStopAutoScroll = false;

	private Handler mUIHandler = null;

	private PageDataSetObserver mObserver = null;

	public SuggestPoster(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init(context, attrs, defStyle);
	}

	public SuggestPoster(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void init(Context context, AttributeSet attrs, int defStyle) {
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs,
					R.styleable.SuggestPoster, defStyle, 0);
			// A missing attribute gives 0, which turns off ratio-based height.
			mImgRatio = a.getFloat(R.styleable.SuggestPoster_posterRatio, 0.0f);
			a.recycle();
		} else {
			mImgRatio = 0;
		}

		// Created once here; later updates clear and refill this instance rather than replacing
		// it.
		mListData = new ArrayList<RemotePkgInfo>();
		mPageAdapter = new SuggestPosterAdapter(context, mListData);
		mObserver = new PageDataSetObserver();

		initHandler();
	}

	private void initHandler() {
		// Bound to the main looper so autoScroll always moves the pager on the UI thread.
		mUIHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				boolean ret = false;

				switch (msg.what) {
				case MSG_AUTO_SCROLL:
					autoScroll();
					ret = true;
					break;
				default:
					break;
				}

				return ret;
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mImgRatio > 0) {
			int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
			// Example: ratio 2.0 with width 720 forces an exact height of 360, with any fraction
			// cut off by the int cast; a zero width keeps the original height spec.
			if (parentWidth > 0) {
				heightMeasureSpec = MeasureSpec.makeMeasureSpec(
						(int) (parentWidth / mImgRatio),
						MeasureSpec.EXACTLY);
			}
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	private void autoScroll() {
		if (mListData != null) {
			int currentItem = mViewPager.getCurrentItem();
			int total = mListData.size();

			// Wraps back to the first page: with 3 items and page 2 showing, the next page is 0;
			// an empty list also gives 0.
			int toItem = (currentItem + 1 >= total) ? 0 : currentItem + 1;

			mViewPager.setCurrentItem(toItem, true);

			// Posting again keeps the chain going until stopAutoScroll sets the flag and removes
			// the pending message.
			if (!mStopAutoScroll) {
				mUIHandler.sendEmptyMessageDelayed(MSG_AUTO_SCROLL,
						AUTO_SCROLL_DELAY);
			}
		}
	}

	public int getItemCount() {
		return mListData == null ? 0 : mListData.size();
	}

	public void clean() {
		// After release the list and the adapter are null, so there is nothing left to clean.
		if (mListData == null) {
			return;
		}
		mListData.clear();
		// Notifying before unregistering lets the observer see the empty list, so it stops
		// auto-scroll and hides the indicator.
		mPageAdapter.notifyDataSetChanged();
		try {
			// Any exception here, such as from unregistering an observer that is not registered,
			// is ignored.
			mPageAdapter.unregisterDataSetObserver(mObserver);
		} catch (Exception e) {
		}
	}

	public void release() {
		// Must run before the fields are nulled, since it calls into the adapter and indicator.
		releaseReference();

		mListData.clear();
		mPageAdapter.notifyDataSetChanged();
		try {
			mPageAdapter.unregisterDataSetObserver(mObserver);
		} catch (Exception e) {
		}

		mListData = null;
		mPageAdapter = null;
		mViewPager = null;
		mPageIndicator = null;
		mUIHandler = null;
	}

	private void releaseReference() {
		int total = getChildCount();
		// Clears each child's drawables; a failure on one child is caught so the loop still
		// reaches the rest.
		for (int i = 0; i < total; i++) {
			try {
				ViewGroup container = (ViewGroup) getChildAt(i);
				ImageView imgView = container
						.findViewById(R.id.remote_poster_img);
				View coverView = container
						.findViewById(R.id.remote_poster_cover);
				if (imgView != null) {
					imgView.setImageDrawable(null);
					imgView.setBackgroundDrawable(null);
				}

				if (coverView != null) {
					coverView.setBackgroundDrawable(null);
				}
			} catch (Exception e) {
			}
		}

		mPageAdapter.releaseReference();
		mPageIndicator.releaseReference();
	}

	public void addSuggestInfo(ArrayList<RemotePkgInfo> listData) {
		updateSuggestInfo(listData, false);
	}

	public void setSuggestInfo(ArrayList<RemotePkgInfo> listData) {
		try {
			// Registering again on each call can throw, and that exception is ignored; after clean
			// unregisters the observer, this call is what reconnects it.
			mPageAdapter.registerDataSetObserver(mObserver);
		} catch (Exception e) {
		}

		updateSuggestInfo(listData, true);
	}

	public void clearSuggestInfo() {
		updateSuggestInfo(null, true);
	}

	/**
	 * 更新推荐资源列表
	 * @param listData 要添加的数据，可为 null
	 * @param clear 数据更新前是否清空
	 */
	private void updateSuggestInfo(ArrayList<RemotePkgInfo> listData,
								   boolean clear) {
		// After release the list is null and every update is skipped.
		if (mListData != null) {
			if (clear) {
				mListData.clear();
			}
			
			if (listData != null) {
				mListData.addAll(listData);
			}
			
			if (mPageAdapter != null) {
				mPageAdapter.notifyDataSetChanged();
			}
		}
	}

	public void setImgRatio(float ratio) {
		mImgRatio = ratio;

		// Requests layout so onMeasure recomputes the height from the new ratio.
		requestLayout();
		invalidate();
	}

	public void setLoadingRes(Drawable loadingBk, Drawable loadingIcon,
			Drawable loadErrorIcon) {
		if (mPageAdapter != null) {
			mPageAdapter.setLoadingRes(loadingBk, loadingIcon, loadErrorIcon);
		}
	}

	public void setIndicatorDrawable(Drawable drNormal, Drawable drSelected) {
		if (mPageIndicator != null) {
			mPageIndicator.setIndicatorDrawable(drNormal, drSelected);
		}
	}

	public void setPosterClickListener(SuggestPosterAdapter.PosterClickListener listener) {
		if (mPageAdapter != null) {
			mPageAdapter.setPosterClickListener(listener);
		}
	}
	
	public void startAutoScroll() {
		mStopAutoScroll = false;
		
		if (mUIHandler != null) {
			// Removing first keeps a single pending message, so repeated calls do not stack faster
			// scrolling.
			mUIHandler.removeMessages(MSG_AUTO_SCROLL);
			mUIHandler.sendEmptyMessageDelayed(MSG_AUTO_SCROLL,
					AUTO_SCROLL_DELAY);
		}
	}
	
	public void stopAutoScroll() {
		mStopAutoScroll = true;
		
		if (mUIHandler != null) {
			mUIHandler.removeMessages(MSG_AUTO_SCROLL);
		}
	}

	@Override
	protected void onFinishInflate() {
		mViewPager = findViewById(R.id.remote_suggest_poster_pager);
		mPageIndicator = findViewById(R.id.remote_suggest_poster_indicator);

		// Starts at zero pages until the observer reports data.
		mPageIndicator.setTotalPage(0);
		mPageIndicator.setCurrentPage(0);

		mViewPager.setAdapter(mPageAdapter);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				if (mPageIndicator != null) {
					mPageIndicator.setCurrentPage(position);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		// Detaching empties the list and unregisters the observer, which also stops auto-scroll.
		clean();
	}

	@Override
	public void println(String x) {
		// Printer callback that writes each line to the debug log.
		Log.d("test", "dump: " + x);
	}

	private class PageDataSetObserver extends DataSetObserver {

		// 数据集变化之后，更新页面指示器和自动滚动状态
		@Override
		public void onChanged() {
			if (mListData != null) {
				mPageIndicator.setTotalPage(mListData.size());
				// An empty or single-item list does not scroll and hides the indicator.
				if (mListData.size() <= 1) {
					stopAutoScroll();
					mPageIndicator.setVisibility(View.GONE);
				} else {
					startAutoScroll();
					mPageIndicator.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		public void onInvalidated() {
			// Does the same work as onChanged, so an invalidated adapter leaves the indicator
			// matching the current list size.
			if (mListData != null) {
				mPageIndicator.setTotalPage(mListData.size());
				if (mListData.size() <= 1) {
					stopAutoScroll();
					mPageIndicator.setVisibility(View.GONE);
				} else {
					startAutoScroll();
					mPageIndicator.setVisibility(View.VISIBLE);
				}
			}
		}

	}
}
