/*
 * Paints a vertical two-color linear gradient over this RelativeLayout's full area in onDraw,
 * which runs before the children are drawn, so the gradient sits behind them. The Paint and its
 * shader are built lazily on the first draw and reused on every later draw.
 */
package com.telvator.bfglib.bfgutils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.widget.RelativeLayout;

public class GradientRelativeLayout extends RelativeLayout 
{
	private static final int kDefaultStartColor = 0xFF2573BE;
	private static final int kDefaultStopColor = 0xFF00264B;

	Paint mPaint;
	int[] mColors = new int[2];
	
	public GradientRelativeLayout(Context context)
	{
		super(context);
		this.mColors[0] = kDefaultStartColor;
		this.mColors[1] = kDefaultStopColor;
		// ViewGroups skip onDraw by default; clearing this flag is what lets the gradient be drawn
		// at all.
		this.setWillNotDraw(false);
	}

	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		
		if (this.mPaint == null)
		{
			this.mPaint = new Paint();
			this.mPaint.setStyle(Paint.Style.FILL);
			this.mPaint.setAntiAlias(false);
			this.mPaint.setFilterBitmap(false);
			this.mPaint.setDither(false);	
			// The gradient span uses the height at the first draw only. If the view grows later,
			// CLAMP repeats the stop color below the old height.
			Shader shader = new LinearGradient(0, 0, 0, this.getHeight(), this.mColors, null, Shader.TileMode.CLAMP);
			this.mPaint.setShader(shader);
		}
		
		canvas.drawRect(0, 0, this.getWidth(), this.getHeight(), this.mPaint);
	}
	
}
