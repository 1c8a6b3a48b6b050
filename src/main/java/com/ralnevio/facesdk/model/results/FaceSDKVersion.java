package com.ralnevio.facesdk.model.results;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Versions reported by the liveness core when it is initialized.
 */
public final class FaceSDKVersion {

    private final String api;
    private final String core;
    private final String coreMode;

    private FaceSDKVersion(String api, String core, String coreMode) {
        this.api = api;
        this.core = core;
        this.coreMode = coreMode;
    }

    public String getApi() {
        return api;
    }

    public String getCore() {
        return core;
    }

    public String getCoreMode() {
        return coreMode;
    }

    /**
     * @return the versions in the core's JSON answer, or null when it is missing or not JSON
     */
    public static FaceSDKVersion fromJson(String json) {
        if (json == null) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            return new FaceSDKVersion(object.optString("api", null), object.optString("core", null),
                    object.optString("coreMode", null));
        } catch (JSONException e) {
            return null;
        }
    }
}
