/*
 * Collects camera and device values into one JSON object, one key per setter.
 * LivenessProcessor.startSession turns it into the core's StartNewSession text through toJson,
 * then reads frameWidth, frameHeight and rotation back from that text to decode captured frames.
 * Setting a value again replaces it. A null Float or Integer removes its key, since org.json's put
 * drops a key for a null value.
 */
package com.ralnevio.facesdk.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Camera and device values the detector starts a session with. They reach the core under their
 * setter names; unset values are left out.
 */
public final class CaptureParameters {

    private final JSONObject json = new JSONObject();

    public void setFrameWidth(int frameWidth) {
        put("frameWidth", frameWidth);
    }

    public void setFrameHeight(int frameHeight) {
        put("frameHeight", frameHeight);
    }

    public void setRotation(int rotation) {
        put("rotation", rotation);
    }

    public void setDisplayBrightness(int displayBrightness) {
        put("displayBrightness", displayBrightness);
    }

    public void setBatteryLevel(int batteryLevel) {
        put("batteryLevel", batteryLevel);
    }

    public void setHorizontalViewAngle(Float horizontalViewAngle) {
        put("horizontalViewAngle", horizontalViewAngle);
    }

    public void setCameraFocalLength(Float cameraFocalLength) {
        put("cameraFocalLength", cameraFocalLength);
    }

    public void setFrameRate(Float frameRate) {
        put("frameRate", frameRate);
    }

    public void setExposureTime(Integer exposureTime) {
        put("exposureTime", exposureTime);
    }

    public void setFocalLength(Float focalLength) {
        put("focalLength", focalLength);
    }

    public void setIso(Integer iso) {
        put("iso", iso);
    }

    public void setAperture(Float aperture) {
        put("aperture", aperture);
    }

    public void setFlashRequired(boolean flashRequired) {
        put("flashRequired", flashRequired);
    }

    public void setDetectOcclusion(boolean detectOcclusion) {
        put("detectOcclusion", detectOcclusion);
    }

    /**
     * @return the parameters as the core's StartNewSession reads them, with the detection mode
     */
    String toJson(int mode) {
        // The mode is written into the same object, so each toJson call overwrites the previous
        // mode, and the key stays for later calls; the returned text is a snapshot taken at this
        // call.
        put("mode", mode);
        return json.toString();
    }

    private void put(String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            // org.json rejects a NaN or infinite number, such as a Float.NaN frame rate, with a
            // checked JSONException; wrapping it lets the setters declare no checked exception.
            throw new IllegalArgumentException(e);
        }
    }
}
