package com.ralnevio.facesdk.callback;

import com.ralnevio.facesdk.exception.InitException;

/**
 * Receives the outcome of FaceSDK.initialize: success, or the error that stopped it.
 */
public interface FaceInitializationCompletion {
    void onInitCompleted(boolean success, InitException error);
}
