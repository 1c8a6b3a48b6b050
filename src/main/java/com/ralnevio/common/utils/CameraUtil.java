package com.ralnevio.common.utils;

import android.graphics.Bitmap;
import android.graphics.Point;

/**
 * Camera frame and exposure helpers.
 */
public final class CameraUtil {

    private CameraUtil() {
    }

    /**
     * Scene brightness in APEX units, Bv = Av + Tv - Sv, from the aperture (f-number), exposure time
     * (seconds) and ISO sensitivity.
     *
     * @return the brightness, or null when a value is missing or not positive
     */
    public static Double getBrightnessValue(Float exposureTime, Integer iso, Float aperture) {
        if (exposureTime == null || iso == null || aperture == null || exposureTime <= 0 || iso <= 0 || aperture <= 0) {
            return null;
        }
        double av = 2 * log2(aperture);
        double tv = -log2(exposureTime);
        double sv = log2(iso / 3.125);
        return av + tv - sv;
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }

    /**
     * Turns a point of the upright preview into the sensor's coordinates, for a sensor mounted at
     * cameraOrientation degrees.
     */
    public static Point getFocusPointOnPreview(Point viewPoint, int cameraOrientation, int previewWidth, int previewHeight) {
        switch ((cameraOrientation % 360 + 360) % 360) {
            case 90:
                return new Point(viewPoint.y, previewWidth - viewPoint.x);
            case 180:
                return new Point(previewWidth - viewPoint.x, previewHeight - viewPoint.y);
            case 270:
                return new Point(previewHeight - viewPoint.y, viewPoint.x);
            default:
                return new Point(viewPoint.x, viewPoint.y);
        }
    }

    /**
     * Decodes an NV21 frame (a Y plane, then interleaved V and U at half resolution) to an ARGB
     * bitmap of the same size.
     */
    public static Bitmap nv21toBitmap(byte[] nv21, int width, int height) {
        int[] argb = new int[width * height];
        int frameSize = width * height;
        for (int y = 0; y < height; y++) {
            int uvRow = frameSize + (y >> 1) * width;
            for (int x = 0; x < width; x++) {
                int luma = (nv21[y * width + x] & 0xff) - 16;
                int uv = uvRow + (x & ~1);
                int v = (nv21[uv] & 0xff) - 128;
                int u = (nv21[uv + 1] & 0xff) - 128;
                int c = 1192 * Math.max(luma, 0);
                int r = clamp((c + 1634 * v) >> 10);
                int g = clamp((c - 833 * v - 400 * u) >> 10);
                int b = clamp((c + 2066 * u) >> 10);
                argb[y * width + x] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : Math.min(value, 255);
    }
}
