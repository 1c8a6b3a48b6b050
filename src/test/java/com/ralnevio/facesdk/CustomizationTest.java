/*
 * Checks where screen texts come from and that customization reaches a liveness screen that is
 * already open. The localization callback logs every key it is asked for and answers only
 * "livenessGuide_head"; any other key gets null, so that text falls back to its string resource.
 * openLiveness starts liveness through the SDK, then builds the activity from the intent the
 * application was asked to start. The second test applies a UiConfiguration and a JSON custom
 * layer after the screen is up, then reads the inflated views back.
 */
package com.ralnevio.facesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ralnevio.common.LocalizationCallbacks;
import com.ralnevio.facesdk.configuration.LivenessConfiguration;
import com.ralnevio.facesdk.configuration.UiConfiguration;
import com.ralnevio.facesdk.enums.CustomizationColor;
import com.ralnevio.facesdk.enums.CustomizationFont;
import com.ralnevio.facesdk.enums.CustomizationImage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CustomizationTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> asked = new ArrayList<>();
    /**
     * A null answer leaves the resource text in place, and the key log shows which texts consulted
     * the callback and in what order.
     */
    private final LocalizationCallbacks localization = key -> {
        asked.add(key);
        return key.equals("livenessGuide_head") ? "Ready?" : null;
    };

    private LivenessCaptureActivity openLiveness(FaceSDK sdk) {
        sdk.startLiveness(app, new LivenessConfiguration.Builder().build(), response -> { });
        // Under Robolectric, startLiveness only records an intent; building the activity from that
        // intent is what creates the screen.
        LivenessCaptureActivity screen = Robolectric.buildActivity(LivenessCaptureActivity.class, shadowOf(app).getNextStartedActivity())
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void screensShowTheirTextsFromResourcesOrTheLocalization() {
        FaceSDK sdk = TestSupport.initializedSdk();
        sdk.presentFaceCaptureActivity(app, response -> { });
        FaceCaptureActivity capture = Robolectric.buildActivity(FaceCaptureActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // The callback is not set yet, so the hint shows the plain resource string.
        assertEquals(app.getString(R.string.faceLivenessCameraLayoutPreparingService),
                ((TextView) capture.findViewById(R.id.cameraHintText)).getText().toString());
        // The callback is installed after the screen is built, so only texts looked up from here
        // on consult it.
        sdk.setLocalizationCallback(localization);
        capture.binding.faceAreaView.showLowBrightnessHint();
        // Drawing the face area onto a 720x1280 bitmap is what triggers the hint lookup, so the
        // key log holds exactly that one key.
        capture.binding.faceAreaView.draw(new Canvas(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888)));
        assertEquals("the hint under the oval", List.of("hint_addIllumination"), asked);
        // The capture is stopped before the liveness screen opens.
        sdk.stopFaceCaptureActivity(app);

        LivenessCaptureActivity liveness = openLiveness(sdk);
        // The title comes from the callback, while the subtitle and the retry button keep their
        // resources because the callback returns null for them.
        assertEquals("Ready?", liveness.binding.onboarding.titleLabel.getText().toString());
        assertEquals(app.getString(R.string.livenssStart_promptText_getReady), liveness.binding.onboarding.subtitleLabel.getText().toString());
        assertEquals(app.getString(R.string.livenessRetry_action_retry), ((TextView) liveness.findViewById(R.id.retryBtn)).getText().toString());
    }

    @Test
    public void theUiConfigurationAndTheCustomLayerReachTheScreen() throws Exception {
        FaceSDK sdk = TestSupport.initializedSdk();
        List<Object> clicked = new ArrayList<>();
        // The listener records the tag of each custom view that is clicked.
        sdk.setOnClickListener(view -> clicked.add(view.getTag()));
        LivenessCaptureActivity screen = openLiveness(sdk);

        ColorDrawable image = new ColorDrawable(0xff00ff00);
        // The configuration is set while the screen is showing, so the screen must restyle views
        // that are already inflated.
        sdk.getCustomization().setUiConfiguration(new UiConfiguration.Builder()
                .setColor(CustomizationColor.ONBOARDING_SCREEN_START_BUTTON_BACKGROUND, 0xff123456)
                .setColor(CustomizationColor.ONBOARDING_SCREEN_TITLE_LABEL_TEXT, 0xff654321)
                .setImage(CustomizationImage.ONBOARDING_SCREEN_ILLUMINATION, image)
                .setFont(CustomizationFont.ONBOARDING_SCREEN_TITLE_LABEL, Typeface.MONOSPACE)
                .build());
        // The button colour is read as the default colour of its background tint list.
        assertEquals(0xff123456, screen.binding.onboarding.startButton.getBackgroundTintList().getDefaultColor());
        assertEquals(0xff654321, screen.binding.onboarding.titleLabel.getCurrentTextColor());
        assertEquals(0xff00ff00, ((ColorDrawable) screen.binding.onboarding.illuminationImage.getDrawable()).getColor());
        assertSame(Typeface.MONOSPACE, screen.binding.onboarding.titleLabel.getTypeface());

        // Two objects: a label placed at the top with tag 1, and a button placed at the bottom
        // with tag 2.
        sdk.getCustomization().getUiCustomizationLayer().setValue(new JSONObject("{\"objects\":["
                + "{\"type\":\"label\",\"position\":\"top\",\"tag\":1,\"text\":\"Shop\"},"
                + "{\"type\":\"button\",\"position\":\"bottom\",\"tag\":2,\"text\":\"Help\"}]}"));
        // Top objects go into customUiLayout and bottom objects into customUiBottomLayout, each as
        // the first child here.
        assertEquals("Shop", ((TextView) screen.binding.customUiLayout.getChildAt(0)).getText().toString());
        View help = screen.binding.customUiBottomLayout.getChildAt(0);
        // Clicking the button passes its view to the SDK listener, which records tag 2.
        help.performClick();
        assertEquals(List.of(2), clicked);
    }
}
