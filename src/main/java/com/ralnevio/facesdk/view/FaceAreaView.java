package com.ralnevio.facesdk.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.ralnevio.common.LocalizationCallbacks;
import com.ralnevio.facesdk.FaceAreaCallback;
import com.ralnevio.facesdk.FaceSDK;
import com.ralnevio.facesdk.R;
import com.ralnevio.facesdk.api.LivenessMessage;
import com.ralnevio.facesdk.api.PointPair;
import com.ralnevio.facesdk.api.ProcessingStage;
import com.ralnevio.facesdk.configuration.UiConfiguration;
import com.ralnevio.facesdk.enums.CustomizationColor;

import java.lang.ref.Reference;
import java.util.Arrays;
import java.util.List;

/**
 * Draws over the camera preview: the overlay outside the face oval, the oval with its progress
 * arc and head-turn sectors, the shown hints, and the face-to-oval animation.
 */
public final class FaceAreaView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final float density;
    private int progressColor;
    // Areas in frame coordinates (0: camera area, 1: face oval) and how they map to the view
    private List<?> areas;
    private float scaleWidth, scaleHeight;
    private int previewWidth, previewHeight, quarterTurns;
    private boolean transparent, lightOn, near, lowBrightness, occlusion, holdStill, direction;
    private float progress;
    private boolean[] doneSectors = new boolean[0];
    private int currSector = -1, targetSector = -1;
    private ValueAnimator animator;
    private RectF animatedRect;

    public FaceAreaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        progressColor = context.getColor(R.color.facesdk_accent);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(18 * density);
    }

    /**
     * Maps an area (centre between its eye points, half-sizes in radius) from frame to view
     * coordinates, with the preview centred in the view.
     */
    public static RectF getAreaRect(FaceAreaView view, PointPair area, float scaleWidth, float scaleHeight, int previewWidth, int previewHeight) {
        float x = (area.leftEye.x + area.rightEye.x) / 2f, y = (area.leftEye.y + area.rightEye.y) / 2f;
        return map(view, new RectF(x - area.radius.x, y - area.radius.y, x + area.radius.x, y + area.radius.y),
                scaleWidth, scaleHeight, previewWidth, previewHeight);
    }

    private static RectF map(View view, RectF r, float scaleWidth, float scaleHeight, int previewWidth, int previewHeight) {
        float offsetX = (view.getWidth() - previewWidth) / 2f, offsetY = (view.getHeight() - previewHeight) / 2f;
        return new RectF(r.left * scaleWidth + offsetX, r.top * scaleHeight + offsetY,
                r.right * scaleWidth + offsetX, r.bottom * scaleHeight + offsetY);
    }

    /**
     * Makes the overlay outside the oval transparent, or gives it back its colour.
     */
    public void setBackgroundOverlayTransparent(boolean transparent) {
        this.transparent = transparent;
        invalidate();
    }

    /**
     * Keeps a session's areas (0: camera area, 1: face oval) in frame coordinates with their mapping.
     */
    public void setOvalAreas(List ovalAreas, float scaleWidth, float scaleHeight, int previewWidth, int previewHeight) {
        areas = ovalAreas;
        this.scaleWidth = scaleWidth;
        this.scaleHeight = scaleHeight;
        this.previewWidth = previewWidth;
        this.previewHeight = previewHeight;
        invalidate();
    }

    /**
     * In the Near stage the oval is drawn 20% larger.
     */
    public void setStage(ProcessingStage stage) {
        near = stage == ProcessingStage.eFL_ProcessingStage_Near;
        invalidate();
    }

    /**
     * @return the face oval in view coordinates, or null before a session set it
     */
    public RectF getOvalRectF() {
        return areas == null ? null : getAreaRect(this, (PointPair) areas.get(1), scaleWidth, scaleHeight, previewWidth, previewHeight);
    }

    private RectF drawnOval() {
        RectF oval = getOvalRectF();
        if (oval != null && near) {
            oval.inset(-oval.width() * 0.1f, -oval.height() * 0.1f);
        }
        return oval;
    }

    /**
     * Starts the sectors of a session: the count, none done, no current or target sector.
     */
    public void initSectors(int sectorCount) {
        doneSectors = new boolean[sectorCount];
        currSector = targetSector = -1;
        invalidate();
    }

    public void setNumSectors(int sectorCount) {
        doneSectors = Arrays.copyOf(doneSectors, sectorCount);
        invalidate();
    }

    /**
     * Turns the sectors by the camera's quarter turns (this is not View.setRotation(float)).
     */
    public void setRotation(int quarterTurns) {
        this.quarterTurns = quarterTurns;
        invalidate();
    }

    public void applyUiConfiguration(UiConfiguration configuration) {
        progressColor = configuration.getColor(CustomizationColor.PROCESSING_SCREEN_PROGRESS, getResources());
        invalidate();
    }

    public void setLightState(boolean lightOn) {
        this.lightOn = lightOn;
        invalidate();
    }

    /**
     * @return the colour drawn outside the oval: the light colour while the screen light is on
     */
    public int getOverlayColor() {
        if (lightOn) {
            return getContext().getColor(R.color.facesdk_light_overlay);
        }
        return transparent ? Color.TRANSPARENT : getContext().getColor(R.color.facesdk_camera_overlay);
    }

    public void showLowBrightnessHint() {
        lowBrightness = true;
        invalidate();
    }

    public void hideLowBrightnessHint() {
        lowBrightness = false;
        invalidate();
    }

    public void showOcclusionHint() {
        occlusion = true;
        invalidate();
    }

    public void hideOcclusionHint() {
        occlusion = false;
        invalidate();
    }

    public void setFaceHoldStill(boolean holdStill) {
        this.holdStill = holdStill;
        invalidate();
    }

    public void showDirectionHint() {
        direction = true;
        invalidate();
    }

    public void hideDirectionHint() {
        direction = false;
        invalidate();
    }

    public void showHoldStill() {
        setFaceHoldStill(true);
    }

    public void hideHoldStill() {
        setFaceHoldStill(false);
    }

    /**
     * Animates an outline from the face rect (frame coordinates) to the oval for about 300 ms.
     *
     * @return true when the animation started; the callback then always comes once, when it ends
     * or is cancelled. False, without a callback, when the view is not laid out, there is no face
     * rect or no oval.
     */
    public boolean animateFaceArea(RectF faceRect, LivenessMessage message, FaceAreaCallback callback) {
        RectF oval = drawnOval();
        if (faceRect == null || oval == null || !isLaidOut()) {
            return false;
        }
        stopAnimation();
        RectF from = map(this, faceRect, scaleWidth, scaleHeight, previewWidth, previewHeight);
        animator = ValueAnimator.ofFloat(0, 1).setDuration(300);
        animator.addUpdateListener(a -> {
            float f = a.getAnimatedFraction();
            animatedRect = new RectF(from.left + (oval.left - from.left) * f, from.top + (oval.top - from.top) * f,
                    from.right + (oval.right - from.right) * f, from.bottom + (oval.bottom - from.bottom) * f);
            invalidate();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animatedRect = null;
                invalidate();
                callback.onAnimationEnd();
            }
        });
        animator.start();
        return true;
    }

    /**
     * @param progress share of the session done, 0..1
     */
    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public void setCurrSector(int sector) {
        currSector = sector;
        invalidate();
    }

    /**
     * Cancels a running face area animation; its callback still comes.
     */
    public void stopAnimation() {
        if (animator != null) {
            animator.cancel();
        }
    }

    /**
     * No progress and no sector done.
     */
    public void resetProgress() {
        progress = 0;
        Arrays.fill(doneSectors, false);
        invalidate();
    }

    /**
     * Back to the start state: no animation, no progress, stage Normal, hints hidden, sectors reset.
     */
    public void restart() {
        stopAnimation();
        resetProgress();
        near = lowBrightness = occlusion = holdStill = direction = false;
        currSector = targetSector = -1;
    }

    /**
     * Before a session: the start state without an oval, so only the overlay is drawn.
     */
    public void prepare() {
        restart();
        areas = null;
    }

    /**
     * The sector the head is to turn to; sectors are drawn once there is one.
     */
    public void setTargetSector(int sector) {
        targetSector = sector;
        invalidate();
    }

    /**
     * Marks the target sector done.
     */
    public void updateSector() {
        if (targetSector >= 0 && targetSector < doneSectors.length) {
            doneSectors[targetSector] = true;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        RectF oval = drawnOval();
        path.reset();
        path.setFillType(Path.FillType.EVEN_ODD);
        path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (oval != null) {
            path.addOval(oval, Path.Direction.CW);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getOverlayColor());
        canvas.drawPath(path, paint);
        if (oval == null) {
            return;
        }
        float stroke = 4 * density;
        int ovalColor = getContext().getColor(R.color.facesdk_oval);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(ovalColor);
        canvas.drawOval(oval, paint);
        if (animatedRect != null) {
            canvas.drawOval(animatedRect, paint);
        }
        paint.setColor(progressColor);
        canvas.drawArc(oval, -90, 360 * progress, false, paint);

        int n = doneSectors.length;
        if (n > 0 && targetSector >= 0) {
            RectF ring = new RectF(oval);
            ring.inset(-3 * stroke, -3 * stroke);
            float sweep = 360f / n;
            for (int i = 0; i < n; i++) {
                paint.setColor(doneSectors[i] ? progressColor : i == targetSector ? ovalColor : 0x66FFFFFF);
                paint.setStrokeWidth(i == currSector ? 3 * stroke : 2 * stroke);
                canvas.drawArc(ring, quarterTurns * 90 - 90 + i * sweep + 1, sweep - 2, false, paint);
            }
        }

        // Hints stacked under the oval, dark on the light overlay, in the SDK's localization
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getContext().getColor(lightOn ? R.color.facesdk_title_text : R.color.facesdk_hint_text));
        Reference localization = FaceSDK.Instance().getLocalizationCallback();
        LocalizationCallbacks callback = localization == null ? null : (LocalizationCallbacks) localization.get();
        float y = oval.bottom + 6 * stroke + paint.getTextSize();
        boolean[] shown = {lowBrightness, occlusion, holdStill, direction};
        int[] texts = {R.string.hint_addIllumination, R.string.hint_removeOcclusion, R.string.hint_stayStill, R.string.hint_turnHead};
        for (int i = 0; i < shown.length; i++) {
            if (shown[i]) {
                canvas.drawText(FaceSDK.Instance().getRegString(getContext(), callback, texts[i]), oval.centerX(), y, paint);
                y += 1.4f * paint.getTextSize();
            }
        }
    }
}
