package com.alberex.lepai.handler;

/** Reads {"error": 0, "token": "..."} into the token string. */
public class LoginHandler extends JsonResponseHandler<String> {

    public LoginHandler() {
        super("token", String.class);
    }
}
