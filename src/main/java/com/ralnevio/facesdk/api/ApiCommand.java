/*
 * Lists the commands that are sent to the native core. SdkLifecycle uses Init, Free and
 * CompareFaces.
 */
package com.ralnevio.facesdk.api;

public enum ApiCommand {

    Init,
    StartNewSession,
    Process,
    Free,
    AddDataToPackage,
    FinalizePackage,
    CompareFaces,
    SetLicense
}
