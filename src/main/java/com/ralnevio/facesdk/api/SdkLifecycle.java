/*
 * Starts up, shuts down and drives the native core through CoreBridge, and keeps public static
 * initializing and initialized flags. initialize checks that the core is present and loads the
 * resource asset. With a configuration, it also loads the core and checks the license through
 * loadCore. It then sends the Init command and reports an InitResult through the callback on the
 * calling thread. deinitialize sends Free and clears the bridge instance, and processCommand wraps
 * later commands with timing and logging. Every call here is synchronous, and initializing is true
 * for the duration of each core call.
 */
package com.ralnevio.facesdk.api;

import android.content.Context;

import com.ralnevio.common.utils.asset.AssetsUtil;
import com.ralnevio.facesdk.FaceSDK;
import com.ralnevio.facesdk.configuration.InitializationConfiguration;
import com.ralnevio.facesdk.enums.InitErrorCode;
import com.ralnevio.facesdk.exception.InitException;
import com.ralnevio.facesdk.exception.LicenseException;
import com.ralnevio.facesdk.model.results.FaceSDKVersion;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SdkLifecycle {

    /**
     * Raised during every core call made in this class, not only during initialize. It is cleared
     * before results are reported.
     */
    public static boolean initializing;
    /**
     * Set only after a configuration-based core load passes its license check, and cleared only by
     * deinitialize.
     */
    public static boolean initialized;

    public static void initialize(Context context, InitializationConfiguration configuration, final InitCallback resultCallback) {
        initializing = true;

        InitResult callbackResult = new InitResult();

        if (CoreLoader.isCoreMissing()) {
            initializing = false;
            callbackResult.error = new InitException(InitErrorCode.MISSING_CORE);
            // resultCallback must be non-null, because every outcome is reported through it
            // synchronously.
            resultCallback.onResult(callbackResult);
            return;
        }

        byte[] resourceFile = null;

        if (configuration != null) {
            // Both branches read the same asset path, but only the branch without a configuration
            // uses the compressed-file reader.
            resourceFile = AssetsUtil.getAssets(context, "Regula/faceSdkResource.dat");
        } else {
            resourceFile = AssetsUtil.getCompressedFileDataFromAsset(context, "Regula/faceSdkResource.dat");
        }

        if (resourceFile == null) {
            initializing = false;
            callbackResult.error = new InitException(InitErrorCode.RESOURCE_DAT_ABSENT);
            resultCallback.onResult(callbackResult);
            return;
        }

        // 1) load core
        // 2) check license
        // 3) create session

        if (configuration != null) {

            boolean loadCoreResult = loadCore(context, configuration, resourceFile, resultCallback, callbackResult);
            // On false, loadCore has already cleared initializing and delivered the error, so
            // returning is all that is left to do.
            if (!loadCoreResult)
                return;

            // Because this flag is static, a later initialize call without a configuration also
            // finds it true and sends Init without the resource data.
            initialized = true;
        }

        // 3) create session
        // the resource data is not passed once the core has been loaded with a configuration
        byte[] dat = initialized ? null : resourceFile;
        CoreResult initResult = null;

        if (!CoreLoader.isCoreMissing()) {

            String extra = null;
            if (dat != null) {
                JSONObject datInfo = new JSONObject();
                try {
                    // For example, a 2048-byte resource file produces the extra string
                    // {"resourceDatSize":2048}.
                    datInfo.put("resourceDatSize", dat.length);
                } catch (JSONException e) {
                    FaceSDK.Instance().LOG.e(e);
                }

                extra = datInfo.toString();
            }

            long start = System.currentTimeMillis();
            initResult = CoreBridge.getInstance().execute(null, ApiCommand.Init, dat, extra);
            long end = System.currentTimeMillis();
            FaceSDK.Instance().LOG.d("Init result, " + (end - start) + " ms: " + initResult);
        }

        initializing = false;

        // Reached when the core check above skipped Init, or when execute returned no result. Both
        // cases are reported as a missing core.
        if (initResult == null) {
            callbackResult.error = new InitException(InitErrorCode.MISSING_CORE);
            resultCallback.onResult(callbackResult);
            return;
        }


        // status 1 means the command succeeded
        callbackResult.success = ResultStatus.fromCode(initResult.status) == 1;
        if (callbackResult.success) {
            // The version is parsed from the Init payload only on success. On failure it is left
            // unset.
            callbackResult.version = FaceSDKVersion.fromJson(initResult.payload);
            callbackResult.error = null;
        } else {
            callbackResult.error = new InitException(InitErrorCode.INTERNAL_CORE_ERROR);
        }

        resultCallback.onResult(callbackResult);
    }

    /**
     * Returns true only when the load status is success and the license is valid. Every false
     * return has already cleared initializing and sent the error to the callback, so the caller
     * must not report it again.
     */
    private static boolean loadCore(Context context, InitializationConfiguration configuration, byte[] resourceFile, InitCallback resultCallback, InitResult callbackResult) {
        CoreResult loadCoreResult = CoreLoader.loadCore(context, configuration, resourceFile);
        boolean libRegistered = false;
        
        if (loadCoreResult == null) {
            initializing = false;
            callbackResult.error = new InitException(InitErrorCode.MISSING_CORE);
            resultCallback.onResult(callbackResult);
            return libRegistered;
        }

        //License check

        LicenseStatus licenseStatus = new LicenseStatus();
        // The license status is read before the status checks, so that both failure paths can
        // attach its message and details to the LicenseException.
        licenseStatus.load(loadCoreResult.payload);

        // status 7: the core reports itself as unavailable
        if (ResultStatus.fromCode(loadCoreResult.status) == 7){
            LicenseException licenseException = new LicenseException(
                    licenseStatus.getErrorMessage(), licenseStatus.getErrorDetails());
            initializing = false;
            InitException initException = new InitException(InitErrorCode.UNAVAILABLE, licenseException);
            callbackResult.error = initException;
            resultCallback.onResult(callbackResult);
            return libRegistered;
        }

        libRegistered = ResultStatus.fromCode(loadCoreResult.status) == 1;
        // A success status alone is not enough: an invalid license still ends in BAD_LICENSE.
        libRegistered = libRegistered && licenseStatus.isValid();

        if (!libRegistered) {
            LicenseException licenseException = new LicenseException(
                    licenseStatus.getErrorMessage(), licenseStatus.getErrorDetails());
            initializing = false;
            InitException initException = new InitException(InitErrorCode.BAD_LICENSE, licenseException);
            callbackResult.error = initException;
            resultCallback.onResult(callbackResult);
            return libRegistered;
        }
        
        return libRegistered;
    }

    /**
     * Returns false when the core is missing or when Free does not report success. Both flags are
     * reset in either case.
     */
    public static boolean deinitialize() {
        initializing = true;

        CoreResult result = null;

        if (!CoreLoader.isCoreMissing()) {
            long start = System.currentTimeMillis();
            result = CoreBridge.getInstance().execute(null, ApiCommand.Free, null, null);
            long end = System.currentTimeMillis();

            FaceSDK.Instance().LOG.d("Deinit result: " + result);
            FaceSDK.Instance().LOG.d("Deinit time, ms: " + (end - start));

            // The instance is cleared only when Free was actually sent. When the core is missing,
            // the field is left as it is.
            CoreBridge.instance = null;
        }

        initializing = false;
        initialized = false;

        if (result == null) {
            return false;
        }

        int status = ResultStatus.fromCode(result.status);
        if (status != 1)
            return false;

        return true;
    }

    /**
     * Sends CompareFaces with no binary data, so all of the input travels in extra.
     */
    public static CoreResult processCompareFaces(String extra) {
        return processCommand(ApiCommand.CompareFaces, null, extra);
    }

    /**
     * Returns null without calling the core when the core is missing. The result log is cut to its
     * first 3000 characters, so a 5000-character result logs only 3000.
     */
    private static CoreResult processCommand(ApiCommand command, byte[] data, String extra) {

        initializing = true;

        CoreResult result = null;

        if (!CoreLoader.isCoreMissing()) {
            FaceSDK.Instance().LOG.d(String.format("Process params: %s for command %s", extra, command.toString()));
            long start = System.currentTimeMillis();
            result = CoreBridge.getInstance().execute(null, command, data, extra);
            long end = System.currentTimeMillis();

            FaceSDK.Instance().LOG.d(String.format("Performance: process time %s ms for command %s", (end - start), command.toString()));
            FaceSDK.Instance().LOG.d(String.format("Result: %s",result == null || result.toString().length() <= 3000 ?
                    result : result.toString().substring(0, 3000)));
        }

        initializing = false;

        return result;
    }
}
