/*
 * Runs a single face capture screen: it hosts FaceCaptureFragment, serves as its event listener,
 * and turns each terminal event into one FaceCaptureResponse passed to finishWithResult. onCreate
 * reads the recording flag and installs the fragment, and onCameraOpened starts a session.
 * processImageAsync stops detection, decodes the chosen image on a worker thread and posts the
 * success result back through the handler. A camera error is kept in the response field, so a
 * later back press or close reports that error instead of a cancel. The casts of configuration
 * rely on it being the FaceCaptureConfiguration that presentFaceCaptureActivity supplies.
 */
package com.ralnevio.facesdk;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.ralnevio.facesdk.api.CaptureParameters;
import com.ralnevio.facesdk.api.CaptureUiCallback;
import com.ralnevio.facesdk.api.FaceCaptureEventListener;
import com.ralnevio.facesdk.api.FaceCaptureFragment;
import com.ralnevio.facesdk.api.ImageDecoder;
import com.ralnevio.facesdk.configuration.FaceCaptureConfiguration;
import com.ralnevio.facesdk.enums.CameraErrorCode;
import com.ralnevio.facesdk.enums.FaceCaptureErrorCode;
import com.ralnevio.facesdk.enums.ImageType;
import com.ralnevio.facesdk.enums.LivenessProcessStatus;
import com.ralnevio.facesdk.exception.FaceCaptureException;
import com.ralnevio.facesdk.model.Image;
import com.ralnevio.facesdk.model.results.FaceCaptureResponse;
import com.ralnevio.facesdk.model.results.FaceCaptureResponseBuilder;

import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class FaceCaptureActivity extends BaseFaceActivity implements FaceCaptureEventListener {
    private FaceCaptureResponse response;

    @Override
    protected final void onCameraError(CameraErrorCode error) {
        // Every error other than CAMERA_NOT_AVAILABLE is reported as CAMERA_NO_PERMISSION;
        // CAMERA_NOT_AVAILABLE maps to itself, while any other code becomes the permission error.
        FaceCaptureErrorCode errorCode = FaceCaptureErrorCode.CAMERA_NO_PERMISSION;

        if (error == CameraErrorCode.CAMERA_NOT_AVAILABLE) {
            errorCode = FaceCaptureErrorCode.CAMERA_NOT_AVAILABLE;
        }

        // Stored in the field rather than a local, so onBackPressed and onCloseClicked reuse this
        // error instead of reporting CANCEL.
        response = new FaceCaptureResponseBuilder()
                .withException(new FaceCaptureException(errorCode))
                .build();

        finishWithResult(response);
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        FaceCaptureResponse response = this.response;

        // With no stored camera error, leaving through back counts as a user cancel.
        if (response == null) {
            response = new FaceCaptureResponseBuilder()
                    .withException(new FaceCaptureException(FaceCaptureErrorCode.CANCEL))
                    .build();
        }

        finishWithResult(response);
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            // The extra defaults to true when absent; with no intent, the field keeps whatever
            // value it already held.
            isStartRecording = intent.getBooleanExtra("DoRecordLiveness", true);
        }

        FaceCaptureFragment faceCaptureFragment = new FaceCaptureFragment();

        // commitAllowingStateLoss avoids an exception when the activity state was already saved,
        // but this transaction may then be lost if that state is restored.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.uiCustomLayout, faceCaptureFragment)
                .commitAllowingStateLoss();
    }

    @Override
    public final void onProcessingTimeout() {
        FaceCaptureResponse faceCaptureResponse = new FaceCaptureResponseBuilder()
                .withException(new FaceCaptureException(FaceCaptureErrorCode.TIMEOUT))
                .build();

        finishWithResult(faceCaptureResponse);
    }

    @Override
    public final void onCloseClicked() {
        super.onCloseClicked();
        FaceCaptureResponse response = this.response;

        // Same rule as onBackPressed: a stored camera error wins, otherwise the result is CANCEL.
        if (response == null) {
            response = new FaceCaptureResponseBuilder()
                    .withException(new FaceCaptureException(FaceCaptureErrorCode.CANCEL))
                    .build();
        }

        finishWithResult(response);
    }

    private void deliverCapturedImage(String imagePath) {
        // Runs on the executor thread started by processImageAsync, so decoding the file stays off
        // the thread that owns the handler.
        Bitmap bitmap = ImageDecoder.decode(imagePath);
        Image image = new Image(ImageType.LIVE, bitmap);

        // The response is built and delivered on the handler's thread, not on the worker.
        handler.post(() -> {
            FaceSDK.Instance().LOG.d("Notify client with face results");
            finishWithResult(new FaceCaptureResponseBuilder().withImage(image).build());
        });

    }

    @Override
    protected final void onLivenessStatus(LivenessProcessStatus livenessProcessingStatus) {
        // do nothing
    }

    public final void processImageAsync(String imageToProcess) {
        // Stopping detection first keeps new frames from being analysed while the chosen image is
        // decoded.
        this.detector.stopDetection();

        // Creates a new executor on each call; shutdown lets the queued task finish and then ends
        // its thread.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> deliverCapturedImage(imageToProcess));
        executor.shutdown();
    }

    @Override
    public final void onFaceDetectionCompleted() {
        super.onFaceDetectionCompleted();
        // Clears the detector's start model once the base class has handled completion.
        detector.setStartModel(null);
    }

    @Override
    public final void onCameraClosed() {
        // A closed camera is reported with the same TIMEOUT code as onProcessingTimeout.
        FaceCaptureResponse response = new FaceCaptureResponseBuilder()
                .withException(new FaceCaptureException(FaceCaptureErrorCode.TIMEOUT))
                .build();

        finishWithResult(response);
    }

    @Override
    protected final void restartActivity() {
        // do nothing
    }

    @Override
    protected final CaptureUiCallback createLivenessListener() {
        return this;
    }

    @Override
    protected final int getDetectionMode() {
        return 2;
    }

    @Override
    protected final String getSessionToken() {
        // Generates a fresh random UUID on each call rather than returning a stored one.
        return UUID.randomUUID().toString();
    }

    @Override
    protected final String getDeviceOrientationJson() {
        return null;
    }

    @Override
    protected final Float getSensorAperture() {
        Float holdStillDuration = ((FaceCaptureConfiguration) configuration).getHoldStillDuration();
        // Uses the configured hold-still duration, or 1.5f when the configuration leaves it null.
        return holdStillDuration != null ? holdStillDuration : 1.5f;
    }

    @Override
    protected final Integer getSensorIso() {
        return 1;
    }

    @Override
    protected final Integer getExposureTime() {
        return -100000;
    }

    @Override
    protected final Float getFocalLength() {
        return 2.0f;
    }

    @Override
    protected final CaptureParameters buildSessionParams() {
        CaptureParameters params = super.buildSessionParams();
        // Adds the configuration's occlusion flag to the parameters built by the base class.
        params.setDetectOcclusion(((FaceCaptureConfiguration) configuration).isDetectOcclusion());
        return params;
    }

    @Override
    protected final String getTransactionId() {
        return null;
    }

    @Override
    protected final boolean isFrontFlashAvailable() {
        return false;
    }

    @Override
    protected final boolean isFlashRequired() {
        return false;
    }

    @Override
    protected final Float getFrameRate() {
        // Returns the configured timeout value unchanged.
        return ((FaceCaptureConfiguration) configuration).getTimeout();
    }

    @Override
    public final void onCameraOpened(boolean successfully) {
        super.onCameraOpened(successfully);

        // On success, frameIgnored is cleared so incoming frames are processed; a failed session
        // start ends the screen with SESSION_START_FAILED.
        if (startNewSession()) {
            frameIgnored = false;
        } else {
            FaceCaptureResponse response = new FaceCaptureResponseBuilder()
                    .withException(new FaceCaptureException(FaceCaptureErrorCode.SESSION_START_FAILED))
                    .build();

            finishWithResult(response);
        }
    }

    @Override
    protected final boolean isVideoQueueing() {
        return true;
    }
}
