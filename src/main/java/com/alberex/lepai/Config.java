/*
 * Holds app-wide constants: credentials, permission scope and redirect URL for the WB and WX
 * sharing SDKs, plus audio, video and image cache folders written as paths relative to the
 * external storage root.
 */
package com.alberex.lepai;

public class Config {
    // 注意：SDK 在使用SSO授权时需要在此处设置新浪微博AppKey和回调页。 若不想使用SSO授权，第三方应用需要在新浪微博开放平台上创建应用，并将应用的AppKey
    // 和回调页填到此处。
    public static final String WB_APP_KEY = "YOUR_WEIBO_APP_KEY";

    /**
     * The concatenation yields one comma-separated scope list with no spaces.
     */
    public static final String WB_APP_SCOPE = "email,direct_messages_read,direct_messages_write,"
            + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
            + "follow_app_official_microblog," + "invitation_write";

    public static final String WB_APP_REDIRECT_URL = "http://service.example/";

    /**
     * App id that the WX SDK registers with.
     */
    public static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";

    /**
     * 音频文件缓存路径
     */
    public static final String AUDIO_CACHE_DIR = "Android/data/com.alberex.lepai/cache/audio";

    /**
     * 视频文件缓存路径
     */
    public static final String VIDEO_CACHE_DIR = "Android/data/com.alberex.lepai/cache/video";

    /**
     * 图片缓存路径
     */
    public static final String IMAGE_CACHE_DIR = "Android/data/com.alberex.lepai/cache/image";

}
