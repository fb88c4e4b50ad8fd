/*
 * Shares a film, which arrives as a serialized extra named "film", to WeChat Moments, a WeChat
 * chat, or Weibo, and each share needs the film's cover image on disk for a thumbnail. A click
 * first looks for the cover under the app's external cache "image" folder and shares at once if it
 * is there. Otherwise it records the target in shareTo, queues a DownloadManager download and
 * stores its id in downloadId. DownloadCompleteReceiver matches the finished id and then calls the
 * same share method with the downloaded file's path. The receiver is registered in onCreate and
 * removed in onDestroy, and each click overwrites both fields, so only the most recent pending
 * download leads to a share.
 */
package com.alberex.lepai.activity;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.alberex.lepai.ApiClient;
import com.alberex.lepai.R;
import com.alberex.lepai.entity.Film;
import com.alberex.lepai.persistence.Preferences;
import com.alberex.lepai.util.FileUtil;
import com.alberex.lepai.util.Util;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.VideoObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXVideoObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class ShareActivity extends Activity {

    private DownloadManager downloadManager;
    /**
     * Id of the most recently queued cover download. It stays 0 until the first enqueue, and the
     * receiver compares each completion broadcast against it.
     */
    private long downloadId;
    private DownloadCompleteReceiver completeReceiver;
    private IWXAPI api;
    private Film film;
    /**
     * Share target waiting on a download: 1 is WeChat Moments, 2 is a WeChat chat, 3 is Weibo. The
     * default 0 matches no branch in the receiver, so a completed download shares nothing.
     */
    private int shareTo;

    /**
     * Holds the stored Weibo access token, which Preferences reads before a Weibo share and writes
     * after authorization succeeds.
     */
    protected SharedPreferences prefs;
    private IWeiboShareAPI mWeiboShareAPI;
    /**
     * {@link SsoHandler} 仅在 SDK 支持 SSO 时有效
     */
    private SsoHandler mSsoHandler;
    /**
     * {@link AuthInfo} 封装了 authorize 接口需要的所有参数
     */
    private AuthInfo mAuthInfo;

    /**
     * The receiver is registered before any listener can queue a download, so no completion
     * broadcast is missed. The WeChat and Weibo clients are set up here once and reused by every
     * share.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        completeReceiver = new DownloadCompleteReceiver();
        /** register download success broadcast **/
        registerReceiver(completeReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        //微信
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        // The app is registered under the same id the API object was created with.
        api.registerApp("YOUR_WX_APP_ID");
        //微博
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
        mAuthInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "http://app.example/",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        mSsoHandler = new SsoHandler(this, mAuthInfo);

        // SDK初始化后，调用 IWeiboShareAPI.registerApp(); 以将应用注册到微博客户端
        boolean registerResult = mWeiboShareAPI.registerApp();
        // The registration result is only logged, and sharing goes ahead whether or not
        // registration succeeded.
        Log.d("register result--->", registerResult + "");

        Bundle bundle = getIntent().getExtras();
        // Click listeners are attached only when the extra is present. Without it the layout still
        // shows, but the share buttons do nothing, and film stays null.
        if (bundle != null && bundle.containsKey("film")) {
            film = (Film) bundle.getSerializable("film");
            Log.d("film--->", film.toString());
            init();
        }

    }

    /**
     * All three share buttons use the same pattern: check the cache, share directly, or download
     * and defer. The "other" view only closes the screen. For example, a cover named abc.jpg is
     * looked up at <external cache>/image/abc.jpg.
     */
    private void init() {
        findViewById(R.id.other).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShareActivity.this.finish();
            }
        });

        findViewById(R.id.circle_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                File file = new File(getExternalCacheDir().getAbsolutePath() + "/image/" + film.cover);
                Log.d("file path", file.getAbsolutePath());
                if (file.exists()) {
                    shareToCircle(file.getAbsolutePath());
                } else {
                    // The target is set before the download is queued, so the receiver knows where
                    // to share once the file arrives.
                    shareTo = 1;
                    ApiClient apiClient = ApiClient.getInstance();
                    // ApiClient turns the cover name into the URL that DownloadManager fetches.
                    Uri file_url = Uri.parse(apiClient.fetchBlobs(film.cover));
                    DownloadManager.Request request = new DownloadManager.Request(file_url);
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
                    request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
                    // This path is relative to the root of public external storage. On primary
                    // storage it resolves to the same folder that getExternalCacheDir()/image
                    // points to, so a later click finds the file and skips the download.
                    String fileDir = "Android/data/com.alberex.lepai/cache/image";
                    if (FileUtil.isFolderExist(fileDir)) {
                        request.setDestinationInExternalPublicDir(fileDir, film.cover);
                        // Overwriting downloadId means an earlier download that is still pending
                        // will no longer match in the receiver and will not trigger a share.
                        downloadId = downloadManager.enqueue(request);
                        Log.d("isFolderExist", "folder is exist");
                    } else {
                        // When the folder check fails, nothing is queued and the user only sees
                        // the toast. shareTo keeps the value just set.
                        Toast.makeText(ShareActivity.this, "音频下载失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        findViewById(R.id.friend_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                File file = new File(getExternalCacheDir().getAbsolutePath() + "/image/" + film.cover);
                Log.d("file path", file.getAbsolutePath());
                if (file.exists()) {
                    sendToFriend(file.getAbsolutePath());
                } else {
                    // Same flow as the Moments button, but the deferred target is a WeChat chat.
                    shareTo = 2;
                    ApiClient apiClient = ApiClient.getInstance();
                    Uri file_url = Uri.parse(apiClient.fetchBlobs(film.cover));
                    DownloadManager.Request request = new DownloadManager.Request(file_url);
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
                    request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
                    String fileDir = "Android/data/com.alberex.lepai/cache/image";
                    if (FileUtil.isFolderExist(fileDir)) {
                        request.setDestinationInExternalPublicDir(fileDir, film.cover);
                        downloadId = downloadManager.enqueue(request);
                        Log.d("isFolderExist", "folder is exist");
                    } else {
                        Toast.makeText(ShareActivity.this, "音频下载失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        findViewById(R.id.weibo_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(ShareActivity.this, "分享到微博", Toast.LENGTH_LONG).show();
                File file = new File(getExternalCacheDir().getAbsolutePath() + "/image/" + film.cover);
                Log.d("file path", file.getAbsolutePath());
                if (file.exists()) {
                    sendToWeiBo(file.getAbsolutePath());
                } else {
                    // Same flow again, but the deferred target is Weibo.
                    shareTo = 3;
                    ApiClient apiClient = ApiClient.getInstance();
                    Uri file_url = Uri.parse(apiClient.fetchBlobs(film.cover));
                    DownloadManager.Request request = new DownloadManager.Request(file_url);
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
                    request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
                    String fileDir = "Android/data/com.alberex.lepai/cache/image";
                    if (FileUtil.isFolderExist(fileDir)) {
                        request.setDestinationInExternalPublicDir(fileDir, film.cover);
                        downloadId = downloadManager.enqueue(request);
                        Log.d("isFolderExist", "folder is exist");
                    } else {
                        Toast.makeText(ShareActivity.this, "音频下载失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Decodes the cover and scales it to a fixed 120x120 thumbnail, which does not keep the aspect
     * ratio. It recycles the full bitmap and converts the thumbnail to bytes, then sends a video
     * message that links to film.sns_url on the Moments timeline.
     */
    private void shareToCircle(String path) {
        WXVideoObject video = new WXVideoObject();
        video.videoUrl = film.sns_url;

        WXMediaMessage msg = new WXMediaMessage(video);
        msg.title = "「乐拍」超搞笑对嘴型大挑战，根本停不下来，速来战！";
        Bitmap bitmap = BitmapFactory.decodeFile(path);

        final int WX_THUMB_SIZE = 120;
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, WX_THUMB_SIZE, WX_THUMB_SIZE, true);
        bitmap.recycle();
        msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction is "video" followed by the current milliseconds, for example
        // video123456, which tells requests apart.
        req.transaction = buildTransaction("video");
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        api.sendReq(req);
    }

    /**
     * Identical to shareToCircle except for the scene: WXSceneSession sends the message to a
     * single chat instead of the timeline.
     */
    private void sendToFriend(String path) {

        WXVideoObject video = new WXVideoObject();
        video.videoUrl = film.sns_url;

        WXMediaMessage msg = new WXMediaMessage(video);
        msg.title = "「乐拍」超搞笑对嘴型大挑战，根本停不下来，速来战！";

        Bitmap bitmap = BitmapFactory.decodeFile(path);

        final int WX_THUMB_SIZE = 120;
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, WX_THUMB_SIZE, WX_THUMB_SIZE, true);
        bitmap.recycle();
        msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("video");
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    /**
     * Combines the promo text, which contains the film URL, with a video card built from the cover
     * thumbnail. The millisecond timestamp serves as the transaction id.
     */
    private void sendToWeiBo(String path) {
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        weiboMessage.textObject = getTextObj();
        weiboMessage.mediaObject = getVideoObj(path);

        final SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // 用transaction唯一标识一个请求
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;

        AuthInfo authInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "http://app.example/",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        // A share is only attempted when a token is stored. With no saved token this method
        // returns without sending anything or telling the user.
        Oauth2AccessToken accessToken = Preferences.readAccessToken(prefs);
        String token = "";
        if (accessToken != null) {
            token = accessToken.getToken();
            // This overload passes the auth info and token to the SDK, and the listener reports
            // the outcome with toasts.
            boolean result = mWeiboShareAPI.sendRequest(this, request, authInfo, token, new WeiboAuthListener() {

                @Override
                public void onWeiboException(WeiboException e) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.weibo_share_failed), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onComplete(Bundle bundle) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.weibo_share_success), Toast.LENGTH_SHORT).show();
                    // On success the returned bundle is saved as the new token, then the same
                    // request is sent again through the overload without auth.
                    Oauth2AccessToken mAccessToken = Oauth2AccessToken.parseAccessToken(bundle);
                    Preferences.writeAccessToken(prefs, mAccessToken);
                    mWeiboShareAPI.sendRequest(ShareActivity.this, request);
                }

                @Override
                public void onCancel() {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.weibo_share_canceled), Toast.LENGTH_SHORT).show();
                }
            });
            Log.d("send request status", result+"");
        }
    }

    /**
     * Puts film.sns_url between the promotional sentences so the post carries the film's link.
     */
    private TextObject getTextObj() {
        TextObject textObject = new TextObject();
        textObject.text = "我在@乐拍-最好玩的对嘴神器 超搞笑#对嘴型大挑战#，根本停不下来，速来战！ "+film.sns_url+" #乐拍App#下载地址：http://app.example";
        return textObject;
    }

    /**
     * The thumbnail uses the same 120x120 scaling as the WeChat shares. The identify field gets a
     * fresh GUID on each call, so every share builds a distinct media object.
     */
    private VideoObject getVideoObj(String path) {
        VideoObject videoObject = new VideoObject();
        videoObject.identify = Utility.generateGUID();
        videoObject.title = "乐拍-最好玩的对嘴神器";
        videoObject.description = "超搞笑对嘴型大挑战，根本停不下来，速来战！";
        Bitmap bitmap = BitmapFactory.decodeFile(path);

        //设置缩略图。
        final int WX_THUMB_SIZE = 120;
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, WX_THUMB_SIZE, WX_THUMB_SIZE, true);
        bitmap.recycle();
        videoObject.setThumbImage(thumbBmp);
        videoObject.actionUrl = "http://video.sina.com.cn/p/sports/cba/v/2013-10-22/144463050817.html";
        videoObject.dataUrl = "www.app.example";
        videoObject.dataHdUrl = "www.app.example";
        // The duration is a fixed value and does not come from the film.
        videoObject.duration = 3;
        return videoObject;
    }

    /**
     * A null type gives just the milliseconds, for example "123456". "video" gives "video123456".
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics needs onResume and onPause called as a pair on every visible period of the
        // screen.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // The receiver registered in onCreate is released here, so it cannot fire after the
        // activity is gone.
        super.onDestroy();
        if (completeReceiver != null) {
            unregisterReceiver(completeReceiver);
        }
    }

    /**
     * As an inner class, the receiver reads and uses the activity's downloadId, shareTo and share
     * methods directly.
     */
    class DownloadCompleteReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The extra defaults to -1 when the broadcast carries no id.
            long completeDownloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

            // DownloadManager announces every download on the device, so only the id this screen
            // queued last is handled.
            if (downloadId == completeDownloadId) {
                Uri uri = downloadManager.getUriForDownloadedFile(completeDownloadId);
                // a failed download has no file
                if (uri == null) {
                    return;
                }
                Log.d("uri path : ", uri.getPath() + "");
                // shareTo chooses the same method a click would have called if the cover had
                // already been cached.
                if (shareTo == 1) {
                    shareToCircle(uri.getPath());
                } else if (shareTo == 2) {
                    sendToFriend(uri.getPath());
                } else if (shareTo == 3) {
                    sendToWeiBo(uri.getPath());
                }
            }
        }
    }
}
