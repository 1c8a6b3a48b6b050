package com.ralnevio.facesdk.api;

/**
 * The face capture screen as the detector reports to it: the captured image's file, or a timeout.
 */
public interface FaceCaptureEventListener {
    void processImageAsync(String imageToProcess);

    void onProcessingTimeout();
}
