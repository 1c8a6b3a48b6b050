package com.ralnevio.facesdk.model.results;

import com.ralnevio.facesdk.exception.FaceCaptureException;
import com.ralnevio.facesdk.model.Image;

/**
 * Result of the face capture screen: the captured image, or the exception that ended the capture.
 */
public final class FaceCaptureResponse {

    private final Image image;
    private final FaceCaptureException exception;

    FaceCaptureResponse(Image image, FaceCaptureException exception) {
        this.image = image;
        this.exception = exception;
    }

    public Image getImage() {
        return image;
    }

    public FaceCaptureException getException() {
        return exception;
    }
}
