/*
 * Robolectric tests that start MainActivity and check its React delegate, its first view, and what
 * RNBranchModule records from launch and new intents. The first test launches from the package's
 * launch intent, which has no data. The second launches with a view intent carrying a link, then
 * sends further intents to the running activity. Both read static fields on RNBranchModule.
 */
package com.melvoro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint;
import com.facebook.react.defaults.DefaultReactActivityDelegate;

import io.branch.rnbranch.RNBranchModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherShowsTheComponentAndStartsBranchWithoutALink() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup drives the activity through create, start and resume, so the delegate and content
        // view exist before the checks.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        DefaultReactActivityDelegate delegate = (DefaultReactActivityDelegate) activity.getReactActivityDelegate();
        assertEquals("MelvoRo", delegate.getMainComponentName());
        // The test compares with the entry point's flag rather than a fixed value, so it holds
        // either way the build sets it.
        assertEquals(DefaultNewArchitectureEntryPoint.fabricEnabled, delegate.isFabricEnabled());
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertEquals("MelvoRo", ((TextView) content.getChildAt(0)).getText().toString());
        // A launch without data records no session link, yet it still records the activity.
        assertNull(RNBranchModule.lastSessionUri);
        assertSame(activity, RNBranchModule.lastSessionActivity);
    }

    @Test
    public void linksReachBranchOnStartAndWhileRunning() {
        Uri link = Uri.parse("melvoro://open?item=7");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, link)).setup().get();
        assertEquals(link, RNBranchModule.lastSessionUri);

        Intent next = new Intent(Intent.ACTION_VIEW, Uri.parse("melvoro://open?item=8"));
        activity.onNewIntent(next);
        assertSame(next, RNBranchModule.lastNewIntent);
        // The null intent must leave the last recorded intent unchanged.
        activity.onNewIntent(null);
        assertSame("a null intent is not passed on", next, RNBranchModule.lastNewIntent);
    }
}
