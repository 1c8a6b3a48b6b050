/*
 * Marker listener type for face liveness screens; declares no methods beyond UiListener.
 */
package com.ralnevio.facesdk.fragment;

public interface FaceLivenessUiListener extends UiListener {
}
