/*
 * Which of the three payload fields a row fills is picked by mType, and the other two stay unset.
 */
package com.lantavel.common.remotemodule.core.data;

import java.util.ArrayList;

/**
 * One row of the compat list: mType 0 is the poster row, 1 a row of themes, 2 the ads row.
 */
public class CompatItem {
	public int mType;
	public ArrayList<RemotePkgInfo> mPosterList;
	/**
	 * For a type 1 row, one theme per cell, left then right; a null entry leaves that cell empty.
	 */
	public ThemeInfo[] mThemeInfos;
	public AdsInfo mAdsInfo;
}
