/*
 * Holds one status with its response; instances come only from Builder, because the constructor is
 * private.
 */
package com.ralnevio.facesdk.model;

import com.ralnevio.facesdk.enums.LivenessProcessStatus;
import com.ralnevio.facesdk.model.results.LivenessResponse;

/**
 * One status of a running liveness session, with the latest response when there is one.
 */
public final class LivenessNotification {

    private final LivenessProcessStatus status;
    private final LivenessResponse response;

    private LivenessNotification(LivenessProcessStatus status, LivenessResponse response) {
        this.status = status;
        this.response = response;
    }

    public LivenessProcessStatus getStatus() {
        return status;
    }

    public LivenessResponse getResponse() {
        return response;
    }

    public static final class Builder {
        private LivenessProcessStatus status;
        private LivenessResponse response;

        /**
         * Replaces both fields on each call, so one Builder can be reused; response may be null.
         */
        public Builder create(LivenessProcessStatus status, LivenessResponse response) {
            this.status = status;
            this.response = response;
            return this;
        }

        /**
         * Each call makes a new object, so later create calls on the same builder leave
         * notifications already built unchanged.
         */
        public LivenessNotification build() {
            return new LivenessNotification(status, response);
        }
    }
}
