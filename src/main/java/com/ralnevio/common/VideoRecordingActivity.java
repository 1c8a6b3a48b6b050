package com.ralnevio.common;

import com.ralnevio.common.video.VideoEncoder;

/**
 * A camera screen that records its session: the camera fragment's frames go to the video encoder
 * while recording is on.
 */
public abstract class VideoRecordingActivity extends CommonBaseActivity {

    /**
     * 0 portrait, 1 reverse landscape, 2 landscape: how the recorded frames are turned.
     */
    protected int startVideoOrientation;
    protected Camera2Fragment cameraFragment;
    protected boolean isStartRecording;
    protected VideoEncoder videoEncoder;
    /**
     * Why the recording ended, as the upload reports it: 0 default, 1 aborted, 2 timeout,
     * 3 inactive.
     */
    protected int videoStatus;

    protected void addFrameToEncoder(byte[] frame) {
        throw new UnsupportedOperationException("video recording: issue 9");
    }

    protected void setupVideoEncoderSettings() {
        throw new UnsupportedOperationException("video recording: issue 9");
    }

    protected void completeVideoEncoder() {
        throw new UnsupportedOperationException("video recording: issue 9");
    }
}
