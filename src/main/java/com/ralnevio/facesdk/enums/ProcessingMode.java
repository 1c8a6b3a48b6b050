package com.ralnevio.facesdk.enums;

/**
 * ONLINE matches through the face service, OFFLINE through the liveness core.
 */
public enum ProcessingMode {
    ONLINE,
    OFFLINE
}
