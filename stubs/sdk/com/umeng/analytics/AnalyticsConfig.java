// Stand-in for the Umeng analytics SDK's AnalyticsConfig (no registry serves that SDK): analytics that does nothing.
package com.umeng.analytics;

public final class AnalyticsConfig {
    private AnalyticsConfig() {
    }

    public static void enableEncrypt(boolean enable) {
    }
}
