/*
 * Carries the base URL, executor and interceptor listener that PersonDbApi's constructor passes to
 * ApiRequest.
 */
package com.ralnevio.facesdk.api;

import com.ralnevio.facesdk.listener.NetworkInterceptorListener;

final class PersonRequestParams {

    String url;
    RequestExecutor executor;
    NetworkInterceptorListener listener;

    PersonRequestParams(String url) {
        this.url = url;
    }

}
