/*
 * One entry per request image; imageIndex is the value compared pairs use as firstImageIndex or
 * secondImageIndex, and image is the request image it describes.
 */
package com.ralnevio.facesdk.model.results.matchfaces;

import com.ralnevio.facesdk.exception.MatchFacesException;
import com.ralnevio.facesdk.model.MatchFacesImage;

import java.util.List;

/**
 * The faces found in one image of a match request, or why none could be found.
 */
public final class MatchFacesDetection {

    private final int imageIndex;
    private final MatchFacesImage image;
    /**
     * Whatever list the creator passed; the constructor accepts null, so check it before
     * iterating.
     */
    private final List<MatchFacesDetectionFace> faces;
    private final MatchFacesException exception;

    public MatchFacesDetection(int imageIndex, MatchFacesImage image, List<MatchFacesDetectionFace> faces, MatchFacesException exception) {
        this.imageIndex = imageIndex;
        this.image = image;
        this.faces = faces;
        this.exception = exception;
    }

    public int getImageIndex() {
        return imageIndex;
    }

    public MatchFacesImage getImage() {
        return image;
    }

    public List<MatchFacesDetectionFace> getFaces() {
        return faces;
    }

    public MatchFacesException getException() {
        return exception;
    }
}
