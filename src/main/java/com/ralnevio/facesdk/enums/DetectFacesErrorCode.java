package com.ralnevio.facesdk.enums;

/**
 * Why a face detection request failed.
 */
public enum DetectFacesErrorCode {
    REQUEST_FAILED,
    API_CALL_FAILED
}
