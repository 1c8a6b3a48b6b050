/*
 * Lists the liveness-screen colours that can be customized, each paired with the colour resource
 * that UiConfiguration.getColor falls back to when no custom value is set.
 */
package com.ralnevio.facesdk.enums;

import com.ralnevio.facesdk.R;

/**
 * Colours of the liveness screens that a UiConfiguration may change; each has a default colour
 * resource.
 */
public enum CustomizationColor {
    /**
     * Several constants share one resource. For example, all four screen backgrounds use
     * facesdk_screen_background, so changing that resource changes all four, while UiConfiguration
     * can still override each one separately.
     */
    ONBOARDING_SCREEN_BACKGROUND(R.color.facesdk_screen_background),
    ONBOARDING_SCREEN_START_BUTTON_BACKGROUND(R.color.facesdk_accent),
    ONBOARDING_SCREEN_START_BUTTON_TITLE(R.color.facesdk_button_text),
    ONBOARDING_SCREEN_TITLE_LABEL_TEXT(R.color.facesdk_title_text),
    ONBOARDING_SCREEN_SUBTITLE_LABEL_TEXT(R.color.facesdk_subtitle_text),
    ONBOARDING_SCREEN_MESSAGE_LABELS_TEXT(R.color.facesdk_subtitle_text),
    PROCESSING_SCREEN_PROGRESS(R.color.facesdk_accent),
    PROCESSING_SCREEN_TITLE(R.color.facesdk_title_text),
    PROCESSING_SCREEN_BACKGROUND(R.color.facesdk_screen_background),
    RETRY_SCREEN_BACKGROUND(R.color.facesdk_screen_background),
    RETRY_SCREEN_RETRY_BUTTON_BACKGROUND(R.color.facesdk_accent),
    RETRY_SCREEN_RETRY_BUTTON_TITLE(R.color.facesdk_button_text),
    RETRY_SCREEN_TITLE_LABEL_TEXT(R.color.facesdk_title_text),
    RETRY_SCREEN_SUBTITLE_LABEL_TEXT(R.color.facesdk_subtitle_text),
    RETRY_SCREEN_HINT_LABELS_TEXT(R.color.facesdk_subtitle_text),
    SUCCESS_SCREEN_BACKGROUND(R.color.facesdk_screen_background);

    /**
     * This is a resource id, not an ARGB value, and getColor resolves it through Resources.
     */
    public final int defaultColor;

    CustomizationColor(int defaultColor) {
        this.defaultColor = defaultColor;
    }
}
