package com.ralnevio.facesdk.api;

import android.content.Context;

/**
 * The liveness operations of an API implementation: derive a capture request from a previous
 * result, and start a session from its parameters.
 */
interface LivenessApi {
    LivenessCaptureRequest createCaptureRequest(LivenessCaptureResult prevResult);

    LivenessStartModel processLiveness(Context context, LivenessParams params);
}
