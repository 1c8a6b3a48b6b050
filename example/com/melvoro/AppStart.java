package com.melvoro;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.TextView;

import io.branch.rnbranch.RNBranchModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app's launcher screen on Robolectric, with the link given as -Dlink=... if any, then hands it a second link as a
 * running app would get it, and prints what the screen shows and what the Branch module received.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        Context app = RuntimeEnvironment.getApplication();
        String link = System.getProperty("link");
        Intent intent = link == null
                ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        TextView shown = (TextView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        System.out.println("Screen shows component: " + shown.getText());
        System.out.println("Branch initSession got: " + RNBranchModule.lastSessionUri);

        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("melvoro://open?from=running-app")));
        System.out.println("Branch onNewIntent got: " + RNBranchModule.lastNewIntent.getData());
    }
}
