/*
 * Plain theme record, filled from one server line, with install and in-use flags set locally.
 */
package com.lantavel.common.remotemodule.core.data;

/**
 * One online theme. mPkgName is its install source: a package name that may carry an
 * "&referrer=..." suffix.
 */
public class ThemeInfo {
	public String mPkgName;
	public String mName;
	public String mImgUrl;
	public boolean mInstalled;
	public boolean mUsed;

	/**
	 * Copies every field one by one; info must not be null.
	 */
	public void copyFrom(ThemeInfo info) {
		mPkgName = info.mPkgName;
		mName = info.mName;
		mImgUrl = info.mImgUrl;
		mInstalled = info.mInstalled;
		mUsed = info.mUsed;
	}
}
