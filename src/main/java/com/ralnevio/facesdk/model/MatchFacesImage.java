package com.ralnevio.facesdk.model;

import android.graphics.Bitmap;

import com.ralnevio.facesdk.enums.ImageType;

/**
 * One image of a match request. With detectAll every face in it is compared, otherwise only the
 * most prominent one.
 */
public final class MatchFacesImage {

    private final Bitmap image;
    private final ImageType imageType;
    private final boolean detectAll;
    private final String identifier;

    public MatchFacesImage(Bitmap image, ImageType imageType, boolean detectAll, String identifier) {
        this.image = image;
        this.imageType = imageType;
        this.detectAll = detectAll;
        this.identifier = identifier;
    }

    public MatchFacesImage(Bitmap image, ImageType imageType) {
        this(image, imageType, false, "");
    }

    public Bitmap getImage() {
        return image;
    }

    public ImageType getImageType() {
        return imageType;
    }

    public boolean isDetectAll() {
        return detectAll;
    }

    public String getIdentifier() {
        return identifier;
    }
}
