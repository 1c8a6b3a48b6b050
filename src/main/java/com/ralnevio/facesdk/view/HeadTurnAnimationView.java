package com.ralnevio.facesdk.view;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import com.ralnevio.facesdk.R;
import com.ralnevio.facesdk.api.AnimatedDrawableView;

/**
 * The head-turn hint: an arrow that swings over the camera preview while the view is active.
 */
public final class HeadTurnAnimationView extends AnimatedDrawableView {

    public HeadTurnAnimationView(Context context) {
        super(context);
        // Shown once its animation starts
        setVisibility(INVISIBLE);
    }

    @Override
    protected AnimatedVectorDrawableCompat createAnimatedDrawable(Context context) {
        return AnimatedVectorDrawableCompat.create(context, R.drawable.facesdk_head_turn_animated);
    }

    @Override
    protected Drawable createIconDrawable() {
        return getContext().getDrawable(R.drawable.facesdk_head_turn_arrow);
    }

    @Override
    protected Drawable createMaskDrawable() {
        return getContext().getDrawable(R.drawable.facesdk_head_turn_mask);
    }

    @Override
    protected void startAnimation() {
        animatedDrawable.start();
    }

    @Override
    protected void onStart() {
        setVisibility(VISIBLE);
    }

    /**
     * Stops the animation and hides the view.
     */
    public void stop() {
        setActive(false, null);
        setVisibility(INVISIBLE);
    }

    /**
     * Plays the animation from its start over the whole view.
     */
    public void restart() {
        setActive(false, null);
        // The drawable starts on its first draw, which needs a visible view
        setVisibility(VISIBLE);
        setActive(true, viewBounds);
    }
}
