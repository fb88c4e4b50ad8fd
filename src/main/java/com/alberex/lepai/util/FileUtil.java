package com.alberex.lepai.util;

import android.os.Environment;

import java.io.File;

public class FileUtil {

    /**
     * Whether the folder at this path under the external storage, the one that
     * DownloadManager.Request.setDestinationInExternalPublicDir writes to, exists or could be made.
     */
    public static boolean isFolderExist(String dir) {
        File folder = Environment.getExternalStoragePublicDirectory(dir);
        return folder.isDirectory() || folder.mkdirs();
    }
}
