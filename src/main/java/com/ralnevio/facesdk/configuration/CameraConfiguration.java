/*
 * Holds the camera-screen settings shared by the capture and liveness configurations, and moves
 * them across a Parcel. writeToParcel and the Parcel constructor handle the fields in one fixed
 * order, and subclasses add their own fields after calling the superclass. The generic Builder
 * changes a single instance in place, and build hands back that same object. Setters called after
 * build therefore still change the configuration that was built.
 */
package com.ralnevio.facesdk.configuration;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralnevio.facesdk.enums.ScreenOrientation;
import com.ralnevio.facesdk.fragment.FaceUiFragment;

/**
 * Settings shared by the face capture and liveness screens. It travels to the screen as a
 * Parcelable intent extra.
 */
public abstract class CameraConfiguration implements Parcelable {

    int cameraId = -1;
    boolean copyright = true;
    boolean torchButtonEnabled = true;
    boolean closeButtonEnabled = true;
    boolean cameraSwitchEnabled = true;
    boolean vibrateOnSteps = true;
    /**
     * The default is a one-element array. setScreenOrientation stores the caller's varargs array
     * as it is given, without copying it.
     */
    ScreenOrientation[] screenOrientation = {ScreenOrientation.PORTRAIT};
    Class<? extends FaceUiFragment> registeredUiFragmentClass;

    /**
     * Both constructors are package-private, so only subclasses in this package can create an
     * instance.
     */
    CameraConfiguration() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, so any change to one method
     * must be mirrored in the other. Subclasses read their own fields only after this constructor
     * returns. Booleans travel as ints, and any nonzero value reads back as true.
     */
    CameraConfiguration(Parcel in) {
        cameraId = in.readInt();
        copyright = in.readInt() != 0;
        torchButtonEnabled = in.readInt() != 0;
        closeButtonEnabled = in.readInt() != 0;
        cameraSwitchEnabled = in.readInt() != 0;
        vibrateOnSteps = in.readInt() != 0;
        // Orientations travel as enum names. ScreenOrientation.valueOf throws
        // IllegalArgumentException for a name that no longer matches a constant.
        String[] orientations = in.createStringArray();
        screenOrientation = new ScreenOrientation[orientations.length];
        for (int i = 0; i < orientations.length; i++) {
            screenOrientation[i] = ScreenOrientation.valueOf(orientations[i]);
        }
        // A null class name, written when no fragment is registered, comes back as null.
        registeredUiFragmentClass = classOf(in.readString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(cameraId);
        dest.writeInt(copyright ? 1 : 0);
        dest.writeInt(torchButtonEnabled ? 1 : 0);
        dest.writeInt(closeButtonEnabled ? 1 : 0);
        dest.writeInt(cameraSwitchEnabled ? 1 : 0);
        dest.writeInt(vibrateOnSteps ? 1 : 0);
        // Writes names rather than ordinals, so reordering the enum does not change how a parcel
        // is read.
        String[] orientations = new String[screenOrientation.length];
        for (int i = 0; i < orientations.length; i++) {
            orientations[i] = screenOrientation[i].name();
        }
        dest.writeStringArray(orientations);
        // The fragment class travels as its fully qualified name, and classOf loads it back on the
        // reading side.
        dest.writeString(registeredUiFragmentClass == null ? null : registeredUiFragmentClass.getName());
    }

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors, so no content flags are set.
        return 0;
    }

    /**
     * A class named in a parcel; the name was written from a class of this application.
     */
    @SuppressWarnings("unchecked")
    static <T> Class<T> classOf(String name) {
        try {
            // The cast is unchecked, so nothing here checks that the loaded class is a subtype of
            // T. A missing class becomes an unchecked IllegalStateException, which makes the
            // parcel read fail outright.
            return name == null ? null : (Class<T>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * -1 chooses the first front camera.
     */
    public int getCameraId() {
        return cameraId;
    }

    public boolean hasCopyright() {
        return copyright;
    }

    public boolean isTorchButtonEnabled() {
        return torchButtonEnabled;
    }

    public boolean isCloseButtonEnabled() {
        return closeButtonEnabled;
    }

    public boolean isCameraSwitchEnabled() {
        return cameraSwitchEnabled;
    }

    public boolean isVibrateOnSteps() {
        return vibrateOnSteps;
    }

    public ScreenOrientation[] getScreenOrientation() {
        return screenOrientation;
    }

    /**
     * @return the camera-screen fragment to show instead of the default one, or null
     */
    public Class<? extends FaceUiFragment> getRegisteredUiFragmentClass() {
        return registeredUiFragmentClass;
    }

    /**
     * Setters shared by the builders of both screens.
     */
    @SuppressWarnings("unchecked")
    public abstract static class Builder<C extends CameraConfiguration, B extends Builder<C, B>> {
        /**
         * This is the single instance that every setter changes and that build returns.
         */
        final C configuration;

        Builder(C configuration) {
            this.configuration = configuration;
        }

        public B setCameraId(int cameraId) {
            configuration.cameraId = cameraId;
            // Casting to B keeps the concrete builder type through a chain of calls. For example,
            // new FaceCaptureConfiguration.Builder().setCameraId(1).setTimeout(5f) compiles
            // because setCameraId returns FaceCaptureConfiguration.Builder.
            return (B) this;
        }

        public B setCopyright(boolean copyright) {
            configuration.copyright = copyright;
            return (B) this;
        }

        public B setTorchButtonEnabled(boolean enabled) {
            configuration.torchButtonEnabled = enabled;
            return (B) this;
        }

        public B setCloseButtonEnabled(boolean enabled) {
            configuration.closeButtonEnabled = enabled;
            return (B) this;
        }

        public B setCameraSwitchEnabled(boolean enabled) {
            configuration.cameraSwitchEnabled = enabled;
            return (B) this;
        }

        public B setVibrateOnSteps(boolean vibrateOnSteps) {
            configuration.vibrateOnSteps = vibrateOnSteps;
            return (B) this;
        }

        public B setScreenOrientation(ScreenOrientation... screenOrientation) {
            // Calling this with no arguments stores an empty array, which writeToParcel then
            // writes as zero names.
            configuration.screenOrientation = screenOrientation;
            return (B) this;
        }

        public B registerUiFragmentClass(Class<? extends FaceUiFragment> fragmentClass) {
            configuration.registeredUiFragmentClass = fragmentClass;
            return (B) this;
        }

        public C build() {
            // Returns the builder's own instance rather than a new object.
            return configuration;
        }
    }
}
