// Stand-in for the FFmpeg loader library's LoadBinaryResponseHandler (no registry serves it): callbacks meant to be overridden.
package com.github.hiteshsondhi88.libffmpeg;

public class LoadBinaryResponseHandler {
    public void onStart() {
    }

    public void onSuccess() {
    }

    public void onFailure() {
    }

    public void onFinish() {
    }
}
