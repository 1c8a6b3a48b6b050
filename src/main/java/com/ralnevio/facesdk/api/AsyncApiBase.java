/*
 * Runs liveness processing, face detection, face matching and raw API requests away from the
 * calling thread, then hands each result back to a Looper thread. Each public method asks a
 * subclass factory for its worker object. It then builds a Handler on the caller's Looper, or on
 * the main Looper when the thread has none, and runs the work on a fresh single-thread executor.
 * The worker's result is posted to that Handler, so callbacks run on a Looper thread and never on
 * the executor. Liveness results go to the shared livenessApiCallback and startCallback fields
 * rather than to a callback passed with the call.
 */
package com.ralnevio.facesdk.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.ralnevio.facesdk.FaceSDK;
import com.ralnevio.facesdk.configuration.MatchFacesConfiguration;
import com.ralnevio.facesdk.detection.request.DetectFacesRequest;
import com.ralnevio.facesdk.detection.response.DetectFacesResponse;
import com.ralnevio.facesdk.model.results.matchfaces.MatchFacesResponse;
import com.ralnevio.facesdk.request.MatchFacesRequest;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

abstract class AsyncApiBase implements RequestSender {

    /**
     * This field is read only when the posted result runs. A callback assigned after
     * processLiveness starts, but before its work finishes, still receives the result. If the
     * field is null at that moment, the result is logged and dropped.
     */
    protected ResultCallback livenessApiCallback;
    /**
     * Receives the results of processLivenessParams. While it is null, those results are silently
     * discarded.
     */
    protected StartCallback startCallback;

    public void processLiveness(Context context, LivenessCaptureResult livenessRequest) {
        LivenessProcessor livenessProcessor = createLivenessProcessor();

        // myLooper returns null on threads that have no Looper, such as plain worker threads.
        // Falling back to the main Looper keeps the result deliverable in that case.
        Looper looper = Looper.myLooper();

        if (looper == null) {
            looper = Looper.getMainLooper();
        }

        Handler handler = new Handler(looper);
        // A new executor is created for each call, so concurrent calls run in parallel rather than
        // in a queue. Calling shutdown right after execute still lets the queued task finish, and
        // lets the thread end afterwards.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor
                .execute(() -> {
                    String imagePath = livenessRequest.imagePath;
                    Bitmap img = null;
                    // A null path leaves img null, and so does a null from the decoder. In either
                    // case the result carries a null image array rather than an empty one.
                    if (imagePath != null) {
                        img = ImageDecoder.decode(imagePath);
                    }

                    final LivenessProcessingResult result = livenessProcessor.processLiveness(livenessRequest);

                    LivenessApiResult response = new LivenessApiResult(livenessRequest,
                            result, img != null ? new Bitmap[] { img } : null, result.getResult());

                    handler.post(() -> {
                        if (livenessApiCallback == null) {
                            FaceSDK.Instance().LOG.e("Cannot return livenessApiCallback to null");
                            return;
                        }
                        livenessApiCallback.onResult(response);
                    });
                });
        executor.shutdown();
    }

    public void detectFaces(DetectFacesRequest request, DetectCallback callback) {
        FaceDetector detector = createFaceDetector();

        Looper looper = Looper.myLooper();

        if (looper == null) {
            looper = Looper.getMainLooper();
        }

        Handler handler = new Handler(looper);
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor
                .execute(() -> {
                    final DetectFacesResponse response = detector.detect(request);
                    handler.post(() -> {
                        if (callback != null)
                            callback.onResult(response);
                    });
                });
        executor.shutdown();
    }

    @Override
    public void matchFacesAsync(MatchFacesRequest request, MatchFacesConfiguration configuration, MatchCallback callback) {
        FaceMatcher faceMatcher = createFaceMatcher();

        Looper looper = Looper.myLooper();

        if (looper == null) {
            looper = Looper.getMainLooper();
        }

        Handler handler = new Handler(looper);
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor
                .execute(() -> {
                    final MatchFacesResponse response = faceMatcher.matchFaces(request, configuration);

                    handler.post(() -> {
                        if (callback != null)
                            callback.onResult(response);
                    });
                });
        executor.shutdown();
    }

    @Override
    public void sendRequest(ApiRequest apiRequest, ResponseCallback callback) {
        RequestApi api = createRequestApi();

        // When there is no RequestApi, the method returns at once and the callback is never
        // invoked.
        if (api == null)
            return;

        Looper looper = Looper.myLooper();

        if (looper == null) {
            looper = Looper.getMainLooper();
        }

        Handler handler = new Handler(looper);
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor
                .execute(() -> {
                    // The cast requires createRequestApi to return a RequestApiImpl; any
                    // other type throws ClassCastException on the worker thread.
                    final ApiResponse response = ((RequestApiImpl) api).execute(apiRequest);
                    handler.post(() -> {
                        if (callback != null)
                            callback.onResult(response);
                    });
                });
        executor.shutdown();
    }

    public void processLivenessParams(Context context, LivenessParams livenessParams) {
        LivenessProcessor processor = createLivenessProcessor();

        // Unlike the other methods, this one delivers on the main Looper whatever thread called
        // it.
        Handler handler = new Handler(Looper.getMainLooper());
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor
                .execute(() -> {
                    final LivenessStartModel response = processor.processLivenessParams(context, livenessParams);

                    handler.post(() -> {
                        if (startCallback == null) {
                            return;
                        }

                        startCallback.onResult(response);
                    });
                });
        executor.shutdown();
    }

    /**
     * Each factory is called once per request, on the calling thread, before any work is queued.
     */
    abstract LivenessProcessor createLivenessProcessor();

    abstract FaceDetector createFaceDetector();

    abstract FaceMatcher createFaceMatcher();

    abstract RequestApi createRequestApi();
}
