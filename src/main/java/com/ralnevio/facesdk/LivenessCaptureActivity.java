/*
 * Runs a face liveness capture screen. It shows an onboarding view, gets a session start model
 * from the server through sessionApi, and starts detection only once both that model and the
 * camera are ready. When detection ends, it sends the capture result to the server and hands a
 * LivenessResponse to FaceSDK.Instance() before finishing. Per-transaction active and
 * result-pending flags live in SessionStateStore, keyed by the transaction id that
 * getTransactionId reads from the detector's start model. On pause, timeout or cancel, a failure
 * response is built on a worker thread and then shown as a retry screen or delivered, depending on
 * canRetry.
 */
package com.ralnevio.facesdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.lifecycle.Observer;

import com.ralnevio.common.utils.CameraUtil;
import com.ralnevio.common.utils.DeviceMetadataUtil;
import com.ralnevio.common.utils.FileUtil;
import com.ralnevio.common.video.VideoEncoder;
import com.ralnevio.facesdk.api.LivenessApiResult;
import com.ralnevio.facesdk.api.LivenessParams;
import com.ralnevio.facesdk.api.LivenessStartModel;
import com.ralnevio.facesdk.api.SessionStateStore;
import com.ralnevio.facesdk.api.ProcessingStage;
import com.ralnevio.facesdk.api.CaptureUiCallback;
import com.ralnevio.facesdk.api.LivenessViewListener;
import com.ralnevio.facesdk.api.ResultCallback;
import com.ralnevio.facesdk.api.StartCallback;
import com.ralnevio.facesdk.api.LivenessSessionApi;
import com.ralnevio.facesdk.api.LivenessCaptureResult;
import com.ralnevio.facesdk.api.ApiClientFactory;
import com.ralnevio.facesdk.callback.NotificationCallback;
import com.ralnevio.facesdk.configuration.LivenessConfiguration;
import com.ralnevio.facesdk.configuration.UiConfiguration;
import com.ralnevio.facesdk.enums.CameraErrorCode;
import com.ralnevio.facesdk.enums.CustomizationColor;
import com.ralnevio.facesdk.enums.CustomizationFont;
import com.ralnevio.facesdk.enums.CustomizationImage;
import com.ralnevio.facesdk.enums.LivenessErrorCode;
import com.ralnevio.facesdk.enums.LivenessProcessStatus;
import com.ralnevio.facesdk.enums.LivenessSkipStep;
import com.ralnevio.facesdk.enums.LivenessStatus;
import com.ralnevio.facesdk.enums.LivenessType;
import com.ralnevio.facesdk.enums.RecordingProcess;
import com.ralnevio.facesdk.exception.LivenessErrorException;
import com.ralnevio.facesdk.fragment.BaseFaceLivenessProcessingFragment;
import com.ralnevio.facesdk.fragment.FaceLivenessUiListener;
import com.ralnevio.facesdk.fragment.LivenessProcessingFragment;
import com.ralnevio.facesdk.model.LivenessNotification;
import com.ralnevio.facesdk.model.results.LivenessResponse;
import com.ralnevio.facesdk.model.results.LivenessResponseBuilder;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity to capture a liveness.
 */
public final class LivenessCaptureActivity extends BaseFaceActivity implements SensorEventListener, FaceLivenessUiListener, LivenessViewListener {
    /**
     * Created in onCreate. Its start callback installs the detector's start model,
     * onDetectionComplete replaces its result callback for every capture, and onDestroy releases
     * it.
     */
    LivenessSessionApi sessionApi;

    /**
     * Set in onCreate only when setup is not cut short. onResume skips sensor registration while
     * it is null.
     */
    private SensorManager sensorManager;

    /**
     * Either an instance of the configured processing fragment class or, when that is absent or
     * cannot be built, a default LivenessProcessingFragment.
     */
    private BaseFaceLivenessProcessingFragment processingFragment;

    /**
     * Latest response for the current attempt. It stays null until a failure is prepared or the
     * server answers, resetState clears it, and it rides along with every notifyClient status.
     */
    private LivenessResponse response;
    /**
     * Last accelerometer and magnetometer readings, each three values long. onSensorChanged
     * combines them into orientationAngles, which holds azimuth, pitch and roll in radians.
     */
    private final float[] accelerometerValues = new float[3];
    private final float[] magneticValues = new float[3];
    private final float[] orientationAngles = new float[3];

    /**
     * Filled only from saved instance state in onCreate. When it carries a transaction id, the
     * start button reuses it instead of requesting a new session.
     */
    private LivenessStartModel startModel;
    /**
     * NV21 camera frame kept at the last stage change. prepareResult turns it into the image
     * attached to a failure response.
     */
    private byte[] frameData;
    /**
     * cameraOpened and startPending form a handshake: a session can start only once both the start
     * model and the open camera exist. Whichever arrives second calls startSession, and onPause
     * clears cameraOpened.
     */
    private boolean cameraOpened;
    private boolean startPending;

    /**
     * Clears the previous attempt and asks the base class to start detection. On success it marks
     * the transaction active and shows the fit hint. On failure it delivers SESSION_START_FAILED
     * and finishes. The base implementation is called explicitly with super because this class's
     * own startNewSession override throws.
     */
    private void startSession() {
        resetState();

        if (super.startNewSession()) {
            // Lets detection frames through again; onStageChanged sets this flag to true for one
            // second.
            frameIgnored = false;
            SessionStateStore.setSessionActive(getTransactionId(), true);
            uiFragment.setNotificationStatusText(FaceSDK.Instance().getRegString(
                    getApplicationContext(), localizationCallback, R.string.hint_fit2));
        } else {
            // This path builds the error response in a local variable, so the response field keeps
            // its earlier value.
            final LivenessResponse response = new LivenessResponseBuilder()
                    .withError(new LivenessErrorException(LivenessErrorCode.SESSION_START_FAILED))
                    .build();

            removeUiObservers();
            FaceSDK.Instance().deliverLivenessResponse(response);
            finish();
        }
    }

    /**
     * Posted 300 ms after a camera swap. It resets videoStatus to 0, requests a fresh session and
     * brings back the camera and status views in place of the result view.
     */
    private void restartPreview() {
        videoStatus = 0;
        requestLivenessSession();

        binding.cameraContainer.setVisibility(View.VISIBLE);
        binding.statusContainer.setVisibility(View.VISIBLE);
        binding.resultContainer.setVisibility(View.INVISIBLE);

        if (binding != null) {
            binding.faceAreaView.invalidate();
        }
    }

    /**
     * Announces PREPARING and sends session parameters to the server. The answer comes back
     * through the StartCallback built in onCreate, which installs the new start model.
     */
    private void requestLivenessSession() {
        notifyClient(LivenessProcessStatus.PREPARING, response);

        // The start model is cleared first, so getTransactionId returns null until the new session
        // answer arrives.
        detector.setStartModel(null);

        // The start model was just cleared, so getSessionToken here yields only the configured
        // tag, or null when none is set.
        final LivenessParams params = new LivenessParams(
                getSessionToken(),
                DeviceMetadataUtil.getDisplayBrightness(getApplicationContext()),
                DeviceMetadataUtil.getBatteryPercentage(getApplicationContext()),
                (LivenessConfiguration) configuration
        );

        sessionApi.processLivenessParams(getApplicationContext(), params);
    }

    /**
     * Acts only while the transaction is still marked active. It stops the face area animations,
     * then builds an APPLICATION_INACTIVE failure off the main thread and shows the retry screen
     * or delivers the result.
     */
    private void pauseOnBackground() {
        if (!SessionStateStore.isSessionActive(getTransactionId())) return;

        FaceSDK.Instance().LOG.d("Stop liveness by pause in background");
        binding.faceAreaView.stopAnimation();
        binding.faceAreaView.resetProgress();
        binding.animationView.stop();
        runResultAsync(LivenessErrorCode.APPLICATION_INACTIVE, () -> {
            if (canRetry()) {
                FaceSDK.Instance().LOG.d("Show result by application inactive");
                showFailedResults(new int[]{R.string.livenessRetry_text_environment, R.string.livenessRetry_text_subject});
            } else notifyResult(response);
        });
    }

    /**
     * Starts a new attempt from the result screen. Unlike restartPreview, it also re-enables
     * camera swapping, restarts the face area view and shows the preparing-service text before
     * requesting a new session.
     */
    public void restartLiveness() {
        notifyClient(LivenessProcessStatus.RETRY, response);
        FaceSDK.Instance().LOG.d("Restart liveness session");

        videoStatus = 0;

        uiFragment.setCameraSwapButtonEnable(true);
        binding.faceAreaView.restart();
        uiFragment.clearNotificationStatus();
        uiFragment.setNotificationStatusText(FaceSDK.Instance().getRegString(
                getApplicationContext(), localizationCallback, R.string.faceLivenessCameraLayoutPreparingService));

        requestLivenessSession();

        binding.cameraContainer.setVisibility(View.VISIBLE);
        binding.statusContainer.setVisibility(View.VISIBLE);
        binding.resultContainer.setVisibility(View.INVISIBLE);

        if (binding != null) {
            binding.faceAreaView.invalidate();
        }
    }



    @Override
    protected void onCameraError(CameraErrorCode error) {
        // Only CAMERA_NOT_AVAILABLE keeps its meaning; every other camera error is reported as
        // CAMERA_NO_PERMISSION.
        final LivenessErrorCode errorCode = (error == CameraErrorCode.CAMERA_NOT_AVAILABLE)
                ? LivenessErrorCode.CAMERA_NOT_AVAILABLE
                : LivenessErrorCode.CAMERA_NO_PERMISSION;

        response = new LivenessResponseBuilder()
                .withError(new LivenessErrorException(errorCode))
                .build();

        removeUiObservers();
        FaceSDK.Instance().deliverLivenessResponse(response);
        finish();
    }

    /**
     * Treats a closed camera as a processing timeout. If the transaction is still active, a
     * PROCESSING_TIMEOUT failure is prepared and either the retry screen or the result follows.
     * abortOperation then runs in every case.
     */
    @Override
    public void onCameraClosed() {
        FaceSDK.Instance().LOG.d("timeout from Core");

        // videoStatus is set before the base handler runs, so the base sees the new value.
        videoStatus = 2;
        super.onCameraClosed();

        if (SessionStateStore.isSessionActive(getTransactionId())) {
            FaceSDK.Instance().LOG.d("Stop liveness");
            binding.faceAreaView.stopAnimation();
            binding.faceAreaView.resetProgress();
            binding.animationView.stop();
            runResultAsync(LivenessErrorCode.PROCESSING_TIMEOUT, () -> {
                if (canRetry()) {
                    FaceSDK.Instance().LOG.d("Show result by timeout");
                    showFailedResults(new int[]{R.string.livenessRetry_text_environment, R.string.livenessRetry_text_subject});
                } else notifyResult(response);
            });
        }

        // Runs even when the session was not active, so the detector session is finished unless a
        // synchronous upload is still recording or encoding.
        abortOperation(detector.getStartModel());
    }

    /**
     * Converts the radian angles from onSensorChanged into degrees, with pitch negated. For
     * example, a pitch of -0.5 rad is written as about 28.65. Before any sensor event arrives, all
     * three values are 0. The method returns null when the JSON cannot be built.
     */
    @Override
    protected String getDeviceOrientationJson() {
        if (orientationAngles == null) return null;

        final JSONObject jsonObject = new JSONObject();
        String jsonString = null;
        try {
            jsonObject.put("yaw", Math.toDegrees(orientationAngles[0]));
            jsonObject.put("pitch", -Math.toDegrees(orientationAngles[1]));
            jsonObject.put("roll", Math.toDegrees(orientationAngles[2]));
            jsonString = jsonObject.toString();
        } catch (JSONException e) {
            FaceSDK.Instance().LOG.e(e);
        }
        return jsonString;
    }

    /**
     * Sets up the server client, the onboarding view and the processing fragment. Setup stops
     * early when the intent reports missing permission or no camera, leaving sensorManager and
     * sessionApi unset.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        String serviceUrl = FaceSDK.Instance().serviceUrl;
        if (intent != null) {
            // When an intent exists, its extra replaces the SDK value even if the extra is absent;
            // getStringExtra then returns null and the default below applies.
            serviceUrl = intent.getStringExtra("serviceUrl");

            if (!intent.getBooleanExtra("PermissionGranted", true)
                    || !intent.getBooleanExtra("AnyCameraAvailable", true)) {
                return;
            }
        }

        //Set default url if is null
        if (serviceUrl == null) serviceUrl = "https://faceapi.example";

        // Restores a start model saved under liveness_Start_Model, so the start button can resume
        // that transaction without asking the server again.
        if (savedInstanceState != null) {
            final String startModelJson = savedInstanceState.getString("liveness_Start_Model");
            if (startModelJson != null && !startModelJson.isEmpty())
                this.startModel = LivenessStartModel.fromJson(startModelJson);
        }

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

        // The start callback handles the server's session answer. An error becomes the result
        // right away. Otherwise the transaction is registered, its model is installed in the
        // detector and the session starts now or waits for the camera.
        sessionApi = ApiClientFactory.create(
                serviceUrl,
                FaceSDK.Instance().networkListenerRef,
                new WeakReference<>((StartCallback) sessionModel -> {
                    final LivenessErrorException error = sessionModel.error;
                    if (error != null) {
                        notifyResult(new LivenessResponseBuilder()
                                .withError(error)
                                .build());
                    } else {
                        SessionStateStore.registerSession(sessionModel.transactionId);
                        detector.setStartModel(sessionModel);
                        FaceSDK.Instance().logTransactionId(sessionModel.transactionId);

                        // The second half of the handshake lives in onCameraOpened, which starts
                        // the session when startPending was set here.
                        if (cameraOpened) startSession();
                        else startPending = true;
                    }
                })
        );

        // Requests a 1280 by 960 preview; prepareResult later reads the actual frame size back
        // from cameraFragment.
        cameraFragment.setPreviewSize(1280, 960);

        DeviceMetadataUtil.getMetadataInfo(getApplicationContext());

        setupOnboarding();

            // The configured fragment class needs an accessible no-argument constructor. Any
            // reflection failure is only logged, and the default fragment below takes over.
            if (((LivenessConfiguration) configuration).getProcessingFragment() != null) {
                try {
                    processingFragment = ((LivenessConfiguration) configuration).getProcessingFragment().getConstructor().newInstance();
                } catch (NoSuchMethodException | IllegalAccessException | InstantiationException | InvocationTargetException e) {
                    FaceSDK.Instance().LOG.e(e);
                }
            }

            if (processingFragment == null) {
                processingFragment = new LivenessProcessingFragment();
            }

            // commitAllowingStateLoss lets the transaction go through even after the state has
            // been saved, where a plain commit would throw IllegalStateException.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.uiCustomLayout, processingFragment)
                    .commitAllowingStateLoss();
        binding.faceAreaView.prepare();
    }

    /**
     * The camera flag is cleared and the sensors are released on every pause. Everything after the
     * active check runs only for an active transaction: it aborts detection, prepares an
     * APPLICATION_INACTIVE result and completes the video encoder.
     */
    @Override
    protected void onPause() {
        super.onPause();

        cameraOpened = false;
        if (sensorManager != null) sensorManager.unregisterListener(this);

        if (!SessionStateStore.isSessionActive(getTransactionId())) return;

        FaceSDK.Instance().LOG.d("Called onPause activity");

        videoStatus = 3;

        FaceSDK.Instance().LOG.d("Abort face detector module, pause activity");
        detector.abort();
        // Clearing the active flag here makes a later pauseOnBackground or onCameraClosed for the
        // same transaction skip its own failure handling.
        SessionStateStore.setSessionActive(getTransactionId(), false);

        FaceSDK.Instance().LOG.d("Stop liveness by pause in background");
        binding.faceAreaView.stopAnimation();
        binding.faceAreaView.resetProgress();
        binding.animationView.stop();
        runResultAsync(LivenessErrorCode.APPLICATION_INACTIVE, () -> {
            if (canRetry()) {
                FaceSDK.Instance().LOG.d("Show result by application inactive");
                showFailedResults(new int[]{R.string.livenessRetry_text_environment, R.string.livenessRetry_text_subject});
            }
            else notifyResult(response);
        });
        completeVideoEncoder();
    }

    // Get readings from accelerometer and magnetometer.
    @Override
    public void onSensorChanged(SensorEvent event) {
        // Only the first three values of each event are copied into the buffers.
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            System.arraycopy(event.values, 0, accelerometerValues, 0,
                    accelerometerValues.length);
        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            System.arraycopy(event.values, 0, magneticValues, 0,
                    magneticValues.length);
        }

        // The orientation is recomputed on every event from the latest pair of readings. Until the
        // magnetometer reports, magneticValues are still zeros.
        float[] rotationMatrix = new float[9];
        SensorManager.getRotationMatrix(rotationMatrix, null,
                accelerometerValues, magneticValues);

        SensorManager.getOrientation(rotationMatrix, orientationAngles);
    }

    /**
     * Announces START, hides onboarding and stops re-styling it. It then either reuses the
     * restored start model or asks the server for a new session.
     */
    private void onStartButtonClicked(Observer<UiConfiguration> onboardingObserver, View view) {
        notifyClient(LivenessProcessStatus.START, response);

        binding.onboarding.getRoot().setVisibility(View.INVISIBLE);

        FaceSDK.Instance().getCustomization().getUiConfigurationLive().removeObserver(onboardingObserver);

        if (startModel != null && startModel.transactionId != null) {
            detector.setStartModel(startModel);

            if (cameraOpened) startSession();
            else startPending = true;
        } else requestLivenessSession();
    }

    /**
     * Used for the delayed delivery after a passed result; the other paths inline the same three
     * steps.
     */
    private void finishWithResponse(LivenessResponse response) {
        removeUiObservers();
        FaceSDK.Instance().deliverLivenessResponse(response);
        finish();
    }

    /**
     * Ignores calls once the activity has finished or when the response is null. A passed result,
     * unless the success step is skipped, shows the verified state and delivers one second later;
     * every other result is delivered and the activity finishes at once.
     */
    private void notifyResult(final LivenessResponse response) {
        if (finished) {
            FaceSDK.Instance().LOG.d("Notify with results to already finished activity");
            return;
        }

        if (response == null) {
            FaceSDK.Instance().LOG.d("Notify with null response");
            return;
        }

        FaceSDK.Instance().LOG.d("Notify with results, liveness: " + response.getLiveness() + ", error: " +
                (response.getException() == null ? "no error" : response.getException().getErrorCode()));

        if (response.getLiveness() == LivenessStatus.PASSED
                && !Arrays.asList(((LivenessConfiguration) configuration).getSkipStep()).contains(LivenessSkipStep.SUCCESS_STEP)) {
            processingFragment.showVerified();

            notifyClient(LivenessProcessStatus.SUCCESS, response);
            // new Handler() binds to the calling thread's Looper, so this branch needs to run on a
            // thread that has one, such as the main thread.
            new Handler().postDelayed(() -> finishWithResponse(response), 1000);
        } else {
            removeUiObservers();
            FaceSDK.Instance().deliverLivenessResponse(response);
            finish();
        }
    }

    /**
     * Stops the face area animations and finishes the detector session. The finish is skipped
     * under SYNCHRONOUS_UPLOAD while the detector is still recording or encoding video.
     */
    public void abortOperation(LivenessStartModel sessionModel) {
        FaceSDK.Instance().LOG.d("Abort operation called");
        binding.faceAreaView.stopAnimation();
        binding.faceAreaView.resetProgress();
        binding.animationView.stop();

        if (((LivenessConfiguration) configuration).getRecordingProcess() == RecordingProcess.SYNCHRONOUS_UPLOAD && (detector.isRecordingVideo() || detector.isEncodingVideo())) {
            return;
        }

        detector.finishSession(sessionModel);
    }

    /**
     * Handles the server's verdict for a capture. It marks the transaction inactive and goes on
     * only while a result is still pending; a cancel or the failed-results screen clears that
     * flag. Next it sends or queues the video. Finally it either delivers the response or shows
     * the retry hints.
     */
    private void onLivenessApiResult(final LivenessCaptureResult result, final LivenessApiResult apiResult) {
        FaceSDK.Instance().LOG.d("Liveness api callback called");

        SessionStateStore.setSessionActive(apiResult.getResponse().getTransactionId(), false);
        if (!SessionStateStore.isResultPending(apiResult.getResponse().getTransactionId())) return;

        final String transactionId = apiResult.getResponse().getTransactionId();
        // If the encoded video path is already queued for this transaction, it is sent now.
        // Otherwise the transaction id is stored under its own key as a marker in videoQueue.
        final String videoFilePath = (String) videoQueue.get(transactionId);
        if (videoFilePath != null) {
            sendVideo(videoEncoder, videoFilePath, transactionId, attemptNumber);
        } else {
            videoQueue.put(transactionId, transactionId);
        }
        FaceSDK.Instance().LOG.d("Ready to send video: " + transactionId);

        if (finished) {
            FaceSDK.Instance().LOG.d("Activity has already finished");
            return;
        }

        if (result.base64Image == null) {
            FaceSDK.Instance().LOG.d("Base64 image is null");
            return;
        }

        response = apiResult.getResponse();
        if (autoRotate) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        // Because of the ||, canRetry, which uses up an attempt, runs only when the answer is not
        // final.
        if (apiResult.isFinal() || !canRetry()) notifyResult(response);
        else showFailedResults(apiResult.getRetryHints());
    }

    @Override
    public void onFrameProcessingFailed() {
        // A frame-processing failure goes straight to notifyResult, with no retry screen.
        notifyResult(new LivenessResponseBuilder()
                .withError(new LivenessErrorException(LivenessErrorCode.PROCESSING_FRAME_FAILED))
                .build());
    }

    /**
     * Runs on a worker thread from runResultAsync. It builds a failure response from the session
     * token, transaction id and error code, attaching one image when frameData is set. The
     * response field is written before onFinished is posted to handler, so the posted code reads
     * the new value.
     */
    private void prepareResult(LivenessErrorCode errorCode, Runnable onFinished) {
        final LivenessResponseBuilder builder = new LivenessResponseBuilder();
        final String tag = getSessionToken();
        final String transactionId = getTransactionId();
        final LivenessErrorException exception = new LivenessErrorException(errorCode);

        final Bitmap[] bitmaps;
        if (frameData == null) bitmaps = null;
        else {
            final int frameWidth = cameraFragment.getFrameWidth();
            final int frameHeight = cameraFragment.getFrameHeight();
            final int cameraOrientation = cameraFragment.getCameraOrientation();

            // The NV21 frame is decoded and then rotated by the camera orientation. For example, a
            // 1280 by 960 frame with an orientation of 90 becomes a 960 by 1280 bitmap.
            Bitmap src = CameraUtil.nv21toBitmap(frameData, frameWidth, frameHeight);
            final Matrix rotationMatrix = new Matrix();
            rotationMatrix.postRotate(cameraOrientation);
            bitmaps = new Bitmap[]{Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), rotationMatrix, true)};
        }

        response = builder.withFailure(tag, transactionId, exception, bitmaps).build();
        handler.post(onFinished);
    }

    /**
     * Each call makes its own single-thread executor. shutdown still lets the queued prepareResult
     * run to its end before the thread stops.
     */
    private void runResultAsync(final LivenessErrorCode code, final Runnable onFinished) {
        final ExecutorService thread = Executors.newSingleThreadExecutor();
        thread.execute(() -> prepareResult(code, onFinished));
        thread.shutdown();
    }

    @Override
    protected void onLivenessStatus(LivenessProcessStatus status) {
        notifyClient(status, response);
    }

    /**
     * Sends a status, together with the current response, to the client's notification callback
     * when one is registered; with no callback it only logs.
     */
    protected static void notifyClient(LivenessProcessStatus status, LivenessResponse response) {
        FaceSDK.Instance().LOG.d("NotifyClient " + status);
        final LivenessNotification notification = new LivenessNotification.Builder().create(status, response).build();
        final FaceSDK sdk = FaceSDK.Instance();

        sdk.LOG.d("Notify client with notification: status=" + notification.getStatus());
        final NotificationCallback callback = sdk.livenessNotificationCallback;
        if (callback != null) callback.onLivenessNotification(notification);
    }

    /**
     * Switches to the processing view and finishes the detector session, which leads to
     * onDetectionComplete. It uses the same synchronous-upload guard as abortOperation.
     */
    @Override
    public void onFaceDetectionCompleted() {
        super.onFaceDetectionCompleted();
        FaceSDK.Instance().LOG.d("face detection finished");

        uiFragment.clearNotificationStatus();
        notifyClient(LivenessProcessStatus.PROCESSING, response);
        binding.resultContainer.setVisibility(View.VISIBLE);
        processingFragment.showProcessing();
        final LivenessStartModel sessionModel = detector.getStartModel();

        if (((LivenessConfiguration) configuration).getRecordingProcess() == RecordingProcess.SYNCHRONOUS_UPLOAD && (detector.isRecordingVideo() || detector.isEncodingVideo())) {
            return;
        }

        detector.finishSession(sessionModel);
    }

    /**
     * Sends a finished capture to the server. A null start model means no session was ever
     * started, so nothing is sent.
     */
    public void onDetectionComplete(LivenessCaptureResult result, LivenessStartModel sessionModel) {
        if (sessionModel == null) {
            FaceSDK.Instance().LOG.d("Skip completion, liveness session is not started");
            return;
        }

        FaceSDK.Instance().LOG.d("face detection complete, public key: " + result.publicKey);

        // Setting result-pending here is what lets onLivenessApiResult act on the answer later.
        SessionStateStore.setResultPending(getTransactionId(), true);

        sessionApi.setNetworkListener(FaceSDK.Instance().networkListenerRef);
        // The result callback is replaced for each capture, so the answer is paired with this
        // capture's result object.
        sessionApi.setResultCallback(new WeakReference<>((ResultCallback) apiResult -> onLivenessApiResult(result, apiResult)));
        result.transactionId = sessionModel.transactionId;
        result.tag = sessionModel.tag;

        sessionApi.processLiveness(getApplicationContext(), result);
    }

    /**
     * Moves to the next detection stage. It keeps the frame for a possible failure image and aims
     * the face area at the new sector. It then ignores frames for one second before resuming
     * detection, which gives the user time to follow the new cue.
     */
    public void onStageChanged(byte[] frameData, int targetSector) {
        vibrateOnStep();
        FaceSDK.Instance().LOG.d("Processing state changed");
        binding.faceAreaView.setFaceHoldStill(false);
        turnHeadSector = targetSector;
        binding.faceAreaView.setTargetSector(targetSector);
        FaceSDK.Instance().LOG.d("Moved to new stage");
        notifyClient(LivenessProcessStatus.NEXT_STAGE, response);

        this.frameData = frameData;
        binding.faceAreaView.setStage(ProcessingStage.eFL_ProcessingStage_Near);

        uiFragment.clearNotificationStatus();
        // Camera swapping stays off from the first stage on; restartLiveness turns it back on.
        uiFragment.setCameraSwapButtonEnable(false);

        frameIgnored = true;

        handler.postDelayed(() -> {
            frameIgnored = false;
            detector.resumeDetection();
        }, 1000);
    }

    /**
     * Points the face area and the animation at a new head-turn sector and tells the client
     * SECTOR_CHANGED.
     */
    public void onSectorChanged(int sector) {
        binding.faceAreaView.updateSector();
        binding.animationView.restart();

        FaceSDK.Instance().LOG.d("Target sectore changed from " + turnHeadSector + " to " + sector);
        turnHeadSector = sector;
        binding.faceAreaView.setTargetSector(sector);
        lastMessage = null;
        notifyClient(LivenessProcessStatus.SECTOR_CHANGED, response);
        vibrateOnStep();
    }

    /**
     * Does nothing when the video file is missing. Under SYNCHRONOUS_UPLOAD, while the detector is
     * still recording or encoding, the file bytes are read on a worker thread and passed to the
     * detector. Every other case uses the base upload.
     */
    @Override
    protected void sendVideo(VideoEncoder videoEncoder, String videoFilePath, String transactionId, int attemptNumber) {
        final File file = new File(videoFilePath);
        if (!file.exists()) return;

        if (((LivenessConfiguration) configuration).getRecordingProcess() == RecordingProcess.SYNCHRONOUS_UPLOAD && (detector.isRecordingVideo() || detector.isEncodingVideo())) {
            final ExecutorService thread = Executors.newSingleThreadExecutor();
            thread.execute(() -> {
                byte[] videoData = FileUtil.readFile(file);
                detector.uploadVideo(videoData);
            });
            thread.shutdown();
        } else {
            super.sendVideo(videoEncoder, videoFilePath, transactionId, attemptNumber);
        }
    }

    /**
     * Shows retry hints given as string resource ids. Clearing result-pending makes a late server
     * answer for this transaction end early in onLivenessApiResult. The camera and status views
     * are hidden in favour of the result view.
     */
    private void showFailedResults(final int[] resList) {
        if (finished) {
            FaceSDK.Instance().LOG.d("Skip show liveness results when activity has finished");
            return;
        }
        notifyClient(LivenessProcessStatus.FAILED, response);
        SessionStateStore.setResultPending(getTransactionId(), false);
        processingFragment.showResults(resList);

        binding.cameraContainer.setVisibility(View.INVISIBLE);
        binding.statusContainer.setVisibility(View.INVISIBLE);
        binding.resultContainer.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onVideoEncoded(VideoEncoder videoEncoder, String videoFilePath, int attemptNumber, String transactionId, boolean canSkip) {
        // The caller's canSkip value is not used. True is passed when the encoder is not the
        // activity's current one.
        super.onVideoEncoded(videoEncoder, videoFilePath, attemptNumber, transactionId, videoEncoder != this.videoEncoder);
    }

    /**
     * Clears both transaction flags so late callbacks are ignored. It delivers the current
     * response, or a CANCELLED failure built off the main thread when none exists, then aborts
     * detection.
     */
    private void cancelProcess() {
        FaceSDK.Instance().LOG.d("Cancel process");

        SessionStateStore.setSessionActive(getTransactionId(), false);
        SessionStateStore.setResultPending(getTransactionId(), false);
        if (response != null) notifyResult(response);
        else runResultAsync(LivenessErrorCode.CANCELLED, () -> notifyResult(response));

        detector.abort();
    }

    /**
     * Shows the onboarding view, styled by an observer that re-applies colors, fonts and images
     * each time the customization LiveData emits, for as long as the activity is alive. When the
     * onboarding step is skipped, the start button is clicked in code right away.
     */
    private void setupOnboarding() {
        final boolean isStartStepSkipped = Arrays.asList(((LivenessConfiguration) configuration).getSkipStep())
                .contains(LivenessSkipStep.ONBOARDING_STEP);

        final SharedPreferences preferences = getSharedPreferences("FaceSDK", Context.MODE_PRIVATE);
        // Writes go_button_state as true the first time; later runs find it already set and leave
        // it.
        if (!preferences.getBoolean("go_button_state", false)) {
            final SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("go_button_state", true).apply();
        }

        final Observer<UiConfiguration> onboardingObserver =
                uiConfiguration -> {
                    binding.onboarding.background.setBackgroundColor(uiConfiguration.getColor(CustomizationColor.ONBOARDING_SCREEN_BACKGROUND, getResources()));

                    uiConfiguration.setImageDrawable(binding.onboarding.closeButton, getResources(), CustomizationImage.ONBOARDING_SCREEN_CLOSE_BUTTON);
                    uiConfiguration.setButtonBackground(binding.onboarding.startButton, getResources(), CustomizationColor.ONBOARDING_SCREEN_START_BUTTON_BACKGROUND);
                    binding.onboarding.startButton.setTextColor(uiConfiguration.getColor(CustomizationColor.ONBOARDING_SCREEN_START_BUTTON_TITLE, getResources()));

                    uiConfiguration.setButtonTextFont(CustomizationFont.ONBOARDING_SCREEN_START_BUTTON, this, binding.onboarding.startButton);
                    uiConfiguration.setTextFont(CustomizationFont.ONBOARDING_SCREEN_TITLE_LABEL, this, binding.onboarding.titleLabel);
                    uiConfiguration.setTextFont(CustomizationFont.ONBOARDING_SCREEN_SUBTITLE_LABEL, this, binding.onboarding.subtitleLabel);
                    uiConfiguration.setTextFont(CustomizationFont.ONBOARDING_SCREEN_MESSAGE_LABELS, this, binding.onboarding.illuminationLabel);
                    uiConfiguration.setTextFont(CustomizationFont.ONBOARDING_SCREEN_MESSAGE_LABELS, this, binding.onboarding.accessoriesLabel);
                    uiConfiguration.setTextFont(CustomizationFont.ONBOARDING_SCREEN_MESSAGE_LABELS, this, binding.onboarding.cameraLevelLabel);

                    binding.onboarding.titleLabel.setTextColor(uiConfiguration.getColor(CustomizationColor.ONBOARDING_SCREEN_TITLE_LABEL_TEXT, getResources()));
                    binding.onboarding.subtitleLabel.setTextColor(uiConfiguration.getColor(CustomizationColor.ONBOARDING_SCREEN_SUBTITLE_LABEL_TEXT, getResources()));
                    binding.onboarding.illuminationLabel.setTextColor(uiConfiguration.getColor(CustomizationColor.ONBOARDING_SCREEN_MESSAGE_LABELS_TEXT, getResources()));
                    binding.onboarding.accessoriesLabel.setTextColor(uiConfiguration.getColor(CustomizationColor.ONBOARDING_SCREEN_MESSAGE_LABELS_TEXT, getResources()));
                    binding.onboarding.cameraLevelLabel.setTextColor(uiConfiguration.getColor(CustomizationColor.ONBOARDING_SCREEN_MESSAGE_LABELS_TEXT, getResources()));

                    uiConfiguration.setImageDrawable(binding.onboarding.illuminationImage, getResources(), CustomizationImage.ONBOARDING_SCREEN_ILLUMINATION);
                    uiConfiguration.setImageDrawable(binding.onboarding.accessoriesImage, getResources(), CustomizationImage.ONBOARDING_SCREEN_ACCESSORIES);
                    uiConfiguration.setImageDrawable(binding.onboarding.cameraLevelImage, getResources(), CustomizationImage.ONBOARDING_SCREEN_CAMERA_LEVEL);
                };
        FaceSDK.Instance().getCustomization().getUiConfigurationLive().observe(this, onboardingObserver);

        binding.onboarding.getRoot().setVisibility(View.VISIBLE);
        // An empty click listener makes the onboarding root clickable, so taps on it do not reach
        // the views beneath.
        binding.onboarding.getRoot().setOnClickListener(view -> {});
        binding.onboarding.closeButton.setOnClickListener(view -> {
            FaceSDK.Instance().getCustomization().getUiConfigurationLive().removeObserver(onboardingObserver);
            onCloseClicked();
        });
        binding.onboarding.startButton.setOnClickListener(v -> onStartButtonClicked(onboardingObserver, v));

        if (isStartStepSkipped) {
            binding.onboarding.startButton.performClick();
        }
    }

    private boolean canRetry() {
        // Each call uses up one attempt, even if only to decide between retry and result. If
        // attemptNumber starts at 0 and attemptsCount is 2, three calls return true, true, false. An
        // attemptsCount of 0 or less allows unlimited retries.
        final int attempt = ++this.attemptNumber;
        final int attemptsCount = ((LivenessConfiguration) configuration).getAttemptsCount();
        final boolean result = attemptsCount <= 0 || attempt <= attemptsCount;

        FaceSDK.Instance().LOG.d("Do user has ability to retry: " + result);

        return result;
    }

    /**
     * Prepares a new attempt. Recording is on unless the configuration says NOT_UPLOAD, and
     * clearing response and frameData keeps an earlier attempt's result and image out of the new
     * one.
     */
    private void resetState() {
        FaceSDK.Instance().LOG.d("Set up default values");
        isStartRecording = ((LivenessConfiguration) configuration).getRecordingProcess() != RecordingProcess.NOT_UPLOAD;

        detector.reset();
        response = null;
        frameData = null;
    }

    /**
     * Like cancelProcess, but it delivers directly, without the success delay or finish(), and
     * leaves the detector running.
     */
    private void onBackCancelled() {
        FaceSDK.Instance().LOG.d("Cancel process by back button");
        SessionStateStore.setSessionActive(getTransactionId(), false);
        SessionStateStore.setResultPending(getTransactionId(), false);
        if (response != null) FaceSDK.Instance().deliverLivenessResponse(response);
        else runResultAsync(LivenessErrorCode.CANCELLED, () -> FaceSDK.Instance().deliverLivenessResponse(response));
    }

    /**
     * After the base swaps the camera, this aborts detection, completes the encoder and clears the
     * start model, so getTransactionId returns null. A fresh session is requested 300 ms later
     * through restartPreview.
     */
    @Override
    public void onCameraSwapClicked() {
        super.onCameraSwapClicked();

        binding.faceAreaView.restart();
        uiFragment.clearNotificationStatus();
        uiFragment.setNotificationStatusText(FaceSDK.Instance().getRegString(
                getApplicationContext(),
                localizationCallback,
                R.string.faceLivenessCameraLayoutPreparingService));

        detector.abort();
        videoStatus = 3;

        completeVideoEncoder();
        detector.setStartModel(null);
        handler.postDelayed(this::restartPreview, 300);
    }

    /**
     * Runs the same cancel path as onCloseClicked, then the base close handling.
     */
    public void onCancelClicked() {
        FaceSDK.Instance().LOG.d("Click on cancel button in liveness activity");
        cancelProcess();
        super.onCloseClicked();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Stops detection, aborting it when recording is on and only stopping it otherwise.
     * pauseOnBackground then acts only if the transaction is still active.
     */
    @Override
    protected void restartActivity() {
        if (isStartRecording) {
            FaceSDK.Instance().LOG.d("Abort face detector module");
            detector.abort();
        } else {
            detector.stopDetection();
        }
        videoStatus = 3;
        pauseOnBackground();
        completeVideoEncoder();

    }

    /**
     * A tag set in the configuration takes priority; otherwise the start model's tag is used, and
     * the result is null when there is neither.
     */
    @Override
    protected String getSessionToken() {
        String tag = ((LivenessConfiguration) configuration).getTag();
        final LivenessStartModel sessionModel = detector.getStartModel();
        if (tag == null) {
            tag = sessionModel == null ? null : sessionModel.tag;
        }

        return tag;
    }

    @Override
    protected void removeUiObservers() {
        super.removeUiObservers();

        if (processingFragment != null) processingFragment.removeObserver();
    }

    /**
     * The base handling runs first, then the cancel result is delivered, and UI observers are
     * removed last.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        onBackCancelled();
        removeUiObservers();
    }

    /**
     * The counterpart of the start callback: a session waiting on the camera starts here, but only
     * once a start model is installed.
     */
    @Override
    public void onCameraOpened(boolean opened) {
        super.onCameraOpened(opened);
        cameraOpened = true;
        if (startPending && detector.getStartModel() != null) {
            startSession();
            startPending = false;
        }
    }

    @Override
    protected CaptureUiCallback createLivenessListener() {
        return this;
    }

    @Override
    public void onCloseClicked() {
        FaceSDK.Instance().LOG.d("Click on close button in liveness activity");
        cancelProcess();
        super.onCloseClicked();
    }

    @Override
    protected boolean startNewSession() {
        throw new NullPointerException();
    }

    /**
     * This activity supplies none of these camera values; each getter down to getFocalLength
     * returns null.
     */
    @Override
    protected Integer getSensorIso() {
        return null;
    }

    @Override
    protected Integer getExposureTime() {
        return null;
    }

    @Override
    protected Float getFrameRate() {
        return null;
    }

    @Override
    protected Float getSensorAperture() {
        return null;
    }

    @Override
    protected Float getFocalLength() {
        return null;
    }

    /**
     * Releases the server client when it was created and clears the session flags of every
     * transaction.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (sessionApi != null) sessionApi.release();
        SessionStateStore.clear();
    }

    /**
     * Registers each sensor that the device has. The fourth argument is the maximum report latency
     * passed to registerListener.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (sensorManager == null) return;

        final Sensor accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometerSensor != null)
            sensorManager.registerListener(this, accelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL,
                    SensorManager.SENSOR_DELAY_UI);

        final Sensor magneticSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        if (magneticSensor != null)
            sensorManager.registerListener(this, magneticSensor, SensorManager.SENSOR_DELAY_NORMAL,
                    SensorManager.SENSOR_DELAY_UI);
    }

    /**
     * Saves the start model's raw server response only when a model with one exists.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        FaceSDK.Instance().LOG.d("onSaveInstanceState = " + getTransactionId());


        // Save the start model if it exists
        if (this.startModel != null && this.startModel.rawResponse != null) {
            outState.putSerializable("liveness_Start_Model", this.startModel.rawResponse);
        }
    }

    /**
     * Returns null whenever the detector holds no start model, for example right after
     * requestLivenessSession or a camera swap.
     */
    @Override
    protected String getTransactionId() {
        return detector.getStartModel() != null ? detector.getStartModel().transactionId : null;
    }

    /**
     * Video is queued only for synchronous upload.
     */
    @Override
    protected boolean isVideoQueueing() {
        return ((LivenessConfiguration) configuration).getRecordingProcess() == RecordingProcess.SYNCHRONOUS_UPLOAD;
    }

    @Override
    protected boolean isFrontFlashAvailable() {
        return true;
    }

    @Override
    protected boolean isFlashRequired() {
        // Reports the configuration's location-tracking setting as this method's result.
        return ((LivenessConfiguration) configuration).isLocationTrackingEnabled();
    }

    /**
     * Returns 3 for the PASSIVE liveness type and 1 for any other type.
     */
    @Override
    protected int getDetectionMode() {
        return ((LivenessConfiguration) configuration).getType() == LivenessType.PASSIVE
                ? 3
                : 1;
    }
}
