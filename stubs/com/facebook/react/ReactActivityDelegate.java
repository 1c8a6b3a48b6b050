package com.facebook.react;

import android.app.Activity;
import android.widget.TextView;

/**
 * STAND-IN for React Native's activity delegate: instead of starting the JavaScript component, it
 * shows a plain view naming it.
 */
public class ReactActivityDelegate {

    private final Activity activity;
    private final String mainComponentName;

    public ReactActivityDelegate(Activity activity, String mainComponentName) {
        this.activity = activity;
        this.mainComponentName = mainComponentName;
    }

    public String getMainComponentName() {
        return mainComponentName;
    }

    void onCreate() {
        TextView view = new TextView(activity);
        view.setText(mainComponentName);
        activity.setContentView(view);
    }
}
