/*
 * An `ImageView` that swallows any `Exception` thrown while drawing, such as one from a recycled
 * bitmap, so that frame draws nothing instead of crashing.
 */
package com.qualatec.twmeeting.cache;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CacheImagwView extends ImageView{

	public CacheImagwView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public CacheImagwView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public CacheImagwView(Context context) {
		super(context);
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		try{
			super.onDraw(canvas);
		}catch (Exception e) {}
	}
}
