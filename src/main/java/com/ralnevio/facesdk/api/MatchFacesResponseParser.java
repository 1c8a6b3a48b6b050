/*
 * Turns the ApiResponse of a match request into a MatchFacesResponse. A failed call becomes
 * API_CALL_FAILED with the call's error message. Otherwise the JSON is read in two passes. The
 * first pass reads "detections" and fills a map keyed "imageIndex_faceIndex". The second pass
 * reads "results", and each pair looks up its two faces in that map. A JSONException at any point
 * drops everything gathered so far and yields PROCESSING_FAILED. The rect, points and bitmap
 * helpers turn optional JSON fields into Android types and give null when the field is absent.
 */
package com.ralnevio.facesdk.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Base64;

import com.ralnevio.facesdk.enums.MatchFacesErrorCode;
import com.ralnevio.facesdk.exception.MatchFacesException;
import com.ralnevio.facesdk.exception.UnderlineException;
import com.ralnevio.facesdk.model.MatchFacesImage;
import com.ralnevio.facesdk.model.results.matchfaces.MatchFacesComparedFacesPair;
import com.ralnevio.facesdk.model.results.matchfaces.MatchFacesDetection;
import com.ralnevio.facesdk.model.results.matchfaces.MatchFacesDetectionFace;
import com.ralnevio.facesdk.model.results.matchfaces.MatchFacesResponse;
import com.ralnevio.facesdk.model.results.matchfaces.MatchFacesResponseBuilder;
import com.ralnevio.facesdk.request.MatchFacesRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a match answer: the faces found per image ("detections") and the compared pairs
 * ("results"), which name their faces by image and face index.
 */
final class MatchFacesResponseParser {

    private MatchFacesResponseParser() {
    }

    static MatchFacesResponse parse(MatchFacesRequest request, ApiResponse response) {
        // A failed call is reported before its response text is parsed at all.
        if (!response.success) {
            return failure(MatchFacesErrorCode.API_CALL_FAILED, response.getErrorMessage());
        }
        try {
            JSONObject json = new JSONObject(response.response);
            List<MatchFacesDetection> detections = new ArrayList<>();
            Map<String, MatchFacesDetectionFace> faces = new HashMap<>();
            // The "detections" array is optional: when it is missing, the loop condition ends the
            // loop at once and no detections are produced.
            JSONArray array = json.optJSONArray("detections");
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject detection = array.getJSONObject(i);
                // getInt throws when "imageIndex" is missing, which fails the whole parse with
                // PROCESSING_FAILED.
                int imageIndex = detection.getInt("imageIndex");
                List<MatchFacesDetectionFace> imageFaces = new ArrayList<>();
                JSONArray faceArray = detection.optJSONArray("faces");
                for (int j = 0; faceArray != null && j < faceArray.length(); j++) {
                    JSONObject face = faceArray.getJSONObject(j);
                    MatchFacesDetectionFace detectionFace = new MatchFacesDetectionFace(face.getInt("faceIndex"),
                            points(face.optJSONArray("landmarks")), rect(face.optJSONArray("rect")),
                            face.has("rotationAngle") ? face.getDouble("rotationAngle") : null, bitmap(face.optString("crop", null)));
                    imageFaces.add(detectionFace);
                    // For example, face 0 of image 1 is keyed "1_0". If a later entry has the same
                    // key, it replaces the earlier one in the map, but both stay in their
                    // detection lists.
                    faces.put(imageIndex + "_" + detectionFace.getFaceIndex(), detectionFace);
                }
                // An imageIndex past the end of the request's images gives a detection without a
                // source image instead of failing.
                MatchFacesImage image = imageIndex < request.getImages().size() ? request.getImages().get(imageIndex) : null;
                detections.add(new MatchFacesDetection(imageIndex, image, imageFaces, null));
            }
            List<MatchFacesComparedFacesPair> pairs = new ArrayList<>();
            // Unlike "detections", "results" is required: getJSONArray throws when it is missing.
            array = json.getJSONArray("results");
            for (int i = 0; i < array.length(); i++) {
                JSONObject pair = array.getJSONObject(i);
                int first = pair.getInt("firstIndex");
                int second = pair.getInt("secondIndex");
                // optInt defaults a missing face index to 0, so a pair without face indexes points
                // to face 0 of each image. A key that is not in the map gives a null face.
                pairs.add(new MatchFacesComparedFacesPair(first, faces.get(first + "_" + pair.optInt("firstFaceIndex")),
                        second, faces.get(second + "_" + pair.optInt("secondFaceIndex")),
                        pair.getDouble("similarity"), pair.getDouble("score"), null));
            }
            return new MatchFacesResponseBuilder().withResults(pairs, detections).build();
        } catch (JSONException e) {
            return failure(MatchFacesErrorCode.PROCESSING_FAILED, e.getMessage());
        }
    }

    private static MatchFacesResponse failure(MatchFacesErrorCode code, String message) {
        return new MatchFacesResponseBuilder().withException(new MatchFacesException(code, new UnderlineException(message))).build();
    }

    /**
     * A [left, top, right, bottom] array as a Rect, or null.
     */
    static Rect rect(JSONArray array) {
        // optInt gives 0 for any missing element, so [10, 20] becomes Rect(10, 20, 0, 0).
        return array == null ? null : new Rect(array.optInt(0), array.optInt(1), array.optInt(2), array.optInt(3));
    }

    /**
     * An array of [x, y] arrays as points, or null.
     */
    static List<Point> points(JSONArray array) {
        if (array == null) {
            return null;
        }
        List<Point> points = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONArray point = array.optJSONArray(i);
            // Each point takes the first two elements as x and y, and a missing element counts as
            // 0.
            points.add(new Point(point.optInt(0), point.optInt(1)));
        }
        return points;
    }

    /**
     * A base64 image as a bitmap, or null.
     */
    static Bitmap bitmap(String base64) {
        if (base64 == null) {
            return null;
        }
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        // decodeByteArray returns null when the bytes are not a decodable image, so a face can end
        // up without a crop.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
