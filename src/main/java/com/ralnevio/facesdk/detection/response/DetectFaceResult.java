/*
 * Carries one detected face as final fields that the constructor sets once. The lists and the
 * bitmap are kept as the references passed in, without copies or null checks. DetectFacesResponse
 * holds these in its list of detections.
 */
package com.ralnevio.facesdk.detection.response;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;

import java.util.List;

/**
 * One face found by detection: its place, landmarks, cropped picture, attributes and quality, and
 * whether every quality check passed.
 */
public final class DetectFaceResult {

    private final Rect faceRect;
    private final List<Point> landmarks;
    private final Bitmap crop;
    private final List<DetectFacesAttributeResult> attributes;
    private final List<ImageQualityResult> quality;
    /**
     * This flag is passed in by the caller and is not worked out here from the quality list.
     */
    private final boolean qualityCompliant;

    /**
     * Any argument may be null, since nothing is checked.
     */
    public DetectFaceResult(Rect faceRect, List<Point> landmarks, Bitmap crop, List<DetectFacesAttributeResult> attributes,
                            List<ImageQualityResult> quality, boolean qualityCompliant) {
        this.faceRect = faceRect;
        this.landmarks = landmarks;
        this.crop = crop;
        this.attributes = attributes;
        this.quality = quality;
        this.qualityCompliant = qualityCompliant;
    }

    public Rect getFaceRect() {
        return faceRect;
    }

    public List<Point> getLandmarks() {
        return landmarks;
    }

    public Bitmap getCrop() {
        return crop;
    }

    public List<DetectFacesAttributeResult> getAttributes() {
        return attributes;
    }

    public List<ImageQualityResult> getQuality() {
        return quality;
    }

    public boolean isQualityCompliant() {
        return qualityCompliant;
    }
}
