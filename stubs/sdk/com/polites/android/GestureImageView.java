/*
 * Stand-in for the GestureImageView library (com.polites.android), which no package registry
 * serves. Written from the app's use only: the app sets pictures on it and listens for clicks,
 * so a plain ImageView with the layout constructors is enough (no pinch zoom).
 */
package com.polites.android;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GestureImageView extends ImageView {

	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
