package com.ralnevio.facesdk.api;

/**
 * The liveness screen as the detector and the processing fragment call it.
 */
public interface LivenessViewListener {
    void onFrameProcessingFailed();

    void onStageChanged(byte[] frameData, int targetSector);

    void onSectorChanged(int sector);

    void onDetectionComplete(LivenessCaptureResult result, LivenessStartModel sessionModel);

    void restartLiveness();

    void onCancelClicked();
}
