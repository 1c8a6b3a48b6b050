package com.ralnevio.facesdk.detection.response;

/**
 * One measured quality characteristic of a face image: its value, the range it was checked
 * against, and the status of the check (1 within the range, 0 outside it).
 */
public final class ImageQualityResult {

    private final String name;
    private final int status;
    private final double value;
    private final Double min;
    private final Double max;

    public ImageQualityResult(String name, int status, double value, Double min, Double max) {
        this.name = name;
        this.status = status;
        this.value = value;
        this.min = min;
        this.max = max;
    }

    public String getName() {
        return name;
    }

    public int getStatus() {
        return status;
    }

    public double getValue() {
        return value;
    }

    public Double getMin() {
        return min;
    }

    public Double getMax() {
        return max;
    }
}
