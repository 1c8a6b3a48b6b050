package com.ralnevio.facesdk.listener;

import com.ralnevio.common.http.HttpRequestBuilder;

/**
 * Sees each request of the SDK just before it is sent, and may add headers to it.
 */
public interface NetworkInterceptorListener {
    void onPrepareRequest(HttpRequestBuilder requestBuilder);
}
