/*
 * Forwards a tap on the list footer to IOSListView.loadMore, which ignores it while loading or
 * refreshing, or when the footer is disabled.
 */
package com.elvevik.fenvolin.view;

import android.view.View;

class FooterClickListener implements View.OnClickListener {
    
	final IOSListView listView;

    FooterClickListener(IOSListView listView)
    {
        this.listView = listView;
    }

    @Override
    public void onClick(View view)
    {
        listView.loadMore();
    }
}
