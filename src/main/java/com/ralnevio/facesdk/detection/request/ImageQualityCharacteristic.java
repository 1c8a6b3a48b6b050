package com.ralnevio.facesdk.detection.request;

/**
 * An image quality characteristic to check, with the range of values it should fall in (either
 * bound may be null).
 */
public final class ImageQualityCharacteristic {

    private final String characteristicName;
    private final Double min;
    private final Double max;

    public ImageQualityCharacteristic(String characteristicName, Double min, Double max) {
        this.characteristicName = characteristicName;
        this.min = min;
        this.max = max;
    }

    public String getCharacteristicName() {
        return characteristicName;
    }

    public Double getMin() {
        return min;
    }

    public Double getMax() {
        return max;
    }
}
