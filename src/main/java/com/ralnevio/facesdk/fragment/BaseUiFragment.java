package com.ralnevio.facesdk.fragment;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.ralnevio.common.LocalizationCallbacks;
import com.ralnevio.facesdk.FaceSDK;

import java.lang.ref.Reference;

/**
 * A fragment of a capture screen that reports to its activity through T; its close button calls
 * onCloseClicked.
 *
 * @param <T> what the activity implements for this fragment
 */
public abstract class BaseUiFragment<T extends UiListener> extends Fragment {

    /**
     * The host activity, or null when it does not implement T.
     */
    protected T mUiListener;
    protected LocalizationCallbacks localizationCallback;

    @Override
    @SuppressWarnings("unchecked")
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mUiListener = (T) context;
        } catch (ClassCastException e) {
            mUiListener = null;
        }
        Reference localization = FaceSDK.Instance().getLocalizationCallback();
        localizationCallback = localization == null ? null : (LocalizationCallbacks) localization.get();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mUiListener = null;
        localizationCallback = null;
    }

    /**
     * Wires the close button.
     */
    protected void initUI(View rootView) {
        View closeButton = getCloseButton(rootView);
        if (closeButton != null) {
            closeButton.setOnClickListener(view -> {
                if (mUiListener != null) {
                    mUiListener.onCloseClicked();
                }
            });
        }
    }

    protected abstract View getCloseButton(View rootView);

    protected abstract int getResourceLayoutId();
}
