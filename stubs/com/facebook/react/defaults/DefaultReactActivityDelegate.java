package com.facebook.react.defaults;

import android.app.Activity;

import com.facebook.react.ReactActivityDelegate;

/**
 * STAND-IN for React Native's default delegate: a delegate that also records whether the new
 * architecture's renderer (Fabric) would be used.
 */
public class DefaultReactActivityDelegate extends ReactActivityDelegate {

    private final boolean fabricEnabled;

    public DefaultReactActivityDelegate(Activity activity, String mainComponentName, boolean fabricEnabled) {
        super(activity, mainComponentName);
        this.fabricEnabled = fabricEnabled;
    }

    public boolean isFabricEnabled() {
        return fabricEnabled;
    }
}
