package com.ralnevio.common.video;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Encodes NV21 camera frames to an H.264 MP4 file in its folder, on its own thread.
 */
public final class VideoEncoder {
    private static final String TAG = "VideoEncoder";
    private static final int FRAME_RATE = 30;
    private static final long TIMEOUT_US = 10_000;

    /**
     * Told once, on the main thread, when the file is finished: the status given at completion
     * (0 default, 1 aborted, 2 timeout, 3 inactive) and the file path. The file is absent when
     * encoding failed.
     */
    public interface Callback {
        void onEncoded(int status, String fileName);
    }

    private static final class Frame {
        final byte[] data;
        final long timeUs;

        Frame(byte[] data) {
            this.data = data;
            timeUs = System.nanoTime() / 1000;
        }
    }

    private final boolean queueing;
    private final String dirPath;
    private final BlockingQueue<Frame> frames = new LinkedBlockingQueue<>();
    // Frames handed over and not yet encoded.
    private final AtomicInteger pending = new AtomicInteger();
    private int width;
    private int height;
    private int orientation;
    private volatile int videoStatus;
    private volatile boolean fixedVideoSize = true;
    private boolean completed;
    private volatile boolean done;
    private MediaCodec codec;
    private MediaMuxer muxer;
    private int track = -1;
    private int samples;

    /**
     * @param queueing true encodes every frame; false drops frames while one is being encoded
     * @param dirPath  folder for the videos, created when missing
     */
    public VideoEncoder(Context context, boolean queueing, String dirPath) {
        this.queueing = queueing;
        this.dirPath = dirPath;
    }

    /**
     * The size of the NV21 frames to encode; frames of another size are skipped.
     */
    public void setFrameSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Clockwise degrees a player turns the video to show it upright.
     */
    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    /**
     * Starts encoding into a new file in the folder; the callback follows {@link #complete}, or
     * a failure.
     */
    public void startEncode(Callback callback) {
        String path = new File(dirPath, UUID.randomUUID() + ".mp4").getPath();
        new Thread(() -> {
            try {
                encode(path);
            } catch (Exception e) {
                Log.e(TAG, "Video encoding failed", e);
                new File(path).delete();
            }
            done = true;
            try {
                if (codec != null) codec.release();
                if (muxer != null) muxer.release();
            } catch (RuntimeException e) {
                Log.e(TAG, "Video encoder not released", e);
            }
            new Handler(Looper.getMainLooper()).post(() -> callback.onEncoded(videoStatus, path));
        }, TAG).start();
    }

    /**
     * Hands one NV21 frame to the encoder; none is taken once the video is completed or failed.
     */
    public void addFrame(byte[] frame) {
        if (completed || done) return;
        if (frame.length != width * height * 3 / 2) {
            fixedVideoSize = false;
            return;
        }
        if (!queueing && pending.get() > 0) return;
        pending.incrementAndGet();
        frames.add(new Frame(frame));
    }

    /**
     * Ends the video with this status; later calls do nothing.
     */
    public void complete(int status) {
        if (completed) return;
        completed = true;
        videoStatus = status;
        frames.add(new Frame(null));
    }

    public int getCurrentVideoStatus() {
        return videoStatus;
    }

    /**
     * @return true while no frame was skipped for its size
     */
    public boolean getIsFixedVideoSize() {
        return fixedVideoSize;
    }

    private void encode(String path) throws Exception {
        new File(dirPath).mkdirs();
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
        format.setInteger(MediaFormat.KEY_BIT_RATE, width * height * 4);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        codec.start();
        muxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        muxer.setOrientationHint(orientation);
        long startUs = -1;
        while (true) {
            Frame frame = frames.take();
            if (startUs < 0) startUs = frame.timeUs;
            long timeUs = frame.timeUs - startUs;
            int index;
            while ((index = codec.dequeueInputBuffer(TIMEOUT_US)) < 0) {
                drain(false);
            }
            if (frame.data == null) {
                codec.queueInputBuffer(index, 0, 0, timeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                drain(true);
                break;
            }
            ByteBuffer input = codec.getInputBuffer(index);
            int ySize = width * height;
            input.put(frame.data, 0, ySize);
            // NV21 holds V before U, the encoder's NV12 U before V.
            for (int i = ySize; i < frame.data.length; i += 2) {
                input.put(frame.data[i + 1]).put(frame.data[i]);
            }
            codec.queueInputBuffer(index, 0, frame.data.length, timeUs, 0);
            drain(false);
            pending.decrementAndGet();
        }
        if (samples == 0) throw new IllegalStateException("No frame was encoded");
        muxer.stop();
    }

    /**
     * Writes the encoded output to the file; to the end of the stream when ending.
     */
    private void drain(boolean ending) {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        while (true) {
            int index = codec.dequeueOutputBuffer(info, TIMEOUT_US);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER && !ending) return;
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                track = muxer.addTrack(codec.getOutputFormat());
                muxer.start();
            } else if (index >= 0) {
                // Codec config data is already in the track's format.
                if (info.size > 0 && track >= 0 && (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                    muxer.writeSampleData(track, codec.getOutputBuffer(index), info);
                    samples++;
                }
                codec.releaseOutputBuffer(index, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) return;
            }
        }
    }
}
