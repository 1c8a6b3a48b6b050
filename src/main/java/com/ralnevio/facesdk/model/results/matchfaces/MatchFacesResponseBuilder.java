/*
 * Collects the parts of a MatchFacesResponse, whose package-private constructor means code in
 * other packages must create it here.
 */
package com.ralnevio.facesdk.model.results.matchfaces;

import com.ralnevio.facesdk.exception.MatchFacesException;

import java.util.List;

public final class MatchFacesResponseBuilder {

    private List<MatchFacesComparedFacesPair> results;
    private List<MatchFacesDetection> detections;
    private MatchFacesException exception;

    /**
     * Sets results and detections together, as they describe the same match; a later call replaces
     * both.
     */
    public MatchFacesResponseBuilder withResults(List<MatchFacesComparedFacesPair> results, List<MatchFacesDetection> detections) {
        this.results = results;
        this.detections = detections;
        return this;
    }

    public MatchFacesResponseBuilder withException(MatchFacesException exception) {
        this.exception = exception;
        return this;
    }

    /**
     * Nothing is checked: with no with call made, all three response fields are null.
     */
    public MatchFacesResponse build() {
        return new MatchFacesResponse(results, detections, exception);
    }
}
