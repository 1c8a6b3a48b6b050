package com.ralnevio.facesdk.enums;

/**
 * Texts of the liveness screens whose font a UiConfiguration may change. Without a custom font a
 * text keeps the font of its layout.
 */
public enum CustomizationFont {
    ONBOARDING_SCREEN_START_BUTTON,
    ONBOARDING_SCREEN_TITLE_LABEL,
    ONBOARDING_SCREEN_SUBTITLE_LABEL,
    ONBOARDING_SCREEN_MESSAGE_LABELS,
    PROCESSING_SCREEN,
    RETRY_SCREEN_TITLE_LABEL,
    RETRY_SCREEN_SUBTITLE_LABEL,
    RETRY_SCREEN_HINT_LABELS,
    RETRY_SCREEN_RETRY_BUTTON
}
