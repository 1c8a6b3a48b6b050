/*
 * Base for camera-screen fragments: a subclass supplies the layout id and finds the camera-swap,
 * flash-light and notification views, and this class wires their behaviour. onCreateView inflates
 * the layout, caches those views, shows a preparing message and then calls initUI. initUI attaches
 * the click handlers and subscribes to the shared UI configuration, whose arrival redraws button
 * images for the current flash state. Flash state is never stored here; it is always read back
 * from mUiListener, which every path checks for null before use. The public setters only work
 * after onCreateView has cached the views and otherwise do nothing.
 */
package com.ralnevio.facesdk.fragment;

import android.app.Activity;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.ralnevio.facesdk.FaceSDK;
import com.ralnevio.facesdk.R;
import com.ralnevio.facesdk.configuration.UiConfiguration;
import com.ralnevio.facesdk.enums.CustomizationImage;
import com.ralnevio.facesdk.view.NotificationTextView;

public abstract class FaceUiFragment extends BaseUiFragment<FaceUiFragment.FaceUiListener> {

    /**
     * Stays null until the observer first delivers a configuration, and updateButton does nothing
     * until then.
     */
    protected UiConfiguration uiConfiguration;

    /**
     * Callbacks the host must provide; isFlashLightOn is the only source of flash state for icons
     * and brightness.
     */
    public interface FaceUiListener extends UiListener {

        void onCameraSwapClicked();

        void onLightClicked(boolean isLightEnabled);

        boolean isFlashLightOn();

    }

    private View mCameraSwapBtn;
    private View mCloseBtn;
    private View mLightBtn;
    private TextView mNotificationTv;
    /**
     * The configuration is stored before updateButton runs because updateButton returns early
     * while uiConfiguration is null.
     */
    private final Observer<UiConfiguration> observer = configuration -> {
        uiConfiguration = configuration;
        if (mUiListener == null) {
            FaceSDK.Instance().LOG.e("BaseUiFragment#UiListener interface is not implemented in Activity");
            return;
        }
        onScreenLightChanged(mUiListener.isFlashLightOn());

        updateButton(mUiListener.isFlashLightOn());
    };

    @Override
    protected void initUI(View rootView) {
        super.initUI(rootView);

        if (mCameraSwapBtn != null) {
            mCameraSwapBtn.setOnClickListener(view -> {
                if (mUiListener == null) {
                    FaceSDK.Instance().LOG.e("BaseUiFragment#UiListener interface is not implemented in Activity");
                    return;
                }

                mUiListener.onCameraSwapClicked();
            });
        }
        if (mLightBtn != null) {
            // Toggles by passing the opposite of the current state, e.g. flash on gives false;
            // with no listener it passes true and onLightButtonClicked only logs.
            mLightBtn.setOnClickListener(view -> onLightButtonClicked(mUiListener == null || !mUiListener.isFlashLightOn()));
        }

        // Observation is bound to this fragment's lifecycle; removeObserver detaches it earlier.
        FaceSDK.Instance().getCustomization().getUiConfigurationLive().observe(this, observer);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(getResourceLayoutId(), container, false);

        if (rootView != null) {
            mCameraSwapBtn = getSwapCameraButton(rootView);
            mLightBtn = getFlashLightButton(rootView);
            mNotificationTv = getNotificationView(rootView);
            // setText is called without a null check, so getNotificationView must return a view;
            // it starts with the preparing-service text.
            mNotificationTv.setText(FaceSDK.Instance().getRegString(rootView.getContext(), localizationCallback, R.string.faceLivenessCameraLayoutPreparingService));
            mCloseBtn = getCloseButton(rootView);
        }

        // Views are cached first so initUI can attach click handlers to them.
        initUI(rootView);

        return rootView;
    }

    protected abstract View getSwapCameraButton(View rootView);

    protected abstract View getFlashLightButton(View rootView);

    protected abstract TextView getNotificationView(View rootView);

    protected abstract int getResourceLayoutId();

    /**
     * Like the setters below, this is silently skipped if the view was not found or onCreateView
     * has not run yet.
     */
    public void setCameraSwapButtonEnable(boolean enable) {
        if (mCameraSwapBtn == null) {
            return;
        }
        mCameraSwapBtn.setEnabled(enable);
    }

    public void setLightEnabled(boolean lightEnabled) {
        if (mLightBtn == null) {
            return;
        }
        mLightBtn.setEnabled(lightEnabled);
    }

    public void setCloseButtonVisibility(int visibility) {
        if (mCloseBtn == null) {
            return;
        }
        mCloseBtn.setVisibility(visibility);
    }

    public void setCameraSwapButtonVisibility(int visibility) {
        if (mCameraSwapBtn == null) {
            return;
        }
        mCameraSwapBtn.setVisibility(visibility);
    }

    public void setLightVisibility(int visibility) {
        if (mLightBtn == null) {
            return;
        }
        mLightBtn.setVisibility(visibility);
    }

    /**
     * Calls swap camera button click programmatically.
     */
    public void cameraSwapBtnCallOnClick() {
        if (mCameraSwapBtn == null) {
            return;
        }
        // Runs the handler set in initUI exactly as a tap would, including its listener check.
        mCameraSwapBtn.callOnClick();
    }

    /**
     * Calls light button click programmatically.
     */
    public void lightBtnCallOnClick() {
        if (mLightBtn == null) {
            return;
        }
        mLightBtn.callOnClick();
    }

    /**
     * Subclass hook, called with the current flash state after each configuration delivery and
     * brightness change; empty here.
     */
    public void onScreenLightChanged(boolean enable) {
    }

    public void onLightButtonClicked(boolean flashEnable) {
        if (mUiListener == null) {
            FaceSDK.Instance().LOG.e("BaseUiFragment#UiListener interface is not implemented in Activity");
            return;
        }
        mUiListener.onLightClicked(flashEnable);
        // The icon follows the state the listener reports afterwards rather than flashEnable, so a
        // refused change leaves a matching icon.
        updateButton(mUiListener.isFlashLightOn());
    }

    /**
     * Subclass hook for face-area position changes; empty here.
     */
    public void onFaceAreaViewPositionUpdated(RectF rectF) {
    }

    protected void updateButton(boolean flashEnable) {
        if (uiConfiguration == null) {
            return;
        }

        // Only ImageButton views receive customised images; other view types keep the layout's
        // appearance.
        if(mCameraSwapBtn instanceof ImageButton) {
            uiConfiguration.setImageDrawable((ImageButton) mCameraSwapBtn, getResources(), CustomizationImage.CAMERA_SCREEN_SWITCH_BUTTON);
        }

        if (mCloseBtn instanceof ImageButton) {
            uiConfiguration.setImageDrawable((ImageButton) mCloseBtn, getResources(), CustomizationImage.CAMERA_SCREEN_CLOSE_BUTTON);
        }

        // The light icon is also updated only while the fragment has a context.
        if (mLightBtn instanceof ImageButton && getContext() != null) {
            CustomizationImage onImage = CustomizationImage.CAMERA_SCREEN_LIGHT_ON_BUTTON;
            CustomizationImage offImage = CustomizationImage.CAMERA_SCREEN_LIGHT_OFF_BUTTON;
            uiConfiguration.setImageDrawable((ImageButton) mLightBtn, getResources(), flashEnable ? onImage : offImage);
        }
    }

    public void setNotificationStatusText(String message) {
        if (mNotificationTv == null) {
            return;
        }

        // A NotificationTextView shows the message as a hint; a plain TextView is shown when text
        // is set and set to GONE when cleared.
        if (mNotificationTv instanceof NotificationTextView) {
            ((NotificationTextView) mNotificationTv).setHintText(message);
        } else {
            mNotificationTv.setText(message);
            mNotificationTv.setVisibility(View.VISIBLE);
        }
    }

    public void clearNotificationStatus() {
        if (mNotificationTv == null) {
            return;
        }

        if (mNotificationTv instanceof NotificationTextView) {
            ((NotificationTextView) mNotificationTv).setHintText(null);
        } else {
            mNotificationTv.setText(null);
            mNotificationTv.setVisibility(View.GONE);
        }
    }

    public void setScreenBrightness(float systemBrightness) {
        if (mUiListener == null) {
            FaceSDK.Instance().LOG.e("BaseUiFragment#UiListener interface is not implemented in Activity");
            return;
        }
        Activity activity = getActivity();
        if (activity != null) {
            WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
            // With flash on, the screen goes to full brightness 1f; otherwise the given system
            // value, e.g. 0.4f, is restored.
            layoutParams.screenBrightness = mUiListener.isFlashLightOn() ? 1f : systemBrightness;
            activity.getWindow().setAttributes(layoutParams);
        }
        onScreenLightChanged(mUiListener.isFlashLightOn());
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Removes only this class's observer; LiveData also drops it when the fragment's lifecycle is
     * destroyed.
     */
    public void removeObserver() {
        FaceSDK.Instance().getCustomization().getUiConfigurationLive().removeObserver(observer);
    }
}
