package com.ralnevio.facesdk;

import android.view.View;

/**
 * Hands clicks on the custom views of a capture screen to the listener set with
 * FaceSDK.setOnClickListener.
 */
final class ButtonClickListener implements View.OnClickListener {

    private final BaseFaceActivity activity;

    ButtonClickListener(BaseFaceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        View.OnClickListener listener = FaceSDK.Instance().onClickListener;
        FaceSDK.Instance().LOG.d("Custom view clicked in " + activity.getClass().getSimpleName());
        if (listener != null) {
            listener.onClick(view);
        }
    }
}
