/*
 * Drives FaceCaptureActivity through FaceSDK: open() presents a capture, builds the activity from
 * the intent the application was asked to start, and idles the main looper. Frames made by
 * TestSupport.frame go in through the Camera2Fragment found by its tag. Every response is added to
 * results in delivery order, and the tests index into that list by position. The tests cover a
 * successful capture, the codes for refused captures, each way of ending a screen, camera
 * switching and the light.
 */
package com.ralnevio.facesdk;

import static com.ralnevio.facesdk.TestSupport.await;
import static com.ralnevio.facesdk.TestSupport.frame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralnevio.common.Camera2Fragment;
import com.ralnevio.facesdk.configuration.FaceCaptureConfiguration;
import com.ralnevio.facesdk.enums.FaceCaptureErrorCode;
import com.ralnevio.facesdk.enums.ImageType;
import com.ralnevio.facesdk.model.results.FaceCaptureResponse;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FaceCaptureTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Each delivered response in order; refusals, cancels and successes all land here.
     */
    private final List<FaceCaptureResponse> results = new ArrayList<>();
    /**
     * Each id passed to the camera switch callback.
     */
    private final List<Integer> switched = new ArrayList<>();
    private FaceSDK sdk;

    @Before
    public void setUp() {
        // A freshly initialized SDK for each test.
        sdk = TestSupport.initializedSdk();
    }

    /** Starts a capture and opens the screen it asks for. */
    private ActivityController<FaceCaptureActivity> open(FaceCaptureConfiguration configuration) {
        sdk.presentFaceCaptureActivity(app, configuration, results::add);
        Intent intent = shadowOf(app).getNextStartedActivity();
        ActivityController<FaceCaptureActivity> controller = Robolectric.buildActivity(FaceCaptureActivity.class, intent);
        controller.setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static Camera2Fragment camera(FaceCaptureActivity activity) {
        // The fragment is looked up by its tag and cast, and it stays reachable after the screen
        // has been recreated.
        return (Camera2Fragment) activity.getSupportFragmentManager().findFragmentByTag("cameraFragmentTag");
    }

    private static FaceCaptureConfiguration defaults() {
        return new FaceCaptureConfiguration.Builder().build();
    }

    @Test
    public void aLitFaceIsCapturedAsALiveImage() {
        FaceCaptureActivity screen = open(defaults()).get();
        Camera2Fragment camera = camera(screen);
        // The screen answers this first frame with the add-illumination hint, without capturing.
        camera.onFrame(frame(1280, 720, 15, 25, 20));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.hint_addIllumination), ((TextView) screen.findViewById(R.id.cameraHintText)).getText().toString());

        byte[] face = frame(1280, 720, 90, 230, 150);
        // At most 15 frames, stopping as soon as a result arrives; await then covers processing
        // that ends off the main thread.
        for (int i = 0; i < 15 && results.isEmpty(); i++) {
            camera.onFrame(face);
            shadowOf(Looper.getMainLooper()).idle();
        }
        await(() -> !results.isEmpty());
        assertNull(results.get(0).getException());
        assertEquals(ImageType.LIVE, results.get(0).getImage().getImageType());
        assertEquals(1280, results.get(0).getImage().getBitmap().getWidth());
        // A successful capture finishes the screen and clears isDetectingFace.
        assertTrue(screen.isFinishing());
        assertTrue("a new capture may start", !sdk.isDetectingFace);
    }

    @Test
    public void refusedCapturesReportTheirCode() {
        // The steps are ordered to fill results: a null context is index 0, a second present while
        // a capture is open is index 1, and a present after deinitialize is index 2.
        sdk.presentFaceCaptureActivity(null, defaults(), results::add);
        open(defaults());
        sdk.presentFaceCaptureActivity(app, defaults(), results::add);
        // Stopping the capture adds no response, which is why the next refusal is index 2.
        sdk.stopFaceCaptureActivity(app);
        sdk.deinitialize();
        sdk.presentFaceCaptureActivity(app, results::add);
        assertEquals(FaceCaptureErrorCode.CONTEXT_IS_NULL, results.get(0).getException().getErrorCode());
        assertEquals(FaceCaptureErrorCode.IN_PROGRESS_ALREADY, results.get(1).getException().getErrorCode());
        assertEquals(FaceCaptureErrorCode.NOT_INITIALIZED, results.get(2).getException().getErrorCode());

        // The SDK is initialized again so the camera checks can run.
        sdk.initialize(app, (ok, e) -> { });
        shadowOf(app).denyPermissions(android.Manifest.permission.CAMERA);
        sdk.presentFaceCaptureActivity(app, defaults(), results::add);
        // Only create() runs, so the missing permission is reported from onCreate, as index 3.
        Robolectric.buildActivity(FaceCaptureActivity.class, shadowOf(app).getNextStartedActivity()).create();
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA);
        // With camera "0" removed and the permission granted, onCreate reports no camera
        // available, as index 4.
        shadowOf(app.getSystemService(CameraManager.class)).removeCamera("0");
        sdk.presentFaceCaptureActivity(app, defaults(), results::add);
        Robolectric.buildActivity(FaceCaptureActivity.class, shadowOf(app).getNextStartedActivity()).create();
        assertEquals(FaceCaptureErrorCode.CAMERA_NO_PERMISSION, results.get(3).getException().getErrorCode());
        assertEquals(FaceCaptureErrorCode.CAMERA_NOT_AVAILABLE, results.get(4).getException().getErrorCode());
    }

    @Test
    public void closeBackTimeoutAndStopEndTheScreen() {
        FaceCaptureActivity screen = open(defaults()).get();
        // The close button and the back press on the next screen each deliver CANCEL; the second
        // open is accepted because the first screen has already ended.
        screen.findViewById(R.id.cameraCloseButton).performClick();
        screen = open(defaults()).get();
        screen.onBackPressed();
        assertEquals(FaceCaptureErrorCode.CANCEL, results.get(0).getException().getErrorCode());
        assertEquals(FaceCaptureErrorCode.CANCEL, results.get(1).getException().getErrorCode());

        // The clock moves 2 s, past the 1 s timeout, between two frames; after the second frame
        // the TIMEOUT response is present.
        screen = open(new FaceCaptureConfiguration.Builder().setTimeout(1f).build()).get();
        camera(screen).onFrame(frame(1280, 720, 15, 25, 20));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        camera(screen).onFrame(frame(1280, 720, 15, 25, 20));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(FaceCaptureErrorCode.TIMEOUT, results.get(2).getException().getErrorCode());

        screen = open(defaults()).get();
        // Stopping finishes the open screen without delivering a response, so the count stays at
        // 3.
        sdk.stopFaceCaptureActivity(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        assertEquals(3, results.size());

        // A capture started without a configuration opens with the defaults.
        open(null).get().findViewById(R.id.cameraCloseButton).performClick();
        assertEquals(FaceCaptureErrorCode.CANCEL, results.get(3).getException().getErrorCode());
    }

    @Test
    public void swapCyclesTheCamerasAndTheLightToggles() {
        // A second, back-facing camera "1" gives the switch button somewhere to go.
        TestSupport.addCamera("1", CameraCharacteristics.LENS_FACING_BACK);
        sdk.setCameraSwitchCallback(switched::add);
        ActivityController<FaceCaptureActivity> controller = open(defaults());
        FaceCaptureActivity screen = controller.get();
        assertTrue(lightButtonShows(screen, R.drawable.facesdk_button_light_on));
        int overlay = ((ColorDrawable) screen.binding.overlayBackground.getBackground()).getColor();
        // The first light click changes the overlay colour and the button image.
        screen.findViewById(R.id.cameraLightButton).performClick();
        assertNotEquals("the front camera's screen light went off", overlay,
                ((ColorDrawable) screen.binding.overlayBackground.getBackground()).getColor());
        assertTrue(lightButtonShows(screen, R.drawable.facesdk_button_light_off));

        // Switching reports id 1 to the callback, and the next light click drives the torch of
        // that back camera.
        screen.findViewById(R.id.cameraSwitchButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(1), switched);
        assertEquals(1, camera(screen).getCamId());
        screen.findViewById(R.id.cameraLightButton).performClick();
        assertTrue("the back camera's torch", camera(screen).isFlashLightOn());
        assertTrue(lightButtonShows(screen, R.drawable.facesdk_button_light_on));

        // Recreated (as on rotation) with its first camera, the screen still wraps round to the last one.
        controller.recreate();
        // The recreated screen starts again on its first camera, and its switch lands on id 1 once
        // more, adding a second 1 to the list.
        controller.get().findViewById(R.id.cameraSwitchButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(1, 1), switched);
        assertEquals(1, camera(controller.get()).getCamId());
    }

    private static boolean lightButtonShows(FaceCaptureActivity screen, int image) {
        // Drawables loaded from the same resource share one ConstantState, so comparing them by
        // identity shows which image the button holds without comparing pixels.
        return ((ImageButton) screen.findViewById(R.id.cameraLightButton)).getDrawable().getConstantState()
                == screen.getDrawable(image).getConstantState();
    }
}
