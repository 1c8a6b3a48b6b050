package com.ralnevio.facesdk.api;

import android.content.Context;
import android.graphics.RectF;
import android.view.View;

/**
 * A view that draws its own drawables within its bounds.
 */
public abstract class BaseDrawableView extends View {

    /**
     * The view's bounds in its own coordinates; null until it has a size.
     */
    protected RectF viewBounds;

    public BaseDrawableView(Context context) {
        super(context);
        init();
    }

    /**
     * Sets the view up; called once by the constructor.
     */
    protected abstract void init();

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        viewBounds = new RectF(0, 0, width, height);
    }
}
