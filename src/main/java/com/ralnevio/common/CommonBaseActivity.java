/*
 * Base activity that keeps the window in immersive full-screen mode and listens for app-internal
 * broadcasts only while resumed. Subclasses list the actions to listen for through
 * getBroadcastActions. onResume builds a filter from those actions and registers the shared
 * receiver, and onPause unregisters it. Each received intent that has an action goes to
 * performBroadcast, where the finish action closes the screen.
 */
package com.ralnevio.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import java.util.HashSet;
import java.util.Set;

public abstract class CommonBaseActivity extends AppCompatActivity {
    public static final String FINISH = "finishActivity";

    protected LocalizationCallbacks localizationCallback;

    /**
     * Intents without an action are dropped here, so performBroadcast only sees named actions.
     */
    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() == null) return;
            performBroadcast(intent);
        }
    };

    /**
     * Subclasses can override this to handle their own actions; actions the switch does not know
     * fall through and are ignored.
     */
    public void performBroadcast(Intent intent) {
        String action = intent.getAction();
        if (action == null || action.isEmpty()) return;
        switch (action) {
            case FINISH:
                // Unregistering before finish means the following onPause finds the receiver
                // already gone, and its try/catch absorbs the resulting exception.
                unregisterReceiver(broadcastReceiver);
                finish();
                break;
        }
    }

    /**
     * Returns a new set on each call, and onResume reads it at every registration, so actions
     * added by an override take effect from the next resume.
     */
    protected Set<String> getBroadcastActions() {
        return new HashSet<String>() {{
            add(FINISH);
        }};
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideNavBarAndStatusBar();
        IntentFilter filter = new IntentFilter();
        for (String broadcastAction : getBroadcastActions()) {
            filter.addAction(broadcastAction);
        }
        // From API 33 the receiver is registered as not exported, so broadcasts sent by other apps
        // do not reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(broadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(broadcastReceiver, filter);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Bars hidden in onResume can reappear while focus is elsewhere, so they are hidden again
        // whenever focus returns.
        if (hasFocus) {
            hideNavBarAndStatusBar();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
            // can throw exception which we are not really need
        }
    }

    protected void hideNavBarAndStatusBar() {
        View decorView = getWindow().getDecorView();
        if (decorView == null) {
            return;
        }
        int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        decorView.setSystemUiVisibility(uiOptions);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        localizationCallback = null;
    }

    /**
     * @return True if the device rotation is enabled (Setting.System.ACCELEROMETER_ROTATION is on), False otherwise.
     */
    protected boolean isDeviceRotationEnabled() {
        // Uses 0, and so false, when the setting is absent; only the value 1 counts as enabled.
        return Settings.System.getInt(this.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
    }

}
