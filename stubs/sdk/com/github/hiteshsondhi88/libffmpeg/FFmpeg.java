// Stand-in for the FFmpeg loader library's FFmpeg (no registry serves it): only the members the app calls.
// It has no binary to load and reports success.
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

public class FFmpeg {
    private static FFmpeg instance;

    private FFmpeg() {
    }

    public static synchronized FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    public void loadBinary(LoadBinaryResponseHandler handler) throws FFmpegNotSupportedException {
        handler.onStart();
        handler.onSuccess();
        handler.onFinish();
    }
}
