package com.ralnevio.facesdk.enums;

/**
 * The service's verdict on a liveness capture.
 */
public enum LivenessStatus {
    PASSED,
    UNKNOWN
}
