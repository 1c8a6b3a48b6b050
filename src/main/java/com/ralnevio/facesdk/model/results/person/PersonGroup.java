package com.ralnevio.facesdk.model.results.person;

import org.json.JSONObject;

/**
 * A group of persons in the person database.
 */
public final class PersonGroup {

    private String id;
    private String name;
    private JSONObject metadata;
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

    public String getCreatedAt() {
        return createdAt;
    }

    /**
     * @return the fields sent to update this group: name and metadata
     */
    public String toJson() {
        return new RequestBuilder().withName(name).withMetadata(metadata).build();
    }

    /**
     * @return the group in json, or null for a null json
     */
    public static PersonGroup fromJSONObject(JSONObject json) {
        if (json == null) {
            return null;
        }
        PersonGroup group = new PersonGroup();
        group.id = json.optString("id", null);
        group.name = json.optString("name", null);
        group.metadata = json.optJSONObject("metadata");
        group.createdAt = json.optString("createdAt", null);
        return group;
    }

    /**
     * Builds the json body that creates a group; fields that are not set are left out.
     */
    public static final class RequestBuilder {
        private final Person.RequestBuilder body = new Person.RequestBuilder();

        public RequestBuilder withName(String name) {
            body.withName(name);
            return this;
        }

        public RequestBuilder withMetadata(JSONObject metadata) {
            body.withMetadata(metadata);
            return this;
        }

        public String build() {
            return body.build();
        }
    }
}
