/*
 * Adds the liveness settings to the shared camera settings: type, metadata, skipped steps,
 * processing fragment, recording mode, attempt count, tag and location flag. They are parcelled
 * after the superclass fields, with enums and classes as names and metadata as JSON text. The
 * builder changes a private instance in place.
 */
package com.ralnevio.facesdk.configuration;

import android.os.Parcel;

import com.ralnevio.facesdk.enums.LivenessSkipStep;
import com.ralnevio.facesdk.enums.LivenessType;
import com.ralnevio.facesdk.enums.RecordingProcess;
import com.ralnevio.facesdk.fragment.BaseFaceLivenessProcessingFragment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Settings of the liveness screen.
 */
public final class LivenessConfiguration extends CameraConfiguration {

    /**
     * writeToParcel calls name() on type and on recordingProcess, so neither may be set to null.
     */
    private LivenessType type = LivenessType.ACTIVE;
    private JSONObject metadata;
    private LivenessSkipStep[] skipStep = {};
    private Class<? extends BaseFaceLivenessProcessingFragment> processingFragment;
    private RecordingProcess recordingProcess = RecordingProcess.ASYNCHRONOUS_UPLOAD;
    private int attemptsCount;
    private String tag;
    private boolean locationTrackingEnabled;

    private LivenessConfiguration() {
    }

    private LivenessConfiguration(Parcel in) {
        super(in);
        // The type is read back from its enum name, and valueOf throws for an unknown name.
        type = LivenessType.valueOf(in.readString());
        String json = in.readString();
        try {
            // A null string stays null metadata. Otherwise a new JSONObject is parsed from the
            // text, so the reader gets an equal object but not the original instance.
            metadata = json == null ? null : new JSONObject(json);
        } catch (JSONException e) {
            // The text came from JSONObject.toString, and a parse failure is rethrown unchecked.
            throw new IllegalStateException(e);
        }
        // The default empty array is written as zero names and read back as a zero-length array.
        String[] steps = in.createStringArray();
        skipStep = new LivenessSkipStep[steps.length];
        for (int i = 0; i < steps.length; i++) {
            skipStep[i] = LivenessSkipStep.valueOf(steps[i]);
        }
        // Loads the processing fragment by name through the shared classOf, and a null name gives
        // null.
        processingFragment = classOf(in.readString());
        recordingProcess = RecordingProcess.valueOf(in.readString());
        attemptsCount = in.readInt();
        tag = in.readString();
        locationTrackingEnabled = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass goes first, matching super(in) in the reading constructor.
        super.writeToParcel(dest, flags);
        dest.writeString(type.name());
        dest.writeString(metadata == null ? null : metadata.toString());
        String[] steps = new String[skipStep.length];
        for (int i = 0; i < steps.length; i++) {
            steps[i] = skipStep[i].name();
        }
        dest.writeStringArray(steps);
        dest.writeString(processingFragment == null ? null : processingFragment.getName());
        dest.writeString(recordingProcess.name());
        dest.writeInt(attemptsCount);
        // writeString accepts null, so an unset tag is read back as null.
        dest.writeString(tag);
        dest.writeInt(locationTrackingEnabled ? 1 : 0);
    }

    /**
     * Parcelable needs this CREATOR to rebuild the liveness configuration from an intent extra.
     */
    public static final Creator<LivenessConfiguration> CREATOR = new Creator<LivenessConfiguration>() {
        @Override
        public LivenessConfiguration createFromParcel(Parcel in) {
            return new LivenessConfiguration(in);
        }

        @Override
        public LivenessConfiguration[] newArray(int size) {
            return new LivenessConfiguration[size];
        }
    };

    public LivenessType getType() {
        return type;
    }

    /**
     * @return data sent to the service with the session request, or null
     */
    public JSONObject getMetadata() {
        return metadata;
    }

    public LivenessSkipStep[] getSkipStep() {
        return skipStep;
    }

    /**
     * @return the processing fragment to show instead of the default one, or null
     */
    public Class<? extends BaseFaceLivenessProcessingFragment> getProcessingFragment() {
        return processingFragment;
    }

    public RecordingProcess getRecordingProcess() {
        return recordingProcess;
    }

    /**
     * @return how many attempts the user has; 0 or less allows any number
     */
    public int getAttemptsCount() {
        return attemptsCount;
    }

    /**
     * @return the tag that marks the session in the service, or null to use the service's one
     */
    public String getTag() {
        return tag;
    }

    public boolean isLocationTrackingEnabled() {
        return locationTrackingEnabled;
    }

    public static final class Builder extends CameraConfiguration.Builder<LivenessConfiguration, Builder> {
        public Builder() {
            super(new LivenessConfiguration());
        }

        public Builder setType(LivenessType type) {
            configuration.type = type;
            return this;
        }

        /**
         * The object is stored by reference, so changes made to it before the configuration is
         * parcelled are carried along.
         */
        public Builder setMetadata(JSONObject metadata) {
            configuration.metadata = metadata;
            return this;
        }

        public Builder setSkipStep(LivenessSkipStep... skipStep) {
            // The varargs array is stored as it is given.
            configuration.skipStep = skipStep;
            return this;
        }

        public Builder setProcessingFragment(Class<? extends BaseFaceLivenessProcessingFragment> fragmentClass) {
            configuration.processingFragment = fragmentClass;
            return this;
        }

        public Builder setRecordingProcess(RecordingProcess recordingProcess) {
            configuration.recordingProcess = recordingProcess;
            return this;
        }

        public Builder setAttemptsCount(int attemptsCount) {
            configuration.attemptsCount = attemptsCount;
            return this;
        }

        public Builder setTag(String tag) {
            configuration.tag = tag;
            return this;
        }

        public Builder setLocationTrackingEnabled(boolean enabled) {
            configuration.locationTrackingEnabled = enabled;
            return this;
        }
    }
}
