package com.ralnevio.facesdk.api;

import com.ralnevio.facesdk.configuration.MatchFacesConfiguration;
import com.ralnevio.facesdk.enums.ProcessingMode;

import java.lang.ref.WeakReference;

/**
 * Builds the client of the face service at a base URL.
 */
public final class ApiClientFactory {

    private ApiClientFactory() {
    }

    /**
     * @param networkListenerRef  weak reference to a NetworkInterceptorListener, or null
     * @param startCallbackRef    answer of a liveness session request, or null; kept by the client
     */
    public static ApiClient create(String baseUrl, WeakReference networkListenerRef, WeakReference<StartCallback> startCallbackRef) {
        ApiClient client = new ApiClient(baseUrl, networkListenerRef, ProcessingMode.ONLINE);
        client.startCallback = startCallbackRef == null ? null : startCallbackRef.get();
        return client;
    }

    /**
     * A client that matches in the configuration's processing mode, ONLINE without one.
     */
    public static ApiClient createForMatchFaces(String baseUrl, MatchFacesConfiguration configuration, WeakReference networkListenerRef) {
        return new ApiClient(baseUrl, networkListenerRef,
                configuration == null ? ProcessingMode.ONLINE : configuration.getProcessingMode());
    }
}
