/*
 * Turns a MatchFacesRequest and its optional configuration into one JSON text. Each image is
 * compressed to JPEG at quality 95, base64-encoded without line breaks, and written with its list
 * position as "index", so an imageIndex in the answer points back into the same list. Missing
 * images and JSON errors both become a MatchFacesException with PROCESSING_FAILED, so the caller
 * handles a single error type.
 */
package com.ralnevio.facesdk.api;

import android.graphics.Bitmap;
import android.util.Base64;

import com.ralnevio.facesdk.configuration.MatchFacesConfiguration;
import com.ralnevio.facesdk.enums.MatchFacesErrorCode;
import com.ralnevio.facesdk.exception.MatchFacesException;
import com.ralnevio.facesdk.exception.UnderlineException;
import com.ralnevio.facesdk.model.MatchFacesImage;
import com.ralnevio.facesdk.request.MatchFacesRequest;

import java.io.ByteArrayOutputStream;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes a match request as the JSON that the service and the core read; the images go as base64
 * JPEG.
 */
final class MatchFacesJsonBuilder {

    private MatchFacesJsonBuilder() {
    }

    /**
     * @throws MatchFacesException PROCESSING_FAILED when the request holds no images or an image
     *                             without a bitmap
     */
    static String buildJson(MatchFacesRequest request, MatchFacesConfiguration configuration) throws MatchFacesException {
        List<MatchFacesImage> images = request.getImages();
        // Null and empty image lists are both rejected before any compression is done.
        if (images == null || images.isEmpty()) {
            throw failure("The request holds no images");
        }
        try {
            JSONArray array = new JSONArray();
            for (int i = 0; i < images.size(); i++) {
                MatchFacesImage image = images.get(i);
                // A null entry or an image without a bitmap stops the whole build, so no partial
                // JSON is ever returned.
                if (image == null || image.getImage() == null) {
                    throw failure("Image " + i + " has no bitmap");
                }
                ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
                image.getImage().compress(Bitmap.CompressFormat.JPEG, 95, jpeg);
                // The Android org.json put removes a key when its value is null, so an image
                // without a type simply has no "type" key.
                array.put(new JSONObject()
                        .put("index", i)
                        .put("type", image.getImageType() == null ? null : image.getImageType().name())
                        .put("detectAll", image.isDetectAll())
                        .put("identifier", image.getIdentifier())
                        .put("data", Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP)));
            }
            // Without a configuration, the null value leaves out the "processingMode" key in the
            // same way.
            return new JSONObject()
                    .put("tag", request.getTag())
                    .put("processingMode", configuration == null ? null : configuration.getProcessingMode().name())
                    .put("images", array)
                    .toString();
        } catch (JSONException e) {
            // A JSONException is wrapped in the same PROCESSING_FAILED exception as the input
            // checks and keeps its message.
            throw failure(e.getMessage());
        }
    }

    private static MatchFacesException failure(String message) {
        return new MatchFacesException(MatchFacesErrorCode.PROCESSING_FAILED, new UnderlineException(message));
    }
}
