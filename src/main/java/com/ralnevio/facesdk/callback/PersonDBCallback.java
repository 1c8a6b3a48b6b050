package com.ralnevio.facesdk.callback;

/**
 * Receives the result of one person database call: the parsed object (null for calls that return
 * none) or the failure message.
 *
 * @param <T> type of the result
 */
public interface PersonDBCallback<T> {
    void onSuccess(T response);

    void onFailure(String message);
}
