package com.facebook.react.defaults;

/**
 * STAND-IN for React Native's new-architecture switches. The application would turn Fabric on when
 * it loads the new architecture; this project has no application class that does, so it stays off.
 */
public final class DefaultNewArchitectureEntryPoint {

    public static boolean fabricEnabled;

    private DefaultNewArchitectureEntryPoint() {
    }
}
