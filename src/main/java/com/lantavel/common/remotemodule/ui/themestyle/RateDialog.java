/*
 * A Dialog subclass that only passes its context to Dialog's constructor.
 */
package com.lantavel.common.remotemodule.ui.themestyle;

import android.app.Dialog;
import android.content.Context;

public class RateDialog extends Dialog {

	public RateDialog(Context context) {
		super(context);
	}
}
