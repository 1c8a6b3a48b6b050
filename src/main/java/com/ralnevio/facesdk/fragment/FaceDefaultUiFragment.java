/*
 * Answers the FaceUiFragment view getters with views of one fixed layout, each looked up by id
 * under the root view it is given.
 */
package com.ralnevio.facesdk.fragment;

import android.view.View;
import android.widget.TextView;

import com.ralnevio.facesdk.R;

/**
 * The camera screen's default controls: close, light and camera switch buttons, and the hint text.
 */
public final class FaceDefaultUiFragment extends FaceUiFragment {

    @Override
    protected View getSwapCameraButton(View rootView) {
        return rootView.findViewById(R.id.cameraSwitchButton);
    }

    @Override
    protected View getFlashLightButton(View rootView) {
        return rootView.findViewById(R.id.cameraLightButton);
    }

    @Override
    protected TextView getNotificationView(View rootView) {
        return rootView.findViewById(R.id.cameraHintText);
    }

    @Override
    protected View getCloseButton(View rootView) {
        // findViewById returns null when the id is absent, and BaseUiFragment.initUI then leaves
        // the close button unwired.
        return rootView.findViewById(R.id.cameraCloseButton);
    }

    @Override
    protected int getResourceLayoutId() {
        // Every id used above must exist in this layout, or its getter returns null.
        return R.layout.facesdk_fragment_face_default_ui;
    }
}
