package com.ralnevio.facesdk.callback;

/**
 * Told the id of the camera the capture screen switched to.
 */
public interface ICameraSwitchCallback {
    void onCameraSwitched(int cameraId);
}
