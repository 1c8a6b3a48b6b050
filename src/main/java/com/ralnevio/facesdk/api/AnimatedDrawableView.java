/*
 * Draws an animated vector drawable inside caller-supplied bounds while active, and static
 * drawables otherwise or after a failure. The constructor asks the subclass for the icon, animated
 * and mask drawables once. Any exception there or in setActive turns on fallback mode, and no code
 * here turns it off again. setActive(true, rect) stores the rect and starts the animation, and
 * onDraw then repaints every frame. setActive(false, ...) clears the rect and stops the animation,
 * which leaves the icon drawn in the view's own bounds.
 */
package com.ralnevio.facesdk.api;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import com.ralnevio.facesdk.FaceSDK;

/**
 * Base class for views that draw an animated drawable and fall back to static drawables on failure
 */
public abstract class AnimatedDrawableView extends BaseDrawableView {

    protected AnimatedVectorDrawableCompat animatedDrawable;

    protected RectF bounds;

    private Drawable iconDrawable, maskDrawable;

    private boolean fallback = false;

    protected abstract AnimatedVectorDrawableCompat createAnimatedDrawable(Context context);

    protected abstract Drawable createIconDrawable();

    protected abstract Drawable createMaskDrawable();

    protected abstract void startAnimation();

    public AnimatedDrawableView(Context context) {
        super(context);
        initDrawables(context);
    }

    /**
     * Runs from the constructor, so the subclass create methods run before the subclass's own
     * field initializers. If one of them throws, drawables created before it stay set and later
     * ones stay null: a failing createAnimatedDrawable leaves iconDrawable set and maskDrawable
     * null.
     */
    protected final void initDrawables(Context context) {
        try {
            iconDrawable = createIconDrawable();
            animatedDrawable = createAnimatedDrawable(context);
            maskDrawable = createMaskDrawable();
        } catch (Exception e) {
            FaceSDK.Instance().LOG.e(e);
            fallback = true;
        }
    }

    @Override
    protected final void init() {
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        try {
            // In fallback, the mask fills the active bounds if there are any, and otherwise the
            // icon fills the view bounds. Rect edges are truncated to int, so a left of 10.7
            // becomes 10.
            if (fallback) {
                if (bounds != null && maskDrawable != null) {
                    maskDrawable.setBounds((int)bounds.left,
                            (int)bounds.top, (int)bounds.right, (int)bounds.bottom);
                    maskDrawable.draw(canvas);
                } else if(viewBounds != null && iconDrawable != null){
                    iconDrawable.setBounds((int)viewBounds.left,
                            (int)viewBounds.top, (int)viewBounds.right, (int)viewBounds.bottom);
                    iconDrawable.draw(canvas);
                }
                return;
            }
        } catch (Exception e) {
            // An exception in the fallback branch is only logged, and drawing then goes on with
            // the animated path below.
            FaceSDK.Instance().LOG.e(e);
        }

        try {
            if (bounds != null && animatedDrawable != null) {
                animatedDrawable.setBounds((int)bounds.left,
                        (int)bounds.top, (int)bounds.right, (int)bounds.bottom);
                animatedDrawable.draw(canvas);

                // Asks for another frame, so the animation keeps advancing for as long as bounds
                // are set.
                invalidate();
                return;
            } else if(viewBounds != null && iconDrawable != null){
                iconDrawable.setBounds((int)viewBounds.left,
                        (int)viewBounds.top, (int)viewBounds.right, (int)viewBounds.bottom);
                iconDrawable.draw(canvas);
                return;
            }
        } catch (Exception e) {
            FaceSDK.Instance().LOG.e(e);
        }
    }

    public void setActive(boolean active, RectF bounds){
        // Passing false clears the bounds, so onDraw falls back to the icon. Each activation
        // registers a new callback, and deactivation clears them all.
        this.bounds = (active) ? bounds : null;

        if ((animatedDrawable != null) && !fallback){
            try {
                if (!active) {
                    animatedDrawable.stop();
                    animatedDrawable.clearAnimationCallbacks();
                } else {
                    animatedDrawable.registerAnimationCallback(new AnimationCallbackAdapter(this));
                    startAnimation();
                }
            } catch (Exception e) {
                FaceSDK.Instance().LOG.e(e);
                fallback = true;
            }
        }
    }

    protected abstract void onStart();
}
