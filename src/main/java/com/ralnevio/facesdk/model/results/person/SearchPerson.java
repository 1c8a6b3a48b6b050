package com.ralnevio.facesdk.model.results.person;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A person found by a search, with the stored images that matched, most similar first.
 */
public final class SearchPerson extends Person {

    private List<SearchPersonImage> images;

    public List<SearchPersonImage> getImages() {
        return images;
    }

    /**
     * @return the found person in json, or null for a null json
     */
    public static SearchPerson fromJSONObject(JSONObject json) {
        if (json == null) {
            return null;
        }
        SearchPerson person = new SearchPerson();
        person.read(json);
        person.images = new ArrayList<>();
        JSONArray array = json.optJSONArray("images");
        for (int i = 0; array != null && i < array.length(); i++) {
            SearchPersonImage image = SearchPersonImage.fromJSONObject(array.optJSONObject(i));
            if (image != null) {
                person.images.add(image);
            }
        }
        return person;
    }
}
