package com.ralnevio.facesdk.api;

import android.content.Context;

import java.lang.ref.WeakReference;

/**
 * The liveness screen's link to the service: it requests a session (answered through the
 * StartCallback given to ApiClientFactory) and sends the capture (answered through the
 * ResultCallback set here).
 */
public interface LivenessSessionApi {
    void processLivenessParams(Context context, LivenessParams livenessParams);

    void processLiveness(Context context, LivenessCaptureResult livenessRequest);

    void setNetworkListener(WeakReference networkListenerRef);

    void setResultCallback(WeakReference<ResultCallback> resultCallbackRef);

    void release();
}
