/*
 * Copies the header content's laid-out height into IOSListView.headerHeight on a global layout
 * pass. It then removes itself from the list's tree observer, so the pull threshold is taken from
 * that layout.
 */
package com.elvevik.fenvolin.view;

import android.view.ViewTreeObserver;

class HeaderHeightListener implements ViewTreeObserver.OnGlobalLayoutListener {
    
	final IOSListView listView;

    HeaderHeightListener(IOSListView listView)
    {
        this.listView = listView;
    }

    @Override
    public void onGlobalLayout()
    {
        listView.headerHeight = listView.headerContent.getHeight();
        listView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }
}
