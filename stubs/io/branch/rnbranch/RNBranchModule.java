package io.branch.rnbranch;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

/**
 * STAND-IN for the Branch link-attribution module, a remote service that is not rebuilt here. It
 * keeps and logs the links it is handed, so the app's link handling can be seen.
 */
public final class RNBranchModule {

    /**
     * The link of the latest session start (null when the app started without one), and the intent
     * of the latest link delivered to the running app.
     */
    public static Uri lastSessionUri;
    public static Activity lastSessionActivity;
    public static Intent lastNewIntent;

    private RNBranchModule() {
    }

    public static void initSession(Uri uri, Activity activity) {
        lastSessionUri = uri;
        lastSessionActivity = activity;
        Log.i("RNBranchModule", "initSession: " + uri);
    }

    public static void onNewIntent(Intent intent) {
        lastNewIntent = intent;
        Log.i("RNBranchModule", "onNewIntent: " + intent.getData());
    }
}
