// Stand-in for the ads module (it can't be had here). No ad is served, so a click on the ads
// entry opens the store page of the default package it was given.
package com.lantavel.yhadsmodule;

import android.content.Context;

import com.lantavel.common.remotemodule.core.utils.SuggestInfoUtils;

public class YhAdsEntry {
	private Context mContext = null;
	private String mPosition = null;
	private String mDefaultPkg = null;

	public void setPosition(String position) {
		mPosition = position;
	}

	public void initYhAds(Context context, int appId, int appKey, String channel) {
		mContext = context;
	}

	public void setDefaultPkg(String pkg) {
		mDefaultPkg = pkg;
	}

	public void onClickAds() {
		SuggestInfoUtils.goToInstallApk(mContext, mDefaultPkg, mContext.getPackageName(), mPosition);
	}
}
