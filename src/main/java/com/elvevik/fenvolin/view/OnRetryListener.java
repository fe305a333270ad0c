/*
 * Callback that LoadingInfoView calls when its error section, shown with retry enabled, is tapped.
 */
package com.elvevik.fenvolin.view;

public interface OnRetryListener {
	public void onRefresh();
}
