/*
 * Callback that receives one InitResult holding a success flag, an error and a version.
 */
package com.ralnevio.facesdk.api;

public interface InitCallback {
    void onResult(InitResult initResult);
}
