package com.ralnevio.facesdk.enums;

/**
 * Face attributes a detection request may ask for, each with the name the service uses.
 */
public enum DetectFacesAttribute {
    AGE("Age"),
    EMOTION("Emotion"),
    EYE_LEFT("EyeLeft"),
    EYE_RIGHT("EyeRight"),
    SMILE("Smile"),
    GLASSES("Glasses"),
    OCCLUSION("Occlusion");

    public final String value;

    DetectFacesAttribute(String value) {
        this.value = value;
    }

    /**
     * @return the attribute with this service name, or null for an unknown name
     */
    public static DetectFacesAttribute get(String value) {
        for (DetectFacesAttribute attribute : values()) {
            if (attribute.value.equals(value)) {
                return attribute;
            }
        }
        return null;
    }
}
