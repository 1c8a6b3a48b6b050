package com.ralnevio.facesdk.api;

/**
 * The core's answer to one command: its status (see ResultStatus), JSON payload and binary data.
 */
final class CoreResult {

    final Integer status;
    final String payload;
    final byte[] data;

    CoreResult(Integer status, String payload, byte[] data) {
        this.status = status;
        this.payload = payload;
        this.data = data;
    }

    @Override
    public String toString() {
        return "CoreResult{status=" + status + ", payload=" + payload + ", data=" + (data == null ? "none" : data.length + " bytes") + "}";
    }
}
