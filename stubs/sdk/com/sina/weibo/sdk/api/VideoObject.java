// Stand-in for the Weibo SDK's VideoObject (no registry serves that SDK): only the members the app calls.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class VideoObject {
    public String identify;
    public String title;
    public String description;
    public String actionUrl;
    public String dataUrl;
    public String dataHdUrl;
    public int duration;
    public byte[] thumbData;

    public void setThumbImage(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        thumbData = out.toByteArray();
    }
}
