/*
 * Plain holder, filled from one tab-separated poster line of the theme server.
 */
package com.lantavel.common.remotemodule.core.data;

/**
 * One suggest poster: its image, and in mData the install source it leads to.
 */
public class RemotePkgInfo {
	public String mImgUrl;
	public String mData;
}
