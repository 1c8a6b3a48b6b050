package com.ralnevio.facesdk.api;

/**
 * Sends internal API requests
 */
public interface RequestExecutor {
}
