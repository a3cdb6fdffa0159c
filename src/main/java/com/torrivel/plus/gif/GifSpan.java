package com.torrivel.plus.gif;

import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;

/**
 * Draws an animated GifDrawable in place of the text it covers. Every draw of the span lets the
 * drawable pick the frame due at that moment.
 */
public class GifSpan extends DynamicDrawableSpan {

    private final GifDrawable drawable;

    public GifSpan(GifDrawable drawable) {
        super(ALIGN_BOTTOM);
        this.drawable = drawable;
    }

    @Override
    public Drawable getDrawable() {
        return drawable;
    }
}
