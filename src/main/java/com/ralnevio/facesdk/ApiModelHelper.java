/*
 * Groups static one-line wrappers that either build a platform object (a notification channel, a
 * resources loader, a delegate-last class loader, two file-system exceptions) or pass one setting
 * or autofill call on to an Android or Material view. The methods share no state and pass their
 * arguments through unchanged, so each can be called on its own and in any order.
 */
package com.ralnevio.facesdk;

import android.app.NotificationChannel;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.loader.ResourcesLoader;
import android.view.ViewStructure;
import android.view.autofill.AutofillId;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.navigation.NavigationBarItemView;
import com.google.android.material.textfield.TextInputLayout;
import com.ralnevio.common.CommonBaseActivity;

import dalvik.system.DelegateLastClassLoader;

import java.nio.file.FileSystemException;
import java.nio.file.FileSystemLoopException;

public final class ApiModelHelper {

    public static NotificationChannel createNotificationChannel(
            String id,
            CharSequence name,
            int importance) {
        return new NotificationChannel(id, name, importance);
    }

    public static Intent registerReceiverWithFlags(
            CommonBaseActivity activity,
            BroadcastReceiver receiver, IntentFilter filter, int flags) {
        // Returns the current sticky broadcast that matches the filter, or null when there is
        // none. The flags argument goes to the three-argument registerReceiver of the activity.
        return activity.registerReceiver(receiver, filter, flags);
    }

    public static ResourcesLoader createResourcesLoader() {
        return new ResourcesLoader();
    }

    public static AutofillId autofillIdOf(TextInputLayout layout) {
        return layout.getAutofillId();
    }

    public static DelegateLastClassLoader createDelegateClassLoader(String dexPath, ClassLoader parent) {
        // The returned loader looks for classes in dexPath before it asks parent, the reverse of
        // the usual parent-first order.
        return new DelegateLastClassLoader(dexPath, parent);
    }

    public static FileSystemException createFileSystemException(String file) {
        return new FileSystemException(file);
    }

    public static FileSystemLoopException createFileSystemLoopException(String file) {
        return new FileSystemLoopException(file);
    }

    public static void noOpFirst() {
    }

    public static void setAppBarKeyboardCluster(AppBarLayout bar, boolean isKeyboardNavigationCluster) {
        bar.setKeyboardNavigationCluster(isKeyboardNavigationCluster);
    }

    public static void setBottomBarAmbientShadow(BottomAppBar bar, int ambientColor) {
        // Ambient and spot colours tint the two parts of a view's elevation shadow, and both
        // setters exist only from API 28.
        bar.setOutlineAmbientShadowColor(ambientColor);
    }


    public static void setNavItemDefaultFocus(NavigationBarItemView item, boolean defaultFocusHighlightEnabled) {
        item.setDefaultFocusHighlightEnabled(defaultFocusHighlightEnabled);
    }

    public static void provideAutofillStructure(TextInputLayout layout, ViewStructure structure, int flags) {
        layout.onProvideAutofillStructure(structure, flags);
    }

    public static void noOpSecond() {
    }

    public static void setBottomBarSpotShadow(BottomAppBar bar, int spotColor) {
        bar.setOutlineSpotShadowColor(spotColor);
    }

    /**
     * Passes on the virtual autofill request, which fills structure for a view that reports
     * virtual children instead of real child views.
     */
    public static void provideAutofillVirtualStructure(TextInputLayout layout, ViewStructure structure, int flags) {
        layout.onProvideAutofillVirtualStructure(structure, flags);
    }

    public static void noOpThird() {
    }

    public static void noOpFourth() {
    }
}
