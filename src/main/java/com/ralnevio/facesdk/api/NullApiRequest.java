/*
 * LivenessApi that does no work: both liveness calls return null, and parseException reports no
 * error for any body, so callers get null results.
 */
package com.ralnevio.facesdk.api;

import android.content.Context;

import org.json.JSONObject;

/**
 * No-op implementation of LivenessApi that returns null for every call
 */
final class NullApiRequest extends JsonApiBase implements LivenessApi {

    NullApiRequest() {
        super(0);
    }

    @Override
    protected final Exception parseException(JSONObject json) {
        return null;
    }

    @Override
    public final LivenessCaptureRequest createCaptureRequest(LivenessCaptureResult prevResult) {
        return null;
    }

    @Override
    public final LivenessStartModel processLiveness(Context context, LivenessParams params) {
        return null;
    }
}
