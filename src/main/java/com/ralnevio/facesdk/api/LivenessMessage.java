package com.ralnevio.facesdk.api;

/**
 * Guidance the liveness core gives for a frame. The core sends the ordinal, so the order is fixed.
 */
public enum LivenessMessage {
    eFL_Message_None,
    eFL_Message_FitFaceIntoOval,
    eFL_Message_LookStraight,
    eFL_Message_MoveCloser,
    eFL_Message_MoveAway,
    eFL_Message_HoldStill,
    eFL_Message_OnlyOneFace,
    eFL_Message_FollowTheArrow,
    eFL_Message_lowBrightness,
    eFL_Message_RemoveOcclusion,
    eFL_Message_Other;

    /**
     * @return the core's code of this message
     */
    public int getValue() {
        return ordinal();
    }
}
