package com.ralnevio.facesdk.configuration;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import org.json.JSONObject;

/**
 * The look of the SDK's screens: the UiConfiguration they theme themselves from, and an optional
 * JSON layer of custom views added on top of the camera screens.
 */
public final class Customization {

    private final MutableLiveData<UiConfiguration> uiConfiguration = new MutableLiveData<>(new UiConfiguration.Builder().build());
    private final MutableLiveData<JSONObject> uiCustomizationLayer = new MutableLiveData<>();

    public LiveData<UiConfiguration> getUiConfigurationLive() {
        return uiConfiguration;
    }

    /**
     * Open screens apply the new configuration at once. Call it on the main thread.
     */
    public void setUiConfiguration(UiConfiguration configuration) {
        uiConfiguration.setValue(configuration);
    }

    /**
     * Set a JSON layer on it to add custom views to the camera screens; null removes them.
     */
    public MutableLiveData<JSONObject> getUiCustomizationLayer() {
        return uiCustomizationLayer;
    }
}
