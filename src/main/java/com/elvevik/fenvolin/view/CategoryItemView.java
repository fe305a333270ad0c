/*
 * Shows one clickable category cell: it inflates its layout, sets the title, and loads the icon
 * through ImageLoader with a placeholder drawable. CategoryGroupView calls showRightLine and
 * showTopLine to make the divider views visible. A click opens CategoryContentActivity for this
 * category and logs a Flurry event.
 */
package com.elvevik.fenvolin.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvevik.friends.CategoryContentActivity;
import com.elvevik.friends.R;
import com.elvevik.fenvolin.request.CategoryItem;
import com.elvevik.fenvolin.flurry.android.FlurryAgent;
import com.elvevik.fenvolin.image.ImageLoader;

import java.util.HashMap;
import java.util.Map;

/**
 * 全部分类页面的Item
 * 
 */
public class CategoryItemView extends LinearLayout implements OnClickListener {
	
	/**
	 * Kept so onClick can pass the category's liveId and title on to the next screen.
	 */
	private CategoryItem item;
	
	public CategoryItemView(Context context , CategoryItem item) {
		super(context);
		this.item = item;
		LayoutInflater.from(context).inflate(R.layout.category_item, this);
		TextView tv_cate_name = (TextView) findViewById(R.id.categoryname);
		tv_cate_name.setText(item.title);
		ImageView iv_cate_icon = (ImageView) findViewById(R.id.categoryicon);
		ImageLoader.display("constants", item.imageUrl, iv_cate_icon, R.drawable.picwall_default);
		setOnClickListener(this);
	}
	
	public void showRightLine() {
		View rightLine = findViewById(R.id.rightLine);
		rightLine.setVisibility(View.VISIBLE);
	}
	
	public void showTopLine() {
		View toplLine = findViewById(R.id.topLine);
		toplLine.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(getContext(), CategoryContentActivity.class);
		// The extras are sent under the keys "categoryID" (holding liveId) and "title", so the
		// receiving screen has to read these same keys.
		intent.putExtra("categoryID", item.liveId);
		intent.putExtra("title", item.title);
		getContext().startActivity(intent);
		// The event carries an empty parameter map, so only the event name taken from the string
		// resource identifies it.
		Map<String, String> param = new HashMap<String, String>();
		FlurryAgent.logEvent(getResources().getString(R.string.category_click), param);
	}
}
