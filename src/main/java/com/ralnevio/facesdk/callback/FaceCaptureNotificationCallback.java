package com.ralnevio.facesdk.callback;

/**
 * Registered with a face capture. The capture screen reports no intermediate statuses, so nothing
 * is called on it.
 */
public interface FaceCaptureNotificationCallback {
}
