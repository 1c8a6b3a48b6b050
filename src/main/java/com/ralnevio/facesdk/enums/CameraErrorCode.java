package com.ralnevio.facesdk.enums;

/**
 * Why a capture screen could not use the camera.
 */
public enum CameraErrorCode {
    CAMERA_NO_PERMISSION,
    CAMERA_NOT_AVAILABLE
}
