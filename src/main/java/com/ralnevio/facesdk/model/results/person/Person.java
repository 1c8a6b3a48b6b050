package com.ralnevio.facesdk.model.results.person;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A person of the person database: id, name, metadata, the groups it belongs to and when it was
 * created.
 */
public class Person {

    private String id;
    private String name;
    private JSONObject metadata;
    private String[] groups;
    private String createdAt;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public JSONObject getMetadata() {
        return metadata;
    }

    public void setMetadata(JSONObject metadata) {
        this.metadata = metadata;
    }

    public String[] getGroups() {
        return groups;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    /**
     * @return the fields sent to update this person: name, metadata and groups
     */
    public String toJson() {
        return new RequestBuilder().withName(name).withMetadata(metadata).withGroups(groups).build();
    }

    /**
     * @return the person in json, or null for a null json
     */
    public static Person fromJSONObject(JSONObject json) {
        if (json == null) {
            return null;
        }
        Person person = new Person();
        person.read(json);
        return person;
    }

    final void read(JSONObject json) {
        id = json.optString("id", null);
        name = json.optString("name", null);
        metadata = json.optJSONObject("metadata");
        groups = strings(json.optJSONArray("groups"));
        createdAt = json.optString("createdAt", null);
    }

    static String[] strings(JSONArray array) {
        if (array == null) {
            return null;
        }
        String[] result = new String[array.length()];
        for (int i = 0; i < result.length; i++) {
            result[i] = array.optString(i);
        }
        return result;
    }

    /**
     * Builds the json body that creates a person; fields that are not set are left out.
     */
    public static final class RequestBuilder {
        private final JSONObject json = new JSONObject();

        public RequestBuilder withName(String name) {
            return put("name", name);
        }

        public RequestBuilder withMetadata(JSONObject metadata) {
            return put("metadata", metadata);
        }

        public RequestBuilder withGroups(String[] groups) {
            return put("groups", groups == null ? null : new JSONArray(java.util.Arrays.asList(groups)));
        }

        public String build() {
            return json.toString();
        }

        private RequestBuilder put(String key, Object value) {
            try {
                json.put(key, value);
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
            return this;
        }
    }
}
