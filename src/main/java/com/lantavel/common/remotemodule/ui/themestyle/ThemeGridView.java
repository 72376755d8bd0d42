/*
 * A GridView with the two-argument constructor needed for inflating it from layout XML;
 * ThemeGridListener declares no methods.
 */
package com.lantavel.common.remotemodule.ui.themestyle;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class ThemeGridView extends GridView {

	public interface ThemeGridListener {
	}

	public ThemeGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
