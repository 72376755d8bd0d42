/*
 * Abstract base activity for a theme screen. It takes remote responses, view clicks,
 * suggest-poster clicks and theme-grid events through the four interfaces it implements. Concrete
 * subclasses supply the local poster resource, the theme name and the icon, and decide what a
 * theme click or a poster click does. The fields hold the state the screen shares across those
 * callbacks: list URLs, paging and rating counters, suggest and theme lists, ad ids, widget
 * references and a refresh animator.
 */
package com.lantavel.common.remotemodule.ui.themestyle;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lantavel.common.remotemodule.core.data.RemotePkgInfo;
import com.lantavel.common.remotemodule.core.data.ThemeInfo;
import com.lantavel.common.remotemodule.core.network.RemoteInteractor;

import java.util.ArrayList;

public abstract class AbsThemeActivity extends Activity implements
		RemoteInteractor.RemoteResponseListener,
		View.OnClickListener,
		SuggestPosterAdapter.PosterClickListener,
		ThemeGridView.ThemeGridListener {
	private static final String TAG = AbsThemeActivity.class.getSimpleName();

	/**
	 * Fallback package strings kept apart from the ones resolved at run time, so subclasses always
	 * have a value to fall back on.
	 */
	protected static final String DEFAULT_KEYBOARD_PKG = "com.crazystudio.emoji.kitkat";
	protected static final String GIFT_DEFAULT_KEYBOARD_PKG = "com.crazystudio.mms6&referrer=utm_source%3Dgiftbox";

	/**
	 * Key strings; each constant is distinct so values stored under one key never collide with
	 * another.
	 */
	protected static final String KEY_THEME_ID = "THEME_APPID";
	protected static final String KEY_ADS_ID = "THEME_ADSID";
	protected static final String KEY_FBADS_ID = "THEME_FBADSID";
	protected static final String KEY_DEFAULT_SUGGEST_PKG = "DEFAULT_SUGGEST_PKG";
	protected static final String KEY_GIFT_DEFAULT_SUGGEST_PKG = "GIFT_DEFAULT_SUGGEST_PKG";

	/**
	 * Each cached image is capped at 1024x1024, and RGB_565 uses 2 bytes per pixel, so one
	 * full-size image takes 1024*1024*2 = 2 MiB. The 15 MiB memory cache (15*1024*1024 =
	 * 15,728,640 bytes) therefore holds about seven such images.
	 */
	private static final int MAX_CACHE_W = 1024;
	private static final int MAX_CACHE_H = 1024;
	private static final Bitmap.Config IMG_CONFIG = Bitmap.Config.RGB_565;
	private static final int MEMORY_CACHE_SIZE = 15 * 1024 * 1024;

	private static final String ONLINE_ADS_ID_PREFIX = "publish-exitbanner-adsid-";
	private static final String ONLINE_FBADS_ID_PREFIX = "publish-exitbanner-fbadsid-";
	/**
	 * Sentinel string kept apart from the two ad-id prefixes above.
	 */
	private static final String NO_ADS = "noads";

	private static final String ONLINE_GIFT_SUGGEST_PREFIX = "theme-gift-suggest-apk-";
	private static final String ONLINE_GIFT_SUGGEST_DEFAULT = "theme-gift-suggest-apk";
	private static final String ONLINE_SUGGEST_PKG_PREFIX = "theme-suggest-apk-";
	private static final String ONLINE_THEME_ID_PREFIX = "theme-id-";

	/**
	 * Upper bound for mSuggestRetryCount, which starts at 0.
	 */
	private static final int SUGGEST_RETRY_COUNT = 3;
	/**
	 * Delay in milliseconds, 500 ms here.
	 */
	private static final long DELAY_LOAD_ADS = 500L;

	/* message define */
	private static final int MSG_LOAD_ADS = 100;

	/* UI modes */
	private static final int UI_WTIH_DATA = 0;
	/**
	 * The three UI mode values 0, 1 and 2 must stay distinct, because a mode is told apart only by
	 * its value.
	 */
	private static final int UI_LOADING = 1;
	private static final int UI_NO_DATA = 2;

	private String mStrFetchThemeError;

	protected String mPkgName = null;
	protected String mSuggestPkg = null;
	protected String mGiftSuggestPkg = null;

	/* local vars */
	private StringBuffer mBuffer = null;

	/* base data vars */
	private String mGetThemeListUrl = null;
	private String mGetSuggestListUrl = null;
	private Drawable mLoadingIcon = null;
	private Drawable mLoadErrorIcon = null;
	private Drawable mLoadingBk = null;
	protected String mAppId = null;
	/**
	 * Page size of 9 items; mCurrentPage counts pages from 0.
	 */
	private int mPageItemNum = 9;
	private int mCurrentPage = 0;
	private int mCommentNum = 0;
	private int mLikeNum = 0;
	private float mRateNum = 0f;
	private int mSuggestRetryCount = 0;

	private RemotePkgInfo mLocalPosterInfo = null;
	private ArrayList<RemotePkgInfo> mSuggestBuffer = null;
	private ArrayList<RemotePkgInfo> mSuggestInfoList = null;
	private ArrayList<ThemeInfo> mThemeInfoList = null;
	private Menu mMenu = null;

	/* handles */
	private Handler mUIHandler = null;

	/* ads vars */
	private String mAdsId = null;
	private String mFbAdsId = null;

	private DialogInterface.OnClickListener mAdsCloseListener = null;

	/* widget vars */
	private TextView mBtnComment = null;
	private TextView mBtnLike = null;
	private TextView mBtnRate = null;
	private Button mBtnPosterAction = null;
	private View mIvRefersh = null;
	private SuggestPoster mSuggestPoster = null;
	private ThemeGridView mThemeListView = null;
	private View mNoDataView = null;
	private RateDialog mRateDlg = null;

	private ObjectAnimator mAnimRefersh = null;

	/* abstract methods */
	protected abstract String getLocalPosterRes();

	protected abstract String getThemeName();

	protected abstract Drawable getThemeIcon();

	/**
	 * Subclass hook that decides what choosing a theme does; it receives the ThemeInfo of the
	 * clicked entry.
	 */
	protected abstract void themeClickImpl(final ThemeInfo themeInfo);

	/**
	 * Subclass hook for a poster click; it receives the suggested package name.
	 */
	protected abstract void posterClickImpl(final String sugPkgName);
}
