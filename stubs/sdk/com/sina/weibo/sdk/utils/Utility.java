// Stand-in for the Weibo SDK's Utility (no registry serves that SDK): only the members the app calls.
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public final class Utility {
    private Utility() {
    }

    public static String generateGUID() {
        return UUID.randomUUID().toString();
    }
}
