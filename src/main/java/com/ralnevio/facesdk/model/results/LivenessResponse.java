/*
 * Holds one finished liveness result; code outside this package gets one only from
 * LivenessResponseBuilder, since the constructor is package-private.
 */
package com.ralnevio.facesdk.model.results;

import android.graphics.Bitmap;

import com.ralnevio.facesdk.enums.LivenessStatus;
import com.ralnevio.facesdk.exception.LivenessErrorException;

/**
 * Result of the liveness screen: the service's verdict for a transaction, the captured images,
 * or the exception that ended the check.
 */
public final class LivenessResponse {

    /**
     * UNKNOWN unless the builder's withResult set a verdict, so a response built with withError
     * alone reports UNKNOWN together with its exception.
     */
    private final LivenessStatus liveness;
    private final String tag;
    private final String transactionId;
    /**
     * Null when the builder never set images, as with withError alone.
     */
    private final Bitmap[] images;
    /**
     * Null when the response was built with withResult alone.
     */
    private final LivenessErrorException exception;

    LivenessResponse(LivenessStatus liveness, String tag, String transactionId, Bitmap[] images,
                     LivenessErrorException exception) {
        this.liveness = liveness;
        this.tag = tag;
        this.transactionId = transactionId;
        this.images = images;
        this.exception = exception;
    }

    public LivenessStatus getLiveness() {
        return liveness;
    }

    public String getTag() {
        return tag;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public Bitmap[] getImages() {
        return images;
    }

    public LivenessErrorException getException() {
        return exception;
    }
}
