package com.ralnevio.facesdk.api;

/**
 * Runs one person database request against the service.
 */
interface PersonDatabase {
    PersonResponse execute(PersonRequest request);
}
