package com.ralnevio.facesdk.api;

import android.graphics.drawable.Drawable;

import androidx.vectordrawable.graphics.drawable.Animatable2Compat;

/**
 * Tells an animated view when its animation starts, and plays the animation again when it ends, so
 * it loops while the view is active.
 */
final class AnimationCallbackAdapter extends Animatable2Compat.AnimationCallback {

    private final AnimatedDrawableView view;

    AnimationCallbackAdapter(AnimatedDrawableView view) {
        this.view = view;
    }

    @Override
    public void onAnimationStart(Drawable drawable) {
        view.onStart();
    }

    @Override
    public void onAnimationEnd(Drawable drawable) {
        if (view.bounds != null) {
            view.startAnimation();
        }
    }
}
