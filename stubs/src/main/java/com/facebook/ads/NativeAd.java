// Stand-in for the ad SDK (an ad service is not rebuilt here). loadAd answers on the main thread
// with one test ad, named after its placement id and without images.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class NativeAd implements Ad {

	public static class Image {
		private final String mUrl;
		private final int mWidth;
		private final int mHeight;

		public Image(String url, int width, int height) {
			mUrl = url;
			mWidth = width;
			mHeight = height;
		}

		public String getUrl() {
			return mUrl;
		}

		public int getWidth() {
			return mWidth;
		}

		public int getHeight() {
			return mHeight;
		}
	}

	private final String mPlacementId;
	private AdListener mAdListener = null;
	private View mRegisteredView = null;

	public NativeAd(Context context, String placementId) {
		mPlacementId = placementId;
	}

	public void setAdListener(AdListener listener) {
		mAdListener = listener;
	}

	/**
	 * Always succeeds, unlike the SDK, which fetches over the network and may call onError
	 * instead; here onAdLoaded comes on a later main-looper turn, if a listener is set.
	 */
	public void loadAd() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mAdListener != null) {
					mAdListener.onAdLoaded(NativeAd.this);
				}
			}
		});
	}

	public void destroy() {
		unregisterView();
		mAdListener = null;
	}

	public Image getAdCoverImage() {
		return null;
	}

	public Image getAdIcon() {
		return null;
	}

	public String getAdTitle() {
		return "Test ad " + mPlacementId;
	}

	public String getAdBody() {
		return "A test ad for placement " + mPlacementId;
	}

	public void registerViewForInteraction(View view) {
		mRegisteredView = view;
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mAdListener != null) {
					mAdListener.onAdClicked(NativeAd.this);
				}
			}
		});
	}

	public void unregisterView() {
		if (mRegisteredView != null) {
			mRegisteredView.setOnClickListener(null);
			mRegisteredView = null;
		}
	}
}
