/*
 * Draws a looping wave line across the view: a crest and a trough of quadratic curves spanning one
 * view width, plus a copy one width to the left. A ValueAnimator that never ends moves offsetX
 * linearly from 0 to the width and redraws on each frame. The wave slides right while the copy
 * fills in from the left, so each restart lines up with the previous frame. Amplitude, stroke
 * width, color and duration come from the QQ_Wave attributes. The animator starts at construction,
 * restarts on attach and is cancelled on detach.
 */
package com.torrivel.plus.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;

import com.torrivel.plus.R;

public class MyWaveView extends View {


    private Path wavePath;
    private ValueAnimator animator;//Value动画
    private int viewWidth;
    private int waveHeight = 20;//波浪高
    private int offsetX = 0;//波浪动画x轴偏移量
    private int viewHeight;
    private int centerY = 0;//波浪中心点y轴位置
    private int waveDuration = 50;//波浪动画周期（越小越快）
    private Paint paint;
    private int strokeWidth = 2;//波浪线宽度
    /**
     * With the one-argument constructor this stays 0, a fully transparent color.
     */
    private int waveColor;


    public MyWaveView(Context context) {
        super(context);
        init(context);
    }

    public MyWaveView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = null;
        if (attrs != null){
            typedArray= getContext().obtainStyledAttributes(attrs, R.styleable.QQ_Wave);
            // Missing attributes keep the field defaults of 50, 20 and 2. A missing color reads as
            // -1, opaque white.
            waveDuration = typedArray.getInt(R.styleable.QQ_Wave_waveDuration, waveDuration);
            waveHeight = typedArray.getInt(R.styleable.QQ_Wave_waveAmplitude, waveHeight);
            strokeWidth = typedArray.getInt(R.styleable.QQ_Wave_waveStrokeWidth, strokeWidth);
            waveColor = typedArray.getColor(R.styleable.QQ_Wave_waveColor,-1);
            typedArray.recycle();
        }
        init(context);
    }
    private void init(Context context){
        paint = new Paint();
        paint.setColor(waveColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(strokeWidth);
        wavePath = new Path();
        // 手机的屏宽
        viewWidth = ((WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                .getWidth();
        //通过ValueAnimator计算波浪动画偏移量
        animator = new ValueAnimator();
        // The offset range starts from the display width; measureWidth sets it to the view's width.
        animator.setFloatValues(0,viewWidth);
        // The attribute value is scaled by 20, so the default of 50 gives a 1000 ms sweep across
        // one width.
        animator.setDuration(waveDuration * 20);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float animatedValue = (float) valueAnimator.getAnimatedValue();
                offsetX = (int) animatedValue ;
                invalidate();
            }
        });
        animator.start();
    }
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A cancelled animator is not started, so reattaching after a detach begins a new sweep
        // from offset 0.
        if (!animator.isStarted()) {
            animator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The endless animator would keep redrawing, and holding, a view that is gone.
        animator.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(measureWidth(widthMeasureSpec),measureHeight(heightMeasureSpec));
    }

    private int measureWidth(int measureSpec){
        int result = 0;
        //获取模式
        int mode = MeasureSpec.getMode(measureSpec);
        //获取测量模式之后的值
        int width = MeasureSpec.getSize(measureSpec);
        // AT_MOST and EXACTLY both take the full size offered, so wrap_content fills what the
        // parent allows; only UNSPECIFIED falls back to 500 px.
        if (mode == MeasureSpec.AT_MOST || mode == MeasureSpec.EXACTLY){
            result = width;
        }else {
            result = 500;
        }
        viewWidth = result;
        // Keeps each cycle sweeping exactly one view width, so the copy drawn one width to the
        // left ends where the main wave started.
        animator.setFloatValues(0,viewWidth);
        return result;
    }
    private int measureHeight(int measureSpec){
        int result = 0;
        //获取模式
        int mode = MeasureSpec.getMode(measureSpec);
        //获取测量模式之后的值
        int height = MeasureSpec.getSize(measureSpec);
        if (mode == MeasureSpec.AT_MOST || mode == MeasureSpec.EXACTLY){
            result = height;
        }else {
            result = 500;
        }
        // centerY is derived from viewHeight, the measured height.
        viewHeight = result;
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        wavePath.reset();
        centerY = viewHeight / 2;
        // Example with width 400, height 100, offsetX 100 and waveHeight 20: the crest runs from x
        // 100 to 300 with control point (200, 30), and the trough from 300 to 500 with control
        // point (400, 70). A quadratic curve reaches halfway to its control point, so the line
        // peaks 10 px from the centre.
        wavePath.moveTo(offsetX,centerY);
        wavePath.quadTo(viewWidth / 4 + offsetX,centerY - waveHeight,viewWidth /2 + offsetX,centerY);
        wavePath.moveTo(viewWidth / 2  + offsetX,centerY);
        wavePath.quadTo(viewWidth /4 * 3 + offsetX,centerY + waveHeight, viewWidth + offsetX,centerY);
        // The same two curves shifted one width left, covering x -300 to 100 in that example, so
        // the left side stays filled as offsetX grows.
        wavePath.moveTo(offsetX - viewWidth,centerY);
        wavePath.quadTo(viewWidth / 4 + offsetX - viewWidth,centerY - waveHeight,viewWidth /2 + offsetX - viewWidth,centerY);
        wavePath.moveTo(viewWidth / 2 + offsetX - viewWidth,centerY);
        wavePath.quadTo(viewWidth /4 * 3 + offsetX - viewWidth,centerY + waveHeight, viewWidth + offsetX - viewWidth,centerY);
        canvas.drawPath(wavePath,paint);
    }

    /**
     * No invalidate is needed while the animator runs, since it redraws on every frame.
     */
    public void setWaveHeight(int waveHeight) {
        this.waveHeight = waveHeight;
    }

    public int getWaveHeight() {
        return waveHeight;
    }


    public void setWaveSpeed(int waveSpeed) {
        // Speed 50 gives 1000 ms and 100 or more gives 0 ms, since ValueAnimator rejects a
        // negative duration.
        waveDuration = Math.max(0, 2000 - 20 * waveSpeed);
        animator.setDuration(waveDuration);
    }

    /**
     * Returns waveDuration as it stands: milliseconds after setWaveSpeed, and the unscaled
     * attribute value before it.
     */
    public int getWaveSpeed() {
        return waveDuration;
    }
}
