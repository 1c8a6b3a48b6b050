/*
 * Compares the faces in a MatchFacesRequest under a given configuration. AsyncApiBase runs it on a
 * worker thread.
 */
package com.ralnevio.facesdk.api;

import com.ralnevio.facesdk.configuration.MatchFacesConfiguration;
import com.ralnevio.facesdk.model.results.matchfaces.MatchFacesResponse;
import com.ralnevio.facesdk.request.MatchFacesRequest;

interface FaceMatcher {
    MatchFacesResponse matchFaces(MatchFacesRequest request, MatchFacesConfiguration configuration);
}
