/*
 * Sums the time and outcome of image fetches under one lock, so adds and reads from different
 * threads stay consistent, and reports a mean and a percentage.
 */
package com.lantavel.common.remotemodule.ui.utils;

/**
 * Records the time and result of each image fetch.
 */
public class ImageFetchStats {
	private long mTotalTime = 0;
	private int mFetchCount = 0;
	private int mSuccessCount = 0;

	public synchronized void addFetch(long fetchTime, boolean isSuccess) {
		mTotalTime += fetchTime;
		mFetchCount++;
		if (isSuccess) {
			mSuccessCount++;
		}
	}

	/**
	 * The mean time of one fetch in milliseconds, 0 before any fetch.
	 */
	public synchronized int getSingleFetchTime() {
		// Integer division: 1000 ms over 3 fetches gives 333.
		return mFetchCount == 0 ? 0 : (int) (mTotalTime / mFetchCount);
	}

	/**
	 * The share of fetches that succeeded, from 0 to 100; 0 before any fetch.
	 */
	public synchronized int getFetchSuccessPercent() {
		// Truncates: 2 successes out of 3 fetches give 66.
		return mFetchCount == 0 ? 0 : mSuccessCount * 100 / mFetchCount;
	}

	/**
	 * Returns every counter to its starting value.
	 */
	public synchronized void destory() {
		mTotalTime = 0;
		mFetchCount = 0;
		mSuccessCount = 0;
	}
}
