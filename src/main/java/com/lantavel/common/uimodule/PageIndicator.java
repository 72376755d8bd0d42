/*
 * Draws one 16-pixel mark per page in a centred row, each in a 32-pixel slot. The current page
 * uses the selected drawable or a white dot, and the other pages use the normal drawable or a grey
 * dot. setTotalPage also requests a layout because the measured width depends on the page count.
 */
package com.lantavel.common.uimodule;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * One mark a page, the current page's told apart. Without drawables it draws plain dots.
 */
public class PageIndicator extends View {
	private static final int MARK_SIZE = 16;

	private int mTotalPage = 0;
	private int mCurrentPage = 0;
	private Drawable mDrNormal = null;
	private Drawable mDrSelected = null;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTotalPage(int total) {
		mTotalPage = total;
		requestLayout();
		invalidate();
	}

	public void setCurrentPage(int page) {
		mCurrentPage = page;
		invalidate();
	}

	public void setIndicatorDrawable(Drawable drNormal, Drawable drSelected) {
		mDrNormal = drNormal;
		mDrSelected = drSelected;
		invalidate();
	}

	public void releaseReference() {
		mDrNormal = null;
		mDrSelected = null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Asks for 32 pixels per page in width and 32 in height; resolveSize lets an exact or
		// at-most spec from the parent win.
		setMeasuredDimension(resolveSize(mTotalPage * MARK_SIZE * 2, widthMeasureSpec),
				resolveSize(MARK_SIZE * 2, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Example: width 200 and 3 pages give (200 - 96) / 2 + 8 = 60, so the marks start at 60,
		// 92 and 124.
		int left = (getWidth() - mTotalPage * MARK_SIZE * 2) / 2 + MARK_SIZE / 2;
		int top = (getHeight() - MARK_SIZE) / 2;
		for (int i = 0; i < mTotalPage; i++, left += MARK_SIZE * 2) {
			// A current page outside 0 to mTotalPage - 1 leaves every mark unselected.
			boolean selected = i == mCurrentPage;
			Drawable dr = selected ? mDrSelected : mDrNormal;
			// Each state falls back to a dot on its own when its drawable is null.
			if (dr != null) {
				dr.setBounds(left, top, left + MARK_SIZE, top + MARK_SIZE);
				dr.draw(canvas);
			} else {
				mPaint.setColor(selected ? Color.WHITE : Color.GRAY);
				canvas.drawCircle(left + MARK_SIZE / 2f, top + MARK_SIZE / 2f, MARK_SIZE / 2f, mPaint);
			}
		}
	}
}
