package com.ralnevio.facesdk.enums;

/**
 * Orientations a capture screen may take.
 */
public enum ScreenOrientation {
    PORTRAIT,
    LANDSCAPE
}
