/*
 * Base click listener that forwards only the clicks AppUtils accepts. The 500 ms clock is static
 * and shared by every instance, so a click on one button can suppress a click on another.
 */
package com.tortemex.chb.ui;

import android.view.View;

import com.tortemex.chb.untils.AppUtils;

/**
 * A click listener that ignores a click coming too soon after the last accepted one (the rule
 * of AppUtils.isFastDoubleClick).
 */
public abstract class OnSingleClickListener implements View.OnClickListener {

	@Override
	public void onClick(View v) {
		if (!AppUtils.isFastDoubleClick()) {
			onSingleClick(v);
		}
	}

	public abstract void onSingleClick(View v);
}
