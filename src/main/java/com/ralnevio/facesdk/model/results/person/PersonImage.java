package com.ralnevio.facesdk.model.results.person;

import org.json.JSONObject;

/**
 * An image stored for a person: its id, content type, where the service keeps it and when it was
 * added.
 */
public class PersonImage {

    private String id;
    private String contentType;
    private String path;
    private String url;
    private String createdAt;

    public String getId() {
        return id;
    }

    public String getContentType() {
        return contentType;
    }

    public String getPath() {
        return path;
    }

    public String getUrl() {
        return url;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    /**
     * @return the image in json, or null for a null json
     */
    public static PersonImage fromJSONObject(JSONObject json) {
        if (json == null) {
            return null;
        }
        PersonImage image = new PersonImage();
        image.read(json);
        return image;
    }

    final void read(JSONObject json) {
        id = json.optString("id", null);
        contentType = json.optString("contentType", null);
        path = json.optString("path", null);
        url = json.optString("url", null);
        createdAt = json.optString("createdAt", null);
    }
}
