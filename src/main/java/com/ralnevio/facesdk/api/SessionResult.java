package com.ralnevio.facesdk.api;

import java.util.List;

/**
 * A started detector session: two oval areas (the camera area, then the face oval) in upright
 * frame coordinates, and the number of head-turn sectors (0 for none).
 */
public final class SessionResult {
    public List<PointPair> ovalAreas;
    public int sectorCount;
}
