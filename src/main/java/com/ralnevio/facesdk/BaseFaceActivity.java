/*
 * Runs a face liveness capture screen and leaves subclasses to supply sensor values, tokens,
 * status reporting and restarts. onCreate reads a CameraConfiguration from the intent, fixes the
 * orientation, adds the camera and UI fragments, and builds a LivenessProcessor and a video
 * uploader. Every camera frame goes to the video encoder through onFrame. Only while frameIgnored
 * is false is it also copied and handed to the detector, together with camera-state JSON. The
 * detector's hints come back through onLivenessMessage, which updates the text, sectors and oval
 * and points auto-exposure at the face. startNewSession sizes the oval and sector views from the
 * session's two oval areas and starts encoding. Completion, close, back and camera loss each end
 * the session and complete the encoder, and onVideoEncoded then queues or uploads the file.
 */
package com.ralnevio.facesdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.ralnevio.common.Camera2Fragment;
import com.ralnevio.common.CameraCallbacks;
import com.ralnevio.common.LocalizationCallbacks;
import com.ralnevio.common.VideoRecordingActivity;
import com.ralnevio.common.customization.CustomUiUtil;
import com.ralnevio.common.enums.RegCameraType;
import com.ralnevio.common.utils.CameraUtil;
import com.ralnevio.common.utils.DeviceMetadataUtil;
import com.ralnevio.common.video.VideoEncoder;
import com.ralnevio.facesdk.api.SessionResult;
import com.ralnevio.facesdk.api.LivenessMessage;
import com.ralnevio.facesdk.api.ProcessingStage;
import com.ralnevio.facesdk.api.CaptureUiCallback;
import com.ralnevio.facesdk.api.LivenessProcessor;
import com.ralnevio.facesdk.api.ActivityBinding;
import com.ralnevio.facesdk.api.CaptureParameters;
import com.ralnevio.facesdk.api.VideoRequestBuilder;
import com.ralnevio.facesdk.api.LivenessVideoUpload;
import com.ralnevio.facesdk.api.PointPair;
import com.ralnevio.facesdk.callback.FaceCaptureCallback;
import com.ralnevio.facesdk.callback.ICameraSwitchCallback;
import com.ralnevio.facesdk.configuration.CameraConfiguration;
import com.ralnevio.facesdk.configuration.UiConfiguration;
import com.ralnevio.facesdk.enums.CameraErrorCode;
import com.ralnevio.facesdk.enums.FaceCaptureErrorCode;
import com.ralnevio.facesdk.enums.LivenessProcessStatus;
import com.ralnevio.facesdk.enums.ScreenOrientation;
import com.ralnevio.facesdk.exception.FaceCaptureException;
import com.ralnevio.facesdk.fragment.FaceDefaultUiFragment;
import com.ralnevio.facesdk.fragment.FaceUiFragment;
import com.ralnevio.facesdk.listener.IVideoEncoderCompletion;
import com.ralnevio.facesdk.listener.NetworkInterceptorListener;
import com.ralnevio.facesdk.model.results.FaceCaptureResponse;
import com.ralnevio.facesdk.model.results.FaceCaptureResponseBuilder;
import com.ralnevio.facesdk.view.FaceAreaView;

import java.io.File;
import java.lang.ref.Reference;
import java.lang.reflect.InvocationTargetException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseFaceActivity extends VideoRecordingActivity implements CameraCallbacks, FaceUiFragment.FaceUiListener, CaptureUiCallback {

    protected LivenessProcessor detector;
    protected ActivityBinding binding;
    protected CameraConfiguration configuration;

    /**
     * Window brightness read in onResume and written back in onPause. setLight also passes it to
     * the UI fragment.
     */
    protected float screenBrightness;
    /**
     * Holds the return value of animateFaceArea. While it is true, onLivenessMessage skips all
     * hint handling and only updates progress and the current sector.
     */
    boolean busy;
    protected boolean lightOn;
    /**
     * Starts true, so frames that arrive before a session are only recorded. The camera swap and
     * stopRecordingSession set it back to true.
     */
    protected boolean frameIgnored = true;
    protected boolean finished;
    /**
     * Counts frames dropped while frameIgnored is set. Only the first five are logged, and a
     * processed frame resets the count to 0.
     */
    protected int skippedFrames = 0;
    /**
     * Main-looper handler; onDestroy removes all of its pending callbacks and messages.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());
    /**
     * -1 until it is taken from the configuration. onCreate replaces a value outside
     * 0..cameraCount-1 with the first front camera, and onCameraOpened with the id that actually
     * opened.
     */
    protected int cameraId = -1;

    /**
     * Screen rotation in degrees (0, 90, 180 or 270) at creation, compared in onFrame to detect a
     * half turn.
     */
    private int lastRotation;
    /**
     * Set when the configuration lists both orientations, or neither of them.
     * onFaceDetectionCompleted then locks the current orientation.
     */
    protected boolean autoRotate = false;
    protected int cameraCount;
    protected int turnHeadSector;
    /**
     * Last message handled while not busy. Status events and hint changes fire only when a new
     * message differs from it, and startNewSession clears it.
     */
    protected LivenessMessage lastMessage;

    private Vibrator vibrator;

    private LivenessVideoUpload videoUpload;
    /**
     * Untyped map from transaction id to encoded file name, filled by onVideoEncoded.
     */
    protected HashMap videoQueue;
    protected int attemptNumber = 1;
    FaceUiFragment uiFragment;

    /**
     * Steps backward through the cameras with wrap-around: with cameraCount 2, id 0 becomes -1 and
     * then 1. The light is turned off first so a torch or screen light is not carried over to the
     * new camera. The client is then told the new id.
     */
    @Override
    public void onCameraSwapClicked() {
        FaceSDK.Instance().LOG.d("Click on swap button in parent activity");
        uiFragment.onLightButtonClicked(false);
        setLight(false);

        cameraId--;
        if (cameraId < 0) {
            cameraId = cameraCount - 1;
        }
        // The detector gets no frames until a session runs again, so frames from the old and new
        // camera are never mixed.
        frameIgnored = true;
        cameraFragment.switchCamera(cameraId);
        FaceSDK sdk = FaceSDK.Instance();
        int switchedCameraId = cameraId;
        sdk.LOG.d("Notify client with change camera id=" + switchedCameraId);
        // The primary switch callback wins; the fallback is used only when no primary callback is
        // registered.
        ICameraSwitchCallback callback = sdk.cameraSwitchCallback;
        if (callback == null) {
            callback = sdk.fallbackCameraSwitchCallback;
        }
        if (callback != null) {
            callback.onCameraSwitched(switchedCameraId);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        FaceSDK.Instance().LOG.d("onCreate in parent activity");
        super.onCreate(savedInstanceState);

        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra leaves configuration null, which makes the orientation step below
            // lock the screen to portrait.
            configuration = intent.getParcelableExtra("configuration");
        }

        // Portrait only locks portrait with video orientation 0. Landscape only picks reverse
        // landscape (1) at rotation 270 and landscape (2) otherwise. Any other list leaves the
        // orientation free and maps the current rotation 270 to 1, 90 to 2, and anything else to
        // 0.
        if (configuration != null && configuration.getScreenOrientation() != null && configuration.getScreenOrientation().length > 0) {
            boolean hasLandscape = Arrays.asList(configuration.getScreenOrientation()).contains(ScreenOrientation.LANDSCAPE);
            boolean hasPortrait = Arrays.asList(configuration.getScreenOrientation()).contains(ScreenOrientation.PORTRAIT);
            int rotation = getScreenRotation();
            if (hasPortrait && !hasLandscape) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                startVideoOrientation = 0;
            } else if (!hasPortrait && hasLandscape) {
                if (rotation == 270) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    startVideoOrientation = 1;
                } else {
                    startVideoOrientation = 2;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            } else {
                autoRotate = true;
                FaceSDK.Instance().LOG.d("orientation " + rotation);
                if (rotation == 270) {
                    startVideoOrientation = 1;
                } else if (rotation == 90) {
                    startVideoOrientation = 2;
                } else {
                    startVideoOrientation = 0;
                }
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
            lastRotation = rotation;
        } else {
            startVideoOrientation = 0;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        binding = ActivityBinding.inflate(getLayoutInflater());
        videoQueue = new HashMap();

        // setForceDarkAllowed exists from API 29; it keeps the system's forced dark theme off this
        // screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            getWindow().getDecorView().getRootView().setForceDarkAllowed(false);
        }
        setContentView(binding.getRoot());

        if (intent != null) {
            if (configuration != null) {
                cameraId = configuration.getCameraId();
                if (!configuration.hasCopyright()) {
                    binding.copyrightView.setVisibility(View.GONE);
                }
            }
            // A missing extra defaults to true, so only an explicit false reports an error. The
            // return also skips all fragment and detector setup.
            if (!intent.getBooleanExtra("PermissionGranted", true)) {
                onCameraError(CameraErrorCode.CAMERA_NO_PERMISSION);
                return;
            }
            if (!intent.getBooleanExtra("AnyCameraAvailable", true)) {
                onCameraError(CameraErrorCode.CAMERA_NOT_AVAILABLE);
                return;
            }
        }
        binding.faceAreaView.setBackgroundOverlayTransparent(false);
        FragmentManager fm = getSupportFragmentManager();
        // Looking fragments up by tag first means a recreated activity reuses the ones the
        // FragmentManager restored instead of adding duplicates.
        cameraFragment = (Camera2Fragment) fm.findFragmentByTag("cameraFragmentTag");
        uiFragment = (FaceUiFragment) fm.findFragmentByTag("uiTag");

        if (cameraFragment == null) {
            cameraFragment = new Camera2Fragment();
            cameraCount = cameraFragment.getNumberOfCameras(this);
            // Stays -1 when no camera reports FRONT. For example, a configured id of 3 with two
            // cameras is replaced by the index of the first front camera.
            int defaultCameraID = -1;
            for (int i = 0; i < cameraCount; i++) {
                if (cameraFragment.getCameraType(this, i) == RegCameraType.FRONT) {
                    defaultCameraID = i;
                    break;
                }
            }
            if (cameraId < 0 || cameraId >= cameraCount) {
                cameraId = defaultCameraID;
            }
            Bundle bundle = new Bundle();
            bundle.putInt("cameraID", cameraId);
            cameraFragment.setArguments(bundle);
            fm.beginTransaction().add(R.id.cameraFrameLayout, cameraFragment, "cameraFragmentTag").commit();
        } else {
            cameraCount = cameraFragment.getNumberOfCameras(this);
        }

        // A registered UI class needs a public no-argument constructor. Any reflective failure is
        // logged, and the default fragment is used instead.
        if (uiFragment == null) {
            if (configuration.getRegisteredUiFragmentClass() != null) {
                try {
                    uiFragment = configuration.getRegisteredUiFragmentClass().getConstructor().newInstance();
                } catch (NoSuchMethodException | IllegalAccessException | InstantiationException | InvocationTargetException exception) {
                    FaceSDK.Instance().LOG.e(exception);
                }
            }
            if (uiFragment == null) {
                uiFragment = new FaceDefaultUiFragment();
            }
            fm.beginTransaction().add(R.id.uiFrameLayout, uiFragment, "uiTag").commit();
        }

        int mode = getDetectionMode();

        CaptureUiCallback callback = createLivenessListener();
        // The detector is built once per activity with the subclass's mode and listener; each
        // session later calls getDetectionMode again.
        detector = new LivenessProcessor(mode, callback);

        cameraFragment.setFixedFps(true);
        cameraFragment.setPreviewSize(1280, 720);

        cameraFragment.setPreviewSizeType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? 3 : 4);

        // get() returns null once the reference has been cleared, which leaves
        // localizationCallback unchanged.
        Reference localization = FaceSDK.Instance().getLocalizationCallback();
        if (localization != null) {
            localizationCallback = (LocalizationCallbacks) localization.get();
        }

        binding.onboarding.titleLabel.setText(FaceSDK.Instance().getRegString(this, localizationCallback, R.string.livenessGuide_head));
        binding.onboarding.subtitleLabel.setText(FaceSDK.Instance().getRegString(this, localizationCallback, R.string.livenssStart_promptText_getReady));
        binding.onboarding.illuminationLabel.setText(FaceSDK.Instance().getRegString(this, localizationCallback, R.string.livenssStart_promptText_illumination));
        binding.onboarding.accessoriesLabel.setText(FaceSDK.Instance().getRegString(this, localizationCallback, R.string.livenssStart_promptText_noAccessories));
        binding.onboarding.cameraLevelLabel.setText(FaceSDK.Instance().getRegString(this, localizationCallback, R.string.livenssStart_promptText_cameraLevel));
        binding.onboarding.startButton.setText(FaceSDK.Instance().getRegString(this, localizationCallback, R.string.livenessGuide_button));

        // Puts the sectors surface above the window, so it draws over the camera preview.
        binding.sectorsView.setZOrderOnTop(true);

        String serviceUrl = FaceSDK.Instance().serviceUrl;
        // Whenever an intent exists, its serviceUrl extra is used in place of the SDK-wide value.
        // The default endpoint applies only when the result is null.
        if (intent != null) {
            serviceUrl = intent.getStringExtra("serviceUrl");
        }
        if (serviceUrl == null) {
            serviceUrl = "https://api.service.example";
        }

        // The network listener and encoder completion are attached only when their references are
        // set, and they are read through get() at this point.
        VideoRequestBuilder builder = new VideoRequestBuilder(serviceUrl);
        Reference networkListener = FaceSDK.Instance().networkListenerRef;
        if (networkListener != null) {
            builder.setListener((NetworkInterceptorListener) networkListener.get());
        }
        Reference videoEncoderCompletion = FaceSDK.Instance().videoEncoderCompletion;
        if (videoEncoderCompletion != null) {
            builder.setCompletion((IVideoEncoderCompletion) videoEncoderCompletion.get());
        }
        videoUpload = builder.build();

        observeCustomization();
    }

    @Override
    public final void onFrame(byte[] frameData) {
        // A change of exactly 180 degrees, such as 90 to 270 or 0 to 180, restarts the activity
        // and drops this frame. A 90-degree change, such as 90 to 0, passes through.
        int rotation = getScreenRotation();
        if (Math.abs(lastRotation - rotation) == 180) {
            FaceSDK.Instance().LOG.d("recreate activity after rotate");
            cameraFragment.switchCamera(cameraFragment.getCamId());
            restartActivity();
            lastRotation = rotation;
            return;
        }
        // Every frame after the rotation check is recorded, including those the detector never
        // sees.
        addFrameToEncoder(frameData);
        if (frameIgnored) {
            int frameSkippingCount = 5;
            // Post-increment, so the counts 0 to 4 log, giving five log lines. After that, frames
            // are dropped silently.
            if (skippedFrames++ < frameSkippingCount) {
                FaceSDK.Instance().LOG.d("onFrame: Preview frame when completed already, ignoring");
            }
            return;
        } else {
            skippedFrames = 0;
        }
        if (detector.isFinished()) {
            return;
        }

        // The first call only checks that the frame converts. The detector then receives a buffer
        // over a separate copy of the bytes, not over the array passed in.
        if (cameraFragment.getByteBuffer(frameData) != null) {
            FaceSDK.Instance().LOG.d("onFrame: put frame to Face Detector Module");

            byte[] data = Arrays.copyOf(frameData, frameData.length);
            ByteBuffer byteBuffer = cameraFragment.getByteBuffer(data);

            Float exposureTime = cameraFragment.getSensorExposureTime();
            Integer iso = cameraFragment.getSensorSensitivity();
            Float sensorAperture = cameraFragment.getAperture();

            String cameraState = null;
            // If JSON building fails, cameraState stays null and the cameraState key is left out
            // below.
            JSONObject cameraJson = new JSONObject();
            try {
                cameraJson.put("ExposureTime", exposureTime);
                cameraJson.put("ISO", iso);
                cameraJson.put("BrightnessValue", CameraUtil.getBrightnessValue(exposureTime, iso, sensorAperture));
                cameraState = cameraJson.toString();
            } catch (JSONException e) {
                FaceSDK.Instance().LOG.e(e);
            }

            String deviceOrientation = getDeviceOrientationJson();

            // Produces {"cameraState":{...},"deviceOrientation":{...}}, with each key only when
            // available. deviceOrientation must parse as a JSON object or the error is logged. At
            // worst the detector gets "{}".
            JSONObject json = new JSONObject();
            try {
                if (cameraState != null) {
                    json.put("cameraState", new JSONObject(cameraState));
                }
                if (deviceOrientation != null) {
                    json.put("deviceOrientation", new JSONObject(deviceOrientation));
                }
            } catch (JSONException e) {
                FaceSDK.Instance().LOG.e(e);
            }
            detector.processFrame(byteBuffer, json.toString());
        }
    }

    protected boolean startNewSession() {
        lastMessage = null;
        // A retry starts here too: undo what onFaceDetectionCompleted hid and showed.
        binding.faceCaptureLayout.setVisibility(View.VISIBLE);
        binding.cameraOverlayLayout.setVisibility(View.VISIBLE);
        binding.processingLayout.setVisibility(View.GONE);
        // The subclass hears NEW_SESSION before the detector starts the session.
        onLivenessStatus(LivenessProcessStatus.NEW_SESSION);
        FaceSDK.Instance().LOG.d("Called start new session");
        CaptureParameters captureParameters = buildSessionParams();

        SessionResult startSessionResult = detector.startSession(getDetectionMode(), captureParameters);
        // Index 0 of ovalAreas is used below as the camera area and index 1 as the face oval. A
        // result without exactly two of them makes the session start fail.
        if (startSessionResult == null || startSessionResult.ovalAreas == null || startSessionResult.ovalAreas.size() != 2) {
            return false;
        }
        // Scale factors from frame to preview coordinates. In portrait the frame is turned, so
        // frame width maps to preview height. Example: a 1280x720 frame on a 1080x1920 preview
        // gives scale 1920/1280 = 1.5 and scaleWidth 1080/720 = 1.5. A 1920x1080 landscape preview
        // gives 1080/720 and 1920/1280, also 1.5 each.
        float scale = startVideoOrientation == 0
                ? (float) cameraFragment.getPreviewHeight() / (float) cameraFragment.getFrameWidth()
                : (float) cameraFragment.getPreviewHeight() / (float) cameraFragment.getFrameHeight();
        float scaleWidth = startVideoOrientation == 0
                ? (float) cameraFragment.getPreviewWidth() / (float) cameraFragment.getFrameHeight()
                : (float) cameraFragment.getPreviewWidth() / (float) cameraFragment.getFrameWidth();
        binding.faceAreaView.setOvalAreas(startSessionResult.ovalAreas, scaleWidth, scale,
                cameraFragment.getPreviewWidth(), cameraFragment.getPreviewHeight());
        binding.faceAreaView.setStage(ProcessingStage.eFL_ProcessingStage_Normal);
        uiFragment.onFaceAreaViewPositionUpdated(binding.faceAreaView.getOvalRectF());

        if (startSessionResult.ovalAreas != null && startSessionResult.ovalAreas.size() == 2) {
            PointPair ovalArea = startSessionResult.ovalAreas.get(1);
            int sectors = startSessionResult.sectorCount;
            ViewGroup.LayoutParams params = binding.sectorsView.getLayoutParams();
            // Sizes the sectors view to the oval's diameters: a radius of (200, 260) at scale 1.5
            // gives a 600x780 view.
            Point radius = ovalArea.radius;
            params.height = (int) (2 * radius.y * scale);
            params.width = (int) (2 * radius.x * scaleWidth);
            binding.sectorsView.setLayoutParams(params);
            binding.sectorsView.setNumSectors(sectors);
        } else {
            FaceSDK.Instance().LOG.e("Cannot set oval size for empty oval area list");
        }

        scale = startVideoOrientation == 0
                ? (float) cameraFragment.getPreviewHeight() / (float) cameraFragment.getFrameWidth()
                : (float) cameraFragment.getPreviewHeight() / (float) cameraFragment.getFrameHeight();
        scaleWidth = startVideoOrientation == 0
                ? (float) cameraFragment.getPreviewWidth() / (float) cameraFragment.getFrameHeight()
                : (float) cameraFragment.getPreviewWidth() / (float) cameraFragment.getFrameWidth();

        if (startSessionResult.ovalAreas != null && startSessionResult.ovalAreas.size() == 2) {

            RectF rectCamera = FaceAreaView.getAreaRect(binding.faceAreaView, startSessionResult.ovalAreas.get(0), scaleWidth, scale, cameraFragment.getPreviewWidth(), cameraFragment.getPreviewHeight());
            RectF rectOval = FaceAreaView.getAreaRect(binding.faceAreaView, startSessionResult.ovalAreas.get(1), scaleWidth, scale, cameraFragment.getPreviewWidth(), cameraFragment.getPreviewHeight());

            // Half the vertical space left beyond the taller of the two rectangles, minus a fixed
            // dimension. Example: a view 1920 high, a taller rectangle of 1200 and a shift of 100
            // give 0.5*720-100 = 260. The camera layout is placed at y = -260 and the bottom
            // custom layout at y = 260.
            float diff = 0.5f * (binding.faceAreaView.getHeight() - Math.max(rectCamera.height(), rectOval.height()))
                    - getResources().getDimension(R.dimen.facesdk_camera_constraint_layout_shift);

            if (diff < 0) {
                //Continue use default positioning
            } else {
                binding.cameraConstraintLayout.setY(-(float) Math.floor(diff));
                binding.customUiBottomLayout.setY((float) Math.floor(diff));
            }
        } else {
            FaceSDK.Instance().LOG.e("Cannot shift camera layout for empty oval area list");
        }

        binding.faceAreaView.initSectors(startSessionResult.sectorCount);
        binding.faceAreaView.setNumSectors(startSessionResult.sectorCount);
        binding.faceAreaView.setRotation(cameraFragment.getCameraOrientation() / 90);

        // A new encoder is made only when recording is flagged. It writes under FaceVideo in the
        // app files directory, and queueing is set by the subclass.
        if (!isStartRecording) {
            FaceSDK.Instance().LOG.d("Video encoder is not initialized");
        } else {
            videoEncoder = new VideoEncoder(this, isVideoQueueing(), new File(getFilesDir(), "FaceVideo").getPath());
            setupVideoEncoderSettings();
            startVideoEncoding();
        }
        // True once the oval and sectors are set up, whether or not a video encoder was started.
        return true;
    }

    /**
     * Cancels the capture through the SDK, releases the detector and sets videoStatus to 1, as
     * onCloseClicked does, before the encoder is completed.
     */
    @Override
    public void onBackPressed() {
        FaceSDK.Instance().cancelCapture(this);
        if (detector != null) {
            detector.release();
        }
        videoStatus = 1;
        completeVideoEncoder();
    }

    /**
     * Stops feeding the detector and ends its session before the recorded video is completed.
     */
    @Override
    public void onCameraClosed() {
        stopRecordingSession();
        completeVideoEncoder();
    }

    @Override
    public void onCameraOpened(boolean result) {
        // Reports a failed open as CAMERA_NO_PERMISSION through finishWithResult, which already
        // notifies the client and calls finish. After that, the detector is released and the
        // unavailable text is shown.
        if (!result) {
            finishWithResult(new FaceCaptureResponseBuilder().withException(new FaceCaptureException(FaceCaptureErrorCode.CAMERA_NO_PERMISSION)).build());
            FaceSDK.Instance().LOG.e("Cannot successfully open camera");
            detector.release();
            uiFragment.setNotificationStatusText(FaceSDK.Instance().getRegString(this, localizationCallback, R.string.noCameraPermission_title_unavailable));
            return;
        }

        cameraId = cameraFragment.getCamId();
        DeviceMetadataUtil.CURRENT_CAMERA = String.valueOf(cameraFragment.getCamId());
        // A back camera without a torch hides the light button. A front camera turns the button
        // state on and hides the button when front flash is available. In every other case, the
        // configuration's torch flag decides visibility.
        if (cameraFragment.getCameraType() != RegCameraType.BACK || cameraFragment.checkIfTorchAvailable()) {
            if (cameraFragment.getCameraType() == RegCameraType.FRONT) {
                uiFragment.onLightButtonClicked(true);
                if (isFrontFlashAvailable()) {
                    uiFragment.setLightVisibility(View.INVISIBLE);
                }
            }
            if (cameraFragment.getCameraType() != RegCameraType.FRONT || !isFrontFlashAvailable()) {
                uiFragment.setLightVisibility(configuration.isTorchButtonEnabled() ? View.VISIBLE : View.INVISIBLE);
            }
        } else {
            uiFragment.setLightVisibility(View.GONE);
        }
        uiFragment.setCloseButtonVisibility(configuration.isCloseButtonEnabled() ? View.VISIBLE : View.INVISIBLE);
        uiFragment.setCameraSwapButtonVisibility(configuration.isCameraSwitchEnabled() ? View.VISIBLE : View.INVISIBLE);
        // Repeats on every successful open. LiveData ignores a second observe with the same
        // observer and owner, and removeUiObservers removes it.
        FaceSDK.Instance().getCustomization().getUiConfigurationLive().observe(this, configObserver);
    }

    /**
     * Kept in a field so that removeUiObservers can remove exactly this instance.
     */
    private final Observer<UiConfiguration> configObserver = new Observer<UiConfiguration>() {
        @Override
        public void onChanged(UiConfiguration uiConfiguration) {
            binding.faceAreaView.applyUiConfiguration(uiConfiguration);
        }
    };

    /**
     * Same steps as onBackPressed, except that it does not cancel the capture through the SDK.
     */
    @Override
    public void onCloseClicked() {
        FaceSDK.Instance().LOG.d("Called click on close button in parent activity");
        videoStatus = 1;
        if (detector != null) {
            detector.release();
        }
        completeVideoEncoder();
    }

    /**
     * Observers are removed first. The client callback is read, invoked once and then cleared, so
     * a later call notifies nobody. The SDK's detecting flag and active configuration are reset
     * and its resources released before the activity finishes.
     */
    protected final void finishWithResult(FaceCaptureResponse result) {
        FaceSDK.Instance().LOG.d("Notify client and finish activity");
        removeUiObservers();
        FaceSDK sdk = FaceSDK.Instance();
        FaceCaptureCallback captureCallback = sdk.faceCaptureCallback;
        if (captureCallback != null) {
            captureCallback.onFaceCaptured(result);
        }
        sdk.faceCaptureCallback = null;
        sdk.isDetectingFace = false;
        sdk.activeConfiguration = null;
        sdk.releaseResources();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        if (detector != null) {
            detector.release();
        }
    }

    @Override
    protected void onPause() {
        FaceSDK.Instance().LOG.d("onPause in base activity");
        super.onPause();
        binding.sectorsView.hideSectors();

        WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
        layoutParams.screenBrightness = screenBrightness;
        this.getWindow().setAttributes(layoutParams);
    }

    @Override
    public final boolean isFlashLightOn() {
        return lightOn || cameraFragment.isFlashLightOn();
    }

    @Override
    public final void onLightClicked(boolean isOn) {
        setLight(isOn);
    }

    /**
     * The camera torch is used only for a non-front camera that has one. Otherwise the screen
     * itself acts as the light: the flag is stored, the face view switches state, and the overlay
     * background takes the colour the view reports after that switch.
     */
    private void setLight(boolean isOn) {
        if (cameraFragment.checkIfTorchAvailable() && cameraFragment.getCameraType() != RegCameraType.FRONT) {
            cameraFragment.flashLight(isOn);
        } else {
            lightOn = isOn;
            uiFragment.setScreenBrightness(screenBrightness);
            binding.faceAreaView.setLightState(isOn);
            binding.overlayBackground.setBackgroundColor(binding.faceAreaView.getOverlayColor());
        }
    }

    @Override
    protected void onResume() {
        FaceSDK.Instance().LOG.d("onResume in base activity");
        if (finished) {
            finish();
            return;
        }
        super.onResume();

        FaceSDK.Instance().LOG.d("screen brightness");
        screenBrightness = this.getWindow().getAttributes().screenBrightness;
    }

    @Override
    public final void finish() {
        super.finish();
        finished = true;
    }

    @Override
    public void onFaceDetectionCompleted() {
        vibrateOnStep();
        if (autoRotate) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        }
        FaceSDK.Instance().LOG.d("Face detection completed");
        binding.faceAreaView.hideLowBrightnessHint();
        binding.faceAreaView.hideOcclusionHint();
        binding.sectorsView.hideSectors();
        binding.faceAreaView.setFaceHoldStill(false);
        stopRecordingSession();
        binding.faceCaptureLayout.setVisibility(View.INVISIBLE);
        binding.cameraOverlayLayout.setVisibility(View.INVISIBLE);
        binding.processingLayout.setVisibility(View.VISIBLE);
        completeVideoEncoder();
    }

    public final void onLivenessMessage(LivenessMessage message, float progress, int currSector, RectF faceOvalRect, ProcessingStage stage) {
        // While the face area animates, messages are ignored, but progress and the current sector
        // below are still updated.
        if (!busy) {
            if(lastMessage != message){
                if(lastMessage == LivenessMessage.eFL_Message_lowBrightness){
                    binding.faceAreaView.hideLowBrightnessHint();
                } else if (lastMessage == LivenessMessage.eFL_Message_RemoveOcclusion){
                    binding.faceAreaView.hideOcclusionHint();
                }
            }
            // PROGRESS is reported when the message changes away from one of these six guidance
            // messages. For example, MoveCloser to HoldStill reports it, but HoldStill to
            // LookStraight does not.
            if (lastMessage != message &&
                    (lastMessage == LivenessMessage.eFL_Message_FitFaceIntoOval
                            || lastMessage == LivenessMessage.eFL_Message_FollowTheArrow
                            || lastMessage == LivenessMessage.eFL_Message_MoveAway
                            || lastMessage == LivenessMessage.eFL_Message_MoveCloser
                            || lastMessage == LivenessMessage.eFL_Message_lowBrightness
                            || lastMessage == LivenessMessage.eFL_Message_RemoveOcclusion)) {
                onLivenessStatus(LivenessProcessStatus.PROGRESS);
            }

            String text = "";
            int sector = 0;
            boolean lookStraight = false;
            // Chooses the localized hint text. Status events fire only when the message changes,
            // and eFL_Message_Other shows its raw numeric value.
            switch (message) {
                case eFL_Message_FitFaceIntoOval:
                    text = FaceSDK.Instance().getRegString(getApplicationContext(), localizationCallback, R.string.hint_fit2);
                    break;
                case eFL_Message_LookStraight:
                    text = FaceSDK.Instance().getRegString(getApplicationContext(), localizationCallback, R.string.hint_lookStraight);
                    sector = currSector;
                    lookStraight = true;
                    break;
                case eFL_Message_MoveCloser:
                    if (lastMessage != message) onLivenessStatus(LivenessProcessStatus.MOVE_CLOSER);
                    text = FaceSDK.Instance().getRegString(getApplicationContext(), localizationCallback, R.string.hint_moveCloser);
                    break;
                case eFL_Message_MoveAway:
                    if (lastMessage != message) onLivenessStatus(LivenessProcessStatus.MOVE_AWAY);
                    text = FaceSDK.Instance().getRegString(getApplicationContext(), localizationCallback, R.string.hint_moveAway);
                    break;
                case eFL_Message_HoldStill:
                    text = FaceSDK.Instance().getRegString(getApplicationContext(), localizationCallback, R.string.hint_stayStill);
                    break;
                case eFL_Message_OnlyOneFace:
                    text = FaceSDK.Instance().getRegString(getApplicationContext(), localizationCallback, R.string.faceLivenessShowOnlyOneFace);
                    break;
                case eFL_Message_FollowTheArrow:
                    if (lastMessage != message) {
                        onLivenessStatus(LivenessProcessStatus.TURN_HEAD);
                    }
                    text = FaceSDK.Instance().getRegString(getApplicationContext(), localizationCallback, R.string.hint_turnHead);
                    sector = turnHeadSector;
                    break;
                case eFL_Message_lowBrightness:
                    text = FaceSDK.Instance().getRegString(getApplicationContext(), localizationCallback, R.string.hint_addIllumination);
                    break;
                case eFL_Message_RemoveOcclusion:
                    text = FaceSDK.Instance().getRegString(getApplicationContext(), localizationCallback, R.string.hint_removeOcclusion);
                    break;
                case eFL_Message_Other:
                    text = String.valueOf(message.getValue());
                    break;
                default:
                    break;
            }

            // IMPORTANT message specific logic
            switch (message) {
                case eFL_Message_FitFaceIntoOval:
                    if (lastMessage != message) onLivenessStatus(LivenessProcessStatus.FIT_FACE);
                    if (faceOvalRect != null && stage == ProcessingStage.eFL_ProcessingStage_Normal) {
                        drawFaceArea(faceOvalRect, message);
                    }
                    break;
                case eFL_Message_LookStraight:
                case eFL_Message_FollowTheArrow:
                    binding.faceAreaView.showDirectionHint();
                    binding.sectorsView.highlightSector(sector, lookStraight);
                    break;
                case eFL_Message_MoveCloser:
                case eFL_Message_MoveAway:
                    if (stage == ProcessingStage.eFL_ProcessingStage_Normal) {
                        drawFaceArea(faceOvalRect, message);
                    }
                    break;
                case eFL_Message_lowBrightness:
                    if (lastMessage != message)
                        onLivenessStatus(LivenessProcessStatus.LOW_BRIGHTNESS);
                    binding.sectorsView.hideSectors();
                    binding.faceAreaView.showLowBrightnessHint();
                    break;
                case eFL_Message_RemoveOcclusion:
                    if (lastMessage != message)
                        onLivenessStatus(LivenessProcessStatus.REMOVE_OCCLUSION);
                    binding.sectorsView.hideSectors();
                    binding.faceAreaView.showOcclusionHint();
                    break;
                default:
                    if (message == LivenessMessage.eFL_Message_HoldStill) {
                        binding.faceAreaView.showHoldStill();
                    } else {
                        binding.faceAreaView.hideHoldStill();
                    }
                    binding.faceAreaView.hideDirectionHint();
                    binding.sectorsView.resetSectors();
                    break;
            }
            // Maps the detector's face rectangle from frame to view coordinates, with the preview
            // centred in the face area view, and focuses auto-exposure on the rectangle's centre.
            if (faceOvalRect != null) {
                float scale = startVideoOrientation == 0
                        ? (float) cameraFragment.getPreviewHeight() / (float) cameraFragment.getFrameWidth()
                        : (float) cameraFragment.getPreviewHeight() / (float) cameraFragment.getFrameHeight();
                float scaleWidth = startVideoOrientation == 0
                        ? (float) cameraFragment.getPreviewWidth() / (float) cameraFragment.getFrameHeight()
                        : (float) cameraFragment.getPreviewWidth() / (float) cameraFragment.getFrameWidth();

                Point faceOvalHalf = new Point();
                // The cast applies to the width before the integer division, so a width of 301
                // gives a half-width of 150.
                faceOvalHalf.x = (int) faceOvalRect.width() / 2;
                faceOvalHalf.y = (int) faceOvalRect.height() / 2;
                Point faceOvalCenter = new Point();
                faceOvalCenter.x = (int) faceOvalRect.centerX();
                faceOvalCenter.y = (int) faceOvalRect.centerY();
                View areaView = binding.faceAreaView;
                int previewWidth = cameraFragment.getPreviewWidth();
                int previewHeight = cameraFragment.getPreviewHeight();
                RectF oval;
                if (areaView == null) {
                    oval = new RectF(0.0F, 0.0F, 0.0F, 0.0F);
                } else {
                    float offsetX = (areaView.getWidth() - previewWidth) / 2.0F;
                    float offsetY = (areaView.getHeight() - previewHeight) / 2.0F;
                    // Example: centre (300, 640), half-size (150, 200), both scales 1.5, a
                    // 1080x2000 view and a 1080x1920 preview. The offsets are 0 and 40, giving
                    // left 225, top 700, right 675 and bottom 1300.
                    oval = new RectF((faceOvalCenter.x - faceOvalHalf.x) * scaleWidth + offsetX,
                            (faceOvalCenter.y - faceOvalHalf.y) * scale + offsetY,
                            (faceOvalCenter.x + faceOvalHalf.x) * scaleWidth + offsetX,
                            (faceOvalCenter.y + faceOvalHalf.y) * scale + offsetY);
                }
                // An empty rectangle skips the exposure update. For a facing camera the rectangle
                // is mirrored, so the example becomes left 1080-675 = 405 and right 1080-225 =
                // 855.
                if (oval.width() != 0 && oval.height() != 0) {
                    if (cameraFragment.isFacingCamera()) {
                        float left = oval.left;
                        float right = oval.right;
                        oval.left = binding.faceAreaView.getWidth() - right;
                        oval.right = binding.faceAreaView.getWidth() - left;
                    }
                    Point ovalCenter = new Point((int) oval.centerX(), (int) oval.centerY());
                    Point center = CameraUtil.getFocusPointOnPreview(ovalCenter, cameraFragment.getCameraOrientation(), cameraFragment.getPreviewWidth(), cameraFragment.getPreviewHeight());
                    cameraFragment.autoExposure(center);
                }
            }

            // Updated only on handled messages, so change detection compares against the last
            // message that was acted on.
            lastMessage = message;
            uiFragment.setNotificationStatusText(text);
        }
        binding.faceAreaView.setProgress(progress);
        binding.faceAreaView.setCurrSector(currSector);
    }

    protected void sendVideo(VideoEncoder videoTaker, String fileName, String transactionId, int attemptNumber) {
        FaceSDK.Instance().LOG.d("Send liveness video");
        // A missing file returns without uploading. Otherwise the upload runs asynchronously with
        // the encoder's status, fixed-size flag and the subclass's session token.
        File inputFile = new File(fileName);
        if (!inputFile.exists()) {
            return;
        }
        String token = getSessionToken();
        videoUpload.uploadVideoAsync(inputFile, videoTaker.getCurrentVideoStatus(), videoTaker.getIsFixedVideoSize(), transactionId, token, attemptNumber);
    }

    /**
     * A null layer removes every custom view from both layouts. Otherwise CustomUiUtil adds the
     * views described by the JSON, all sharing clickListener.
     */
    private void addCustomViews(@Nullable JSONObject customJSON) {
        if (customJSON != null) {
            CustomUiUtil.addViewObjects(binding.customUiLayout, binding.customUiBottomLayout, customJSON, clickListener);
        } else {
            binding.customUiLayout.removeAllViews();
            binding.customUiBottomLayout.removeAllViews();
        }
    }

    private final View.OnClickListener clickListener = new ButtonClickListener(this);

    private void drawFaceArea(RectF faceOvalRect, LivenessMessage message) {
        // busy takes whatever animateFaceArea returns, and FaceAreaCallback receives this
        // activity.
        busy = binding.faceAreaView.animateFaceArea(faceOvalRect, message, new FaceAreaCallback(this));
    }

    /**
     * Without queueing, a video that may not be skipped is stored in videoQueue under transactionId
     * and not sent, unless the stored value equals transactionId. In every other case it is
     * uploaded now, under transactionId.
     */
    protected void onVideoEncoded(VideoEncoder videoTaker, String fileName, int attemptNumber, String transactionId, boolean canSkip) {
        // Example with queueing off and canSkip false: if "t1" has no entry, the file name is
        // stored under "t1" and nothing is uploaded.
        FaceSDK.Instance().LOG.d("Encoding finished, output file: " + fileName);
        String value = (String) videoQueue.get(transactionId);
        if (!isVideoQueueing() && (value == null || !value.equals(transactionId))) {
            if(!canSkip) {
                FaceSDK.Instance().LOG.d("Put video to queue");
                videoQueue.put(transactionId, fileName);
                return;
            }
        }
        sendVideo(videoTaker, fileName, transactionId, attemptNumber);
    }

    protected abstract void onLivenessStatus(LivenessProcessStatus livenessProcessStatus);
    protected abstract void onCameraError(CameraErrorCode cameraErrorCode);
    protected abstract void restartActivity();
    /**
     * Read both when the detector is built and at each startNewSession.
     */
    protected abstract int getDetectionMode();
    protected abstract CaptureUiCallback createLivenessListener();
    protected abstract Integer getExposureTime();
    protected abstract Float getFocalLength();
    protected abstract Integer getSensorIso();
    protected abstract Float getSensorAperture();
    protected abstract Float getFrameRate();
    protected abstract boolean isFlashRequired();
    protected abstract String getSessionToken();
    /**
     * Must return JSON object text or null, because onFrame parses it into the frame metadata.
     */
    protected abstract String getDeviceOrientationJson();
    protected abstract String getTransactionId();
    protected abstract boolean isVideoQueueing();
    protected abstract boolean isFrontFlashAvailable();

    /**
     * Once this runs, onFrame passes frames only to the encoder. Clearing isStartRecording means
     * the next startNewSession creates no encoder.
     */
    protected final void stopRecordingSession() {
        frameIgnored = true;
        detector.finishSession();
        isStartRecording = false;
    }

    protected void removeUiObservers() {
        if (uiFragment != null) {
            uiFragment.removeObserver();
        }
        FaceSDK.Instance().getCustomization().getUiConfigurationLive().removeObserver(configObserver);
    }

    private int getScreenRotation() {
        // Maps the display's Surface rotation constant to degrees; any unlisted value counts as 0.
        switch (getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    protected final void vibrateOnStep() {
        // Vibrates only when the vibrator service exists and the configuration enables it, for a
        // duration taken from a resource integer.
        if (vibrator != null && configuration.isVibrateOnSteps()) {
            int duration = getResources().getInteger(R.integer.facesdk_vibrate_duration);
            vibrator.vibrate(duration);
        }
    }

    protected CaptureParameters buildSessionParams() {

        CaptureParameters captureParameters = new CaptureParameters();
        captureParameters.setFrameWidth(cameraFragment.getFrameWidth());
        captureParameters.setFrameHeight(cameraFragment.getFrameHeight());
        // A front camera adds the screen rotation and a back camera subtracts it. Example: front
        // sensor 270 with screen 90 gives (270+90)%360 = 0, and back sensor 90 with screen 270
        // gives (90-270+360)%360 = 180.
        captureParameters.setRotation((cameraFragment.getCameraType() == RegCameraType.FRONT
                ? cameraFragment.getCameraOrientation() + getScreenRotation()
                : cameraFragment.getCameraOrientation() - getScreenRotation() + 360) % 360);
        captureParameters.setDisplayBrightness(DeviceMetadataUtil.getDisplayBrightness(getApplicationContext()));
        captureParameters.setBatteryLevel(DeviceMetadataUtil.getBatteryPercentage(getApplicationContext()));
        captureParameters.setHorizontalViewAngle(cameraFragment.getHorizontalViewAngle());
        captureParameters.setCameraFocalLength(cameraFragment.getFocalLength());
        captureParameters.setFrameRate(getFrameRate());
        captureParameters.setExposureTime(getExposureTime());
        captureParameters.setFocalLength(getFocalLength());
        captureParameters.setIso(getSensorIso());
        captureParameters.setAperture(getSensorAperture());
        captureParameters.setFlashRequired(isFlashRequired());
        return captureParameters;
    }

    private void observeCustomization() {
        MutableLiveData<JSONObject> customizationLayerLiveData = FaceSDK.Instance().getCustomization().getUiCustomizationLayer();
        // With no customization layer, no custom views are added. Otherwise each new JSON value
        // rebuilds the views while this activity's lifecycle is active.
        if (customizationLayerLiveData != null) {
            customizationLayerLiveData.observe(this, this::addCustomViews);
        }
    }

    private void startVideoEncoding() {
        FaceSDK.Instance().LOG.d("Start encoding video");
        // attemptNumber and the transaction id are read now, so later field changes do not affect this
        // encoder's callback.
        int attempt = attemptNumber;
        String transactionId = getTransactionId();
        VideoEncoder encoder = videoEncoder;
        // This callback passes canSkip false, so without queueing the file goes into videoQueue
        // rather than being uploaded, unless the stored entry equals the transaction id.
        encoder.startEncode((status, fileName) -> {
            onVideoEncoded(encoder, fileName, attempt, transactionId, false);
        });
    }
}
