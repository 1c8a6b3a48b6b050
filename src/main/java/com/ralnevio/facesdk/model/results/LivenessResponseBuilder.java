package com.ralnevio.facesdk.model.results;

import android.graphics.Bitmap;

import com.ralnevio.facesdk.enums.LivenessStatus;
import com.ralnevio.facesdk.exception.LivenessErrorException;

/**
 * The liveness status is UNKNOWN unless withResult sets a verdict.
 */
public final class LivenessResponseBuilder {

    private LivenessStatus liveness = LivenessStatus.UNKNOWN;
    private String tag;
    private String transactionId;
    private Bitmap[] images;
    private LivenessErrorException exception;

    public LivenessResponseBuilder withError(LivenessErrorException exception) {
        this.exception = exception;
        return this;
    }

    /**
     * A failed attempt of a known session: its tag, its transaction id, the error and the last
     * captured frames, if any.
     */
    public LivenessResponseBuilder withFailure(String tag, String transactionId, LivenessErrorException exception, Bitmap[] images) {
        this.tag = tag;
        this.transactionId = transactionId;
        this.exception = exception;
        this.images = images;
        return this;
    }

    /**
     * The service's verdict for a transaction, with the captured images.
     */
    public LivenessResponseBuilder withResult(LivenessStatus liveness, String tag, String transactionId, Bitmap[] images) {
        this.liveness = liveness;
        this.tag = tag;
        this.transactionId = transactionId;
        this.images = images;
        return this;
    }

    public LivenessResponse build() {
        return new LivenessResponse(liveness, tag, transactionId, images, exception);
    }
}
