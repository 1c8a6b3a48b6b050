package com.ralnevio.facesdk.callback;

import com.ralnevio.facesdk.model.LivenessNotification;

/**
 * Receives each status of a liveness session as it happens.
 */
public interface NotificationCallback {
    void onLivenessNotification(LivenessNotification notification);
}
