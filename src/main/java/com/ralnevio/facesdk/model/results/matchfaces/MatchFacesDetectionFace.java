/*
 * Describes one detected face, as listed in a MatchFacesDetection and referenced by both sides of
 * a MatchFacesComparedFacesPair.
 */
package com.ralnevio.facesdk.model.results.matchfaces;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;

import java.util.List;

/**
 * A face found in one image of a match request: its place, landmarks, tilt and cropped picture.
 */
public final class MatchFacesDetectionFace {

    private final int faceIndex;
    private final List<Point> landmarks;
    private final Rect faceRect;
    /**
     * Boxed so the angle can be null; unboxing a null to double throws NullPointerException.
     */
    private final Double rotationAngle;
    private final Bitmap crop;

    /**
     * Takes every value as given without checks, so any reference argument may be null.
     */
    public MatchFacesDetectionFace(int faceIndex, List<Point> landmarks, Rect faceRect, Double rotationAngle, Bitmap crop) {
        this.faceIndex = faceIndex;
        this.landmarks = landmarks;
        this.faceRect = faceRect;
        this.rotationAngle = rotationAngle;
        this.crop = crop;
    }

    public int getFaceIndex() {
        return faceIndex;
    }

    public List<Point> getLandmarks() {
        return landmarks;
    }

    public Rect getFaceRect() {
        return faceRect;
    }

    public Double getRotationAngle() {
        return rotationAngle;
    }

    public Bitmap getCrop() {
        return crop;
    }
}
