package com.ralnevio.facesdk.enums;

/**
 * ACTIVE asks the user to turn the head through sectors; PASSIVE needs only a still face.
 */
public enum LivenessType {
    ACTIVE,
    PASSIVE
}
