/*
 * Reaches the liveness native wrapper purely through reflection. The constructor loads and
 * instantiates the wrapper class. process calls the wrapper's Process method and copies the public
 * code, response and data fields of its result into a NativeResult.
 */
package com.ralnevio.facesdk.api;

import android.content.Context;

import com.ralnevio.common.references.ReferenceManager;
import com.ralnevio.facesdk.FaceSDK;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Internal Liveness Core bridge
 */
final class NativeLivenessBridge {

    private Object nativeWrapper;

    protected NativeLivenessBridge() {
        Class<?> clazz = null;

        try {
            clazz = Class.forName("com.ralnevio.liveness.NativeWrapper");
        } catch (ClassNotFoundException exception) {
            // A missing class surfaces as a NullPointerException with this message, not as a
            // ClassNotFoundException.
            throw new NullPointerException("Liveness Core is absent. You should include Liveness Core to your project.");
        }

        try {
            Constructor<?> constructor = clazz.getConstructor();
            nativeWrapper = constructor.newInstance();
        } catch (IllegalAccessException | InstantiationException | InvocationTargetException | NoSuchMethodException exception) {
            // A wrapper that cannot be constructed is only logged. nativeWrapper then stays null,
            // and the bridge is still created.
            FaceSDK.Instance().LOG.e(exception);
        }
    }

    final NativeResult process(Context context, ApiCommand command, byte[] bytes, String params) {
        Method executionCallbackMethod = ReferenceManager.getExecutionCallbackMethod(nativeWrapper, "Process", Context.class, int.class, byte[].class, String.class);
        // The command goes across as its ordinal, so reordering the ApiCommand constants changes
        // the integer the native side receives.
        Object result = ReferenceManager.executeCallback(nativeWrapper, executionCallbackMethod, context, command.ordinal(), bytes, params);

        if (result == null) {
            FaceSDK.Instance().LOG.e("Core response is null for command: " + command.name() + ", params: " + params);
            return null;
        }

        NativeResult nativeResult = new NativeResult();
        try {
            Field codeField = result.getClass().getField("code");
            Field responseField = result.getClass().getField("response");
            Field dataField = result.getClass().getField("data");

            nativeResult.code = (Integer) codeField.get(result);
            nativeResult.response = (String) responseField.get(result);
            nativeResult.data = (byte[]) dataField.get(result);

        } catch (NoSuchFieldException | IllegalAccessException e) {
            // A missing or inaccessible field is only logged, and fields copied before it stay set
            // in the returned result.
            FaceSDK.Instance().LOG.e(e);
        }

        return nativeResult;
    }
}
