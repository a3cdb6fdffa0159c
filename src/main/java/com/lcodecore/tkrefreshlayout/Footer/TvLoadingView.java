/*
 * A footer view for the refresh layout that shows a looping frame animation while content loads.
 * The context-only constructor inflates tv_loadingview and keeps its iv_load image, and startAnim
 * starts the AnimationDrawable held as that image's drawable. The pull and finish callbacks do
 * nothing, and getView hands the layout this same frame.
 */
package com.lcodecore.tkrefreshlayout.Footer;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lcodecore.tkrefreshlayout.R;
import com.lcodecore.tkrefreshlayout.IBottomView;

public class TvLoadingView extends FrameLayout implements IBottomView {
    public TvLoadingView(Context context) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with a null root, so the inflated root's layout params are not resolved against
        // a parent before addView attaches it.
        View view = inflater.inflate(R.layout.tv_loadingview, null);
        loadingImage = view.findViewById(R.id.iv_load);
        addView(view);
    }

    public TvLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TvLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    ImageView loadingImage;

    @Override
    public void startAnim(float maxHeadHeight, float headHeight) {
        // The cast requires iv_load's drawable to be an AnimationDrawable; the two height
        // arguments are not used.
        AnimationDrawable frameAnim = (AnimationDrawable) loadingImage.getDrawable();
        frameAnim.start();
    }

    @Override
    public void onFinish() {

    }

    @Override
    public void onPullingUp(float fraction, float maxHeadHeight, float headHeight) {

    }

    @Override
    public void onPullReleasing(float fraction, float maxHeadHeight, float headHeight) {

    }

    @Override
    public View getView() {
        return this;
    }
}
