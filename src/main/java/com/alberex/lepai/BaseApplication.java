/*
 * Application subclass that sets up the global ImageLoader once when the process starts and logs
 * its lifecycle callbacks. The image loader has to be initialised before any screen asks it to
 * display an image, which is why the setup runs in onCreate.
 */
package com.alberex.lepai;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public class BaseApplication extends Application {

    private static String tag = BaseApplication.class.getSimpleName();

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(tag, "onCreate");

        initImageLoader(getApplicationContext());

    }

    /**
     * Static, so it needs only a Context and can be called outside this class as well.
     */
    public static void initImageLoader(Context context) {

        // Thread priority is NORM_PRIORITY - 2 = 3, so decoding yields to the UI thread. Memory
        // holds one size per image in a weak-reference cache that the GC can reclaim, disk file
        // names are MD5 hashes of the URI, the disk cache is capped at 52,428,800 bytes, and LIFO
        // order loads the most recently requested images first.
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .memoryCache(new WeakMemoryCache())
                .diskCacheSize(50 * 1024 * 1024) // 50M
                .tasksProcessingOrder(QueueProcessingType.LIFO);

        // Takes effect process-wide, since all users obtain the same loader through
        // ImageLoader.getInstance().
        ImageLoader.getInstance().init(config.build());
    }

    @Override
    public void onTerminate() {
        Log.d(tag, "onTerminate()");
        super.onTerminate();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(tag, "onConfigurationChanged()");
        super.onConfigurationChanged(newConfig);

    }

    @Override
    public void onLowMemory() {
        Log.d(tag, "onLowMemory()");
        super.onLowMemory();
    }
}
