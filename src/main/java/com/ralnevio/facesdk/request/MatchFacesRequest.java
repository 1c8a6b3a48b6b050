package com.ralnevio.facesdk.request;

import com.ralnevio.facesdk.model.MatchFacesImage;

import java.util.List;

/**
 * The images whose faces are compared with each other; a tag marks the request in the service.
 */
public final class MatchFacesRequest {

    private final List<MatchFacesImage> images;
    private String tag;

    public MatchFacesRequest(List<MatchFacesImage> images) {
        this.images = images;
    }

    public List<MatchFacesImage> getImages() {
        return images;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
