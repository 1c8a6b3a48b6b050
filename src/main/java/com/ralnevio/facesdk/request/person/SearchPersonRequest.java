/*
 * Builds the JSON body for a face search: the object from ImageUpload.toJsonObject goes under
 * "image", and the group ids go under "groupIds" only when a group array was given.
 */
package com.ralnevio.facesdk.request.person;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;

/**
 * A face to search the person database for, optionally only within some groups.
 */
public final class SearchPersonRequest {

    private final ImageUpload image;
    private final String[] groupIdsForSearch;

    public SearchPersonRequest(ImageUpload image, String[] groupIdsForSearch) {
        this.image = image;
        this.groupIdsForSearch = groupIdsForSearch;
    }

    public String toJson() {
        try {
            JSONObject json = new JSONObject().put("image", image.toJsonObject());
            // A null array leaves "groupIds" out entirely, while an empty array is still written
            // as [].
            if (groupIdsForSearch != null) {
                json.put("groupIds", new JSONArray(Arrays.asList(groupIdsForSearch)));
            }
            return json.toString();
        } catch (JSONException e) {
            // The checked JSONException is rethrown unchecked, so toJson declares none.
            throw new IllegalStateException(e);
        }
    }
}
