package com.ralnevio.common;

/**
 * The screen as the camera fragment reports to it.
 */
public interface CameraCallbacks {

    /**
     * One NV21 preview frame of the open camera.
     */
    void onFrame(byte[] frameData);

    /**
     * @param result false when the camera could not be opened
     */
    void onCameraOpened(boolean result);

    void onCameraClosed();
}
