package com.ralnevio.facesdk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralnevio.facesdk.api.LivenessViewListener;

/**
 * The liveness screen's layer for after the capture: the processing screen, the retry screen with
 * its hints, and the success screen. Until one is shown, it shows nothing.
 */
public abstract class BaseFaceLivenessProcessingFragment extends BaseUiFragment<FaceLivenessUiListener> {

    private View processingLayout;
    private View retryLayout;
    private View verifyLayout;

    /**
     * Inflates the layout, wires it through initUI and hides all three screens.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(getResourceLayoutId(), container, false);
        processingLayout = getProcessingLayout(rootView);
        retryLayout = getRetryLayout(rootView);
        verifyLayout = getVerifyLayout(rootView);
        initUI(rootView);
        show(null);
        return rootView;
    }

    /**
     * Wires the close button (see BaseUiFragment), the retry button to restart the liveness check
     * and the cancel button to cancel it.
     */
    @Override
    protected void initUI(View rootView) {
        super.initUI(rootView);
        View retryButton = getRetryButton(rootView);
        if (retryButton != null) {
            retryButton.setOnClickListener(view -> {
                if (getActivity() instanceof LivenessViewListener) {
                    ((LivenessViewListener) getActivity()).restartLiveness();
                }
            });
        }
        View cancelButton = getCancelButton(rootView);
        if (cancelButton != null) {
            cancelButton.setOnClickListener(view -> {
                if (getActivity() instanceof LivenessViewListener) {
                    ((LivenessViewListener) getActivity()).onCancelClicked();
                }
            });
        }
    }

    public void showProcessing() {
        show(processingLayout);
    }

    /**
     * Shows the retry screen with the hints named by their string resource ids.
     */
    public void showResults(int[] stringResIds) {
        show(retryLayout);
        faceSdkError(stringResIds);
    }

    public void showVerified() {
        show(verifyLayout);
    }

    private void show(View layout) {
        for (View view : new View[]{processingLayout, retryLayout, verifyLayout}) {
            if (view != null) {
                view.setVisibility(view == layout ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Stops following the UiConfiguration.
     */
    public abstract void removeObserver();

    protected abstract View getProcessingLayout(View view);

    protected abstract View getRetryLayout(View view);

    protected abstract View getVerifyLayout(View view);

    protected abstract View getRetryButton(View view);

    protected abstract View getCancelButton(View rootView);

    /**
     * Shows the retry hints for these string resource ids.
     */
    protected abstract void faceSdkError(int[] stringResIds);
}
