package com.ralnevio.common.video;

import android.content.Context;

public final class VideoEncoder {

    public interface Callback {
        void onEncoded(int status, String fileName);
    }

    public VideoEncoder(Context context, boolean queueing, String dirPath) {
        throw new UnsupportedOperationException("video recording: issue 9");
    }

    public void startEncode(Callback callback) {
        throw new UnsupportedOperationException("video recording: issue 9");
    }

    public int getCurrentVideoStatus() {
        throw new UnsupportedOperationException("video recording: issue 9");
    }

    public boolean getIsFixedVideoSize() {
        throw new UnsupportedOperationException("video recording: issue 9");
    }
}
