// Stand-in for the Umeng analytics SDK's MobclickAgent (no registry serves that SDK): analytics that does nothing.
package com.umeng.analytics;

import android.content.Context;

public final class MobclickAgent {
    private MobclickAgent() {
    }

    public static void updateOnlineConfig(Context context) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
