/*
 * Runs a Camera2 preview in a fragment and turns each YUV frame into NV21 for the host activity.
 * onResume starts a background handler thread and opens the camera at index camId;
 * DeviceCallback.onOpened stores the device, and startSession sets a repeating request feeding
 * both a SurfaceTexture and an ImageReader, whose images toNv21 converts and onFrame posts to the
 * host on the main thread. onPause closes everything and quits the thread. Late asynchronous
 * callbacks are caught by identity: a DeviceCallback other than deviceCallback, or a session whose
 * builder is no longer previewBuilder, closes what it was given. The exposure, sensitivity and
 * aperture getters read the last completed capture result.
 */
package com.ralnevio.common;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.MeteringRectangle;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;
import android.util.Range;
import android.util.Size;
import android.util.SizeF;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.ralnevio.common.enums.RegCameraType;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Camera2 preview for a host implementing {@link CameraCallbacks}, which gets each frame as NV21.
 * The argument "cameraID" indexes the camera id list; -1 or out of range means the first camera.
 */
public class Camera2Fragment extends Fragment {
    private static final String TAG = "Camera2Fragment";

    /**
     * Device and session callbacks and the frame posts run on the main thread, so cameraDevice,
     * captureSession and previewBuilder are written and read there.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private TextureView textureView;
    /**
     * Created anew in each onResume; the image listener and capture callbacks run on its thread.
     */
    private Handler backgroundHandler;
    /**
     * The callback of the latest open; any other DeviceCallback that fires is treated as stale.
     */
    private DeviceCallback deviceCallback;
    private CameraDevice cameraDevice;
    private CameraCharacteristics characteristics;
    private CaptureRequest.Builder previewBuilder;
    private CameraCaptureSession captureSession;
    private ImageReader imageReader;
    private Surface previewSurface;
    /**
     * Volatile because onCaptureCompleted writes it on the background thread while the getters
     * read it from the caller's thread.
     */
    private volatile CaptureResult lastResult;
    /**
     * An index into the camera id list, not an id; -1 means none chosen, and openCamera turns any
     * out-of-range value into 0.
     */
    private int camId = -1;
    /**
     * Zero until setPreviewSize; with 0x0 and type 3 every size passes the ratio test (w*0 ==
     * h*0), so the smallest area wins.
     */
    private int requestedWidth;
    private int requestedHeight;
    private int previewSizeType = 3;
    private boolean fixedFps;
    /**
     * Set by chooseFrameSize at each open; sizes the texture buffer and the ImageReader and sets
     * the minimum length in getByteBuffer.
     */
    private int frameWidth;
    private int frameHeight;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments camId stays -1, which openCamera turns into the first camera.
        if (getArguments() != null) camId = getArguments().getInt("cameraID", -1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        textureView = new TextureView(inflater.getContext());
        // A detached texture exists at once: the camera need not wait for the view to draw.
        textureView.setSurfaceTexture(new SurfaceTexture(false));
        return textureView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new thread each time, because onPause quits the previous looper.
        HandlerThread thread = new HandlerThread(TAG);
        thread.start();
        backgroundHandler = new Handler(thread.getLooper());
        openCamera();
    }

    @Override
    public void onPause() {
        closeCamera();
        // quitSafely still runs messages already queued, such as a pending frame, before the
        // thread ends.
        backgroundHandler.getLooper().quitSafely();
        super.onPause();
    }

    /** Hands one NV21 frame to the host on the main thread, while a camera is open. */
    public void onFrame(byte[] nv21) {
        mainHandler.post(() -> {
            // Checked when the post runs, not when it was made, so a frame queued before
            // closeCamera is dropped.
            if (cameraDevice != null && host() != null) host().onFrame(nv21);
        });
    }

    public int getNumberOfCameras(Context context) {
        return cameraIds(context).length;
    }

    public RegCameraType getCameraType(Context context, int index) {
        // Null when the index is out of range, the camera cannot be read or it is external.
        return facing(camera(context, index));
    }

    public RegCameraType getCameraType() {
        // The camera last opened or tried; null before the first openCamera.
        return facing(characteristics);
    }

    /** Opens the camera at this index instead. */
    public void switchCamera(int camId) {
        this.camId = camId;
        // When not resumed the index is only stored and used by the next onResume.
        if (isResumed()) {
            closeCamera();
            openCamera();
        }
    }

    public int getCamId() {
        return camId;
    }

    /** Null when the frame is shorter than one NV21 frame. */
    public ByteBuffer getByteBuffer(byte[] frame) {
        // Wraps without copying; 1280x720 needs 1280*720*3/2 = 1382400 bytes, and before any open
        // frameWidth is 0, so every non-null array passes.
        return frame == null || frame.length < frameWidth * frameHeight * 3 / 2 ? null : ByteBuffer.wrap(frame);
    }

    /** Exposure time of the latest frame in seconds. */
    public Float getSensorExposureTime() {
        Long nanos = result(CaptureResult.SENSOR_EXPOSURE_TIME);
        // For example 10000000 ns gives 0.01 s; null before a capture has completed.
        return nanos == null ? null : nanos / 1e9f;
    }

    public Integer getSensorSensitivity() {
        return result(CaptureResult.SENSOR_SENSITIVITY);
    }

    public Float getAperture() {
        return result(CaptureResult.LENS_APERTURE);
    }

    public void setFixedFps(boolean fixedFps) {
        this.fixedFps = fixedFps;
    }

    /** The frame size wanted, in sensor orientation; the closest supported size is used. */
    public void setPreviewSize(int width, int height) {
        requestedWidth = width;
        requestedHeight = height;
    }

    /** 3 picks the closest size of the same aspect ratio first, 4 the closest area. */
    public void setPreviewSizeType(int previewSizeType) {
        this.previewSizeType = previewSizeType;
    }

    public int getPreviewWidth() {
        return textureView == null ? 0 : textureView.getWidth();
    }

    public int getPreviewHeight() {
        return textureView == null ? 0 : textureView.getHeight();
    }

    public int getFrameWidth() {
        return frameWidth;
    }

    public int getFrameHeight() {
        return frameHeight;
    }

    public int getCameraOrientation() {
        Integer orientation = characteristic(CameraCharacteristics.SENSOR_ORIENTATION);
        return orientation == null ? 0 : orientation;
    }

    public boolean checkIfTorchAvailable() {
        return Boolean.TRUE.equals(characteristic(CameraCharacteristics.FLASH_INFO_AVAILABLE));
    }

    public boolean isFlashLightOn() {
        // Reads the request being sent, not the capture result, so it reports the torch mode asked
        // for.
        return previewBuilder != null && Integer.valueOf(CaptureRequest.FLASH_MODE_TORCH).equals(previewBuilder.get(CaptureRequest.FLASH_MODE));
    }

    public void flashLight(boolean on) {
        if (previewBuilder == null) return;
        previewBuilder.set(CaptureRequest.FLASH_MODE, on ? CaptureRequest.FLASH_MODE_TORCH : CaptureRequest.FLASH_MODE_OFF);
        // Before the session is configured only the builder changes; onConfigured later sends it
        // with this setting.
        updatePreview();
    }

    public boolean isFacingCamera() {
        return getCameraType() == RegCameraType.FRONT;
    }

    /** Meters exposure on a square around a point of the preview, given in sensor orientation. */
    public void autoExposure(Point point) {
        Rect array = characteristic(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        // A sensor at 90 or 270 degrees sees the view turned, so the view's width and height are
        // swapped to match the point.
        boolean turned = getCameraOrientation() % 180 != 0;
        int width = turned ? getPreviewHeight() : getPreviewWidth();
        int height = turned ? getPreviewWidth() : getPreviewHeight();
        if (previewBuilder == null || array == null || width <= 0 || height <= 0) return;
        // E.g. a 4000x3000 array gives side 600; with a 1440x1080 turned view, point (720, 540)
        // maps to x = 2000 - 300 = 1700 and y = 1500 - 300 = 1200.
        int side = Math.min(array.width(), array.height()) / 5;
        int x = Math.max(0, point.x * array.width() / width - side / 2);
        int y = Math.max(0, point.y * array.height() / height - side / 2);
        previewBuilder.set(CaptureRequest.CONTROL_AE_REGIONS, new MeteringRectangle[]{
                new MeteringRectangle(x, y, side, side, MeteringRectangle.METERING_WEIGHT_MAX)});
        updatePreview();
    }

    /** Horizontal field of view in degrees, from the sensor width and the focal length. */
    public Float getHorizontalViewAngle() {
        SizeF sensor = characteristic(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE);
        Float focal = getFocalLength();
        // E.g. a 6.4 mm wide sensor and 4.0 mm focal length give 2 * atan(0.8) = 77.3 degrees.
        return sensor == null || focal == null ? null : (float) Math.toDegrees(2 * Math.atan(sensor.getWidth() / (2 * focal)));
    }

    public Float getFocalLength() {
        float[] lengths = characteristic(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS);
        // Uses the first focal length listed.
        return lengths == null || lengths.length == 0 ? null : lengths[0];
    }

    private void openCamera() {
        Context context = requireContext();
        // An index of -1, or one left stale after the camera list shrank, falls back to 0.
        if (camId < 0 || camId >= getNumberOfCameras(context)) camId = 0;
        characteristics = camera(context, camId);
        // The host hears false and nothing opens; an empty id list also ends here, since camera()
        // then returns null.
        if (characteristics == null || context.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            Log.e(TAG, "No camera or no camera permission");
            reportOpened(false);
            return;
        }
        try {
            // The frame size must be known before the device opens, because startSession sizes the
            // texture and reader from it.
            chooseFrameSize();
            // A fresh callback makes any callback of an earlier open stale.
            deviceCallback = new DeviceCallback();
            manager(context).openCamera(cameraIds(context)[camId], deviceCallback, mainHandler);
        } catch (Exception e) {
            Log.e(TAG, "Cannot open camera", e);
            reportOpened(false);
        }
    }

    private void closeCamera() {
        // A device opening now is closed by its stale callback; closing it ends its session.
        deviceCallback = null;
        if (imageReader != null) imageReader.close();
        if (previewSurface != null) previewSurface.release();
        if (cameraDevice != null) cameraDevice.close();
        // The session is only dropped here; closing the device above ends it.
        captureSession = null;
        imageReader = null;
        previewSurface = null;
        previewBuilder = null;
        cameraDevice = null;
        // Cleared so the exposure getters return null until a new result completes.
        lastResult = null;
    }

    /** Repeats a preview request to the preview surface and the frame reader. */
    private void startSession() {
        try {
            CaptureRequest.Builder builder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            // Stored first because onConfigured compares its builder with this field to spot a
            // session from an earlier open.
            previewBuilder = builder;
            Range<Integer>[] ranges = characteristic(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
            // Runs only with fixedFps; when no fixed range exists the template's range stays.
            for (int i = 0; fixedFps && ranges != null && i < ranges.length; i++) {
                // The last fixed range listed is the fastest.
                if (ranges[i].getLower().equals(ranges[i].getUpper())) builder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, ranges[i]);
            }
            SurfaceTexture texture = textureView.getSurfaceTexture();
            texture.setDefaultBufferSize(frameWidth, frameHeight);
            // Holds at most two images; acquireLatestImage skips older ones, and each image must
            // be closed to free its slot.
            imageReader = ImageReader.newInstance(frameWidth, frameHeight, ImageFormat.YUV_420_888, 2);
            imageReader.setOnImageAvailableListener(reader -> {
                Image image = reader.acquireLatestImage();
                if (image == null) return;
                byte[] nv21 = toNv21(image);
                // Closed right after the copy so the reader can reuse the buffer before the post
                // runs.
                image.close();
                onFrame(nv21);
            }, backgroundHandler);
            previewSurface = new Surface(texture);
            builder.addTarget(previewSurface);
            builder.addTarget(imageReader.getSurface());
            cameraDevice.createCaptureSession(Arrays.asList(previewSurface, imageReader.getSurface()), new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession session) {
                    // A session for a builder that closeCamera or a later open replaced is closed,
                    // not used.
                    if (builder != previewBuilder) {
                        session.close();
                        return;
                    }
                    captureSession = session;
                    updatePreview();
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession session) {
                    // captureSession stays null, so later updatePreview calls do nothing, and the
                    // host is not told.
                    Log.e(TAG, "Capture session not configured");
                }
            }, mainHandler);
        } catch (Exception e) {
            // The camera stays open without frames.
            Log.e(TAG, "No capture session", e);
        }
    }

    private void updatePreview() {
        // Before configuration or after close this does nothing; the settings stay in
        // previewBuilder.
        if (captureSession == null) return;
        try {
            captureSession.setRepeatingRequest(previewBuilder.build(), new CameraCaptureSession.CaptureCallback() {
                @Override
                public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
                    lastResult = result;
                }
            }, backgroundHandler);
        } catch (Exception e) {
            Log.e(TAG, "No preview request", e);
        }
    }

    private void chooseFrameSize() {
        StreamConfigurationMap map = characteristic(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        frameWidth = requestedWidth;
        frameHeight = requestedHeight;
        long best = Long.MAX_VALUE;
        // Without a stream map the loop is empty and the requested size is used as is.
        for (Size size : map == null ? new Size[0] : map.getOutputSizes(ImageFormat.YUV_420_888)) {
            long w = size.getWidth();
            long h = size.getHeight();
            // Type 3 ranks every other aspect ratio after the requested one.
            long distance = Math.abs(w * h - (long) requestedWidth * requestedHeight)
                    + (previewSizeType == 3 && w * requestedHeight != h * requestedWidth ? Long.MAX_VALUE / 2 : 0);
            // Strict comparison keeps the first of equally distant sizes.
            if (distance < best) {
                best = distance;
                frameWidth = (int) w;
                frameHeight = (int) h;
            }
        }
    }

    private static byte[] toNv21(Image image) {
        int width = image.getWidth();
        int height = image.getHeight();
        // Assumes even sides: 1280x720 gives 921600 luma bytes plus 460800 interleaved chroma
        // bytes.
        byte[] nv21 = new byte[width * height * 3 / 2];
        Image.Plane[] planes = image.getPlanes();
        // Luma is written one byte apart, chroma two apart so V and U alternate.
        copyPlane(planes[0], width, height, nv21, 0, 1);
        // After the Y plane NV21 interleaves V, then U.
        copyPlane(planes[2], width / 2, height / 2, nv21, width * height, 2);
        copyPlane(planes[1], width / 2, height / 2, nv21, width * height + 1, 2);
        return nv21;
    }

    private static void copyPlane(Image.Plane plane, int width, int height, byte[] out, int offset, int step) {
        ByteBuffer buffer = plane.getBuffer();
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++, offset += step) {
                // Row and pixel strides skip padding and interleaving; a chroma plane with pixel
                // stride 2 yields every other byte.
                out[offset] = buffer.get(y * plane.getRowStride() + x * plane.getPixelStride());
            }
        }
    }

    private final class DeviceCallback extends CameraDevice.StateCallback {
        @Override
        public void onOpened(CameraDevice device) {
            // A device opened after closeCamera or a newer open is closed at once.
            if (this != deviceCallback) {
                device.close();
                return;
            }
            cameraDevice = device;
            startSession();
            // Reported once the session is requested, before it is configured.
            reportOpened(true);
        }

        @Override
        public void onDisconnected(CameraDevice device) {
            lost(device, true);
        }

        @Override
        public void onError(CameraDevice device, int error) {
            lost(device, false);
        }

        private void lost(CameraDevice device, boolean disconnected) {
            device.close();
            // The device is closed even for a stale callback, but the current state is left alone.
            if (this != deviceCallback) return;
            closeCamera();
            // A disconnect reports onCameraClosed; an error reports a failed open, which does
            // nothing without a host.
            if (host() != null && disconnected) host().onCameraClosed();
            else reportOpened(false);
        }
    }

    private void reportOpened(boolean opened) {
        if (host() != null) host().onCameraOpened(opened);
    }

    private CameraCallbacks host() {
        // Null when detached or when the activity does not implement CameraCallbacks.
        return getActivity() instanceof CameraCallbacks ? (CameraCallbacks) getActivity() : null;
    }

    private <T> T characteristic(CameraCharacteristics.Key<T> key) {
        return characteristics == null ? null : characteristics.get(key);
    }

    private <T> T result(CaptureResult.Key<T> key) {
        CaptureResult result = lastResult;
        return result == null ? null : result.get(key);
    }

    private static RegCameraType facing(CameraCharacteristics camera) {
        Integer facing = camera == null ? null : camera.get(CameraCharacteristics.LENS_FACING);
        // External cameras count as neither FRONT nor BACK.
        if (facing == null || facing == CameraCharacteristics.LENS_FACING_EXTERNAL) return null;
        return facing == CameraCharacteristics.LENS_FACING_FRONT ? RegCameraType.FRONT : RegCameraType.BACK;
    }

    private static CameraManager manager(Context context) {
        return context.getSystemService(CameraManager.class);
    }

    private static String[] cameraIds(Context context) {
        try {
            return manager(context).getCameraIdList();
        } catch (Exception e) {
            Log.e(TAG, "No camera list", e);
            // An empty list makes getNumberOfCameras 0, so openCamera sets index 0, finds no
            // characteristics and reports failure.
            return new String[0];
        }
    }

    private static CameraCharacteristics camera(Context context, int index) {
        String[] ids = cameraIds(context);
        try {
            // The index is checked against the list fetched in this same call.
            return index < 0 || index >= ids.length ? null : manager(context).getCameraCharacteristics(ids[index]);
        } catch (Exception e) {
            Log.e(TAG, "No camera characteristics", e);
            return null;
        }
    }
}
