package com.alberex.lepai;

import android.app.DownloadManager;
import android.os.Environment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;

/**
 * A download request as a device runs it for this app, which targets SDK 22 and so keeps legacy
 * external storage: setDestinationInExternalPublicDir takes any folder and makes it. Robolectric's
 * own shadow applies the rule for apps that target SDK 29 and up, standard folders only.
 */
@Implements(DownloadManager.Request.class)
public class LegacyStorageRequest extends ShadowDownloadManager.ShadowRequest {

    @RealObject
    private DownloadManager.Request request;

    @Implementation
    @Override
    protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
        File folder = Environment.getExternalStoragePublicDirectory(dirType);
        folder.mkdirs();
        setDestinationFromBase(folder, subPath);
        return request;
    }
}
