package com.ralnevio.facesdk.enums;

/**
 * How the session video is uploaded: with the capture, after it, or not at all.
 */
public enum RecordingProcess {
    SYNCHRONOUS_UPLOAD,
    ASYNCHRONOUS_UPLOAD,
    NOT_UPLOAD
}
