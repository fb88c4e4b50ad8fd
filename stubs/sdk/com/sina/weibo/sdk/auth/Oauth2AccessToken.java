// Stand-in for the Weibo SDK's Oauth2AccessToken (no registry serves that SDK): only the members the app calls.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

public class Oauth2AccessToken {
    private String uid;
    private String token;
    private String refreshToken;
    private long expiresTime;

    public Oauth2AccessToken() {
    }

    @SuppressWarnings("deprecation")
    public static Oauth2AccessToken parseAccessToken(Bundle bundle) {
        if (bundle == null || bundle.getString("access_token") == null) {
            return null;
        }
        Oauth2AccessToken result = new Oauth2AccessToken();
        result.setUid(bundle.getString("uid"));
        result.setToken(bundle.getString("access_token"));
        result.setRefreshToken(bundle.getString("refresh_token"));
        Object expiresIn = bundle.get("expires_in");
        if (expiresIn != null) {
            long seconds = 0;
            if (expiresIn instanceof Number) {
                seconds = ((Number) expiresIn).longValue();
            } else {
                try {
                    seconds = Long.parseLong(expiresIn.toString().trim());
                } catch (NumberFormatException e) {
                    seconds = 0;
                }
            }
            result.setExpiresTime(System.currentTimeMillis() + seconds * 1000L);
        }
        return result;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public long getExpiresTime() {
        return expiresTime;
    }

    public void setExpiresTime(long expiresTime) {
        this.expiresTime = expiresTime;
    }
}
