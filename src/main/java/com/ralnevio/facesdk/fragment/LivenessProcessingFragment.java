/*
 * Concrete liveness screen that holds three stacked layouts: processing, retry and success. It
 * supplies its layout's view lookups to the base class, and it also caches those views itself for
 * styling. initUI fills in localised texts, caches most views and subscribes an observer that
 * applies configured colours, fonts and images to all of them. onCreateView caches the hint labels
 * and progress bar after the base class has built the view. faceSdkError chooses which retry hints
 * to show from the string ids of the failure reasons.
 */
package com.ralnevio.facesdk.fragment;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.ralnevio.facesdk.FaceSDK;
import com.ralnevio.facesdk.R;
import com.ralnevio.facesdk.configuration.UiConfiguration;
import com.ralnevio.facesdk.enums.CustomizationColor;
import com.ralnevio.facesdk.enums.CustomizationFont;
import com.ralnevio.facesdk.enums.CustomizationImage;

public final class LivenessProcessingFragment extends BaseFaceLivenessProcessingFragment {

    private View processingLayout;
    private TextView processingTitleTv;
    private View retryLayout;
    private TextView subjectHintTv;
    private TextView environmentHintTv;
    private Button retryBtn;
    private ImageButton closeBtn;
    private TextView retryTitleTv;
    private TextView retrySubtitleTv;
    private View verifiedLayout;
    private ImageView successImage;
    private View cancelBtn;
    private ProgressBar progressBar;
    /**
     * Every cached view is used without null checks, so initUI and onCreateView must both have
     * assigned them before a configuration is delivered.
     */
    private final Observer<UiConfiguration> configurationObserver = configuration -> {
        // SRC_ATOP tints the spinner's drawn pixels with the configured colour while keeping its
        // shape.
        progressBar.getIndeterminateDrawable().setColorFilter(configuration.getColor(CustomizationColor.PROCESSING_SCREEN_PROGRESS, getResources()), PorterDuff.Mode.SRC_ATOP);
        processingTitleTv.setTextColor(configuration.getColor(CustomizationColor.PROCESSING_SCREEN_TITLE, getResources()));
        configuration.setTextFont(CustomizationFont.PROCESSING_SCREEN, getContext(), processingTitleTv);
        processingLayout.setBackgroundColor(configuration.getColor(CustomizationColor.PROCESSING_SCREEN_BACKGROUND, getResources()));

        retryLayout.setBackgroundColor(configuration.getColor(CustomizationColor.RETRY_SCREEN_BACKGROUND, getResources()));
        configuration.setTextImageDrawable(subjectHintTv, getResources(), CustomizationImage.RETRY_SCREEN_HINT_SUBJECT);
        configuration.setTextImageDrawable(environmentHintTv, getResources(), CustomizationImage.RETRY_SCREEN_HINT_ENVIRONMENT);
        configuration.setButtonBackground(retryBtn, getResources(), CustomizationColor.RETRY_SCREEN_RETRY_BUTTON_BACKGROUND);
        retryBtn.setTextColor(configuration.getColor(CustomizationColor.RETRY_SCREEN_RETRY_BUTTON_TITLE, getResources()));
        configuration.setImageDrawable(closeBtn, getResources(), CustomizationImage.RETRY_SCREEN_CLOSE_BUTTON);
        retryTitleTv.setTextColor(configuration.getColor(CustomizationColor.RETRY_SCREEN_TITLE_LABEL_TEXT, getResources()));
        retrySubtitleTv.setTextColor(configuration.getColor(CustomizationColor.RETRY_SCREEN_SUBTITLE_LABEL_TEXT, getResources()));
        // The subject and environment hint labels share one colour and one font key.
        int hintTextColor = configuration.getColor(CustomizationColor.RETRY_SCREEN_HINT_LABELS_TEXT, getResources());
        subjectHintTv.setTextColor(hintTextColor);
        environmentHintTv.setTextColor(hintTextColor);

        configuration.setTextFont(CustomizationFont.RETRY_SCREEN_TITLE_LABEL, getContext(), retryTitleTv);
        configuration.setTextFont(CustomizationFont.RETRY_SCREEN_SUBTITLE_LABEL, getContext(), retrySubtitleTv);
        configuration.setTextFont(CustomizationFont.RETRY_SCREEN_HINT_LABELS, getContext(), subjectHintTv);
        configuration.setTextFont(CustomizationFont.RETRY_SCREEN_HINT_LABELS, getContext(), environmentHintTv);

        configuration.setButtonTextFont(CustomizationFont.RETRY_SCREEN_RETRY_BUTTON, getContext(), retryBtn);
        // The cancel button gets a custom image only when it is an ImageButton.
        if (cancelBtn instanceof ImageButton) {
            configuration.setImageDrawable(((ImageButton) cancelBtn), getResources(), CustomizationImage.PROCESSING_SCREEN_CLOSE_BUTTON);
        }

        verifiedLayout.setBackgroundColor(configuration.getColor(CustomizationColor.SUCCESS_SCREEN_BACKGROUND, getResources()));
        configuration.setImageDrawable(successImage, getResources(), CustomizationImage.SUCCESS_SCREEN_IMAGE);
    };

    /**
     * These lookups use the same ids that initUI uses for its own cached fields.
     */
    @Override
    protected View getProcessingLayout(View view) {
        return view.findViewById(R.id.processingLayout);
    }

    @Override
    protected View getRetryLayout(View view) {
        return view.findViewById(R.id.resultLayout);
    }

    @Override
    protected View getVerifyLayout(View view) {
        return view.findViewById(R.id.verifiedLayout);
    }

    @Override
    protected View getCloseButton(View view) {
        return view.findViewById(R.id.exitBtn);
    }

    @Override
    protected View getRetryButton(View view) {
        return view.findViewById(R.id.retryBtn);
    }

    @Override
    protected void faceSdkError(int[] stringResIds) {
        // A null array is treated as both reasons together, so both hints show and an error is
        // logged.
        if (stringResIds == null) {
            stringResIds = new int[]{R.string.livenessRetry_text_environment, R.string.livenessRetry_text_subject};
            FaceSDK.Instance().LOG.e("Not defined error caught");
        }
        // With exactly one id, only the matching hint shows, e.g. {livenessRetry_text_environment}
        // shows the environment hint and hides the subject hint.
        if (stringResIds.length == 1) {
            // Any single id other than the environment string selects the subject hint.
            View visibleView = stringResIds[0] == R.string.livenessRetry_text_environment ? environmentHintTv : subjectHintTv;
            View hiddenView = visibleView == subjectHintTv ? environmentHintTv : subjectHintTv;
            visibleView.setVisibility(View.VISIBLE);
            hiddenView.setVisibility(View.GONE);
        } else {
            subjectHintTv.setVisibility(View.VISIBLE);
            environmentHintTv.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initUI(View rootView) {
        super.initUI(rootView);
        // processingLayout is searched immediately, so the layout must contain it; the title
        // inside it is optional.
        processingLayout = rootView.findViewById(R.id.processingLayout);
        processingTitleTv = processingLayout.findViewById(R.id.livenessProgressTv);
        if (processingTitleTv != null) {
            processingTitleTv.setText(FaceSDK.Instance().getRegString(rootView.getContext(), localizationCallback, R.string.livenessProcessing_title_processing));
        }

        retryLayout = rootView.findViewById(R.id.resultLayout);
        ((TextView) retryLayout.findViewById(R.id.textView)).setText(FaceSDK.Instance().getRegString(rootView.getContext(), localizationCallback, R.string.livenessRetry_title_tryAgain));
        ((TextView) retryLayout.findViewById(R.id.guidelinesTxt)).setText(FaceSDK.Instance().getRegString(rootView.getContext(), localizationCallback, R.string.livenessRetry_text_guidelines));

        // The subject hint is cached here and again in onCreateView; the environment hint is
        // cached only in onCreateView.
        subjectHintTv = retryLayout.findViewById(R.id.subjectTextView);
        subjectHintTv.setText(FaceSDK.Instance().getRegString(rootView.getContext(), localizationCallback, R.string.livenessRetry_text_subject));

        ((TextView) retryLayout.findViewById(R.id.environmentTextView)).setText(FaceSDK.Instance().getRegString(rootView.getContext(), localizationCallback, R.string.livenessRetry_text_environment));
        // The retry button and close button are found inside the retry layout, the same views
        // getRetryButton and getCloseButton return.
        retryBtn = retryLayout.findViewById(R.id.retryBtn);
        retryBtn.setText(FaceSDK.Instance().getRegString(rootView.getContext(), localizationCallback, R.string.livenessRetry_action_retry));

        closeBtn = retryLayout.findViewById(R.id.exitBtn);
        // These are the same views whose texts were set above, cached again for styling by the
        // observer.
        retryTitleTv = retryLayout.findViewById(R.id.textView);
        retrySubtitleTv = retryLayout.findViewById(R.id.guidelinesTxt);

        // The success image is looked up inside the verified layout, so that layout must exist.
        verifiedLayout = rootView.findViewById(R.id.verifiedLayout);
        successImage = verifiedLayout.findViewById(R.id.image_success);

        cancelBtn = rootView.findViewById(R.id.cancelBtn);

        // Observation is bound to this fragment's lifecycle; removeObserver detaches it earlier.
        FaceSDK.Instance().getCustomization().getUiConfigurationLive().observe(this, configurationObserver);
    }

    @Override
    protected View getCancelButton(View rootView) {
        return rootView.findViewById(R.id.cancelBtn);
    }

    @Override
    protected int getResourceLayoutId() {
        return R.layout.facesdk_fragment_liveness_processing;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // A null view from the base class is passed on unchanged, and no further views are cached.
        if(view == null){
            return null;
        }
        // environmentHintTv is assigned only here, so faceSdkError and the observer rely on
        // onCreateView having run.
        subjectHintTv = view.findViewById(R.id.subjectTextView);
        environmentHintTv = view.findViewById(R.id.environmentTextView);

        progressBar = view.findViewById(R.id.progressBar);

        return view;
    }

    @Override
    public void removeObserver() {
        // Removes only this class's configurationObserver.
        FaceSDK.Instance().getCustomization().getUiConfigurationLive().removeObserver(configurationObserver);
    }
}
