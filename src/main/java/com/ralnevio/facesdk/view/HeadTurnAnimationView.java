package com.ralnevio.facesdk.view;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import com.ralnevio.facesdk.api.AnimatedDrawableView;

public final class HeadTurnAnimationView extends AnimatedDrawableView {

    public HeadTurnAnimationView(Context context) {
        super(context);
    }

    @Override
    protected AnimatedVectorDrawableCompat createAnimatedDrawable(Context context) {
        return null;
    }

    @Override
    protected Drawable createIconDrawable() {
        return null;
    }

    @Override
    protected Drawable createMaskDrawable() {
        return null;
    }

    @Override
    protected void startAnimation() {
    }

    @Override
    protected void onStart() {
    }

    public void stop() {
        throw new UnsupportedOperationException("screens: issue 7");
    }

    public void restart() {
        throw new UnsupportedOperationException("screens: issue 7");
    }
}
