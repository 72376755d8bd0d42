// Stand-in for the ad SDK (an ad service is not rebuilt here).
package com.facebook.ads;

public class AdError {
	private final int mErrorCode;
	private final String mErrorMessage;

	public AdError(int errorCode, String errorMessage) {
		mErrorCode = errorCode;
		mErrorMessage = errorMessage;
	}

	public int getErrorCode() {
		return mErrorCode;
	}

	public String getErrorMessage() {
		return mErrorMessage;
	}
}
