/*
 * Bundles the inputs for starting a liveness session. The constructor reads the type and metadata
 * from the configuration, so it needs a non-null configuration. The whole configuration is also
 * kept alongside those fields.
 */
package com.ralnevio.facesdk.api;

import com.ralnevio.facesdk.configuration.LivenessConfiguration;
import com.ralnevio.facesdk.enums.LivenessType;

import org.json.JSONObject;

public final class LivenessParams {

    public final String sessionId;
    public final LivenessType livenessType;
    public final int minFrames;
    public final int maxFrames;
    public final JSONObject metadata;
    public final LivenessConfiguration configuration;

    public LivenessParams(String sessionId, int minFrames, int maxFrames, LivenessConfiguration configuration) {
        this.sessionId = sessionId;
        this.livenessType = configuration.getType();
        this.minFrames = minFrames;
        this.maxFrames = maxFrames;
        this.metadata = configuration.getMetadata();
        this.configuration = configuration;
    }
}
