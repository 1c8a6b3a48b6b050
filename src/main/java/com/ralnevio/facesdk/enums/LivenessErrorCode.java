package com.ralnevio.facesdk.enums;

/**
 * Why a liveness check ended without a verdict.
 */
public enum LivenessErrorCode {
    API_CALL_FAILED,
    APPLICATION_INACTIVE,
    CAMERA_NOT_AVAILABLE,
    CAMERA_NO_PERMISSION,
    CANCELLED,
    CONTEXT_IS_NULL,
    IN_PROGRESS_ALREADY,
    NOT_INITIALIZED,
    PROCESSING_FRAME_FAILED,
    PROCESSING_TIMEOUT,
    SESSION_START_FAILED
}
