package com.ralnevio.common;

import com.ralnevio.common.enums.RegCameraType;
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

    /**
     * Hands a camera frame to the encoder while recording.
     */
    protected void addFrameToEncoder(byte[] frame) {
        if (isStartRecording && videoEncoder != null) {
            videoEncoder.addFrame(frame);
        }
    }

    /**
     * Gives the new encoder the camera's frame size and how to turn the video upright.
     */
    protected void setupVideoEncoderSettings() {
        videoEncoder.setFrameSize(cameraFragment.getFrameWidth(), cameraFragment.getFrameHeight());
        int screen = startVideoOrientation == 1 ? 270 : startVideoOrientation == 2 ? 90 : 0;
        int sensor = cameraFragment.getCameraOrientation();
        // As for the detector's frames: the front camera adds the screen rotation, the back one
        // takes it off.
        videoEncoder.setOrientation(cameraFragment.getCameraType() == RegCameraType.FRONT
                ? (sensor + screen) % 360
                : (sensor - screen + 360) % 360);
    }

    /**
     * Ends the video with the current videoStatus; the encoder's callback follows.
     */
    protected void completeVideoEncoder() {
        if (videoEncoder != null) {
            videoEncoder.complete(videoStatus);
        }
    }
}
