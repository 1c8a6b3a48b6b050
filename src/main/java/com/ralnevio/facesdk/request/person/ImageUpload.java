package com.ralnevio.facesdk.request.person;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An image to store for a person or to search with, as encoded image bytes (JPEG or PNG).
 */
public final class ImageUpload {

    private final byte[] imageData;

    public ImageUpload(byte[] imageData) {
        this.imageData = imageData;
    }

    public JSONObject toJsonObject() throws JSONException {
        return new JSONObject().put("content", Base64.encodeToString(imageData, Base64.NO_WRAP));
    }
}
