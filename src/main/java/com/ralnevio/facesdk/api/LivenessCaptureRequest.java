package com.ralnevio.facesdk.api;

/**
 * A capture request derived from a previous capture result; see api.FaceSDKBase.
 */
final class LivenessCaptureRequest {
}
