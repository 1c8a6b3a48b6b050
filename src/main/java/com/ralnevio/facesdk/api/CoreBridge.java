package com.ralnevio.facesdk.api;

import android.content.Context;

/**
 * The SDK's single link to the liveness core; cleared by SdkLifecycle.deinitialize.
 */
final class CoreBridge {

    static CoreBridge instance;

    private final NativeLivenessBridge bridge = new NativeLivenessBridge();

    private CoreBridge() {
    }

    /**
     * @throws NullPointerException when the core is absent (see CoreLoader.isCoreMissing)
     */
    static CoreBridge getInstance() {
        if (instance == null) {
            instance = new CoreBridge();
        }
        return instance;
    }

    /**
     * @return the core's answer, or null when it gave none
     */
    CoreResult execute(Context context, ApiCommand command, byte[] data, String extra) {
        NativeResult result = bridge.process(context, command, data, extra);
        return result == null ? null : new CoreResult(result.code, result.response, result.data);
    }
}
