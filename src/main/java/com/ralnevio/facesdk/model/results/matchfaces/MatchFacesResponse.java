package com.ralnevio.facesdk.model.results.matchfaces;

import com.ralnevio.facesdk.exception.MatchFacesException;

import java.util.List;

/**
 * Result of FaceSDK.matchFaces: every compared pair and the faces found per image, or the exception
 * that stopped the match.
 */
public final class MatchFacesResponse {

    private final List<MatchFacesComparedFacesPair> results;
    private final List<MatchFacesDetection> detections;
    private final MatchFacesException exception;

    MatchFacesResponse(List<MatchFacesComparedFacesPair> results, List<MatchFacesDetection> detections, MatchFacesException exception) {
        this.results = results;
        this.detections = detections;
        this.exception = exception;
    }

    public List<MatchFacesComparedFacesPair> getResults() {
        return results;
    }

    public List<MatchFacesDetection> getDetections() {
        return detections;
    }

    public MatchFacesException getException() {
        return exception;
    }
}
