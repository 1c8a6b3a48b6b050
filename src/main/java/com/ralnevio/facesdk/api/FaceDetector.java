/*
 * Turns a DetectFacesRequest into a JSON POST to baseUrl + "/api/detect", and the answer's results
 * into a DetectFacesResponse. detect sends through executeRequest, then builds the body with
 * buildJson and reads each result with parseFace, which hands rect, landmarks and crop to
 * MatchFacesResponseParser. A failed request or any JSONException while reading becomes a response
 * carrying DetectFacesErrorException with API_CALL_FAILED, so detect returns rather than throws on
 * these errors.
 */
package com.ralnevio.facesdk.api;

import com.ralnevio.facesdk.detection.request.DetectFacesRequest;
import com.ralnevio.facesdk.detection.request.ImageQualityCharacteristic;
import com.ralnevio.facesdk.detection.response.DetectFaceResult;
import com.ralnevio.facesdk.detection.response.DetectFacesAttributeResult;
import com.ralnevio.facesdk.detection.response.DetectFacesResponse;
import com.ralnevio.facesdk.detection.response.ImageQualityResult;
import com.ralnevio.facesdk.enums.DetectFacesAttribute;
import com.ralnevio.facesdk.enums.DetectFacesErrorCode;
import com.ralnevio.facesdk.exception.DetectFacesErrorException;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Finds the faces of one image through the service's /api/detect.
 */
final class FaceDetector extends ApiRequest {

    FaceDetector(ApiRequestParams params) {
        super(params.url, params.listener, params.executor);
    }

    DetectFacesResponse detect(DetectFacesRequest request) {
        try {
            // Passing true adds "Accept: application/json" next to the single Content-Type header.
            ApiResponse response = executeRequest("POST", baseUrl + "/api/detect",
                    Collections.singletonMap("Content-Type", "application/json"),
                    buildJson(request).getBytes(StandardCharsets.UTF_8), true);
            // An unsuccessful response holds a service code, an HTTP status outside 200-299 or a
            // transport error; its message becomes the exception's message.
            if (!response.success) {
                return failure(response.getErrorMessage());
            }
            JSONObject json = new JSONObject(response.response);
            List<DetectFaceResult> detections = new ArrayList<>();
            JSONArray results = json.optJSONArray("results");
            // A missing results entry, or one that is not an array, yields an empty detection list
            // rather than a failure.
            for (int i = 0; results != null && i < results.length(); i++) {
                detections.add(parseFace(results.getJSONObject(i)));
            }
            // The scenario is null when the answer has none.
            return new DetectFacesResponse.Builder().withResults(json.optString("scenario", null), detections).build();
        } catch (JSONException e) {
            return failure(e.getMessage());
        }
    }

    private static DetectFacesResponse failure(String message) {
        return new DetectFacesResponse.Builder()
                .withException(new DetectFacesErrorException(DetectFacesErrorCode.API_CALL_FAILED, message))
                .build();
    }

    private static String buildJson(DetectFacesRequest request) throws JSONException {
        // A null image or scenario leaves its key out of the body, because org.json's put removes
        // a key for a null value.
        JSONObject json = new JSONObject().put("image", request.getBase64Image()).put("scenario", request.getScenario());
        DetectFacesRequest.Configuration configuration = request.getConfiguration();
        // Without a configuration the body has only image and scenario; with one, attributes and
        // customQuality are always sent, as empty arrays when their lists are null.
        if (configuration != null) {
            JSONArray attributes = new JSONArray();
            for (DetectFacesAttribute attribute : configuration.getAttributes() == null
                    ? Collections.<DetectFacesAttribute>emptyList() : configuration.getAttributes()) {
                attributes.put(attribute.value);
            }
            JSONArray quality = new JSONArray();
            for (ImageQualityCharacteristic characteristic : configuration.getCustomQuality() == null
                    ? Collections.<ImageQualityCharacteristic>emptyList() : configuration.getCustomQuality()) {
                quality.put(new JSONObject().put("name", characteristic.getCharacteristicName())
                        .put("min", characteristic.getMin()).put("max", characteristic.getMax()));
            }
            json.put("attributes", attributes).put("customQuality", quality)
                    .put("onlyCentralFace", configuration.isOnlyCentralFace());
        }
        return json.toString();
    }

    private static DetectFaceResult parseFace(JSONObject json) throws JSONException {
        List<DetectFacesAttributeResult> attributes = new ArrayList<>();
        JSONArray array = json.optJSONArray("attributes");
        for (int i = 0; array != null && i < array.length(); i++) {
            // Attribute entries tolerate a missing value or confidence, which become null in the
            // result.
            JSONObject attribute = array.getJSONObject(i);
            attributes.add(new DetectFacesAttributeResult(DetectFacesAttribute.get(attribute.optString("name")),
                    attribute.optString("value", null), attribute.has("confidence") ? attribute.getDouble("confidence") : null));
        }
        List<ImageQualityResult> quality = new ArrayList<>();
        array = json.optJSONArray("quality");
        for (int i = 0; array != null && i < array.length(); i++) {
            // Quality entries are stricter: a missing name, status or value throws JSONException,
            // which fails the whole detect call; only min and max may be absent, and they become
            // null.
            JSONObject item = array.getJSONObject(i);
            quality.add(new ImageQualityResult(item.getString("name"), item.getInt("status"), item.getDouble("value"),
                    item.has("min") ? item.getDouble("min") : null, item.has("max") ? item.getDouble("max") : null));
        }
        // qualityCompliant reads as false when the result does not have it.
        return new DetectFaceResult(MatchFacesResponseParser.rect(json.optJSONArray("rect")),
                MatchFacesResponseParser.points(json.optJSONArray("landmarks")),
                MatchFacesResponseParser.bitmap(json.optString("crop", null)),
                attributes, quality, json.optBoolean("qualityCompliant"));
    }
}
