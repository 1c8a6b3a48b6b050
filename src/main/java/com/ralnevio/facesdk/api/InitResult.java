/*
 * Plain holder for a success flag, an InitException error and a FaceSDKVersion, with public fields
 * and no checks.
 */
package com.ralnevio.facesdk.api;

import com.ralnevio.facesdk.exception.InitException;
import com.ralnevio.facesdk.model.results.FaceSDKVersion;

public final class InitResult {

    public FaceSDKVersion version;
    public InitException error;
    public boolean success;

}
