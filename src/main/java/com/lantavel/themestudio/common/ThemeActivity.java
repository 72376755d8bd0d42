/*
 * Shows an online theme list in a fragment and sends theme and poster clicks to installing or
 * launching a suggested package, with a native ad placed in the list. initData reads package and
 * ad ids from manifest metadata, lets non-empty remote config values replace them, creates the
 * fragment and registers this activity as its listener. The fragment later calls
 * onCompatFragmentConfig, which starts it and then initHandler; the handler checks the suggested
 * package after 400 ms and loads the ad after 500 ms. When the ad loads, onAdLoaded passes its
 * data to the fragment, which binds it back through onCompatFragmentBindAds. onDestroy cancels
 * pending messages and releases the dialog, the image cache and the ad.
 */
package com.lantavel.themestudio.common;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.lantavel.common.remotemodule.core.data.AdsInfo;
import com.lantavel.common.remotemodule.core.data.RemotePkgInfo;
import com.lantavel.common.remotemodule.core.data.ThemeInfo;
import com.lantavel.common.remotemodule.core.network.ImageLoaderWrapper;
import com.lantavel.common.remotemodule.core.utils.LocalResUtils;
import com.lantavel.common.remotemodule.core.utils.SuggestInfoUtils;
import com.lantavel.common.remotemodule.ui.themestyle.CompatListAdapter;
import com.lantavel.common.remotemodule.ui.themestyle.HintDialog;
import com.lantavel.common.remotemodule.ui.themestyle.OnlineThemeFragment;
import com.lantavel.common.remotemodule.ui.themestyle.ThemeFragment;
import com.lantavel.common.utilsmodule.AccessResUtils;
import com.lantavel.common.utilsmodule.AppUtils;
import com.lantavel.yhadsmodule.YhAdsEntry;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class ThemeActivity extends Activity implements ThemeFragment.ThemeFragmentListener, AdListener {

    private static final String TAG = ThemeActivity.class.getSimpleName();
    /**
     * Message codes handled by mUIHandler's callback; each is posted once from initHandler and
     * removed again in onDestroy.
     */
    private static final int MSG_CHECK_SUGGEST_PKG = 100;
    private static final int MSG_DELAY_LOAD_ADS = 101;

    /**
     * Delays in milliseconds for sendEmptyMessageDelayed, counted from when initHandler runs
     * rather than from onCreate.
     */
    private static final long CHECK_SUGGEST_PKG_DELAY = 400;
    private static final long LOAD_ADS_DELAY = 500;

    // App id and key at the Yh ads service
    private static final int YH_ADS_APP_ID = 0;
    private static final int YH_ADS_APP_KEY = 0;

    /**
     * The suggested package. It is used by the hint dialog, by both click routers, as the data of
     * the local poster and as the ads entry's default package.
     */
    private String mSuggestPkg = null;
    /**
     * Target of the gift menu item; when this is empty the click falls back to
     * mAdsEntry.onClickAds().
     */
    private String mGiftSuggestPkg = null;
    private String mThemeId;
    /**
     * When this is null or empty, initHandler creates no NativeAd, so no ad is loaded or bound.
     */
    private String mAdsId;

    private OnlineThemeFragment mOnlineThemeFragment;
    protected String mPkgName = null;

    private HintDialog mHintDlg = null;

    private Handler mUIHandler = null;

    private YhAdsEntry mAdsEntry = null;

    private NativeAd mNativeAds = null;

    /**
     * Container last registered for ad interaction. onCompatFragmentBindAds compares against it so
     * that rebinding the same row does not register the ad again.
     */
    private View mAdHostView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.theme_activity);
        initData();
        initView();
    }

    /**
     * Manifest metadata supplies the defaults. Each remote config key is a fixed prefix plus the
     * value getLastPkgName returns for this package, so one remote config can serve several theme
     * apps.
     */
    private void initData() {
        mPkgName = getPackageName();
        mThemeId = AppUtils.getValueFromMetaData(this, "THEME_APPID", "");
        mAdsId = AppUtils.getValueFromMetaData(this, "THEME_ADSID", "");
        mSuggestPkg = AppUtils.getValueFromMetaData(this, "DEFAULT_SUGGEST_PKG", "com.example.keyboard");
        mGiftSuggestPkg = AppUtils.getValueFromMetaData(this, "GIFT_SUGGEST_PKG", "com.example.gift&referrer=utm_source%3Dgiftbox");

        MobclickAgent.updateOnlineConfig(this);
        String shortPkgName = AppUtils.getLastPkgName(mPkgName);
        String tmpThemeId = "theme-id-" + shortPkgName;
        String tmpSuggestPkg = "theme-suggest-apk-" + shortPkgName;
        String tmpAdsId = "adsid-" + shortPkgName;
        String tmpGiftSuggest = "theme-gift-suggest-apk-" + shortPkgName;

        String tmpStr = MobclickAgent.getConfigParams(this, tmpThemeId);
        // An empty or missing remote value leaves the metadata default in place; this rule applies
        // to each of the four keys below.
        if (!TextUtils.isEmpty(tmpStr)) {
            mThemeId = tmpStr;
        }

        tmpStr = MobclickAgent.getConfigParams(this, tmpAdsId);
        if (!TextUtils.isEmpty(tmpStr)) {
            mAdsId = tmpStr;
            // Setting mAdsId to null makes TextUtils.isEmpty true in initHandler, so the remote
            // value "noads" turns ads off even when metadata gives an id.
            if (TextUtils.equals("noads", mAdsId)) {
                mAdsId = null;//不加载广告
            }
        }

        tmpStr = MobclickAgent.getConfigParams(this, tmpSuggestPkg);
        if (!TextUtils.isEmpty(tmpStr)) {
            mSuggestPkg = tmpStr;
        }
        tmpStr = MobclickAgent.getConfigParams(this, tmpGiftSuggest);
        if (!TextUtils.isEmpty(tmpStr)) {
            mGiftSuggestPkg = tmpStr;
        }

        // createFragment
        mOnlineThemeFragment = (OnlineThemeFragment) ThemeFragment.makeAndAddFragment(this, R.id.online_theme_fragment, OnlineThemeFragment.class.getName());
        mOnlineThemeFragment.setListener(this);

        // The ads entry is used only by the gift menu fallback; its default package follows the
        // possibly overridden mSuggestPkg.
        mAdsEntry = new YhAdsEntry();
        mAdsEntry.setPosition("setting");
        mAdsEntry.initYhAds(this, YH_ADS_APP_ID, YH_ADS_APP_KEY, "");
        mAdsEntry.setDefaultPkg(mSuggestPkg);
    }

    private void initView() {
        Resources res = getResources();
        // Hint Dialog
        mHintDlg = new HintDialog(this);
        mHintDlg.setTitle(res.getString(R.string.theme_hint_title));
        mHintDlg.setMessage(res.getString(R.string.theme_hint_install_keyboard));
//       设置取消
        mHintDlg.setCancelButton(res.getString(R.string.theme_hint_no), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHintDlg.dismiss();
                StatsUtils.postClickPopupInstallEvent(ThemeActivity.this, mPkgName, mSuggestPkg, "no");
            }
        });
//        设置确认
        mHintDlg.setOkButton(res.getString(R.string.theme_hint_yes), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHintDlg.dismiss();
                // The "popupwindow" source tag separates installs started from this dialog from
                // those started by list clicks.
                SuggestInfoUtils.goToInstallApk(ThemeActivity.this, mSuggestPkg, mPkgName, "popupwindow");
                StatsUtils.postClickPopupInstallEvent(ThemeActivity.this, mPkgName, mSuggestPkg, "yes");
            }
        });

    }

    private void initHandler() {
        // Bound to the main looper, so checkSuggestPkg shows its dialog and loadAd runs on the UI
        // thread.
        mUIHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                boolean result = true;
                switch (msg.what) {
                    case MSG_CHECK_SUGGEST_PKG:
                        checkSuggestPkg();
                        break;
                    case MSG_DELAY_LOAD_ADS:
                        if (mNativeAds != null) {
                            mNativeAds.loadAd();
                        }
                        break;
                    default:
                        // Returning false for unknown codes leaves them unhandled by this
                        // callback.
                        result = false;
                        break;
                }//end switch
                return result;
            }//end handle message
        });//end mUIHandler

        mUIHandler.sendEmptyMessageDelayed(MSG_CHECK_SUGGEST_PKG, CHECK_SUGGEST_PKG_DELAY);
        // The ad is created only when an id survived initData. The MSG_DELAY_LOAD_ADS case also
        // checks for null, because onDestroy clears mNativeAds.
        if (!TextUtils.isEmpty(mAdsId)) {
            mNativeAds = new NativeAd(ThemeApp.getAppContext(), mAdsId);
            mNativeAds.setAdListener(this);
            mUIHandler.sendEmptyMessageDelayed(MSG_DELAY_LOAD_ADS, LOAD_ADS_DELAY);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.remote_menu_theme, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // Only the gift item is handled: an empty mGiftSuggestPkg falls back to the ads entry,
        // otherwise the gift package is installed with source "gift", and the stat is posted
        // either way. Any other item returns false without calling super.
        boolean done = false;
        if (R.id.menu_gift == item.getItemId() && mAdsEntry != null) {
            if (TextUtils.isEmpty(mGiftSuggestPkg)) {
                mAdsEntry.onClickAds();
            } else {
                SuggestInfoUtils.goToInstallApk(this, mGiftSuggestPkg, mPkgName, "gift");
            }
            StatsUtils.postBtnClickEvent(this, "gift");
            done = true;
        }
        return done;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);// 统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mUIHandler stays null if the fragment never called onCompatFragmentConfig. Removing the
        // messages stops a delayed dialog show or ad load from running after the activity is gone.
        if (mUIHandler != null) {
            mUIHandler.removeMessages(MSG_CHECK_SUGGEST_PKG);
            mUIHandler.removeMessages(MSG_DELAY_LOAD_ADS);
        }

        if (mHintDlg != null && mHintDlg.isShowing()) {
            mHintDlg.dismiss();
        }

        // The image loader's memory cache is shared, so it is cleared whenever this activity is
        // destroyed.
        MemoryCache memoryCache = ImageLoaderWrapper.getMemoryCache();
        if (memoryCache != null) {
            memoryCache.clear();//退出app，清除缓存！
        }

        if (mNativeAds != null) {
            // The listener is detached before destroy so no further ad callbacks reach this
            // activity. Nulling the field makes later null checks in the handler and in bind treat
            // the ad as absent.
            mNativeAds.setAdListener(null);
            mNativeAds.destroy();
        }
        mAdHostView = null;
        mNativeAds = null;
    }

    @Override
    public void onCompatFragmentConfig() {
        if (mOnlineThemeFragment != null) {
            mOnlineThemeFragment.setListener(this);
            mOnlineThemeFragment.setOnlineInfos(mThemeId, 20);
            mOnlineThemeFragment.setUIStyles(true, true, true);
            mOnlineThemeFragment.setCurrentTheme("");
            mOnlineThemeFragment.startWorking();
            // initHandler runs only after startWorking, so both delays start once the list is
            // already working.
            initHandler();
        }
    }

    @Override
    public void onCompatFragmentThemeClick(ThemeInfo info) {
        // The steps run in order: if the suggested package is missing, it is installed; if only
        // the theme's package is missing, the theme is installed; if both are present, the
        // suggested app is launched. The check uses the name parsed from the install source, but
        // the install call passes the raw info.mPkgName. dstPkg records an install target and
        // gotoPkg a launch target; both stay null when mSuggestPkg is null, and then only the stat
        // is posted.
        if (info != null && info.mPkgName != null) {
            String dstPkg = null;
            String gotoPkg = null;
            String pkg = SuggestInfoUtils.getPkgNameFromInstallSource(info.mPkgName);

            if (mSuggestPkg != null) {
//                推荐包是否安装
                if (!SuggestInfoUtils.isApkInstalled(this, mSuggestPkg)) {
//                    跳转到下载安装
                    SuggestInfoUtils.goToInstallApk(this, mSuggestPkg, mPkgName, "themelist");
                    dstPkg = mSuggestPkg;
                } else if (!SuggestInfoUtils.isApkInstalled(this, pkg)) {
//                    推荐包安装，但是输入法没安装
                    SuggestInfoUtils.goToInstallApk(this, info.mPkgName, mPkgName, "themelist");
                    dstPkg = pkg;
                } else {
//                    都安装
                    SuggestInfoUtils.launchAppMainActivity(this, mSuggestPkg);
                    gotoPkg = mSuggestPkg;
                }
            }
            StatsUtils.postThemeListClickEvent(this, info.mPkgName, info.mName, false, dstPkg, gotoPkg, null);
        }//end if
    }

    @Override
    public void onCompatFragmentSuggestPosterClick(String pkgName) {
        if (pkgName != null) {
            String pkg = SuggestInfoUtils.getPkgNameFromInstallSource(pkgName);
            String dstPkg = null;
            String gotoPkg = null;
            // Keyboard themes follow the same three steps as list clicks. Any other poster is
            // installed or launched by its own package. As with list clicks, installs pass the raw
            // pkgName while the installed check uses the parsed pkg.
            if (Utils.isKeyboradTheme(pkg)) {
                if (mSuggestPkg != null) {
                    if (!SuggestInfoUtils.isApkInstalled(this, mSuggestPkg)) {
                        SuggestInfoUtils.goToInstallApk(this, mSuggestPkg, mPkgName, "suggestposter");
                        dstPkg = mSuggestPkg;
                    } else if (!SuggestInfoUtils.isApkInstalled(this, pkg)) {
                        SuggestInfoUtils.goToInstallApk(this, pkg, mPkgName, "suggestposter");
                        dstPkg = pkg;
                    } else {
                        SuggestInfoUtils.launchAppMainActivity(this, mSuggestPkg);
                        gotoPkg = mSuggestPkg;
                    }
                }
            } else {
                if (!SuggestInfoUtils.isApkInstalled(this, pkg)) {
                    SuggestInfoUtils.goToInstallApk(this, pkgName, mPkgName, "suggestposter");
                    dstPkg = pkg;
                } else {
                    SuggestInfoUtils.launchAppMainActivity(this, pkg);
                    gotoPkg = pkg;
                }
            }
            StatsUtils.postThemePosterClickEvent(this, pkgName, dstPkg, gotoPkg, null);
        }
    }

    @Override
    public void onCompatFragmentThemeFetchNoData() {
        if (ThemeApp.isDebugBuild()) Log.d(TAG, "onCompatFragmentThemeFetchNoData");
    }

    @Override
    public void onCompatFragmentLoadImgDone(String url, boolean isSuccess) {
        if (ThemeApp.isDebugBuild())
            Log.d(TAG, "url: isSuccess=" + isSuccess);
    }

    @Override
    public void onCompatFragmentApplySuggestPosterPolicy(ArrayList<RemotePkgInfo> posterInfos) {
        // The list is changed in place. Only the first entry whose parsed package matches the
        // filtered name is removed, and the break is needed because a for-each loop that keeps
        // going after remove would throw ConcurrentModificationException.
        if (posterInfos != null) {
            //过滤cme
            for (RemotePkgInfo info : posterInfos) {
                if (info != null && TextUtils.equals(SuggestInfoUtils.getPkgNameFromInstallSource(info.mData), "com.cleanmaster.mguard")) {
                    posterInfos.remove(info);
                    break;
                }
            }

            //本地
            RemotePkgInfo localInfo = new RemotePkgInfo();
            // A lookup result of zero or less means the drawable is missing. For example, a theme
            // without poster_img falls back to preview_img.
            int resId = AccessResUtils.getResId(this, "poster_img", "drawable", mPkgName);
            if (resId <= 0) {
                resId = AccessResUtils.getResId(this, "preview_img", "drawable", mPkgName);
            }
            localInfo.mImgUrl = LocalResUtils.assembleInstalledResUrl(resId, "drawable", mPkgName);
            localInfo.mData = mSuggestPkg;

            // Inserting at index 0 puts the local poster, which points at mSuggestPkg, ahead of
            // every remote poster.
            posterInfos.add(0, localInfo);
        }
    }

    @Override
    public ThemeInfo onCompatFragmentCreateThemeInfo(String themeId) {
        // No theme ids are mapped to a locally built ThemeInfo; null is returned for every id.
        return null;
    }

    @Override
    public void onCompatFragmentThemeImgFetchStat(int totalTime, int successPercent) {
        if (ThemeApp.isDebugBuild())
            Log.d(TAG, "ThemeImgFetchStat: fetchTime" + totalTime + ", successPre=" + successPercent);
        StatsUtils.postFetchImageStatsEvent(this, totalTime, successPercent);
    }

    @Override
    public void onCompatFragmentThemeListFetchTimeStat(long totalTime) {
        if (ThemeApp.isDebugBuild()) Log.d(TAG, "ThemeListFetchTime: " + totalTime);
    }

    @Override
    public void onCompatFragmentThemeListFetchStatusStat(String result) {
        if (ThemeApp.isDebugBuild()) Log.d(TAG, "ThemeListFetchStatus: " + result);
        StatsUtils.postFetchListStatsEvent(this, result);
    }

    @Override
    public void onCompatFragmentBindAds(CompatListAdapter.AdsViewHolder holder, AdsInfo adsInfo, ImageLoadingListener listener) {
        // Each image view's tag is compared with the URL to bind, and a display task is posted
        // only when they differ, so a row rebound with the same ad does not reload its images.
        if (holder != null && adsInfo != null) {

            String imgTag = (String) holder.mIvPoster.getTag();
            if (!TextUtils.equals(imgTag, adsInfo.mPosterUrl)) {
                ImageLoaderWrapper.postDisplayTask(adsInfo.mPosterUrl, holder.mIvPoster, listener, null);
            }

            imgTag = (String) holder.mIvIcon.getTag();
            if (!TextUtils.equals(imgTag, adsInfo.mIconUrl)) {
                ImageLoaderWrapper.postDisplayTask(adsInfo.mIconUrl, holder.mIvIcon, listener, null);
            }

            holder.mTvTitle.setText(adsInfo.mTitle);
            holder.mTvDesc.setText(adsInfo.mDesc);

            holder.mActionView.setBackgroundResource(R.drawable.btn_ads_action_bk);

            if (mNativeAds != null) {
                // When the ad moves to a different container, the AdChoices badge is rebuilt and
                // the old view is unregistered before the new one is registered, so the ad is tied
                // to one container at a time. Rebinding the same container skips all of this.
                if (!holder.mAdsContainer.equals(mAdHostView)) {
                    AdChoicesView choicesView = new AdChoicesView(ThemeApp.getAppContext(), mNativeAds, true);
                    holder.mAdsTagContainer.removeAllViews();
                    holder.mAdsTagContainer.addView(choicesView);
                    mNativeAds.unregisterView();
                    mNativeAds.registerViewForInteraction(holder.mAdsContainer);
                }
                mAdHostView = holder.mAdsContainer;
            }
        }
    }

    @Override
    public void onAdLoaded(Ad ad) {
        // Callbacks for any other ad, or for an ad arriving after onDestroy cleared mNativeAds,
        // are ignored. A missing cover image or icon leaves those AdsInfo fields unset.
        if (mNativeAds != null && ad.equals(mNativeAds) && mOnlineThemeFragment != null) {
            AdsInfo adsInfo = new AdsInfo();
            NativeAd.Image adsImg = mNativeAds.getAdCoverImage();
            if (adsImg != null) {
                adsInfo.mPosterUrl = adsImg.getUrl();
                adsInfo.mPosterWidth = adsImg.getWidth();
                adsInfo.mPosterHeight = adsImg.getHeight();
            }

            adsImg = mNativeAds.getAdIcon();
            if (adsImg != null) {
                adsInfo.mIconUrl = adsImg.getUrl();
            }

            adsInfo.mTitle = mNativeAds.getAdTitle();
            adsInfo.mDesc = mNativeAds.getAdBody();
            mOnlineThemeFragment.setAdsInfo(adsInfo);
        }
    }

    @Override
    public void onError(Ad ad, AdError error) {
        if (ThemeApp.isDebugBuild()) {
            // Ad errors are only logged in debug builds; no retry is scheduled, so the list simply
            // gets no ad.
            Log.d(TAG, "ads onError: code=" + error.getErrorCode() + ", msg=" + error.getErrorMessage());
        }
    }

    @Override
    public void onAdClicked(Ad ad) {
        if (ThemeApp.isDebugBuild()) Log.d(TAG, "onAdClicked");
    }

    private void checkSuggestPkg() {
        // Runs once, 400 ms after configuration. The dialog and its stat event appear only when
        // the suggested package is not installed; its buttons then decide between dismissing and
        // installing.
        if (!SuggestInfoUtils.isApkInstalled(this, mSuggestPkg)) {//没安装推荐键盘，则弹出推荐安装对话框
            this.mHintDlg.show();
            StatsUtils.postPopupInstallEvent(this, mPkgName, mSuggestPkg);
        }
    }


}
