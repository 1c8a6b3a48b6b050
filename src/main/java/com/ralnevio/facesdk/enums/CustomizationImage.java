/*
 * Lists the capture and liveness images that can be customized, each paired with the drawable
 * resource that UiConfiguration loads when no custom drawable is set.
 */
package com.ralnevio.facesdk.enums;

import com.ralnevio.facesdk.R;

/**
 * Images of the capture and liveness screens that a UiConfiguration may change; each has a default
 * drawable resource.
 */
public enum CustomizationImage {
    CAMERA_SCREEN_SWITCH_BUTTON(R.drawable.facesdk_button_switch),
    /**
     * Four close buttons share facesdk_button_close, and each can still be overridden on its own.
     */
    CAMERA_SCREEN_CLOSE_BUTTON(R.drawable.facesdk_button_close),
    CAMERA_SCREEN_LIGHT_ON_BUTTON(R.drawable.facesdk_button_light_on),
    CAMERA_SCREEN_LIGHT_OFF_BUTTON(R.drawable.facesdk_button_light_off),
    ONBOARDING_SCREEN_CLOSE_BUTTON(R.drawable.facesdk_button_close),
    ONBOARDING_SCREEN_ILLUMINATION(R.drawable.facesdk_onboarding_illumination),
    ONBOARDING_SCREEN_ACCESSORIES(R.drawable.facesdk_onboarding_accessories),
    ONBOARDING_SCREEN_CAMERA_LEVEL(R.drawable.facesdk_onboarding_camera_level),
    RETRY_SCREEN_HINT_SUBJECT(R.drawable.facesdk_hint_subject),
    RETRY_SCREEN_HINT_ENVIRONMENT(R.drawable.facesdk_hint_environment),
    RETRY_SCREEN_CLOSE_BUTTON(R.drawable.facesdk_button_close),
    PROCESSING_SCREEN_CLOSE_BUTTON(R.drawable.facesdk_button_close),
    SUCCESS_SCREEN_IMAGE(R.drawable.facesdk_success);

    /**
     * This is a resource id, which UiConfiguration loads with Resources.getDrawable only when no
     * custom drawable is stored.
     */
    public final int defaultDrawable;

    CustomizationImage(int defaultDrawable) {
        this.defaultDrawable = defaultDrawable;
    }
}
