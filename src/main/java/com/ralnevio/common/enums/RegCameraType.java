package com.ralnevio.common.enums;

/**
 * Which way a camera faces.
 */
public enum RegCameraType {
    FRONT,
    BACK
}
