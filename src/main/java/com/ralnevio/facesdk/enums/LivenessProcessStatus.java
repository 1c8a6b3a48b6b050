package com.ralnevio.facesdk.enums;

/**
 * Steps of a liveness session, in the order a client is notified of them.
 */
public enum LivenessProcessStatus {
    START,
    PREPARING,
    NEW_SESSION,
    NEXT_STAGE,
    SECTOR_CHANGED,
    PROGRESS,
    LOW_BRIGHTNESS,
    FIT_FACE,
    MOVE_CLOSER,
    MOVE_AWAY,
    TURN_HEAD,
    REMOVE_OCCLUSION,
    PROCESSING,
    FAILED,
    RETRY,
    SUCCESS
}
