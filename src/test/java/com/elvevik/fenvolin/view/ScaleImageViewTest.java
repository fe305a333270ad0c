/*
 * Checks that ScaleImageView measures one side from the other, using the scale and scaleMode
 * attributes built through Robolectric's attribute set builder.
 */
package com.elvevik.fenvolin.view;

import static org.junit.Assert.assertEquals;

import android.util.AttributeSet;
import android.view.View.MeasureSpec;

import com.elvevik.friends.AppTestCase;
import com.elvevik.friends.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ScaleImageViewTest extends AppTestCase {
	/**
	 * With an unspecified spec, the side under test gets no size from the parent, so only the
	 * view's own scale rule can set it.
	 */
	private static final int UNSPECIFIED = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

	@Test
	public void sizesItselfFromScaleAndScaleMode() {
		// Mode 1: width = height * scale.
		AttributeSet byHeight = Robolectric.buildAttributeSet()
				.addAttribute(R.attr.scale, "1.5").addAttribute(R.attr.scaleMode, "1").build();
		ScaleImageView view = new ScaleImageView(app, byHeight);
		view.measure(UNSPECIFIED, MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY));
		// The exact height of 100 times the scale of 1.5 gives the expected width of 150.
		assertEquals(150, view.getMeasuredWidth());

		// Mode 0, the default: height = width * scale.
		AttributeSet byWidth = Robolectric.buildAttributeSet().addAttribute(R.attr.scale, "0.5").build();
		view = new ScaleImageView(app, byWidth);
		view.measure(MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY), UNSPECIFIED);
		// No scaleMode attribute is given here, so the 200 exact width times 0.5 gives a height of
		// 100.
		assertEquals(100, view.getMeasuredHeight());
	}
}
