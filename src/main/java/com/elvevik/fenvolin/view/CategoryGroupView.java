/*
 * Lays out category items as a vertical stack of rows, with three square cells per row, each a
 * CategoryItemView sized to a third of the screen width. The constructor asks rowCount for the
 * number of rows, and createRow builds each row from its slice of the list, revealing divider
 * lines by row and by column.
 */
package com.elvevik.fenvolin.view;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.elvevik.fenvolin.request.CategoryItem;
import com.elvevik.fenvolin.util.AppContext;

import java.util.List;

public class CategoryGroupView extends LinearLayout{

	public CategoryGroupView(Context context, List<CategoryItem> items) {
		super(context);
		setOrientation(VERTICAL);
		int rowCount = rowCount(items.size());
		for(int i = 0 ;i < rowCount ;i ++) {
			ViewGroup group = createRow(i,items);
			addView(group,new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}

	/**
	 * Rounds size / 3 up, with a minimum of 1. For example, 7 items give 7 / 3 = 2, plus 1 for the
	 * remainder, so 3 rows, while 0 to 3 items give 1 row.
	 */
	private int rowCount(int size) {
		int rowCount = 1;
		if(size > 3) {
			rowCount = size / 3;
			rowCount += size % 3 > 0 ? 1 : 0;
		}
		return rowCount;
	}
	
	private ViewGroup createRow(int row,List<CategoryItem> items) {
		LinearLayout group = new LinearLayout(getContext());
		int start = row * 3;
		// Clamping to the list size lets the last row hold fewer than three cells: with 7 items,
		// row 2 covers only index 6.
		int end = Math.min(items.size(), (row + 1) * 3);
		for(int i = start; i < end ; i ++) {
			CategoryItem item = items.get(i);
			CategoryItemView view = new CategoryItemView(getContext(),item);
			if(rowCount(items.size()) > 1 && row != 0) {
				view.showTopLine();
			}
			if(i % 3 == 2) {   //同一行的第三个item
				view.showRightLine();
			}
			LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			lp.width = lp.height = AppContext.getScreenWidth(getContext()) / 3;
			group.addView(view, lp);
		}
		return group;
	}
	
}
