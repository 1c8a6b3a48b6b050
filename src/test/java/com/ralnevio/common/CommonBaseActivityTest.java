/*
 * Checks that CommonBaseActivity hides the navigation and status bars, reports the
 * accelerometer-rotation setting and finishes on its FINISH broadcast only while resumed. Screen
 * is a minimal subclass that sets the SDK theme before handing over to the base class.
 */
package com.ralnevio.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.ralnevio.facesdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CommonBaseActivityTest {

    public static final class Screen extends CommonBaseActivity {
        @Override
        protected void onCreate(android.os.Bundle savedInstanceState) {
            // The theme is set before super.onCreate so that it applies to anything the base class
            // sets up there.
            setTheme(R.style.FaceSdkTheme);
            super.onCreate(savedInstanceState);
        }
    }

    @Test
    public void finishBroadcastClosesTheResumedScreenWithBarsHidden() {
        ActivityController<Screen> controller = Robolectric.buildActivity(Screen.class).setup();
        Screen screen = controller.get();
        // Only the two bar-hiding bits are checked, because other visibility flags may also be
        // set.
        int flags = screen.getWindow().getDecorView().getSystemUiVisibility();
        assertEquals(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN,
                flags & (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN));

        // The value is written to Robolectric's settings store, and isDeviceRotationEnabled reads
        // it back as true.
        Settings.System.putInt(screen.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        assertTrue(screen.isDeviceRotationEnabled());

        controller.pause();
        // Sent while paused, the broadcast must leave the screen running; setPackage limits
        // delivery to this app.
        screen.sendBroadcast(new Intent(CommonBaseActivity.FINISH).setPackage(screen.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("a paused screen does not listen", screen.isFinishing());

        controller.resume();
        // After the resume, the same broadcast finishes the screen once the looper delivers it.
        screen.sendBroadcast(new Intent(CommonBaseActivity.FINISH).setPackage(screen.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        controller.pause();
    }
}
