/*
 * Turns a resource id into a drawable-scheme url the image loader can show; only resId goes into
 * the url.
 */
package com.lantavel.common.remotemodule.core.utils;

import com.nostra13.universalimageloader.core.download.ImageDownloader;

public class LocalResUtils {

	/**
	 * An image url for a resource of this app that ImageLoaderWrapper can show.
	 */
	public static String assembleInstalledResUrl(int resId, String type, String pkg) {
		return ImageDownloader.Scheme.DRAWABLE.wrap(String.valueOf(resId));
	}
}
