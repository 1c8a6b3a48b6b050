package com.ralnevio.facesdk.enums;

/**
 * Why a match request failed.
 */
public enum MatchFacesErrorCode {
    PROCESSING_FAILED,
    CONTEXT_IS_NULL,
    API_CALL_FAILED
}
