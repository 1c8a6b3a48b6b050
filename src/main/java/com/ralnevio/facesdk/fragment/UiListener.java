package com.ralnevio.facesdk.fragment;

/**
 * The screen as its UI fragments report to it.
 */
public interface UiListener {
    void onCloseClicked();
}
