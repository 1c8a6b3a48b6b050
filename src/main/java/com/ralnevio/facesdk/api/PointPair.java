/*
 * Holds two eye points and a radius, each stored as an android Point.
 */
package com.ralnevio.facesdk.api;

import android.graphics.Point;

public final class PointPair {
    public Point leftEye, rightEye, radius;
}
