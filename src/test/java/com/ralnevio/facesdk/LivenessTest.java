/*
 * Drives LivenessCaptureActivity end to end against a local FaceService, which is started before
 * each test, handed to the SDK by its URL and closed afterwards. open() starts liveness with
 * result and status listeners and builds the screen, start() presses the start button and waits
 * for the service's start model, and feed() supplies one frame per 400 ms of looper time until the
 * detector finishes. Results, statuses and recorded uploads pile up in order across every screen
 * opened within one test, so later checks index by position. The tests cover passing, retries and
 * attempt limits, skipped steps, the codes for ending a session early, a late answer after
 * cancelling, and video upload.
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
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.view.View;

import com.ralnevio.common.Camera2Fragment;
import com.ralnevio.facesdk.configuration.LivenessConfiguration;
import com.ralnevio.facesdk.enums.LivenessErrorCode;
import com.ralnevio.facesdk.enums.LivenessProcessStatus;
import com.ralnevio.facesdk.enums.LivenessSkipStep;
import com.ralnevio.facesdk.enums.LivenessStatus;
import com.ralnevio.facesdk.enums.LivenessType;
import com.ralnevio.facesdk.enums.RecordingProcess;
import com.ralnevio.facesdk.listener.IVideoEncoderCompletion;
import com.ralnevio.facesdk.model.results.LivenessResponse;

import faceservice.FaceService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaCodec;

@RunWith(RobolectricTestRunner.class)
public class LivenessTest {

    /**
     * Both frames are built once and reused; the tests expect sessions fed FACE to pass and
     * sessions fed PLAIN_FACE to fail.
     */
    private static final byte[] FACE = frame(1280, 960, 90, 230, 150);
    private static final byte[] PLAIN_FACE = frame(1280, 960, 90, 120, 120);

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<LivenessResponse> results = new ArrayList<>();
    private final List<LivenessProcessStatus> statuses = new ArrayList<>();
    private final List<String> recorded = new ArrayList<>();
    /**
     * Each completion is stored as the transaction id, a space and the success flag, for example
     * "id true".
     */
    private final IVideoEncoderCompletion completion = (transactionId, success) -> recorded.add(transactionId + " " + success);
    private FaceService service;
    private FaceSDK sdk;
    private ActivityController<LivenessCaptureActivity> controller;

    @Before
    public void setUp() throws Exception {
        sdk = TestSupport.initializedSdk();
        // Each test gets its own service, which tearDown closes.
        service = FaceService.start();
        sdk.setServiceUrl(service.url());
    }

    @After
    public void tearDown() {
        service.close();
    }

    private LivenessCaptureActivity open(LivenessConfiguration.Builder configuration) {
        // Only the status of each notification is kept.
        sdk.startLiveness(app, configuration.build(), results::add, notification -> statuses.add(notification.getStatus()));
        // The controller is kept in a field so that tests can pause the screen or read the current
        // activity.
        controller = Robolectric.buildActivity(LivenessCaptureActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** Starts the session from the onboarding screen and waits for the service's answer. */
    private static String start(LivenessCaptureActivity screen) {
        screen.binding.onboarding.startButton.performClick();
        // The start request is answered off the main thread, hence the wait.
        await(() -> screen.detector.getStartModel() != null);
        return screen.detector.getStartModel().transactionId;
    }

    /** Feeds a frame a tick until the detector has finished the session. */
    private static void feed(LivenessCaptureActivity screen, byte[] frame) {
        Camera2Fragment camera = (Camera2Fragment) screen.getSupportFragmentManager().findFragmentByTag("cameraFragmentTag");
        // At most 60 frames, so 60 * 400 ms = 24 s of looper time; the loop stops as soon as the
        // detector reports finished.
        for (int i = 0; i < 60 && !screen.detector.isFinished(); i++) {
            camera.onFrame(frame);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        }
    }

    private static boolean shown(LivenessCaptureActivity screen, int id) {
        return screen.findViewById(id).isShown();
    }

    @Test
    public void aLiveFacePassesAndTheClientIsNotified() {
        LivenessCaptureActivity screen = open(new LivenessConfiguration.Builder());
        assertTrue(shown(screen, R.id.onboarding));
        String transactionId = start(screen);
        feed(screen, FACE);
        await(() -> shown(screen, R.id.verifiedLayout));
        await(() -> !results.isEmpty());
        assertEquals(LivenessStatus.PASSED, results.get(0).getLiveness());
        assertEquals(transactionId, results.get(0).getTransactionId());
        assertNull(results.get(0).getException());
        assertTrue(screen.isFinishing());
        assertEquals(List.of(LivenessProcessStatus.START, LivenessProcessStatus.PREPARING, LivenessProcessStatus.NEW_SESSION),
                statuses.subList(0, 3));
        // These two may come several times and in any order, so only their presence is checked.
        assertTrue(statuses.containsAll(List.of(LivenessProcessStatus.NEXT_STAGE, LivenessProcessStatus.SECTOR_CHANGED)));
        assertEquals(List.of(LivenessProcessStatus.PROCESSING, LivenessProcessStatus.SUCCESS), statuses.subList(statuses.size() - 2, statuses.size()));
    }

    @Test
    public void aFailedAttemptOffersARetryUntilTheAttemptsAreUsed() {
        // With two attempts, the first failure shows the result layout and delivers nothing, so
        // results[0] is the later pass.
        LivenessCaptureActivity screen = open(new LivenessConfiguration.Builder().setAttemptsCount(2));
        String first = start(screen);
        feed(screen, PLAIN_FACE);
        await(() -> shown(screen, R.id.resultLayout));
        assertTrue(shown(screen, R.id.subjectTextView));
        assertEquals(View.GONE, screen.findViewById(R.id.environmentTextView).getVisibility());

        // Retry opens a new session, which must carry a different transaction id.
        screen.findViewById(R.id.retryBtn).performClick();
        await(() -> screen.detector.getStartModel() != null);
        assertNotEquals(first, screen.detector.getStartModel().transactionId);
        feed(screen, FACE);
        await(() -> shown(screen, R.id.verifiedLayout));
        await(() -> !results.isEmpty());
        assertEquals(LivenessStatus.PASSED, results.get(0).getLiveness());
        assertTrue(statuses.containsAll(List.of(LivenessProcessStatus.FAILED, LivenessProcessStatus.RETRY)));

        // With a single attempt, the failure is delivered at once as UNKNOWN at index 1, with no
        // retry offered.
        LivenessCaptureActivity once = open(new LivenessConfiguration.Builder().setAttemptsCount(1));
        start(once);
        feed(once, PLAIN_FACE);
        await(() -> results.size() == 2);
        assertEquals(LivenessStatus.UNKNOWN, results.get(1).getLiveness());
    }

    @Test
    public void skippedStepsStartAtOnceAndDeliverWithoutTheSuccessScreen() {
        // When onboarding is skipped the session starts with no button press, and when the success
        // step is skipped the result arrives without SECTOR_CHANGED or SUCCESS statuses.
        LivenessCaptureActivity screen = open(new LivenessConfiguration.Builder().setType(LivenessType.PASSIVE)
                .setSkipStep(LivenessSkipStep.ONBOARDING_STEP, LivenessSkipStep.SUCCESS_STEP));
        await(() -> screen.detector.getStartModel() != null);
        feed(screen, FACE);
        await(() -> !results.isEmpty());
        assertEquals(LivenessStatus.PASSED, results.get(0).getLiveness());
        assertTrue(!statuses.contains(LivenessProcessStatus.SECTOR_CHANGED) && !statuses.contains(LivenessProcessStatus.SUCCESS));
    }

    @Test
    public void cancelBackTimeoutAndBackgroundDeliverTheirCodes() {
        // One builder is reused, and each open builds a new configuration from it.
        LivenessConfiguration.Builder once = new LivenessConfiguration.Builder().setAttemptsCount(1);
        open(once).binding.onboarding.closeButton.performClick();
        await(() -> results.size() == 1);

        open(once).onBackPressed();
        await(() -> results.size() == 2);

        start(open(once));
        // Losing the camera mid-session is reported as PROCESSING_TIMEOUT.
        shadowOf(app.getSystemService(CameraManager.class)).triggerDisconnect();
        await(() -> results.size() == 3);

        LivenessCaptureActivity screen = open(once);
        start(screen);
        // Pausing a started session delivers APPLICATION_INACTIVE.
        controller.pause();
        await(() -> results.size() == 4);

        screen = open(once);
        // Stopping finishes the screen without a result; the later count of 5 confirms that
        // nothing was added here.
        sdk.stopLivenessProcessing(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        assertEquals(List.of(LivenessErrorCode.CANCELLED, LivenessErrorCode.CANCELLED, LivenessErrorCode.PROCESSING_TIMEOUT,
                LivenessErrorCode.APPLICATION_INACTIVE), List.of(results.get(0).getException().getErrorCode(),
                results.get(1).getException().getErrorCode(), results.get(2).getException().getErrorCode(),
                results.get(3).getException().getErrorCode()));

        // A liveness started without a configuration opens with the defaults.
        sdk.startLiveness(app, null, results::add, null);
        Robolectric.buildActivity(LivenessCaptureActivity.class, shadowOf(app).getNextStartedActivity()).setup().get().onBackPressed();
        await(() -> results.size() == 5);
        assertEquals(LivenessErrorCode.CANCELLED, results.get(4).getException().getErrorCode());
    }

    @Test
    public void aCancelledCaptureIgnoresTheLateAnswer() {
        LivenessCaptureActivity screen = open(new LivenessConfiguration.Builder());
        start(screen);
        feed(screen, FACE);
        screen.findViewById(R.id.cancelBtn).performClick();
        await(() -> !results.isEmpty());
        // Three extra seconds of looper time let any answer to the cancelled session arrive, yet
        // only the single CANCELLED result remains.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, results.size());
        assertEquals(LivenessErrorCode.CANCELLED, results.get(0).getException().getErrorCode());
    }

    @Test
    public void theSessionVideoIsUploadedForItsTransaction() throws Exception {
        // The encoder's buffers are sized to one FACE frame, and each input is copied straight to
        // the output.
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(FACE.length, FACE.length, (in, out) -> out.put(in)));
        sdk.setVideoEncoderCompletion(completion);
        String transactionId = start(open(new LivenessConfiguration.Builder()));
        feed(controller.get(), FACE);
        await(() -> !recorded.isEmpty());
        // Exactly one completion, for this session's transaction, with success true.
        assertEquals(List.of(transactionId + " true"), recorded);
        FaceService.Upload upload = service.uploads().get(0);
        assertEquals("video/mp4", upload.contentType);
        // The upload is an MP4 tagged "default" and keyed by the session's transaction id.
        assertEquals(transactionId, upload.query.get("transactionId"));
        assertEquals("default", upload.query.get("tag"));
        assertTrue(upload.data.length > 0);

        // The first session's result is awaited before clearing, so it cannot land in the next
        // check.
        await(() -> !results.isEmpty());
        results.clear();
        start(open(new LivenessConfiguration.Builder().setRecordingProcess(RecordingProcess.NOT_UPLOAD)));
        feed(controller.get(), FACE);
        await(() -> !results.isEmpty());
        // The NOT_UPLOAD session completes but sends nothing, so the service still holds one
        // upload.
        assertEquals(1, service.uploads().size());
    }
}
