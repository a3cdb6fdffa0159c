/*
 * Draws a filled half-ellipse in arcColor across the view, widened on both sides by arcOffset so
 * its curve can run past the left and right edges. onDraw paints the lower half of an oval into an
 * offscreen bitmap, then copies the bitmap's bottom half back, stretched over the oval's bounds.
 */
package com.torrivel.plus.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.torrivel.plus.R;

import org.xutils.common.util.DensityUtil;

public class Arc_Shape extends View {

	private int arcColor;
	private float arcOffset;

	public Arc_Shape(Context context,@Nullable AttributeSet attrs) {
		super(context, attrs);
		TypedArray typedArray = context.obtainStyledAttributes(attrs,R.styleable.aa_bottom_circle);
		if (typedArray != null){
			arcColor = typedArray.getColor(R.styleable.aa_bottom_circle_arcColor,getResources().getColor(R.color.app_blue));
			arcOffset = typedArray.getDimension(R.styleable.aa_bottom_circle_arcOffset,0f);
			typedArray.recycle();
		}else {
			arcColor = getResources().getColor(R.color.app_blue);
			arcOffset = 0f;
		}
	}

	@Override
	protected void onDraw(Canvas canvas){
		super.onDraw(canvas);
		Bitmap bm = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		Canvas bmCanvas = new Canvas(bm);

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(arcColor);
		paint.setStyle(Paint.Style.FILL);

		// The oval is wider than the view by the offset on each side and then shifted left to stay
		// centred; for example, width 300 and an offset of 20 px give x from -20 to 320.
		RectF rectF = new RectF(0, 0, getWidth() + DensityUtil.dip2px(arcOffset)*2, getHeight());
		rectF.offset(-DensityUtil.dip2px(arcOffset), 0f);

		// Angles 0 to 180 sweep clockwise from the right through the bottom, and FILL with
		// useCenter false fills between the arc and its chord, giving the oval's lower half.
		bmCanvas.drawArc(rectF, 0, 180, false, paint);

		// The source is the bitmap's lower half, where the arc lies, drawn into the full oval
		// bounds, so the curve is stretched to twice its height and fills the whole view.
		canvas.drawBitmap(bm, new Rect(0, getHeight() / 2, getWidth(), getHeight()), rectF, paint);

		// A new bitmap is made on every draw and freed here once it has been copied.
		bm.recycle();
	}
}
