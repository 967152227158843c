/*
 * EditText that draws a line in nick_line_color along its bottom edge, after its normal drawing.
 */
package com.tortemex.chb.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

import com.tortemex.chb.R;

/**
 * An EditText with a thin line drawn along its bottom.
 */
public class LineEditText extends EditText {

	private final Paint mLinePaint = new Paint();

	public LineEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mLinePaint.setStyle(Paint.Style.STROKE);
		// One dp wide but never under one pixel: at density 0.75 the stroke is 1 px, and at
		// density 3.0 it is 3 px.
		mLinePaint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density));
		mLinePaint.setColor(getResources().getColor(R.color.nick_line_color));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The text is drawn first so that the line sits on top of it.
		super.onDraw(canvas);
		// The canvas is scrolled with the text, so the line follows the visible area.
		float y = getScrollY() + getHeight() - mLinePaint.getStrokeWidth() / 2f;
		// Horizontal padding insets the line so that it spans the same width as the text area.
		canvas.drawLine(getScrollX() + getPaddingLeft(), y,
				getScrollX() + getWidth() - getPaddingRight(), y, mLinePaint);
	}
}
