package com.ralnevio.common;

import android.content.Context;
import android.graphics.Point;

import androidx.fragment.app.Fragment;

import com.ralnevio.common.enums.RegCameraType;

import java.nio.ByteBuffer;

public class Camera2Fragment extends Fragment {

    public int getNumberOfCameras(Context context) {
        throw new UnsupportedOperationException("face capture screen: issue 6");
    }

    public RegCameraType getCameraType(Context context, int index) {
        throw new UnsupportedOperationException("face capture screen: issue 6");
    }

    public RegCameraType getCameraType() {
        throw new UnsupportedOperationException("face capture screen: issue 6");
    }

    public void switchCamera(int camId) {
        throw new UnsupportedOperationException("face capture screen: issue 6");
    }

    public int getCamId() {
        throw new UnsupportedOperationException("face capture screen: issue 6");
    }

    public ByteBuffer getByteBuffer(byte[] frame) {
        throw new UnsupportedOperationException("face capture screen: issue 6");
    }

    public Float getSensorExposureTime() {
        throw new UnsupportedOperationException("face capture screen: issue 6");
    }

    public Integer getSensorSensitivity() {
        throw new UnsupportedOperationException("face capture screen: issue 6");
    }

    public Float getAperture() {
        throw new UnsupportedOperationException("face capture screen: issue 6");
    }

    public void setFixedFps(boolean fixedFps) {
        throw new UnsupportedOperationException("face capture screen: issue 6");
    }

    public void setPreviewSize(int width, int height) {
        throw new UnsupportedOperationException("face capture screen: issue 6");
    }

    public void setPreviewSizeType(int previewSizeType) {
        throw new UnsupportedOperationException("face capture screen: issue 6");
    }

    public int getPreviewWidth() {
        throw new UnsupportedOperationException("face capture screen: issue 6");
    }

    public int getPreviewHeight() {
        throw new UnsupportedOperationException("face capture screen: issue 6");
    }

    public int getFrameWidth() {
        throw new UnsupportedOperationException("face capture screen: issue 6");
    }

    public int getFrameHeight() {
        throw new UnsupportedOperationException("face capture screen: issue 6");
    }

    public int getCameraOrientation() {
        throw new UnsupportedOperationException("face capture screen: issue 6");
    }

    public boolean checkIfTorchAvailable() {
        throw new UnsupportedOperationException("face capture screen: issue 6");
    }

    public boolean isFlashLightOn() {
        throw new UnsupportedOperationException("face capture screen: issue 6");
    }

    public void flashLight(boolean on) {
        throw new UnsupportedOperationException("face capture screen: issue 6");
    }

    public boolean isFacingCamera() {
        throw new UnsupportedOperationException("face capture screen: issue 6");
    }

    public void autoExposure(Point point) {
        throw new UnsupportedOperationException("face capture screen: issue 6");
    }

    public Float getHorizontalViewAngle() {
        throw new UnsupportedOperationException("face capture screen: issue 6");
    }

    public Float getFocalLength() {
        throw new UnsupportedOperationException("face capture screen: issue 6");
    }
}
