/*
 * Uploads a recorded liveness video as an MP4 POST on a background thread. It then deletes the
 * file and, for transaction uploads, reports through the completion callback whether the upload
 * succeeded. uploadVideoAsync hands the work to a single-thread executor made for that one task.
 * uploadVideo turns the numeric state into a tag, picks one of two endpoints and sends the file
 * bytes through executeRequest. Both parse hooks return null for every body.
 */
package com.ralnevio.facesdk.api;

import com.ralnevio.common.utils.FileUtil;
import com.ralnevio.facesdk.FaceSDK;
import com.ralnevio.facesdk.listener.IVideoEncoderCompletion;

import java.io.File;
import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Uploads recorded liveness videos
 */
public final class LivenessVideoUpload extends ApiRequest {

    private final IVideoEncoderCompletion completion;

    private LivenessVideoUpload(VideoRequestBuilder builder) {
        super(builder.url, builder.listener, builder.sender);
        completion = builder.completion;
    }

    /**
     * Package-level entry point. The int argument is not read.
     */
    LivenessVideoUpload(VideoRequestBuilder builder, int ignored) {
        this(builder);
    }

    /**
     * Does nothing when the file is missing. A state of 1 with single false gives the tag
     * "liveness_aborted", and any state outside 0 to 3 becomes "unknown".
     */
    private void uploadVideo(File videoFile, int state, boolean single, String transactionId, String id, int flowId) {
        if (!videoFile.exists()) {
            return;
        }

        String status;
        switch (state) {
            case 0:
                status = "default";
                break;
            case 1:
                status = "aborted";
                break;
            case 2:
                status = "timeout";
                break;
            case 3:
                status = "inactive";
                break;
            default:
                status = "unknown";
                break;
        }

        if (!single) {
            status = "liveness_" + status;
        }

        // Without a transactionId, the tag, id and flowId go to /api/liveness as tag, id and
        // try_id. With one, the transaction id and tag go to /api/v2/liveness/video.
        String url = transactionId == null
                ? String.format("%s%s?tag=%s&id=%s&try_id=%s", baseUrl, "/api/liveness", status, id, flowId)
                : String.format("%s%s?transactionId=%s&tag=%s", baseUrl, "/api/v2/liveness/video", transactionId, status);

        final ApiResponse response = executeRequest(
                "POST",
                url,
                Collections.singletonMap("Content-Type", "video/mp4"), FileUtil.readFile(videoFile), true
        );
        FaceSDK.Instance().LOG.d(String.format("Liveness video has been uploaded, response: %s | error: %s", response.response, (response.error != null) ? response.error.getMessage() : "null"));
        // The file is deleted whatever the response code or error.
        videoFile.delete();


        FaceSDK.Instance().LOG.d("videoEncoderCompletion is null: " + (completion == null));
        if (completion != null && transactionId != null) {
            FaceSDK.Instance().LOG.d("send IVideoEncoderCompletion callback");
            // Only a 2xx code counts as success: 201 reports true and 404 reports false.
            boolean uploadResult = response.code >= 200 && response.code < 300;
            completion.onVideoRecorded(transactionId, uploadResult);
        }
    }

    public final void uploadVideoAsync(final File videoFile, int state, boolean single, String transactionId, String id, int flowId) {
        FaceSDK.Instance().LOG.d("Start uploading liveness video with flag state: " + state);
        // shutdown() still lets the queued upload run, and the thread ends after it. The caller
        // returns at once.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute((() -> uploadVideo(videoFile, state, single, transactionId, id, flowId)));
        executor.shutdown();
    }

    @Override
    protected final Exception parseException(JSONObject json) {
        return null;
    }

    @Override
    protected final ApiError parseApiError(JSONObject json) {
        return null;
    }

}
