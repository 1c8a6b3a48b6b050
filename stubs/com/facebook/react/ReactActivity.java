package com.facebook.react;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * STAND-IN for React Native's host activity, which no registry here serves. It creates the
 * activity's delegate in onCreate and lets it show the component; no JavaScript runs.
 */
public abstract class ReactActivity extends AppCompatActivity {

    private ReactActivityDelegate delegate;

    /**
     * @return the name of the JavaScript component the activity shows
     */
    protected abstract String getMainComponentName();

    protected ReactActivityDelegate createReactActivityDelegate() {
        return new ReactActivityDelegate(this, getMainComponentName());
    }

    public final ReactActivityDelegate getReactActivityDelegate() {
        return delegate;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        delegate = createReactActivityDelegate();
        delegate.onCreate();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }
}
