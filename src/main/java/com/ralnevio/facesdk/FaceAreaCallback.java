package com.ralnevio.facesdk;

/**
 * Ends a capture screen's busy state when its face area animation finishes.
 */
public final class FaceAreaCallback {

    private final BaseFaceActivity activity;

    FaceAreaCallback(BaseFaceActivity activity) {
        this.activity = activity;
    }

    public void onAnimationEnd() {
        activity.busy = false;
    }
}
