/*
 * Holds the licence verdict that load reads from the core's JSON payload; valid is true only when
 * the payload's "valid" reads as true.
 */
package com.ralnevio.facesdk.api;

import org.json.JSONObject;

/**
 * The core's verdict on a licence, read from its JSON answer; anything unreadable is not valid.
 */
final class LicenseStatus {

    private boolean valid;
    private String errorMessage;
    private String errorDetails;

    void load(String payload) {
        JSONObject json;
        try {
            // A null or unparsable payload reads as an empty object, so valid becomes false and
            // the default message applies.
            json = new JSONObject(payload == null ? "{}" : payload);
        } catch (Exception e) {
            json = new JSONObject();
        }
        valid = json.optBoolean("valid");
        errorMessage = json.optString("message", valid ? null : "The licence is not valid");
        errorDetails = json.optString("details", null);
    }

    boolean isValid() {
        return valid;
    }

    String getErrorMessage() {
        return errorMessage;
    }

    String getErrorDetails() {
        return errorDetails;
    }
}
