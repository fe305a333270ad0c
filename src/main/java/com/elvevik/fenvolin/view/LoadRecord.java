/*
 * Holds the total item count and the time of a load-more request, as stored by
 * IOSListView.loadMore.
 */
package com.elvevik.fenvolin.view;

class LoadRecord{
	int position;
	long timestamp;
}
