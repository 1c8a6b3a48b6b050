package com.ralnevio.facesdk.api;

/**
 * Maps the face service's error codes to the SDK's ApiException codes.
 */
final class ErrorCodeMapper {

    private ErrorCodeMapper() {
    }

    /**
     * The service's codes for an undecodable image (2), an image without a face (3) and an
     * unreadable request (4) keep their meaning; any other code is UNKNOWN.
     */
    static int mapCode(int backendCode) {
        switch (backendCode) {
            case 2:
                return ApiException.BAD_IMAGE;
            case 3:
                return ApiException.NO_FACE;
            case 4:
                return ApiException.BAD_REQUEST;
            default:
                return ApiException.UNKNOWN;
        }
    }
}
