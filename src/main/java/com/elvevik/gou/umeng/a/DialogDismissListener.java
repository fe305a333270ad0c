/*
 * When the dialog is dismissed, hands the status left in the shared one-element array to the
 * caller's ClickListener.
 */
package com.elvevik.gou.umeng.a;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnDismissListener {
	final UpdateController controller;
	private final ClickListener listener;
	private final int[] result;

	DialogDismissListener(UpdateController controller, ClickListener listener, int[] result) {
		this.controller = controller;
		this.listener = listener;
		this.result = result;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		listener.onClick(result[0]);
	}
}
