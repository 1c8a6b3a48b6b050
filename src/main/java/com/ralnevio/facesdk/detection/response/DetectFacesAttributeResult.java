/*
 * Carries one attribute value returned for a face, with fields that are final once the constructor
 * sets them.
 */
package com.ralnevio.facesdk.detection.response;

import com.ralnevio.facesdk.enums.DetectFacesAttribute;

/**
 * The value the service found for one face attribute, with its confidence (0 to 1).
 */
public final class DetectFacesAttributeResult {

    private final DetectFacesAttribute attribute;
    private final String value;
    /**
     * The boxed Double allows a null confidence.
     */
    private final Double confidence;

    /**
     * The confidence is not checked against its range here.
     */
    public DetectFacesAttributeResult(DetectFacesAttribute attribute, String value, Double confidence) {
        this.attribute = attribute;
        this.value = value;
        this.confidence = confidence;
    }

    public DetectFacesAttribute getAttribute() {
        return attribute;
    }

    public String getValue() {
        return value;
    }

    public Double getConfidence() {
        return confidence;
    }
}
