package com.ralnevio.facesdk.listener;

/**
 * Told when a recorded session video has been uploaded, and whether the upload succeeded.
 */
public interface IVideoEncoderCompletion {
    void onVideoRecorded(String transactionId, boolean success);
}
