package com.ralnevio.facesdk.api;

/**
 * Runs person database requests; see RequestApiImpl.
 */
interface RequestApi {
}
