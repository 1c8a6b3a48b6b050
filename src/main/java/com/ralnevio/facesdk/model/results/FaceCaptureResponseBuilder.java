/*
 * Builds a FaceCaptureResponse, whose package-private constructor keeps other packages from
 * creating one directly; image and exception are set independently.
 */
package com.ralnevio.facesdk.model.results;

import com.ralnevio.facesdk.exception.FaceCaptureException;
import com.ralnevio.facesdk.model.Image;

public final class FaceCaptureResponseBuilder {

    private Image image;
    private FaceCaptureException exception;

    public FaceCaptureResponseBuilder withImage(Image image) {
        this.image = image;
        return this;
    }

    public FaceCaptureResponseBuilder withException(FaceCaptureException exception) {
        this.exception = exception;
        return this;
    }

    /**
     * Unset fields stay null, so whether image, exception or both are present depends only on the
     * with calls made.
     */
    public FaceCaptureResponse build() {
        return new FaceCaptureResponse(image, exception);
    }
}
