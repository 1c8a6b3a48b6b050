package com.ralnevio.facesdk.view;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.ralnevio.facesdk.FaceAreaCallback;
import com.ralnevio.facesdk.api.LivenessMessage;
import com.ralnevio.facesdk.api.PointPair;
import com.ralnevio.facesdk.api.ProcessingStage;
import com.ralnevio.facesdk.configuration.UiConfiguration;

import java.util.List;

public final class FaceAreaView extends View {

    public FaceAreaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static RectF getAreaRect(FaceAreaView view, PointPair area, float scaleWidth, float scale, int previewWidth, int previewHeight) {
        throw new UnsupportedOperationException("screens: issue 7");
    }

    public void setBackgroundOverlayTransparent(boolean transparent) {
        throw new UnsupportedOperationException("screens: issue 7");
    }

    public void setOvalAreas(List ovalAreas, float scaleWidth, float scale, int previewWidth, int previewHeight) {
        throw new UnsupportedOperationException("screens: issue 7");
    }

    public void setStage(ProcessingStage stage) {
        throw new UnsupportedOperationException("screens: issue 7");
    }

    public RectF getOvalRectF() {
        throw new UnsupportedOperationException("screens: issue 7");
    }

    public void initSectors(int sectorCount) {
        throw new UnsupportedOperationException("screens: issue 7");
    }

    public void setNumSectors(int sectorCount) {
        throw new UnsupportedOperationException("screens: issue 7");
    }

    public void setRotation(int quarterTurns) {
        throw new UnsupportedOperationException("screens: issue 7");
    }

    public void applyUiConfiguration(UiConfiguration configuration) {
        throw new UnsupportedOperationException("screens: issue 7");
    }

    public void setLightState(boolean lightOn) {
        throw new UnsupportedOperationException("screens: issue 7");
    }

    public int getOverlayColor() {
        throw new UnsupportedOperationException("screens: issue 7");
    }

    public void showLowBrightnessHint() {
        throw new UnsupportedOperationException("screens: issue 7");
    }

    public void hideLowBrightnessHint() {
        throw new UnsupportedOperationException("screens: issue 7");
    }

    public void showOcclusionHint() {
        throw new UnsupportedOperationException("screens: issue 7");
    }

    public void hideOcclusionHint() {
        throw new UnsupportedOperationException("screens: issue 7");
    }

    public void setFaceHoldStill(boolean holdStill) {
        throw new UnsupportedOperationException("screens: issue 7");
    }

    public void showDirectionHint() {
        throw new UnsupportedOperationException("screens: issue 7");
    }

    public void hideDirectionHint() {
        throw new UnsupportedOperationException("screens: issue 7");
    }

    public void showHoldStill() {
        throw new UnsupportedOperationException("screens: issue 7");
    }

    public void hideHoldStill() {
        throw new UnsupportedOperationException("screens: issue 7");
    }

    public boolean animateFaceArea(RectF faceRect, LivenessMessage message, FaceAreaCallback callback) {
        throw new UnsupportedOperationException("screens: issue 7");
    }

    public void setProgress(float progress) {
        throw new UnsupportedOperationException("screens: issue 7");
    }

    public void setCurrSector(int sector) {
        throw new UnsupportedOperationException("screens: issue 7");
    }

    public void stopAnimation() {
        throw new UnsupportedOperationException("screens: issue 7");
    }

    public void resetProgress() {
        throw new UnsupportedOperationException("screens: issue 7");
    }

    public void restart() {
        throw new UnsupportedOperationException("screens: issue 7");
    }

    public void prepare() {
        throw new UnsupportedOperationException("screens: issue 7");
    }

    public void setTargetSector(int sector) {
        throw new UnsupportedOperationException("screens: issue 7");
    }

    public void updateSector() {
        throw new UnsupportedOperationException("screens: issue 7");
    }
}
