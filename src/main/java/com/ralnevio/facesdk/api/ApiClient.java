package com.ralnevio.facesdk.api;

import com.ralnevio.facesdk.enums.ProcessingMode;
import com.ralnevio.facesdk.listener.NetworkInterceptorListener;

import java.lang.ref.WeakReference;

/**
 * The SDK's client of the face service (match, detect, person database, liveness). Each operation
 * gets a new API object, so a listener set in between takes effect.
 */
public final class ApiClient extends AsyncApiBase implements LivenessSessionApi {

    private final String baseUrl;
    private final ProcessingMode matchMode;
    private WeakReference networkListenerRef;

    ApiClient(String baseUrl, WeakReference networkListenerRef, ProcessingMode matchMode) {
        this.baseUrl = baseUrl;
        this.networkListenerRef = networkListenerRef;
        this.matchMode = matchMode;
    }

    private ApiRequestParams params() {
        ApiRequestParams params = new ApiRequestParams(baseUrl);
        params.listener = networkListenerRef == null ? null : (NetworkInterceptorListener) networkListenerRef.get();
        params.executor = new HttpRequestExecutor();
        return params;
    }

    @Override
    LivenessProcessor createLivenessProcessor() {
        return new LivenessProcessor(params());
    }

    @Override
    FaceDetector createFaceDetector() {
        return new FaceDetector(params());
    }

    /**
     * OFFLINE matches through the liveness core, ONLINE through the service.
     */
    @Override
    FaceMatcher createFaceMatcher() {
        return matchMode == ProcessingMode.OFFLINE ? new MatchFacesJsonApi() : new MatchFacesApi(params(), 0);
    }

    @Override
    RequestApi createRequestApi() {
        ApiRequestParams params = params();
        PersonRequestParams personParams = new PersonRequestParams(params.url);
        personParams.listener = params.listener;
        personParams.executor = params.executor;
        return new RequestApiImpl(new PersonDbApi(personParams, 0));
    }

    @Override
    public void setNetworkListener(WeakReference networkListenerRef) {
        this.networkListenerRef = networkListenerRef;
    }

    /**
     * The callback is kept until release, so it is called even when the caller holds it only in
     * the reference.
     */
    @Override
    public void setResultCallback(WeakReference<ResultCallback> resultCallbackRef) {
        livenessApiCallback = resultCallbackRef == null ? null : resultCallbackRef.get();
    }

    /**
     * Answers that arrive after release are dropped.
     */
    @Override
    public void release() {
        livenessApiCallback = null;
        startCallback = null;
    }
}
