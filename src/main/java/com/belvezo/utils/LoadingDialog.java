/*
 * A ProgressDialog that shows the loading layout in a window sized to its content. The window is
 * set up in onCreate after super.onCreate, once the dialog window exists. The back key cancels the
 * dialog, but a touch outside does not. show and dismiss only delegate to the superclass.
 */
package com.belvezo.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.belvezo.R;

public class LoadingDialog extends ProgressDialog {

	public LoadingDialog(Context pContext, int theme) {
		super(pContext, theme);
	}

	private void initWindow(Context pContext) {
		setCancelable(true);
		setCanceledOnTouchOutside(false);
		setContentView(R.layout.loading);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		getWindow().setAttributes(params);
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initWindow(getContext());
	}

	@Override
	public void show() {
		super.show();
	}
}
