/*
 * Gives static access to the shared Universal Image Loader instance: it builds display options,
 * starts a display into an ImageView and reaches the memory cache.
 */
package com.lantavel.common.remotemodule.core.network;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Shows images through Universal Image Loader, which the application sets up.
 */
public class ImageLoaderWrapper {

	/**
	 * Shows url in imageView and leaves url as the view's tag; options may be null.
	 */
	public static void postDisplayTask(String url, ImageView imageView,
			ImageLoadingListener listener, DisplayImageOptions options) {
		// Tagging before the display starts lets CompatListAdapter skip reloading a view whose tag
		// already equals the url it would show.
		imageView.setTag(url);
		ImageLoader.getInstance().displayImage(url, imageView, options, listener);
	}

	/**
	 * Options that show loadingIcon while an image loads and loadErrorIcon when it fails.
	 */
	public static DisplayImageOptions makeOptions(Drawable loadingIcon, Drawable loadErrorIcon) {
		// One error icon serves both a null or empty url and a failed load, and loaded images are
		// kept in the memory cache.
		return new DisplayImageOptions.Builder().showImageOnLoading(loadingIcon)
				.showImageForEmptyUri(loadErrorIcon).showImageOnFail(loadErrorIcon)
				.cacheInMemory(true).build();
	}

	public static MemoryCache getMemoryCache() {
		ImageLoader loader = ImageLoader.getInstance();
		// Returns null instead of calling into a loader that has not been initialised.
		return loader.isInited() ? loader.getMemoryCache() : null;
	}
}
