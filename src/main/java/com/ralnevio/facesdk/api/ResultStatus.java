package com.ralnevio.facesdk.api;

/**
 * Status codes of the liveness core: 1 the command succeeded, 7 the core is unavailable.
 */
final class ResultStatus {

    private ResultStatus() {
    }

    /**
     * @return the core's status code, 0 when the core gave none
     */
    static int fromCode(Integer code) {
        return code == null ? 0 : code;
    }
}
