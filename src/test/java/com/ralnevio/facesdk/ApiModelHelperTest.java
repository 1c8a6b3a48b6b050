/*
 * Checks that each ApiModelHelper wrapper gives the same result as calling the platform or
 * Material API directly. The wrappers cover notification channel importance, receiver registration
 * with flags, a resources loader, autofill ids, a delegate class loader, file system exceptions,
 * the keyboard navigation cluster and the default focus highlight. Material views are built on a
 * context themed with FaceSdkTheme, because Material components need a Material theme to inflate.
 */
package com.ralnevio.facesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.ContextThemeWrapper;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.textfield.TextInputLayout;
import com.ralnevio.common.CommonBaseActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiModelHelperTest {

    @Test
    public void passThroughsForwardToThePlatform() {
        CommonBaseActivityTest.Screen screen = Robolectric.buildActivity(CommonBaseActivityTest.Screen.class).setup().get();
        Context themed = new ContextThemeWrapper(screen, R.style.FaceSdkTheme);

        assertEquals(NotificationManager.IMPORTANCE_LOW,
                ApiModelHelper.createNotificationChannel("id", "name", NotificationManager.IMPORTANCE_LOW).getImportance());

        // A one-element array lets the anonymous receiver set a flag from inside its callback.
        boolean[] received = {false};
        ApiModelHelper.registerReceiverWithFlags(screen, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received[0] = true;
            }
        }, new IntentFilter("ping"), Context.RECEIVER_NOT_EXPORTED);
        // The broadcast is limited to this package, so it reaches the receiver even though it was
        // registered as not exported; the idle delivers it.
        screen.sendBroadcast(new Intent("ping").setPackage(screen.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(received[0]);

        assertNotNull(ApiModelHelper.createResourcesLoader());
        TextInputLayout layout = new TextInputLayout(themed);
        assertEquals(layout.getAutofillId(), ApiModelHelper.autofillIdOf(layout));
        ClassLoader parent = getClass().getClassLoader();
        // The dex path need not exist, because only the parent link of the new loader is checked.
        assertSame(parent, ApiModelHelper.createDelegateClassLoader("/no/such.dex", parent).getParent());
        // Both exception factories must keep the given string as the exception's file.
        assertEquals("a", ApiModelHelper.createFileSystemException("a").getFile());
        assertEquals("b", ApiModelHelper.createFileSystemLoopException("b").getFile());

        AppBarLayout bar = new AppBarLayout(themed);
        // The flag is set through the helper and read back directly from the view.
        ApiModelHelper.setAppBarKeyboardCluster(bar, true);
        assertTrue(bar.isKeyboardNavigationCluster());
        BottomNavigationItemView item = new BottomNavigationItemView(themed);
        // Passing false must switch off the view's default focus highlight.
        ApiModelHelper.setNavItemDefaultFocus(item, false);
        assertFalse(item.getDefaultFocusHighlightEnabled());
    }
}
