package com.ralnevio.facesdk.api;

/**
 * A capture request derived from a previous capture result; see LivenessApi.
 */
final class LivenessCaptureRequest {
}
