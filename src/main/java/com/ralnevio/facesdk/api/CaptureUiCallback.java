package com.ralnevio.facesdk.api;

import android.graphics.RectF;

/**
 * The capture screen as the detector reports to it, on the main thread.
 */
public interface CaptureUiCallback {
    void onLivenessMessage(LivenessMessage message, float progress, int currSector, RectF faceOvalRect, ProcessingStage stage);

    void onFaceDetectionCompleted();
}
