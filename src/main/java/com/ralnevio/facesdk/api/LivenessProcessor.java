package com.ralnevio.facesdk.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.ralnevio.common.CameraCallbacks;
import com.ralnevio.common.utils.CameraUtil;
import com.ralnevio.facesdk.FaceSDK;
import com.ralnevio.facesdk.R;
import com.ralnevio.facesdk.enums.LivenessErrorCode;
import com.ralnevio.facesdk.enums.LivenessStatus;
import com.ralnevio.facesdk.exception.LivenessErrorException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs a capture or liveness session in the liveness core and reports it to the screen on the main
 * thread (the detector, built by the screen), and sends liveness requests to the service (built by
 * ApiClient). Detection modes: 1 active liveness, 2 face capture, 3 passive liveness.
 */
public final class LivenessProcessor {

    private final CaptureUiCallback callback;
    private final ApiRequest service;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private int frameWidth;
    private int frameHeight;
    private int rotation;
    private volatile boolean finished = true;
    private volatile boolean paused;
    private boolean recordingVideo;
    private boolean encodingVideo;
    private byte[] capturedFrame;
    private LivenessStartModel startModel;

    public LivenessProcessor(int mode, CaptureUiCallback callback) {
        this.callback = callback;
        this.service = null;
    }

    LivenessProcessor(ApiRequestParams params) {
        this.callback = null;
        this.service = new ApiRequest(params.url, params.listener, params.executor);
    }

    /**
     * Starts a session in the core.
     *
     * @return the session's oval areas and sectors, or null when the core could not start it
     */
    public SessionResult startSession(int mode, CaptureParameters parameters) {
        String params = parameters.toJson(mode);
        CoreResult result = core(ApiCommand.StartNewSession, null, params);
        if (result == null || ResultStatus.fromCode(result.status) != 1) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(result.payload);
            JSONObject sent = new JSONObject(params);
            frameWidth = sent.optInt("frameWidth");
            frameHeight = sent.optInt("frameHeight");
            rotation = sent.optInt("rotation");
            SessionResult session = new SessionResult();
            session.ovalAreas = new ArrayList<>();
            JSONArray areas = json.getJSONArray("ovalAreas");
            for (int i = 0; i < areas.length(); i++) {
                JSONObject area = areas.getJSONObject(i);
                PointPair pair = new PointPair();
                pair.leftEye = point(area.getJSONArray("leftEye"));
                pair.rightEye = point(area.getJSONArray("rightEye"));
                pair.radius = point(area.getJSONArray("radius"));
                session.ovalAreas.add(pair);
            }
            session.sectorCount = json.optInt("sectorCount");
            finished = false;
            paused = false;
            recordingVideo = true;
            encodingVideo = false;
            capturedFrame = null;
            return session;
        } catch (JSONException e) {
            FaceSDK.Instance().LOG.e(e);
            return null;
        }
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * Hands one NV21 frame to the core and reports its answer: the guidance message, then a stage
     * or sector change, the finished capture, or a timeout. Frames are dropped while the session is
     * finished or paused after a stage change.
     */
    public void processFrame(ByteBuffer frame, String metadataJson) {
        if (finished || paused) {
            return;
        }
        byte[] data = new byte[frame.remaining()];
        frame.get(data);
        CoreResult result = core(ApiCommand.Process, data, metadataJson);
        JSONObject json = null;
        try {
            json = result == null || ResultStatus.fromCode(result.status) != 1 ? null : new JSONObject(result.payload);
        } catch (JSONException e) {
            FaceSDK.Instance().LOG.e(e);
        }
        if (json == null) {
            finished = true;
            handler.post(() -> {
                if (callback instanceof LivenessViewListener) {
                    ((LivenessViewListener) callback).onFrameProcessingFailed();
                }
            });
            return;
        }
        LivenessMessage message = LivenessMessage.values()[json.optInt("message")];
        float progress = (float) json.optDouble("progress", 0);
        int sector = json.optInt("sector");
        RectF faceRect = rectF(json.optJSONArray("faceRect"));
        ProcessingStage stage = ProcessingStage.values()[json.optInt("stage")];
        handler.post(() -> callback.onLivenessMessage(message, progress, sector, faceRect, stage));

        switch (json.optString("state")) {
            case "stageChanged":
                paused = true;
                int targetSector = json.optInt("targetSector");
                handler.post(() -> {
                    if (callback instanceof LivenessViewListener) {
                        ((LivenessViewListener) callback).onStageChanged(result.data, targetSector);
                    }
                });
                break;
            case "sectorChanged":
                handler.post(() -> {
                    if (callback instanceof LivenessViewListener) {
                        ((LivenessViewListener) callback).onSectorChanged(sector);
                    }
                });
                break;
            case "done":
                finished = true;
                capturedFrame = result.data;
                String imagePath = callback instanceof FaceCaptureEventListener ? writeImage(jpeg(result.data)) : null;
                handler.post(() -> {
                    callback.onFaceDetectionCompleted();
                    if (callback instanceof FaceCaptureEventListener) {
                        ((FaceCaptureEventListener) callback).processImageAsync(imagePath);
                    }
                });
                break;
            case "timeout":
                finished = true;
                handler.post(() -> {
                    if (callback instanceof FaceCaptureEventListener) {
                        ((FaceCaptureEventListener) callback).onProcessingTimeout();
                    } else if (callback instanceof CameraCallbacks) {
                        ((CameraCallbacks) callback).onCameraClosed();
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Frames reach the core again after a stage change.
     */
    public void resumeDetection() {
        paused = false;
    }

    /**
     * Stops taking frames; a finished capture is kept.
     */
    public void stopDetection() {
        finished = true;
    }

    /**
     * Stops taking frames. The video recorded so far is then still being encoded.
     */
    public void finishSession() {
        finished = true;
        if (recordingVideo) {
            recordingVideo = false;
            encodingVideo = true;
        }
    }

    /**
     * Ends the session and, when it captured a face, builds the core's package for the session
     * model's transaction and hands it to the liveness screen's onDetectionComplete, once.
     */
    public void finishSession(LivenessStartModel sessionModel) {
        finishSession();
        byte[] frame = capturedFrame;
        capturedFrame = null;
        if (frame == null || !(callback instanceof LivenessViewListener)) {
            return;
        }
        LivenessCaptureResult result = new LivenessCaptureResult();
        try {
            if (sessionModel != null) {
                String session = new JSONObject().put("transactionId", sessionModel.transactionId)
                        .put("tag", sessionModel.tag).toString();
                core(ApiCommand.AddDataToPackage, session.getBytes(StandardCharsets.UTF_8), "{\"type\":\"session\"}");
            }
            CoreResult finalized = core(ApiCommand.FinalizePackage, null, null);
            if (finalized != null && ResultStatus.fromCode(finalized.status) == 1) {
                result.packageData = finalized.data;
                result.publicKey = new JSONObject(finalized.payload).optString("publicKey", null);
            }
        } catch (JSONException e) {
            FaceSDK.Instance().LOG.e(e);
        }
        byte[] jpeg = jpeg(frame);
        result.imagePath = writeImage(jpeg);
        result.base64Image = Base64.encodeToString(jpeg, Base64.NO_WRAP);
        handler.post(() -> ((LivenessViewListener) callback).onDetectionComplete(result, sessionModel));
    }

    /**
     * Ends the session without a result; the captured frame is dropped.
     */
    public void abort() {
        finished = true;
        paused = false;
        recordingVideo = false;
        encodingVideo = false;
        capturedFrame = null;
    }

    /**
     * Clears the previous session before a new one.
     */
    public void reset() {
        abort();
    }

    public void release() {
        abort();
    }

    public void setStartModel(LivenessStartModel startModel) {
        this.startModel = startModel;
    }

    public LivenessStartModel getStartModel() {
        return startModel;
    }

    /**
     * @return true while a started session takes frames for its video
     */
    public boolean isRecordingVideo() {
        return recordingVideo;
    }

    /**
     * @return true from the end of the session until its video is handed over with uploadVideo
     */
    public boolean isEncodingVideo() {
        return encodingVideo;
    }

    /**
     * Synchronous upload: the session's video goes into the core's package, which is then finished
     * and sent with the capture.
     */
    public void uploadVideo(byte[] videoData) {
        core(ApiCommand.AddDataToPackage, videoData, "{\"type\":\"video\"}");
        encodingVideo = false;
        finishSession(startModel);
    }

    /**
     * Asks the service for a liveness session.
     *
     * @return the session's transaction id and tag, or the error
     */
    LivenessStartModel processLivenessParams(Context context, LivenessParams params) {
        try {
            JSONObject json = new JSONObject()
                    .put("tag", params.sessionId)
                    .put("livenessType", params.livenessType.name())
                    .put("minFrames", params.minFrames)
                    .put("maxFrames", params.maxFrames)
                    .put("metadata", params.metadata);
            ApiResponse response = post("/api/v2/liveness/start", json);
            if (response.success) {
                return LivenessStartModel.fromJson(response.response);
            }
            FaceSDK.Instance().LOG.e("Liveness session request failed: " + response.getErrorMessage());
        } catch (JSONException e) {
            FaceSDK.Instance().LOG.e(e);
        }
        LivenessStartModel failed = new LivenessStartModel();
        failed.error = new LivenessErrorException(LivenessErrorCode.API_CALL_FAILED);
        return failed;
    }

    /**
     * Sends a capture to the service for its verdict. The service names retry hints "subject" and
     * "environment"; they become the retry screen's texts.
     */
    LivenessProcessingResult processLiveness(LivenessCaptureResult capture) {
        try {
            JSONObject json = new JSONObject()
                    .put("transactionId", capture.transactionId)
                    .put("tag", capture.tag)
                    .put("image", capture.base64Image)
                    .put("package", capture.packageData == null ? null : Base64.encodeToString(capture.packageData, Base64.NO_WRAP));
            ApiResponse response = post("/api/v2/liveness/process", json);
            if (response.success) {
                JSONObject answer = new JSONObject(response.response);
                JSONArray hints = answer.optJSONArray("hints");
                int[] retryHints = new int[hints == null ? 0 : hints.length()];
                for (int i = 0; i < retryHints.length; i++) {
                    retryHints[i] = "environment".equals(hints.getString(i))
                            ? R.string.livenessRetry_text_environment : R.string.livenessRetry_text_subject;
                }
                LivenessStatus liveness = "PASSED".equals(answer.optString("liveness")) ? LivenessStatus.PASSED : LivenessStatus.UNKNOWN;
                return new LivenessProcessingResult(liveness, answer.optBoolean("final", true), retryHints, null);
            }
            FaceSDK.Instance().LOG.e("Liveness capture request failed: " + response.getErrorMessage());
        } catch (JSONException e) {
            FaceSDK.Instance().LOG.e(e);
        }
        return new LivenessProcessingResult(LivenessStatus.UNKNOWN, true, null,
                new LivenessErrorException(LivenessErrorCode.API_CALL_FAILED));
    }

    private ApiResponse post(String path, JSONObject json) {
        return service.executeRequest("POST", service.baseUrl + path,
                Collections.singletonMap("Content-Type", "application/json"), json.toString().getBytes(StandardCharsets.UTF_8), true);
    }

    private CoreResult core(ApiCommand command, byte[] data, String params) {
        return CoreBridge.getInstance().execute(callback instanceof Context ? (Context) callback : null, command, data, params);
    }

    /**
     * The captured NV21 frame, turned upright, as JPEG.
     */
    private byte[] jpeg(byte[] frame) {
        Bitmap bitmap = CameraUtil.nv21toBitmap(frame, frameWidth, frameHeight);
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }

    /**
     * @return the path of a new file in the cache holding the JPEG, or null when it cannot be written
     */
    private String writeImage(byte[] jpeg) {
        try {
            File file = File.createTempFile("capture", ".jpg", callback instanceof Context ? ((Context) callback).getCacheDir() : null);
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(jpeg);
            }
            return file.getPath();
        } catch (IOException e) {
            FaceSDK.Instance().LOG.e(e);
            return null;
        }
    }

    private static Point point(JSONArray array) {
        return new Point(array.optInt(0), array.optInt(1));
    }

    private static RectF rectF(JSONArray array) {
        return array == null ? null : new RectF((float) array.optDouble(0), (float) array.optDouble(1),
                (float) array.optDouble(2), (float) array.optDouble(3));
    }
}
