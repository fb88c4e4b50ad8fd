/*
 * A delayed message on a main-thread handler does the launch, and onDestroy removes it. Meanwhile
 * the version check fetches the latest build. If its version code is above the installed one, it
 * posts a notification whose tap opens the build's URL. The version check and the FFmpeg load run
 * alongside the delay and do not hold up the launch.
 */
package com.alberex.lepai.activity;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.alberex.lepai.ApiClient;
import com.alberex.lepai.R;
import com.alberex.lepai.entity.Build;
import com.alberex.lepai.exception.BaseException;
import com.alberex.lepai.handler.BuildHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

/**
 * Splash screen: after 3 seconds it opens ChoiceActivity, the home screen, and finishes. Meanwhile it checks for a
 * newer version and loads the FFmpeg binary.
 */
public class LauncherActivity extends Activity {

    /**
     * Message code for the launch; handleMessage ignores every other code.
     */
    private static int LAUNCHER = 0x100;
    private IncomingHandler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);

        handler = new IncomingHandler(LauncherActivity.this);
        //延迟3秒后发送消息，跳转到主页
        handler.postDelayed(new Thread() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = LAUNCHER;//标记
                handler.sendMessage(msg);
            }
        }, 3000);

        // Refreshes the analytics library's online settings and turns on encryption of its
        // reports.
        MobclickAgent.updateOnlineConfig(this);//友盟在线参数更新
        AnalyticsConfig.enableEncrypt(true);

        // The answer arrives in buildHandler's callbacks, independent of the delayed launch.
        ApiClient.getInstance().fetchVersion(new RequestParams(), buildHandler());

        // 加载FFmpeg二进制文件
        loadFFmpegBinary();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving the splash early drops the pending launch, and with it the task holding this activity.
        handler.removeCallbacksAndMessages(null);
    }

    private BuildHandler buildHandler() {
        return new BuildHandler() {
            @Override
            public void onSuccess(Build build) {
                // Only a strictly higher server version code produces a notification; an equal one
                // does not.
                if (build.version_code > getVersionCode(LauncherActivity.this)) {
                    Uri uri = Uri.parse(build.url);
                    Intent i = new Intent(Intent.ACTION_VIEW, uri);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // FLAG_UPDATE_CURRENT keeps one PendingIntent for this request code and
                    // refreshes its intent with the latest URL.
                    PendingIntent pi = PendingIntent.getActivity(LauncherActivity.this, R.string.app_name, i, PendingIntent.FLAG_UPDATE_CURRENT);
                    NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    Notification.Builder builder = new Notification.Builder(LauncherActivity.this);
                    builder
                            .setTicker("乐拍又有更新啦！")
                            .setContentTitle("发现新版本")
                            .setContentText("" + build.changelog)
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setWhen(System.currentTimeMillis())
                            .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                            .setAutoCancel(true)
                            .setContentIntent(pi);
                    // A fixed id of 0 makes a later notice replace this one instead of adding
                    // another.
                    nm.notify(0, builder.build());
                }
            }

            @Override
            public void onFailure(BaseException e) {
                // A failed check is only logged; the splash and launch carry on.
                Log.d("onFailure", e.getStatusCode() + e.getMessage());
            }
        };
    }


    /**
     * Reads the installed version code for comparison; the lookup is of this app's own package, so
     * the checked exception is rethrown unchecked.
     */
    protected int getVersionCode(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Starts loading the FFmpeg binary; the callbacks only defer to the library's defaults, and a
     * device the library does not support is only logged.
     */
    public void loadFFmpegBinary() {
        FFmpeg ffmpeg = FFmpeg.getInstance(this);
        try {
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {

                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onSuccess() {
                    super.onSuccess();
                }

                @Override
                public void onFailure() {
                    super.onFailure();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }
            });
        } catch (FFmpegNotSupportedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Static and holding only a weak reference, so a pending delayed message does not keep a
     * finished activity alive.
     */
    static class IncomingHandler extends Handler {
        private final WeakReference<LauncherActivity> mActivity;

        IncomingHandler(LauncherActivity activity) {
            mActivity = new WeakReference<LauncherActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            LauncherActivity activity = mActivity.get();

            // Skips the launch if the activity has already been collected.
            if (activity != null && msg.what == LAUNCHER) {
                activity.startActivity(new Intent(activity, ChoiceActivity.class));
                activity.finish();
            }
        }
    }
}
