/*
 * Parses the reply to a liveness start request into a transaction id and a tag. Null or empty
 * input and malformed JSON both set error to API_CALL_FAILED. Only null or empty input puts a
 * message into rawResponse. A successful parse keeps the original text there.
 */
package com.ralnevio.facesdk.api;

import com.ralnevio.facesdk.FaceSDK;
import com.ralnevio.facesdk.enums.LivenessErrorCode;
import com.ralnevio.facesdk.exception.LivenessErrorException;

import org.json.JSONException;
import org.json.JSONObject;

public final class LivenessStartModel {

    public LivenessErrorException error = null;
    public String rawResponse;

    public String transactionId;
    public String tag;

    public static LivenessStartModel fromJson(String json) {
        LivenessStartModel result = new LivenessStartModel();

        if (json == null || json.isEmpty()) {
            result.error = new LivenessErrorException(LivenessErrorCode.API_CALL_FAILED);
            result.rawResponse = "Response json is null or empty";
            return result;
        }

        try {
            JSONObject jsonObject = new JSONObject(json);

            // optString returns an empty string, not null, when the key is missing.
            result.transactionId = jsonObject.optString("transactionId");
            result.tag = jsonObject.optString("tag");

            result.rawResponse = json;
        } catch (JSONException e) {
            FaceSDK.Instance().LOG.e(e);
            result.error = new LivenessErrorException(LivenessErrorCode.API_CALL_FAILED);
        }

        return result;
    }
}
