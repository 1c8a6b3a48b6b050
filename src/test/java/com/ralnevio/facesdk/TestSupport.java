package com.ralnevio.facesdk;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;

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

    public static byte[] jpeg(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }

    /**
     * Runs the main looper until the condition holds, for up to 15 seconds.
     */
    public static void await(BooleanSupplier condition) {
        long end = System.nanoTime() + 15_000_000_000L;
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
