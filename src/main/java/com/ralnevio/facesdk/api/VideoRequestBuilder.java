/*
 * Collects the base URL, an optional interceptor listener and a video-completion callback, then
 * builds a LivenessVideoUpload from them.
 */
package com.ralnevio.facesdk.api;

import com.ralnevio.facesdk.listener.IVideoEncoderCompletion;
import com.ralnevio.facesdk.listener.NetworkInterceptorListener;

public final class VideoRequestBuilder {

    String url;
    HttpRequestExecutor sender;
    NetworkInterceptorListener listener;
    IVideoEncoderCompletion completion;

    public VideoRequestBuilder(String url) {
        this.url = url;
        // Each builder makes its own HttpRequestExecutor, which build() hands to the upload as its
        // sender.
        this.sender = new HttpRequestExecutor();
    }

    public final void setListener(NetworkInterceptorListener listener) {
        this.listener = listener;
    }

    public final void setCompletion(IVideoEncoderCompletion completion) {
        this.completion = completion;
    }

    public final LivenessVideoUpload build() {
        // The values are read only at this point, so setter calls after build() don't change an
        // upload already built.
        return new LivenessVideoUpload(this, 0);
    }
}
