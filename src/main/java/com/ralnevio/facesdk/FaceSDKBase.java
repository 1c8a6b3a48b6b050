package com.ralnevio.facesdk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.util.Log;
import android.view.View;

import com.ralnevio.common.CommonBaseActivity;
import com.ralnevio.common.LocalizationCallbacks;
import com.ralnevio.facesdk.api.SdkLifecycle;
import com.ralnevio.facesdk.callback.FaceCaptureCallback;
import com.ralnevio.facesdk.callback.FaceCaptureNotificationCallback;
import com.ralnevio.facesdk.callback.FaceInitializationCompletion;
import com.ralnevio.facesdk.callback.ICameraSwitchCallback;
import com.ralnevio.facesdk.callback.LivenessCallback;
import com.ralnevio.facesdk.callback.LivenessNotificationCallback;
import com.ralnevio.facesdk.configuration.CameraConfiguration;
import com.ralnevio.facesdk.configuration.Customization;
import com.ralnevio.facesdk.configuration.InitializationConfiguration;
import com.ralnevio.facesdk.configuration.LivenessConfiguration;
import com.ralnevio.facesdk.enums.RecordingProcess;
import com.ralnevio.facesdk.model.results.FaceSDKVersion;
import com.ralnevio.facesdk.model.results.LivenessResponse;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Date;

/**
 * State and plumbing that FaceSDK's public calls share: the SDK settings, the callbacks of the
 * running screen, the log, and starting and closing the capture screens.
 */
public class FaceSDKBase {

    /**
     * The SDK's log: to logcat when enabled, and appended to facesdk.log in the logs folder when
     * saving is on.
     */
    public final Logger LOG = new Logger();

    String serviceUrl;
    boolean initialized;
    FaceSDKVersion sdkVersion;
    Customization customization;
    String logsFolder;
    View.OnClickListener onClickListener;
    Reference videoEncoderCompletion;
    FaceCaptureCallback faceCaptureCallback;
    FaceCaptureNotificationCallback faceCaptureNotificationCallback;
    LivenessCallback livenessCallback;
    LivenessNotificationCallback livenessNotificationCallback;
    /**
     * True from the start of a capture or liveness screen until its result is delivered.
     */
    boolean isDetectingFace;
    CameraConfiguration activeConfiguration;
    ICameraSwitchCallback cameraSwitchCallback;
    ICameraSwitchCallback fallbackCameraSwitchCallback;
    private Reference localizationCallback;

    FaceSDKBase() {
    }

    /**
     * Initializes the liveness core, then reports the outcome to the completion.
     */
    void initializeCore(Context context, InitializationConfiguration configuration, FaceInitializationCompletion completion) {
        SdkLifecycle.initialize(context, configuration, result -> {
            initialized = result.success;
            sdkVersion = result.version;
            if (completion != null) {
                completion.onInitCompleted(result.success, result.error);
            }
        });
    }

    /**
     * Opens a capture screen with the configuration and what it needs to know about the device,
     * and marks a capture as running.
     */
    void startCaptureActivity(Context context, CameraConfiguration configuration, Class<?> activityClass) {
        boolean anyCamera;
        try {
            CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            anyCamera = manager != null && manager.getCameraIdList().length > 0;
        } catch (CameraAccessException e) {
            LOG.e(e);
            anyCamera = false;
        }
        boolean record = !(configuration instanceof LivenessConfiguration)
                || ((LivenessConfiguration) configuration).getRecordingProcess() != RecordingProcess.NOT_UPLOAD;
        Intent intent = new Intent(context, activityClass)
                .putExtra("configuration", configuration)
                .putExtra("serviceUrl", serviceUrl)
                .putExtra("PermissionGranted", context.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
                .putExtra("AnyCameraAvailable", anyCamera)
                .putExtra("DoRecordLiveness", record);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        isDetectingFace = true;
        activeConfiguration = configuration;
        context.startActivity(intent);
    }

    /**
     * Asks the open capture screen, if any, to finish; a new capture may start.
     */
    void closeActivity(Context context) {
        context.sendBroadcast(new Intent(CommonBaseActivity.FINISH).setPackage(context.getPackageName()));
        releaseResources();
    }

    /**
     * The user cancelled the capture: its screen closes.
     */
    void cancelCapture(Context context) {
        LOG.d("Capture cancelled");
        closeActivity(context);
    }

    /**
     * A new capture may start.
     */
    void releaseResources() {
        isDetectingFace = false;
        activeConfiguration = null;
    }

    /**
     * Hands the liveness result to the client's callback, once, and ends the capture.
     */
    void deliverLivenessResponse(LivenessResponse response) {
        LivenessCallback callback = livenessCallback;
        livenessCallback = null;
        releaseResources();
        if (callback != null) {
            callback.onLivenessCompete(response);
        }
    }

    void logTransactionId(String transactionId) {
        LOG.d("Liveness transaction: " + transactionId);
    }

    /**
     * Sets the callback told the id of each camera the capture screens switch to.
     */
    public void setCameraSwitchCallback(ICameraSwitchCallback callback) {
        cameraSwitchCallback = callback;
    }

    /**
     * Sets where the screens' texts come from before the SDK's string resources. It is held
     * weakly, so the caller keeps its own reference.
     */
    public void setLocalizationCallback(LocalizationCallbacks callback) {
        localizationCallback = new WeakReference<>(callback);
    }

    /**
     * @return the reference to the localization callback, or null when none was set
     */
    public Reference getLocalizationCallback() {
        return localizationCallback;
    }

    /**
     * @return the localization callback's text for the string's resource name, or else the string
     * resource
     */
    public String getRegString(Context context, LocalizationCallbacks callback, int stringResId) {
        if (callback != null) {
            String localized = callback.getLocalization(context.getResources().getResourceEntryName(stringResId));
            if (localized != null) {
                return localized;
            }
        }
        return context.getString(stringResId);
    }

    public final class Logger {
        public boolean isEnableLog;
        public boolean isSaveLog;

        public void d(String message) {
            write(Log.DEBUG, message);
        }

        public void e(String message) {
            write(Log.ERROR, message);
        }

        public void e(Throwable throwable) {
            write(Log.ERROR, Log.getStackTraceString(throwable));
        }

        private synchronized void write(int priority, String message) {
            if (isEnableLog) {
                Log.println(priority, "FaceSDK", message);
            }
            if (isSaveLog && logsFolder != null) {
                File folder = new File(logsFolder);
                folder.mkdirs();
                try (Writer writer = new FileWriter(new File(folder, "facesdk.log"), true)) {
                    writer.write(new Date() + (priority == Log.ERROR ? " E " : " D ") + message + "\n");
                } catch (IOException e) {
                    Log.e("FaceSDK", "Cannot save the log", e);
                }
            }
        }
    }
}
