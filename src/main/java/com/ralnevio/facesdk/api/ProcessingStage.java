package com.ralnevio.facesdk.api;

/**
 * Stage of a liveness session: the face first fills the oval (Normal), then comes closer (Near).
 */
public enum ProcessingStage {
    eFL_ProcessingStage_Normal,
    eFL_ProcessingStage_Near
}
