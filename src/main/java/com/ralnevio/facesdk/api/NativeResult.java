package com.ralnevio.facesdk.api;

/**
 * The core's answer as NativeLivenessBridge reads it: status code, JSON text and binary data.
 */
final class NativeResult {
    Integer code;
    String response;
    byte[] data;
}
