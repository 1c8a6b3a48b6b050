package com.ralnevio.facesdk.callback;

/**
 * Registered with FaceSDK.startLiveness; receives the statuses of the running liveness session.
 */
public interface LivenessNotificationCallback extends NotificationCallback {
}
