/*
 * Handles clicks on the update dialog's buttons by recording the chosen status in a one-element
 * array shared with the dismiss listener, then dismissing the dialog so that listener reports it.
 */
package com.elvevik.gou.umeng.a;

import android.app.Dialog;
import android.view.View;

class DialogButtonListener implements View.OnClickListener {
	final UpdateController controller;
	private final int requestUpdateId;
	private final int[] result;
	private final int requestIgnoreId;
	private final Dialog dialog;

	DialogButtonListener(final UpdateController controller, int requestUpdateId, int[] result, int requestIgnoreId, Dialog dialog) {
		this.controller = controller;
		this.requestUpdateId = requestUpdateId;
		this.result = result;
		this.requestIgnoreId = requestIgnoreId;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		// Cancel and close leave result[0] at its preset 6.
		if (requestUpdateId == v.getId()) {
			result[0] = 5;
		} else if (requestIgnoreId == v.getId()) {
			result[0] = 7;
		}
		dialog.dismiss();
	}
}
