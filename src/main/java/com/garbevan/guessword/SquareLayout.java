/*
 * A LinearLayout that makes itself square, sized to the smaller of the width and height it is
 * offered.
 */
package com.garbevan.guessword;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class SquareLayout extends LinearLayout {
	public SquareLayout(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
	}

	public SquareLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SquareLayout(Context context) {
		super(context);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
		final int width = MeasureSpec.getSize(widthMeasureSpec);
		final int height = MeasureSpec.getSize(heightMeasureSpec);

		int size = 0;
		if (width > height)
		{
			size = height;
		}
		else
		{
			size = width;
		}

		setMeasuredDimension(size, size);

		if (width > height)
			widthMeasureSpec = heightMeasureSpec;
		else
			heightMeasureSpec = widthMeasureSpec;

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
