package com.ralnevio.facesdk.model.results.person;

import org.json.JSONObject;

/**
 * A stored image found by a search, with its similarity to the searched face and their distance.
 */
public final class SearchPersonImage extends PersonImage {

    private double similarity;
    private double distance;

    public double getSimilarity() {
        return similarity;
    }

    public double getDistance() {
        return distance;
    }

    public static SearchPersonImage fromJSONObject(JSONObject json) {
        if (json == null) {
            return null;
        }
        SearchPersonImage image = new SearchPersonImage();
        image.read(json);
        image.similarity = json.optDouble("similarity");
        image.distance = json.optDouble("distance");
        return image;
    }
}
