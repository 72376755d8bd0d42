/*
 * Builds a dialog without a window title from the hint_dialog layout, whose title, message and two
 * buttons are filled through the setters.
 */
package com.lantavel.common.remotemodule.ui.themestyle;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.lantavel.common.remotemodule.ui.R;

/**
 * A dialog with a title, a message and two buttons.
 */
public class HintDialog extends Dialog {
	private final TextView mTvTitle;
	private final TextView mTvMessage;
	private final Button mBtnCancel;
	private final Button mBtnOk;

	public HintDialog(Context context) {
		super(context);
		// Must come before setContentView, because Android rejects window features requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.hint_dialog);
		mTvTitle = findViewById(R.id.hint_title);
		mTvMessage = findViewById(R.id.hint_message);
		mBtnCancel = findViewById(R.id.hint_cancel);
		mBtnOk = findViewById(R.id.hint_ok);
	}

	/**
	 * Writes into the layout's own title view, since the window's title bar is removed in the
	 * constructor.
	 */
	@Override
	public void setTitle(CharSequence title) {
		mTvTitle.setText(title);
	}

	public void setMessage(CharSequence message) {
		mTvMessage.setText(message);
	}

	/**
	 * Nothing here dismisses the dialog on a click, so the given listener decides whether it
	 * closes.
	 */
	public void setCancelButton(CharSequence text, View.OnClickListener listener) {
		mBtnCancel.setText(text);
		mBtnCancel.setOnClickListener(listener);
	}

	public void setOkButton(CharSequence text, View.OnClickListener listener) {
		mBtnOk.setText(text);
		mBtnOk.setOnClickListener(listener);
	}
}
