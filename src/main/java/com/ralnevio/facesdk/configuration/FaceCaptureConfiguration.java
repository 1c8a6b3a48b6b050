/*
 * Adds a hold-still duration, a timeout and an occlusion flag to the shared camera settings. In
 * the parcel, the superclass fields come first and these three follow in declaration order. The
 * builder fills a private instance that only it can create.
 */
package com.ralnevio.facesdk.configuration;

import android.os.Parcel;

/**
 * Settings of the face capture screen.
 */
public final class FaceCaptureConfiguration extends CameraConfiguration {

    private Float holdStillDuration;
    private Float timeout;
    private boolean detectOcclusion;

    private FaceCaptureConfiguration() {
    }

    private FaceCaptureConfiguration(Parcel in) {
        super(in);
        // readValue and writeValue keep null distinct from a number, which readFloat could not do.
        // This lets a null duration or timeout survive the trip.
        holdStillDuration = (Float) in.readValue(Float.class.getClassLoader());
        timeout = (Float) in.readValue(Float.class.getClassLoader());
        detectOcclusion = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass writes first so its fields come before these, matching super(in) in the
        // Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeValue(holdStillDuration);
        dest.writeValue(timeout);
        dest.writeInt(detectOcclusion ? 1 : 0);
    }

    /**
     * Parcelable needs this CREATOR to rebuild the configuration from an intent extra.
     */
    public static final Creator<FaceCaptureConfiguration> CREATOR = new Creator<FaceCaptureConfiguration>() {
        @Override
        public FaceCaptureConfiguration createFromParcel(Parcel in) {
            return new FaceCaptureConfiguration(in);
        }

        @Override
        public FaceCaptureConfiguration[] newArray(int size) {
            return new FaceCaptureConfiguration[size];
        }
    };

    /**
     * @return seconds the face must stay still before it is captured, or null for the default
     */
    public Float getHoldStillDuration() {
        return holdStillDuration;
    }

    /**
     * @return seconds after which the capture ends with TIMEOUT, or null for none
     */
    public Float getTimeout() {
        return timeout;
    }

    public boolean isDetectOcclusion() {
        return detectOcclusion;
    }

    public static final class Builder extends CameraConfiguration.Builder<FaceCaptureConfiguration, Builder> {
        public Builder() {
            // Each builder starts from a new instance that has the superclass defaults.
            super(new FaceCaptureConfiguration());
        }

        public Builder setHoldStillDuration(Float seconds) {
            configuration.holdStillDuration = seconds;
            return this;
        }

        public Builder setTimeout(Float seconds) {
            configuration.timeout = seconds;
            return this;
        }

        public Builder setDetectOcclusion(boolean detectOcclusion) {
            configuration.detectOcclusion = detectOcclusion;
            return this;
        }
    }
}
