/*
 * Carries the base URL, executor and interceptor listener that MatchFacesApi's constructor passes
 * to ApiRequest.
 */
package com.ralnevio.facesdk.api;

import com.ralnevio.facesdk.listener.NetworkInterceptorListener;

final class ApiRequestParams {

    String url;
    RequestExecutor executor;
    NetworkInterceptorListener listener;

    ApiRequestParams(String url) {
        this.url = url;
    }
}
