package com.ralnevio.facesdk.configuration;

/**
 * Settings of FaceSDK.initialize: the licence file's content, which the core checks.
 */
public final class InitializationConfiguration {

    private final byte[] license;

    public InitializationConfiguration(byte[] license) {
        this.license = license;
    }

    public byte[] getLicense() {
        return license;
    }
}
