package com.ralnevio.facesdk.enums;

/**
 * Where an image comes from.
 */
public enum ImageType {
    PRINTED,
    LIVE
}
