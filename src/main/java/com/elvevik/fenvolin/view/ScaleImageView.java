/*
 * Holds a fixed aspect ratio after normal measuring. With scaleMode 1 it keeps the measured height
 * and sets the width to height × scale; with any other mode it keeps the width and sets the height
 * to width × scale. Both values come from styled attributes, defaulting to scale 1 and mode 0.
 */
package com.elvevik.fenvolin.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.elvevik.friends.StyleableAttrs;

/**
 * 根据指定的比例缩放图片
 * 比例取值：当scaleMode为1，则比例为图片的宽/高 ，当scaleMode为0，则比例为图片的高／宽
 */
public class ScaleImageView extends ImageView {
	private float scale = 1;
	private int scaleMode = 0;
	
	public ScaleImageView(Context context) {
		this(context, null);
	}

	public ScaleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		TypedArray array = context.obtainStyledAttributes(attrs, StyleableAttrs.attrs);
		scale = array.getFloat(0, 1);
		scaleMode = array.getInt(1, 0);
		array.recycle();
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if(scaleMode == 1){
			int height = getMeasuredHeight();
			// Adding 0.5 before truncating rounds to the nearest pixel. For example, height 101 at
			// scale 0.75 gives 75.75 + 0.5, which becomes 76.
			setMeasuredDimension((int) (height * scale + 0.5f), height);
		}else{
			int width = getMeasuredWidth();
			setMeasuredDimension(width, (int) (width * scale + 0.5f));
		}
	}
}
