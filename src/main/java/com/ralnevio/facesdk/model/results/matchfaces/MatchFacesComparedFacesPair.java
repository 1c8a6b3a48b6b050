/*
 * Records one face-to-face comparison; each image index matches the imageIndex of a
 * MatchFacesDetection in the same response, naming the image the face came from.
 */
package com.ralnevio.facesdk.model.results.matchfaces;

import com.ralnevio.facesdk.exception.MatchFacesException;

/**
 * One comparison of two faces: which image and face each one is, their similarity (0 to 1) and
 * score, or why they could not be compared.
 */
public final class MatchFacesComparedFacesPair {

    private final int firstImageIndex;
    private final MatchFacesDetectionFace firstFace;
    private final int secondImageIndex;
    private final MatchFacesDetectionFace secondFace;
    /**
     * Boxed Double so a pair that could not be compared can hold null here; unboxing a null to
     * double throws NullPointerException.
     */
    private final Double similarity;
    private final Double score;
    private final MatchFacesException exception;

    /**
     * Stores every value as given without checks, so either face, both scores or the exception may
     * be null.
     */
    public MatchFacesComparedFacesPair(int firstImageIndex, MatchFacesDetectionFace firstFace, int secondImageIndex,
                                       MatchFacesDetectionFace secondFace, Double similarity, Double score,
                                       MatchFacesException exception) {
        this.firstImageIndex = firstImageIndex;
        this.firstFace = firstFace;
        this.secondImageIndex = secondImageIndex;
        this.secondFace = secondFace;
        this.similarity = similarity;
        this.score = score;
        this.exception = exception;
    }

    public int getFirstImageIndex() {
        return firstImageIndex;
    }

    public MatchFacesDetectionFace getFirstFace() {
        return firstFace;
    }

    public int getSecondImageIndex() {
        return secondImageIndex;
    }

    public MatchFacesDetectionFace getSecondFace() {
        return secondFace;
    }

    public Double getSimilarity() {
        return similarity;
    }

    public Double getScore() {
        return score;
    }

    public MatchFacesException getException() {
        return exception;
    }
}
