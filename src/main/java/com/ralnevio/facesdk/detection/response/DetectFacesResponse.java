/*
 * Made only through its Builder, which records either the results with their scenario or the
 * exception that stopped the detection. Nothing prevents setting both, and a field that was never
 * set stays null.
 */
package com.ralnevio.facesdk.detection.response;

import com.ralnevio.facesdk.exception.DetectFacesErrorException;

import java.util.List;

/**
 * Result of FaceSDK.detectFaces: every face found (the first is the main one), or the exception
 * that stopped the detection.
 */
public final class DetectFacesResponse {

    private final String scenario;
    private final List<DetectFaceResult> allDetections;
    private final DetectFacesErrorException error;

    /**
     * The private constructor leaves the Builder as the only way to create a response.
     */
    private DetectFacesResponse(String scenario, List<DetectFaceResult> allDetections, DetectFacesErrorException error) {
        this.scenario = scenario;
        this.allDetections = allDetections;
        this.error = error;
    }

    public String getScenario() {
        return scenario;
    }

    /**
     * @return the main face, or null when no face was found
     */
    public DetectFaceResult getDetection() {
        // A null or empty list gives null. For a list of three faces this returns the element at
        // index 0.
        return allDetections == null || allDetections.isEmpty() ? null : allDetections.get(0);
    }

    public List<DetectFaceResult> getAllDetections() {
        return allDetections;
    }

    public DetectFacesErrorException getError() {
        return error;
    }

    public static final class Builder {
        private String scenario;
        private List<DetectFaceResult> allDetections;
        private DetectFacesErrorException error;

        /**
         * The scenario and the list are set together, so a response built only with withException
         * has a null scenario.
         */
        public Builder withResults(String scenario, List<DetectFaceResult> allDetections) {
            this.scenario = scenario;
            this.allDetections = allDetections;
            return this;
        }

        public Builder withException(DetectFacesErrorException error) {
            this.error = error;
            return this;
        }

        /**
         * Each call creates a new response, so one builder can produce several independent
         * responses.
         */
        public DetectFacesResponse build() {
            return new DetectFacesResponse(scenario, allDetections, error);
        }
    }
}
