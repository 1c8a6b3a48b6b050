package com.ralnevio.facesdk.enums;

/**
 * Why a face capture ended without an image.
 */
public enum FaceCaptureErrorCode {
    CAMERA_NO_PERMISSION,
    CAMERA_NOT_AVAILABLE,
    CANCEL,
    CONTEXT_IS_NULL,
    IN_PROGRESS_ALREADY,
    NOT_INITIALIZED,
    SESSION_START_FAILED,
    TIMEOUT
}
