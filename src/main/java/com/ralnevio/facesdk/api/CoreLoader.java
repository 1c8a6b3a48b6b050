package com.ralnevio.facesdk.api;

import android.content.Context;

import com.ralnevio.facesdk.configuration.InitializationConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Finds the liveness core and loads it with a licence.
 */
final class CoreLoader {

    private CoreLoader() {
    }

    static boolean isCoreMissing() {
        try {
            Class.forName("com.ralnevio.liveness.NativeWrapper");
            return false;
        } catch (ClassNotFoundException e) {
            return true;
        }
    }

    /**
     * Loads the resource into the core, then hands it the configuration's licence.
     *
     * @return the licence check's answer (or the failed load's), null when the core is missing
     */
    static CoreResult loadCore(Context context, InitializationConfiguration configuration, byte[] resource) {
        if (isCoreMissing()) {
            return null;
        }
        String extra;
        try {
            extra = new JSONObject().put("resourceDatSize", resource.length).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        CoreResult load = CoreBridge.getInstance().execute(context, ApiCommand.Init, resource, extra);
        if (load == null || ResultStatus.fromCode(load.status) != 1) {
            return load;
        }
        return CoreBridge.getInstance().execute(context, ApiCommand.SetLicense, configuration.getLicense(), null);
    }
}
