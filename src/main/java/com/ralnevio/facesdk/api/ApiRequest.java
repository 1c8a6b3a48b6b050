package com.ralnevio.facesdk.api;

import com.ralnevio.common.http.HttpRequestBuilder;
import com.ralnevio.facesdk.listener.NetworkInterceptorListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One request of the SDK. The person database fills its fields (command, id, payload, page,
 * pageSize); the HTTP APIs extend it and send through executeRequest.
 */
public class ApiRequest {

    public int command;
    public String id;
    public String payload;
    public Integer page;
    public Integer pageSize;

    String baseUrl;
    private NetworkInterceptorListener listener;
    private RequestExecutor executor;

    public ApiRequest() {
    }

    ApiRequest(String url, NetworkInterceptorListener listener, RequestExecutor executor) {
        this.baseUrl = url;
        this.listener = listener;
        this.executor = executor;
    }

    /**
     * A nonzero "code" in the answer is a service error.
     */
    protected Exception parseException(JSONObject json) {
        int code = json.optInt("code");
        return code != 0 ? new ApiException(ErrorCodeMapper.mapCode(code)) : null;
    }

    protected ApiError parseApiError(JSONObject json) {
        return null;
    }

    /**
     * Sends one HTTP request and reads the answer. A JSON answer is checked with parseException and
     * then parseApiError; an answer outside 200-299 that neither explains is an error too. With
     * defaultContentType the request asks for a JSON answer.
     */
    final ApiResponse executeRequest(String method, String url, Map<String, String> headers, byte[] body, boolean defaultContentType) {
        ApiResponse response = new ApiResponse();
        try {
            Map<String, String> allHeaders = new HashMap<>(headers);
            if (defaultContentType) {
                allHeaders.put("Accept", "application/json");
            }
            HttpRequestExecutor http = executor instanceof HttpRequestExecutor ? (HttpRequestExecutor) executor : new HttpRequestExecutor();
            HashMap answer = http.sendRequest(new HttpRequestBuilder(url, method), allHeaders, body, listener);
            response.code = (Integer) answer.get("statusCode");
            response.response = (String) answer.get("response");
            if ((response.code < 200 || response.code >= 300) && parseError(response.response) == null) {
                response.error = new ApiException(response.code);
            }
        } catch (RuntimeException e) {
            response.error = e;
        }
        return complete(response);
    }

    /**
     * Adds the error that the answer text holds, when there is no error yet, and the success flag.
     */
    final ApiResponse complete(ApiResponse response) {
        if (response.error == null) {
            response.error = parseError(response.response);
        }
        response.success = response.error == null;
        response.errorMessage = response.success ? null : response.error.getMessage();
        return response;
    }

    private Exception parseError(String text) {
        if (text == null || !text.trim().startsWith("{")) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(text);
            Exception exception = parseException(json);
            return exception != null ? exception : parseApiError(json);
        } catch (JSONException e) {
            return e;
        }
    }
}
