/*
 * Holds the ads row's content: a poster image with its size, an icon, a title and a description.
 */
package com.lantavel.common.remotemodule.core.data;

public class AdsInfo {
	public String mPosterUrl;
	public int mPosterWidth;
	public int mPosterHeight;
	public String mIconUrl;
	public String mTitle;
	public String mDesc;
}
