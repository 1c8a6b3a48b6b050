package com.ralnevio.facesdk;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.Manifest;
import android.app.Application;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;

import com.ralnevio.facesdk.api.SdkLifecycle;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import java.io.ByteArrayOutputStream;
import java.util.Random;
import java.util.function.BooleanSupplier;

/**
 * Test pictures and waiting for answers that other threads post to the main looper.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * A 240x320 "face": an oval of seeded light and dark blocks on a grey ground.
     */
    public static Bitmap face(int seed) {
        Bitmap bitmap = Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(90, 90, 90));
        Random random = new Random(seed);
        Paint paint = new Paint();
        canvas.save();
        android.graphics.Path oval = new android.graphics.Path();
        oval.addOval(60, 70, 180, 230, android.graphics.Path.Direction.CW);
        canvas.clipPath(oval);
        for (int y = 70; y < 230; y += 20) {
            for (int x = 60; x < 180; x += 20) {
                int luma = random.nextBoolean() ? 255 : 100;
                paint.setColor(Color.rgb(luma, luma, luma));
                canvas.drawRect(x, y, x + 20, y + 20, paint);
            }
        }
        canvas.restore();
        return bitmap;
    }

    /**
     * A new, initialized SDK with a front camera (sensor at 0 degrees) that the app may use.
     */
    public static FaceSDK initializedSdk() {
        SdkLifecycle.deinitialize();
        FaceSDK.instance = null;
        Application app = RuntimeEnvironment.getApplication();
        FaceSDK.Instance().initialize(app, (ok, error) -> { });
        addCamera("0", CameraCharacteristics.LENS_FACING_FRONT);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        return FaceSDK.Instance();
    }

    public static void addCamera(String id, int facing) {
        CameraCharacteristics camera = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(camera).set(CameraCharacteristics.LENS_FACING, facing);
        shadowOf(camera).set(CameraCharacteristics.SENSOR_ORIENTATION, 0);
        shadowOf(camera).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, facing == CameraCharacteristics.LENS_FACING_BACK);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(CameraManager.class)).addCamera(id, camera);
    }

    /**
     * An NV21 frame: a grey ground of the given luma with a centred elliptic "face" of seeded blocks of the two face lumas.
     */
    public static byte[] frame(int width, int height, int ground, int faceLuma, int otherFaceLuma) {
        byte[] nv21 = new byte[width * height * 3 / 2];
        java.util.Arrays.fill(nv21, (byte) 128);
        Random random = new Random(7);
        boolean[] blocks = new boolean[(width / 40 + 1) * (height / 40 + 1)];
        for (int i = 0; i < blocks.length; i++) {
            blocks[i] = random.nextBoolean();
        }
        double rx = width * 0.23;
        double ry = height * 0.28;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                double dx = (x - width / 2.0) / rx;
                double dy = (y - height * 0.45) / ry;
                int luma = dx * dx + dy * dy > 1 ? ground : blocks[(y / 40) * (width / 40 + 1) + x / 40] ? faceLuma : otherFaceLuma;
                nv21[y * width + x] = (byte) luma;
            }
        }
        return nv21;
    }

    public static byte[] jpeg(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }

    /**
     * Runs the main looper, 100 ms of its clock per step, until the condition holds; for up to 15 seconds.
     */
    public static void await(BooleanSupplier condition) {
        long end = System.nanoTime() + 15_000_000_000L;
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
