package com.ralnevio.facesdk;

import android.content.Context;
import android.util.Patterns;
import android.view.View;

import com.ralnevio.common.utils.DeviceMetadataUtil;
import com.ralnevio.facesdk.api.ApiClientFactory;
import com.ralnevio.facesdk.api.PersonDatabaseImpl;
import com.ralnevio.facesdk.api.SdkLifecycle;
import com.ralnevio.facesdk.callback.DetectFacesCompletion;
import com.ralnevio.facesdk.callback.FaceCaptureCallback;
import com.ralnevio.facesdk.callback.FaceCaptureNotificationCallback;
import com.ralnevio.facesdk.callback.FaceInitializationCompletion;
import com.ralnevio.facesdk.callback.LivenessCallback;
import com.ralnevio.facesdk.callback.LivenessNotificationCallback;
import com.ralnevio.facesdk.callback.MatchFaceCallback;
import com.ralnevio.facesdk.configuration.Customization;
import com.ralnevio.facesdk.configuration.FaceCaptureConfiguration;
import com.ralnevio.facesdk.configuration.InitializationConfiguration;
import com.ralnevio.facesdk.configuration.LivenessConfiguration;
import com.ralnevio.facesdk.configuration.MatchFacesConfiguration;
import com.ralnevio.facesdk.detection.request.DetectFacesRequest;
import com.ralnevio.facesdk.detection.response.DetectFacesResponse;
import com.ralnevio.facesdk.enums.DetectFacesErrorCode;
import com.ralnevio.facesdk.enums.FaceCaptureErrorCode;
import com.ralnevio.facesdk.enums.InitErrorCode;
import com.ralnevio.facesdk.enums.LivenessErrorCode;
import com.ralnevio.facesdk.enums.MatchFacesErrorCode;
import com.ralnevio.facesdk.enums.ProcessingMode;
import com.ralnevio.facesdk.exception.DetectFacesErrorException;
import com.ralnevio.facesdk.exception.FaceCaptureException;
import com.ralnevio.facesdk.exception.InitException;
import com.ralnevio.facesdk.exception.LivenessErrorException;
import com.ralnevio.facesdk.exception.MatchFacesException;
import com.ralnevio.facesdk.exception.UnderlineException;
import com.ralnevio.facesdk.listener.IVideoEncoderCompletion;
import com.ralnevio.facesdk.listener.NetworkInterceptorListener;
import com.ralnevio.facesdk.model.results.FaceCaptureResponseBuilder;
import com.ralnevio.facesdk.model.results.FaceSDKVersion;
import com.ralnevio.facesdk.model.results.LivenessResponseBuilder;
import com.ralnevio.facesdk.model.results.matchfaces.MatchFacesResponseBuilder;
import com.ralnevio.facesdk.request.MatchFacesRequest;

import java.lang.ref.WeakReference;

/**
 * Class, that encapsulates FaceSDK logic.
 * Note: you should init FaceSDK before usage {@link #init(Context, FaceInitializationCompletion)}
 */

public final class FaceSDK extends FaceSDKBase {
    /**
     * Singleton created lazily by Instance(), which uses no locking.
     */
    static FaceSDK instance;

    private final PersonDatabaseImpl personDatabaseImpl = new PersonDatabaseImpl();
    /**
     * Held weakly, so the interceptor stays in use only while the caller keeps its own reference
     * to it.
     */
    WeakReference networkListenerRef;

    /**
     * Checks run in order and only the first failure is reported. With a null completion, the
     * failure is only logged and nothing is called. Either a scenario or a configuration is
     * enough; a request fails only when both are null.
     */
    public void detectFaces(DetectFacesRequest request, DetectFacesCompletion completion) {
        boolean valid = true;

        if (completion == null) {
            Instance().LOG.d("Completion is null");
            valid = false;
        } else if (request == null) {
            DetectFacesErrorException detectFacesException = new DetectFacesErrorException(DetectFacesErrorCode.REQUEST_FAILED,
                    "Input request cannot be null");
            completion.onDetectFacesCompleted(new DetectFacesResponse.Builder()
                    .withException(detectFacesException)
                    .build());
            valid = false;
        } else if (request.getBase64Image() == null) {
            DetectFacesErrorException detectFacesException = new DetectFacesErrorException(DetectFacesErrorCode.REQUEST_FAILED,
                    "Image cannot be null");
            completion.onDetectFacesCompleted(new DetectFacesResponse.Builder()
                    .withException(detectFacesException)
                    .build());
            valid = false;
        } else if (request.getScenario() == null && request.getConfiguration() == null) {
            DetectFacesErrorException detectFacesException = new DetectFacesErrorException(DetectFacesErrorCode.REQUEST_FAILED,
                    "Configuration and scenario cannot be null both");
            completion.onDetectFacesCompleted(new DetectFacesResponse.Builder()
                    .withException(detectFacesException)
                    .build());
            valid = false;
        }

        if (!valid) return;

        // A null serviceUrl, whether never set or reset by an invalid setServiceUrl, selects the
        // default host.
        ApiClientFactory.create(serviceUrl == null ? "https://faceapi.service.example" : serviceUrl, networkListenerRef, null)
                .detectFaces(request, completion::onDetectFacesCompleted);
    }

    public void initialize(Context context, FaceInitializationCompletion completion) {
        initializeCore(context, null, completion);
    }

    /**
     * Uses OFFLINE mode when SdkLifecycle.initialized is set and ONLINE otherwise. That flag is
     * separate from this class's initialized field.
     */
    public void matchFaces(Context context, MatchFacesRequest matchRequest, MatchFaceCallback callback) {
        boolean isProceed = true;

        if (callback == null) {
            Instance().LOG.d("Completion is null");
            isProceed = false;
        } else if (matchRequest == null) {
            callback.onFaceMatched(new MatchFacesResponseBuilder()
                    .withException(new MatchFacesException(MatchFacesErrorCode.PROCESSING_FAILED, new UnderlineException("Input request cannot be null")))
                    .build());

            isProceed = false;
        }

        // Reached only when the callback is non-null, so a null context is always reported to it.
        if (isProceed && context == null) {
            Instance().LOG.d("Context is null");
            isProceed = false;

            callback.onFaceMatched(new MatchFacesResponseBuilder()
                    .withException(new MatchFacesException(MatchFacesErrorCode.CONTEXT_IS_NULL, new UnderlineException("Context cannot be null")))
                    .build());
        }

        if (!isProceed) return;

        // The location tracker is started only after all input checks pass.
        DeviceMetadataUtil.initLocationTracker(context);

        ProcessingMode mode = SdkLifecycle.initialized
                ? ProcessingMode.OFFLINE
                : ProcessingMode.ONLINE;

        MatchFacesConfiguration configuration = new MatchFacesConfiguration.Builder()
                .setProcessingMode(mode)
                .build();

        matchFaces(context, matchRequest, configuration, callback);
    }

    /**
     * A new client is built on every call, so a service URL or interceptor set since the last call
     * takes effect. The same database object is returned each time.
     */
    public IPersonDatabase personDatabase() {
        personDatabaseImpl.setClient(ApiClientFactory.create(serviceUrl == null ? "https://faceapi.service.example" : serviceUrl, networkListenerRef, null));
        return personDatabaseImpl;
    }

    /**
     * Open an activity to capture face to process in your business logic
     *
     * @param context  current context
     * @param callback callback is invoked when activity is finished or failed
     */
    public void presentFaceCaptureActivity(Context context, FaceCaptureCallback callback) {
        presentFaceCaptureActivity(context, callback, null);
    }

    /**
     * Open an activity to process liveness detection in your business logic after face detected
     *
     * @param context  current context
     * @param callback callback is invoked when activity is processed or failed
     */
    public void startLiveness(Context context, LivenessCallback callback) {
        startLiveness(context, callback, null);
    }

    private FaceSDK() {
    }

    /**
     * @return The single instance of {@link FaceSDK}
     */
    public static FaceSDK Instance() {
        if (instance == null) {
            instance = new FaceSDK();
        }
        return instance;
    }

    /**
     * Deinitializes FaceSDK
     * Use deinitialize() instead.
     *
     * @return boolean True for success and False overwise
     */
    @Deprecated
    public boolean deinit() {
        return deinitialize();
    }

    /**
     * Deinitializes FaceSDK
     *
     * @return boolean True for success and False overwise
     */
    public boolean deinitialize() {
        // Returns false without calling SdkLifecycle if not initialized. When SdkLifecycle fails,
        // initialized and sdkVersion stay as they were.
        if (!initialized) {
            return false;
        }

        boolean result = SdkLifecycle.deinitialize();

        if (result) {
            initialized = false;
            sdkVersion = null;
        }

        return result;
    }

    /**
     * Allows customize UI
     *
     * @return Instance of class {@link Customization}
     */
    public Customization getCustomization() {
        if (customization == null) {
            customization = new Customization();
        }
        return customization;
    }

    /**
     * @return FaceSDK's current version
     */
    @Deprecated
    public String getFaceSdkVersion() {
        // Fixed string, independent of getVersion. getVersion reads sdkVersion, which deinitialize
        // sets to null.
        return "6.4.3456";
    }

    /**
     * In case when non-default backend was set through setServiceUrl returns URL address, else null.
     *
     * @return URL address
     */
    public String getServiceUrl() {
        // Returns null both when no URL is set and when the default one is set explicitly, so
        // callers cannot tell those cases apart.
        return serviceUrl == null || serviceUrl.equals("https://faceapi.service.example") ? null : serviceUrl;
    }

    /**
     * @return The FaceSDK's versions
     */
    public FaceSDKVersion getVersion() {
        return sdkVersion;
    }

    /**
     * Initializes FaceSDK for further usage.
     * Use initialize() instead
     *
     * @param context  current context
     * @param callback optional callback is invoked when initialization is finished or error is occurred.
     */
    @Deprecated
    public void init(Context context, FaceInitializationCompletion callback) {
        initialize(context, callback);
    }

    /**
     * @return Boolean flag whether FaceSDK is initialized or not.
     */
    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Enables/disables SDK logging.
     *
     * @param isEnableLog a boolean specifying whether logging should be enabled or disabled
     */
    public void setLogs(boolean isEnableLog) {
        Instance().LOG.isEnableLog = isEnableLog;
    }

    /**
     * The method allows register a custom path for the logs.
     *
     * @param path path to register
     */
    public void setLogsFolder(String path) {
        logsFolder = path;
    }

    /**
     * Method for passing your interceptor
     */
    public void setNetworkInterceptorListener(NetworkInterceptorListener listener) {
        // Replaces any earlier listener, and holds the new one weakly like the field.
        networkListenerRef = new WeakReference(listener);
    }

    /**
     * This method allows set your onClickListener
     */
    public void setOnClickListener(View.OnClickListener clickListener) {
        onClickListener = clickListener;
    }

    /**
     * Enables/disables saving of SDK logs to the logs folder, which can be set via setLogsFolder.
     *
     * @param isSaveLog a boolean specifying whether enable or disable log saving.
     */
    public void setSaveLogs(boolean isSaveLog) {
        Instance().LOG.isSaveLog = isSaveLog;
    }

    /**
     * Sets a url address where the requests needed to be sent.
     * An invalid address resets it to the default one.
     *
     * @param url the service address
     */
    public void setServiceUrl(String url) {
        if (url != null && Patterns.WEB_URL.matcher(url).matches()) {
            serviceUrl = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
        } else {
            serviceUrl = null;
        }
    }

    /**
     * Sets a callback that is notified when video encoding is finished
     *
     * @param completion is callback for video recording completion
     */
    public void setVideoEncoderCompletion(IVideoEncoderCompletion completion) {
        // Held weakly, so the caller must keep its own reference to the completion for it to be
        // called.
        videoEncoderCompletion = new WeakReference(completion);
    }

    /**
     * Method that will force close face detection.
     *
     * @param context  current context
     */
    public void stopFaceCaptureActivity(Context context) {
        // The activity is asked to close before the capture callbacks are cleared.
        closeActivity(context);

        faceCaptureCallback = null;
        faceCaptureNotificationCallback = null;
    }

    /**
     * The method that will close liveness processing
     *
     * @param context  current context
     */
    public void stopLivenessProcessing(Context context) {
        closeActivity(context);

        livenessCallback = null;
        livenessNotificationCallback = null;
        // Stopping liveness also clears faceCaptureNotificationCallback, alongside the liveness
        // callbacks.
        faceCaptureNotificationCallback = null;
    }

    /**
     * Open an activity to capture face to process in your business logic
     *
     * @param context  current context
     * @param config   configuration to set custom parameters
     * @param callback callback is invoked when activity is finished or failed
     */
    public void presentFaceCaptureActivity(Context context, FaceCaptureConfiguration config, FaceCaptureCallback callback) {
        presentFaceCaptureActivity(context, config, callback, null);
    }

    /**
     * Open an activity to process liveness detection in your business logic after face detected
     *
     * @param context  current context
     * @param config   configuration to set custom parameters
     * @param callback callback is invoked when activity is processed or failed
     */
    public void startLiveness(Context context, LivenessConfiguration config, LivenessCallback callback) {
        startLiveness(context, config, callback, null);
    }

    /**
     * Initializes FaceSDK for further usage with the license and other parameters from the configuration.
     * Reports LICENSE_IS_NULL to the callback if no license is set.
     *
     * @param context  current context
     * @param config   configuration for setting license and other parameters
     * @param callback callback is invoked when initialization is finished or error is occurred.
     */
    public void initialize(Context context, InitializationConfiguration config, FaceInitializationCompletion callback) {
        // A license is required here. The two-argument initialize bypasses this check and passes a
        // null configuration.
        if (config != null && config.getLicense() != null) {
            initializeCore(context, config, callback);
        } else {
            if (callback != null)
                callback.onInitCompleted(false, new InitException(InitErrorCode.LICENSE_IS_NULL));
        }
    }

    /**
     * Open an activity to capture face to process in your business logic
     *
     * @param context              current context
     * @param callback             callback is invoked when activity is finished or failed
     * @param notificationCallback notificationCallback is invoked after liveness detected
     */
    public void presentFaceCaptureActivity(Context context, FaceCaptureCallback callback, FaceCaptureNotificationCallback notificationCallback) {
        // Default configuration, built with a camera id of -1.
        FaceCaptureConfiguration configuration = new FaceCaptureConfiguration.Builder()
                .setCameraId(-1)
                .build();

        presentFaceCaptureActivity(context, configuration, callback, notificationCallback);
    }

    /**
     * Open an activity to process liveness detection in your business logic after face detected
     *
     * @param context              current context
     * @param callback             callback is invoked when activity is processed or failed
     * @param notificationCallback notificationCallback is invoked after liveness detected
     */
    public void startLiveness(Context context, LivenessCallback callback, LivenessNotificationCallback notificationCallback) {
        LivenessConfiguration config = new LivenessConfiguration.Builder().build();
        startLiveness(context, config, callback, notificationCallback);
    }

    /**
     * @param config   configuration to set custom parameters
     * @param callback callback is invoked when activity is finished or failed
     */
    public void matchFaces(Context context, MatchFacesRequest matchRequest, MatchFacesConfiguration config, MatchFaceCallback callback) {
        boolean isProceed = true;

        if (callback == null) {
            Instance().LOG.d("Completion is null");
            isProceed = false;
        } else if (matchRequest == null) {
            callback.onFaceMatched(new MatchFacesResponseBuilder()
                    .withException(new MatchFacesException(MatchFacesErrorCode.PROCESSING_FAILED,
                            new UnderlineException("Input request cannot be null")))
                    .build());
            isProceed = false;
        }

        if (isProceed && context == null) {
            Instance().LOG.d("Context is null");
            isProceed = false;

            callback.onFaceMatched(new MatchFacesResponseBuilder()
                    .withException(new MatchFacesException(MatchFacesErrorCode.CONTEXT_IS_NULL,
                            new UnderlineException("Context cannot be null")))
                    .build());
        }

        if (!isProceed) return;

        DeviceMetadataUtil.initLocationTracker(context);

        ApiClientFactory.createForMatchFaces(serviceUrl == null ? "https://faceapi.service.example" : serviceUrl, config, networkListenerRef)
                .matchFacesAsync(matchRequest, config, callback::onFaceMatched);
    }

    /**
     * @param config               configuration to set custom parameters
     * @param callback             callback is invoked when activity is finished or failed
     * @param notificationCallback notificationCallback is invoked after liveness detected
     */
    public void presentFaceCaptureActivity(Context context, FaceCaptureConfiguration config, FaceCaptureCallback callback, FaceCaptureNotificationCallback notificationCallback) {
        // Preconditions run in order: callback, context, initialized, then no capture already
        // running. With a null callback, the failure is only logged.
        boolean isProceed = true;

        if (callback == null) {
            Instance().LOG.d("Completion is null");
            isProceed = false;
        } else if (context == null) {
            Instance().LOG.d("Context is null");
            isProceed = false;

            callback.onFaceCaptured(new FaceCaptureResponseBuilder()
                    .withException(new FaceCaptureException(FaceCaptureErrorCode.CONTEXT_IS_NULL))
                    .build());
        } else if (!initialized) {
            Instance().LOG.d("FaceSDK core is not initialized");
            isProceed = false;

            callback.onFaceCaptured(new FaceCaptureResponseBuilder()
                    .withException(new FaceCaptureException(FaceCaptureErrorCode.NOT_INITIALIZED))
                    .build());
        } else if (isDetectingFace) {
            Instance().LOG.d("Is detecting face already");
            isProceed = false;

            callback.onFaceCaptured(new FaceCaptureResponseBuilder()
                    .withException(new FaceCaptureException(FaceCaptureErrorCode.IN_PROGRESS_ALREADY))
                    .build());
        }

        if (!isProceed) return;

        // Callbacks are stored only after every check passes, so a rejected call leaves the
        // previous ones in place.
        faceCaptureCallback = callback;
        faceCaptureNotificationCallback = notificationCallback;
        startCaptureActivity(context, config != null ? config : new FaceCaptureConfiguration.Builder().build(), FaceCaptureActivity.class);
    }

    /**
     * @param config               configuration to set custom parameters
     * @param callback             callback is invoked when activity is processed or failed
     * @param notificationCallback notificationCallback is invoked after liveness detected
     */
    public void startLiveness(Context context, LivenessConfiguration config, LivenessCallback callback, LivenessNotificationCallback notificationCallback) {
        // Same ordered checks as face capture, reported with liveness error codes.
        boolean isProceed = true;

        if (callback == null) {
            Instance().LOG.d("Completion is null");
            isProceed = false;
        } else if (context == null) {
            Instance().LOG.d("Context is null");
            isProceed = false;

            callback.onLivenessCompete(new LivenessResponseBuilder()
                    .withError(new LivenessErrorException(LivenessErrorCode.CONTEXT_IS_NULL))
                    .build());
        } else if (!initialized) {
            Instance().LOG.d("FaceSDK core is not initialized");
            isProceed = false;

            callback.onLivenessCompete(new LivenessResponseBuilder()
                    .withError(new LivenessErrorException(LivenessErrorCode.NOT_INITIALIZED))
                    .build());
        } else if (isDetectingFace) {
            Instance().LOG.d("Is detecting face already");
            isProceed = false;

            callback.onLivenessCompete(new LivenessResponseBuilder()
                    .withError(new LivenessErrorException(LivenessErrorCode.IN_PROGRESS_ALREADY))
                    .build());
        }

        if (!isProceed) return;

        // Stored only after every check passes, so a rejected call leaves the previous callbacks
        // in place.
        livenessCallback = callback;
        livenessNotificationCallback = notificationCallback;
        startCaptureActivity(context, config != null ? config : new LivenessConfiguration.Builder().build(), LivenessCaptureActivity.class);
    }

    /**
     * @deprecated This method is deprecated. Use {@link #matchFaces(Context, MatchFacesRequest, MatchFaceCallback)}
     */
    @Deprecated
    public void matchFaces(MatchFacesRequest matchRequest, MatchFaceCallback callback) {
        // This overload has no context, so it skips the context check and the location tracker.
        // The mode is chosen the same way as in the context overload.
        ProcessingMode mode = SdkLifecycle.initialized
                ? ProcessingMode.OFFLINE
                : ProcessingMode.ONLINE;

        MatchFacesConfiguration configuration = new MatchFacesConfiguration.Builder()
                .setProcessingMode(mode)
                .build();

        matchFaces(matchRequest, configuration, callback);
    }

    /**
     * @deprecated This method is deprecated. Use {@link #matchFaces(Context, MatchFacesRequest, MatchFacesConfiguration, MatchFaceCallback)}
     */
    @Deprecated
    public void matchFaces(MatchFacesRequest matchRequest, MatchFacesConfiguration config, MatchFaceCallback callback) {
        // Only the callback and the request are checked. A null config is passed on as it is.
        boolean isProceed = true;

        if (callback == null) {
            Instance().LOG.d("Completion is null");
            isProceed = false;
        } else if (matchRequest == null) {
            callback.onFaceMatched(new MatchFacesResponseBuilder()
                    .withException(new MatchFacesException(MatchFacesErrorCode.PROCESSING_FAILED,
                            new UnderlineException("Input request cannot be null")))
                    .build());
            isProceed = false;
        }

        if (!isProceed) return;

        ApiClientFactory.createForMatchFaces(serviceUrl == null ? "https://faceapi.service.example" : serviceUrl, config, networkListenerRef)
                .matchFacesAsync(matchRequest, config, callback::onFaceMatched);
    }
}
