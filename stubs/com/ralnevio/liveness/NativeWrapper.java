/*
 * Answers the SDK's numbered commands without any face model, unlike a real liveness core. A face
 * is the box of grid pixels, every 8th pixel, whose luma differs from the border mean by more than
 * 25. A frame whose mean luma is under 40 asks for light. Enough such frames finish the session.
 * Every licence check and every offline match is refused.
 */
package com.ralnevio.liveness;

import android.content.Context;
import android.os.SystemClock;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.zip.CRC32;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * STAND-IN for the native liveness core, which the SDK loads by name and which no registry serves.
 * It is not a face engine: it answers each command the SDK sends (ApiCommand ordinals) from the data
 * it is given. A "face" is whatever stands out from the frame's border in brightness; frames too
 * dark ask for light; enough good frames finish the session; licences are always refused.
 */
public final class NativeWrapper {

    /**
     * The answer to one command: 1 done, 2 bad input, 0 refused.
     */
    public static final class Result {
        public Integer code;
        public String response;
        public byte[] data;
    }

    private static final int DARK = 40;
    private static final int STANDS_OUT = 25;
    private static final int FRAMES_PER_SECOND = 10;
    private static final int FRAMES_PER_SECTOR = 3;

    private byte[] resource;
    private JSONObject session;
    private JSONObject packageData = new JSONObject();
    private byte[] lastGoodFrame;
    private KeyPair keys;

    public NativeWrapper() {
    }

    public Result Process(Context context, int command, byte[] data, String params) {
        try {
            JSONObject json = params == null ? new JSONObject() : new JSONObject(params);
            switch (command) {
                case 0:
                    return init(data, json);
                case 1:
                    return startSession(json);
                case 2:
                    return processFrame(data);
                case 3:
                    resource = null;
                    session = null;
                    return result(1, new JSONObject(), null);
                case 4:
                    packageData.put(json.optString("type", "data"), Base64.encodeToString(data, Base64.NO_WRAP));
                    return result(1, new JSONObject().put("entries", packageData.length()), null);
                case 5:
                    return finalizePackage();
                case 6:
                    // Offline matching always fails here with code 0, whatever data or licence is
                    // given.
                    return result(0, new JSONObject().put("message", "Offline matching needs an accepted licence"), null);
                case 7:
                    // Licence validation always answers valid=false, so no flow that needs an
                    // accepted licence can pass with this stub.
                    return result(1, new JSONObject().put("valid", false)
                            .put("message", "The licence was not accepted")
                            .put("details", "This core accepts no licence"), null);
                default:
                    return result(2, new JSONObject().put("message", "Unknown command " + command), null);
            }
        } catch (JSONException | GeneralSecurityException e) {
            Result failed = new Result();
            failed.code = 2;
            failed.response = "{\"message\":" + JSONObject.quote(e.getMessage()) + "}";
            return failed;
        }
    }

    /**
     * Loads the resource (its size must match resourceDatSize); without data the loaded one stays.
     */
    private Result init(byte[] data, JSONObject params) throws JSONException {
        if (data != null) {
            if (params.optInt("resourceDatSize", -1) != data.length) {
                return result(2, new JSONObject().put("message", "Resource size does not match"), null);
            }
            resource = data;
        }
        if (resource == null) {
            return result(2, new JSONObject().put("message", "No resource loaded"), null);
        }
        CRC32 crc = new CRC32();
        crc.update(resource);
        return result(1, new JSONObject()
                .put("api", "1")
                .put("core", "standin-" + Long.toHexString(crc.getValue()))
                .put("coreMode", "stand-in, resource of " + resource.length + " bytes"), null);
    }

    /**
     * Lays out the camera area and the face oval in upright frame coordinates. Active liveness
     * (mode 1) has 8 head-turn sectors. In face capture (mode 2) the screen sends its timeout as
     * frameRate and its hold-still time as aperture, both in seconds.
     */
    private Result startSession(JSONObject params) throws JSONException {
        if (resource == null) {
            return result(2, new JSONObject().put("message", "Not initialized"), null);
        }
        int mode = params.optInt("mode");
        int frameWidth = params.optInt("frameWidth");
        int frameHeight = params.optInt("frameHeight");
        int rotation = params.optInt("rotation");
        if (frameWidth <= 0 || frameHeight <= 0) {
            return result(2, new JSONObject().put("message", "No frame size"), null);
        }
        boolean turned = rotation == 90 || rotation == 270;
        int width = turned ? frameHeight : frameWidth;
        int height = turned ? frameWidth : frameHeight;
        // Only face capture reads its hold time and timeout. Active liveness always holds for 1
        // second, which is 10 good frames, and never times out.
        double holdStill = mode == 2 ? params.optDouble("aperture", 1.5) : 1;
        double timeout = mode == 2 ? params.optDouble("frameRate", 0) : 0;
        session = new JSONObject()
                .put("mode", mode).put("frameWidth", frameWidth).put("frameHeight", frameHeight).put("rotation", rotation)
                .put("width", width).put("height", height)
                .put("sectorCount", mode == 1 ? 8 : 0)
                .put("holdFrames", Math.max(1, (int) Math.ceil(holdStill * FRAMES_PER_SECOND)))
                .put("deadline", timeout > 0 ? SystemClock.elapsedRealtime() + (long) (timeout * 1000) : 0)
                .put("stage", 0).put("good", 0).put("sector", 0).put("frames", 0).put("done", false);
        packageData = new JSONObject();
        lastGoodFrame = null;
        JSONArray areas = new JSONArray()
                .put(area(width / 2, height / 2, width / 2, height / 2))
                .put(area(width / 2, height * 45 / 100, width * 32 / 100, height * 30 / 100));
        return result(1, new JSONObject().put("ovalAreas", areas).put("sectorCount", session.getInt("sectorCount")), null);
    }

    private static JSONObject area(int centerX, int centerY, int radiusX, int radiusY) throws JSONException {
        int eye = radiusX * 35 / 100;
        return new JSONObject()
                .put("leftEye", new JSONArray().put(centerX - eye).put(centerY))
                .put("rightEye", new JSONArray().put(centerX + eye).put(centerY))
                .put("radius", new JSONArray().put(radiusX).put(radiusY));
    }

    /**
     * Judges one NV21 frame: too dark, nothing standing out, too small or too large for the oval,
     * or a good frame that brings the session closer to its end.
     */
    private Result processFrame(byte[] frame) throws JSONException {
        if (session == null) {
            return result(2, new JSONObject().put("message", "No session"), null);
        }
        int frameWidth = session.getInt("frameWidth");
        int frameHeight = session.getInt("frameHeight");
        if (frame == null || frame.length < frameWidth * frameHeight) {
            return result(2, new JSONObject().put("message", "Frame is smaller than " + frameWidth + "x" + frameHeight), null);
        }
        session.put("frames", session.getInt("frames") + 1);
        JSONObject answer = new JSONObject().put("state", "processing").put("stage", session.getInt("stage"));
        long deadline = session.getLong("deadline");
        if (deadline > 0 && SystemClock.elapsedRealtime() > deadline) {
            return result(1, answer.put("state", "timeout").put("message", 0), null);
        }

        // Luma on a grid of every 8th pixel: the mean, and the box of cells that differ from the border.
        int step = 8;
        long sum = 0;
        long border = 0;
        int count = 0;
        int borderCount = 0;
        for (int y = 0; y < frameHeight; y += step) {
            for (int x = 0; x < frameWidth; x += step) {
                int luma = frame[y * frameWidth + x] & 0xff;
                sum += luma;
                count++;
                if (x == 0 || y == 0 || x + step >= frameWidth || y + step >= frameHeight) {
                    border += luma;
                    borderCount++;
                }
            }
        }
        int mean = (int) (sum / count);
        int borderMean = (int) (border / borderCount);
        int left = frameWidth, top = frameHeight, right = -1, bottom = -1;
        for (int y = 0; y < frameHeight; y += step) {
            for (int x = 0; x < frameWidth; x += step) {
                if (Math.abs((frame[y * frameWidth + x] & 0xff) - borderMean) > STANDS_OUT) {
                    left = Math.min(left, x);
                    top = Math.min(top, y);
                    right = Math.max(right, x + step);
                    bottom = Math.max(bottom, y + step);
                }
            }
        }
        int message;
        if (mean < DARK) {
            message = 8;
        } else if (right < 0) {
            message = 1;
        } else {
            JSONArray face = upright(left, top, right, bottom);
            answer.put("faceRect", face);
            double faceWidth = face.getDouble(2) - face.getDouble(0);
            double ovalWidth = session.getInt("width") * 64 / 100.0;
            message = faceWidth < ovalWidth * 0.5 ? 3 : faceWidth > ovalWidth * 1.25 ? 4 : goodFrame(frame, answer);
        }
        answer.put("message", message).put("sector", session.getInt("sector"))
                .put("progress", progress());
        return result(1, answer, "processing".equals(answer.getString("state")) ? null : lastGoodFrame);
    }

    /**
     * Counts a good frame: it finishes the stage (or sector) when enough have come.
     *
     * @return the message for it: hold still, or follow the arrow while turning through sectors
     */
    private int goodFrame(byte[] frame, JSONObject answer) throws JSONException {
        lastGoodFrame = frame;
        int good = session.getInt("good") + 1;
        session.put("good", good);
        int sectors = session.getInt("sectorCount");
        if (session.getInt("stage") == 0) {
            if (good < session.getInt("holdFrames")) {
                return 5;
            }
            if (sectors == 0) {
                session.put("done", true);
                answer.put("state", "done");
                return 5;
            }
            session.put("stage", 1).put("good", 0);
            answer.put("state", "stageChanged").put("stage", 1).put("targetSector", 0);
            return 5;
        }
        if (good % FRAMES_PER_SECTOR == 0) {
            int sector = session.getInt("sector") + 1;
            session.put("sector", sector);
            if (sector >= sectors) {
                session.put("done", true);
                answer.put("state", "done");
            } else {
                answer.put("state", "sectorChanged").put("targetSector", sector);
            }
        }
        return 7;
    }

    private double progress() throws JSONException {
        int sectors = session.getInt("sectorCount");
        if (session.getInt("stage") == 0) {
            double hold = Math.min(1, session.getInt("good") / (double) session.getInt("holdFrames"));
            return sectors == 0 ? hold : hold / (sectors + 1);
        }
        return (1 + session.getInt("sector") + (session.getInt("good") % FRAMES_PER_SECTOR) / (double) FRAMES_PER_SECTOR)
                / (sectors + 1);
    }

    /**
     * A box in frame coordinates turned by the session's rotation, as [left, top, right, bottom].
     */
    private JSONArray upright(int left, int top, int right, int bottom) throws JSONException {
        int w = session.getInt("frameWidth");
        int h = session.getInt("frameHeight");
        switch (session.getInt("rotation")) {
            case 90:
                return new JSONArray().put(h - bottom).put(left).put(h - top).put(right);
            case 180:
                return new JSONArray().put(w - right).put(h - bottom).put(w - left).put(h - top);
            case 270:
                return new JSONArray().put(top).put(w - right).put(bottom).put(w - left);
            default:
                return new JSONArray().put(left).put(top).put(right).put(bottom);
        }
    }

    /**
     * The capture package: how the session went, the luma of its last good frame, and the data
     * added to it; signed with this core's key.
     */
    private Result finalizePackage() throws JSONException, GeneralSecurityException {
        if (session == null) {
            return result(2, new JSONObject().put("message", "No session"), null);
        }
        int meanLuma = 0;
        if (lastGoodFrame != null) {
            long sum = 0;
            int pixels = session.getInt("frameWidth") * session.getInt("frameHeight");
            for (int i = 0; i < pixels; i++) {
                sum += lastGoodFrame[i] & 0xff;
            }
            meanLuma = (int) (sum / pixels);
        }
        byte[] content = new JSONObject()
                .put("mode", session.getInt("mode"))
                .put("complete", session.getBoolean("done"))
                .put("frames", session.getInt("frames"))
                .put("sectorsDone", session.getInt("sector"))
                .put("sectorsRequired", session.getInt("sectorCount"))
                .put("meanLuma", meanLuma)
                .put("data", packageData)
                .toString().getBytes(StandardCharsets.UTF_8);
        if (keys == null) {
            // The signing key is made on first use and kept per instance. Signatures therefore
            // verify only against the publicKey sent with them, and a new instance signs with a
            // different key.
            keys = KeyPairGenerator.getInstance("EC").generateKeyPair();
        }
        Signature signature = Signature.getInstance("SHA256withECDSA");
        signature.initSign(keys.getPrivate());
        signature.update(content);
        return result(1, new JSONObject()
                .put("publicKey", Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP))
                .put("signature", Base64.encodeToString(signature.sign(), Base64.NO_WRAP)), content);
    }

    private static Result result(int code, JSONObject response, byte[] data) {
        Result result = new Result();
        result.code = code;
        result.response = response.toString();
        result.data = data;
        return result;
    }
}
