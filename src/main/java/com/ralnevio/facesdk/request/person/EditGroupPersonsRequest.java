/*
 * Builds the JSON body for a group edit with two arrays of person ids, "add" and "remove". toJson
 * rebuilds the text on every call from the arrays kept by the constructor, and a null array is
 * written as an empty array, so both keys are always present.
 */
package com.ralnevio.facesdk.request.person;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;

/**
 * Persons to add to a group and persons to remove from it, by id.
 */
public final class EditGroupPersonsRequest {

    private final String[] personIdsToAdd;
    private final String[] personIdsToRemove;

    public EditGroupPersonsRequest(String[] personIdsToAdd, String[] personIdsToRemove) {
        this.personIdsToAdd = personIdsToAdd;
        this.personIdsToRemove = personIdsToRemove;
    }

    public String toJson() {
        try {
            // For example, add {"p1"} with a null remove array gives "add" holding ["p1"] and
            // "remove" holding [].
            return new JSONObject()
                    .put("add", new JSONArray(Arrays.asList(personIdsToAdd == null ? new String[0] : personIdsToAdd)))
                    .put("remove", new JSONArray(Arrays.asList(personIdsToRemove == null ? new String[0] : personIdsToRemove)))
                    .toString();
        } catch (JSONException e) {
            // The checked JSONException is rethrown unchecked, so toJson declares none.
            throw new IllegalStateException(e);
        }
    }
}
