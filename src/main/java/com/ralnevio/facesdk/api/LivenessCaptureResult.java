package com.ralnevio.facesdk.api;

/**
 * What a finished liveness session sends to the service: the core's package, the captured image
 * (as a file and as base64 JPEG), the package's public key, and the session's transaction id and
 * tag.
 */
public final class LivenessCaptureResult {

    public String imagePath;
    public String base64Image;
    public String publicKey;
    public byte[] packageData;
    public String transactionId;
    public String tag;
}
