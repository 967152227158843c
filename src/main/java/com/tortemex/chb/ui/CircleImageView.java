/*
 * Draws the ImageView's picture through a circular clip that is rebuilt on every draw from the
 * current size and padding.
 */
package com.tortemex.chb.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows its picture clipped to the largest circle centred in its content
 * area.
 */
public class CircleImageView extends ImageView {

	/**
	 * Reused on every draw so that no new Path is allocated for each frame.
	 */
	private final Path mClip = new Path();

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int left = getPaddingLeft();
		int top = getPaddingTop();
		float w = getWidth() - left - getPaddingRight();
		float h = getHeight() - top - getPaddingBottom();
		// Nothing at all is drawn when padding leaves no content area.
		if (w <= 0 || h <= 0) {
			return;
		}
		mClip.reset();
		// For a 200x100 content area with 10 px padding on every side, the circle is centred at
		// (110, 60) with radius 50.
		mClip.addCircle(left + w / 2f, top + h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
		// The save and restore keep the clip to this draw only, so anything drawn later on the
		// same canvas is not clipped.
		int save = canvas.save();
		canvas.clipPath(mClip);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}
