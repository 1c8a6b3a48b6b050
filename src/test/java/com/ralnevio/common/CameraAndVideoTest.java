/*
 * Tests the camera fragment and the video encoder against two shadow cameras and a shadow AVC
 * encoder that copies each input buffer straight to its output. Host attaches a Camera2Fragment
 * for camera 1. It logs every frame, open result and close, and forwards each frame to the
 * inherited encoder. The tests call onFrame on the fragment themselves, then idle the main looper
 * so that posted callbacks run before anything is asserted. The record helper builds and starts an
 * encoder, feeds frames, ends the video and then polls until the completion callback fires.
 */
package com.ralnevio.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Bundle;
import android.os.Looper;

import com.ralnevio.common.enums.RegCameraType;
import com.ralnevio.common.video.VideoEncoder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowMediaCodec;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CameraAndVideoTest {
    /**
     * The preview is kept tiny so that buffers stay small: a full frame is W*H*3/2 = 32*24*3/2 =
     * 1152 bytes.
     */
    private static final int W = 32;
    private static final int H = 24;

    /** A recording screen on camera 1. */
    public static class Host extends VideoRecordingActivity implements CameraCallbacks {
        /**
         * List.equals compares arrays by identity, so checks against this list prove that the very
         * array passed to the fragment arrived here.
         */
        final List<byte[]> frames = new ArrayList<>();
        /**
         * Each onCameraOpened call adds one entry, so a second open would show up as a second
         * element.
         */
        final List<Boolean> opened = new ArrayList<>();
        int closed;

        @Override
        protected void onCreate(Bundle state) {
            super.onCreate(state);
            // The fragment goes into the inherited cameraFragment field so that the activity's
            // encoder helpers and the tests can reach it; the arguments select id 1, the front
            // camera added in setUp.
            cameraFragment = new Camera2Fragment();
            Bundle args = new Bundle();
            args.putInt("cameraID", 1);
            cameraFragment.setArguments(args);
            cameraFragment.setPreviewSize(W, H);
            // commitNow attaches the fragment synchronously, so the camera has already reported
            // its open result when setup() returns.
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, cameraFragment).commitNow();
        }

        @Override
        public void onFrame(byte[] frame) {
            frames.add(frame);
            // This hands the frame to the activity's encoder, which the record helper installs
            // before it feeds any frames.
            addFrameToEncoder(frame);
        }

        @Override
        public void onCameraOpened(boolean result) {
            opened.add(result);
        }

        @Override
        public void onCameraClosed() {
            closed++;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final CameraManager manager = app.getSystemService(CameraManager.class);

    @Before
    public void setUp() {
        // Camera "0" faces back and has a flash, and "1" faces front without one, so the switch to
        // 0 lands on a camera whose light can be toggled.
        addCamera("0", CameraCharacteristics.LENS_FACING_BACK, true);
        addCamera("1", CameraCharacteristics.LENS_FACING_FRONT, false);
        // Passes each frame on as its sample.
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(2048, 2048, (in, out) -> out.put(in)));
    }

    private void addCamera(String id, int facing, boolean flash) {
        CameraCharacteristics camera = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(camera).set(CameraCharacteristics.LENS_FACING, facing);
        shadowOf(camera).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, flash);
        shadowOf(manager).addCamera(id, camera);
    }

    private Host startHost(boolean permitted) {
        // The permission must be granted before the activity is built, because the fragment opens
        // the camera during setup; without it the open result is false.
        if (permitted) shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        return Robolectric.buildActivity(Host.class).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void cameraOpensSwitchesLightsAndPassesFrames() {
        Host host = startHost(true);
        Camera2Fragment camera = host.cameraFragment;
        assertEquals(List.of(true), host.opened);
        assertEquals(RegCameraType.FRONT, camera.getCameraType());
        // A full 1152-byte frame, compared later by identity.
        byte[] frame = new byte[W * H * 3 / 2];
        camera.onFrame(frame);
        idle();
        assertEquals(List.of(frame), host.frames);

        // Switching to id 0 also changes the reported type, which comes from that camera's
        // LENS_FACING value.
        camera.switchCamera(0);
        idle();
        assertEquals(0, camera.getCamId());
        assertEquals(RegCameraType.BACK, camera.getCameraType());
        camera.flashLight(true);
        assertTrue(camera.isFlashLightOn());
        camera.flashLight(false);
        assertFalse(camera.isFlashLightOn());

        // After the shadow manager disconnects the cameras, the fragment reports one close and no
        // longer forwards frames, so the frame fed next does not reach the host.
        shadowOf(manager).triggerDisconnect();
        camera.onFrame(frame);
        idle();
        assertEquals(1, host.closed);
        assertEquals("camera gone", 1, host.frames.size());
    }

    @Test
    public void withoutPermissionCameraIsNotOpened() {
        assertEquals(List.of(false), startHost(false).opened);
    }

    @Test
    public void recordsFramesToMp4AndCallsBackOnce() throws Exception {
        Host host = startHost(true);
        File dir = new File(app.getFilesDir(), "FaceVideo");
        List<Object[]> done = record(host, dir, true);
        // The first callback carries status 2 and the output path; the path must be an .mp4 inside
        // dir and must not be empty.
        assertEquals(2, done.get(0)[0]);
        File file = new File((String) done.get(0)[1]);
        assertTrue(file.getParentFile().equals(dir) && file.getName().endsWith(".mp4") && file.length() > 0);
        assertFalse("the short frame was skipped", host.videoEncoder.getIsFixedVideoSize());

        // A second completion after the video has ended must not call back again; the sleep and
        // the idle give any late callback time to arrive.
        host.completeVideoEncoder();
        Thread.sleep(100);
        idle();
        assertEquals("once", 1, done.size());
    }

    @Test
    public void withRecordingOffNothingIsWritten() throws Exception {
        List<Object[]> done = record(startHost(true), app.getFilesDir(), false);
        assertFalse(new File((String) done.get(0)[1]).exists());
    }

    /** Records as the screens do; status 2 ends the video. */
    private static List<Object[]> record(Host host, File dir, boolean recording) throws InterruptedException {
        List<Object[]> done = new ArrayList<>();
        // When recording is off, frames are not written, so the file named in the callback never
        // appears.
        host.isStartRecording = recording;
        host.videoEncoder = new VideoEncoder(host, true, dir.getPath());
        // The settings are applied before startEncode, in the order the screens use.
        host.setupVideoEncoderSettings();
        host.videoEncoder.startEncode((status, fileName) -> done.add(new Object[]{status, fileName}));
        // Five full 1152-byte frames, then one W*H = 768-byte frame, which is shorter than a full
        // frame.
        for (int i = 0; i < 5; i++) host.cameraFragment.onFrame(new byte[W * H * 3 / 2]);
        host.cameraFragment.onFrame(new byte[W * H]);
        idle();
        // The status is set before completeVideoEncoder so that completion ends the video.
        host.videoStatus = 2;
        host.completeVideoEncoder();
        // Polls for at most 300 * 10 ms, about 3 s, idling each time because the callback may be
        // posted to the main looper; if nothing arrives the list comes back empty and the caller's
        // get(0) throws.
        for (int i = 0; i < 300 && done.isEmpty(); i++) {
            Thread.sleep(10);
            idle();
        }
        return done;
    }
}
