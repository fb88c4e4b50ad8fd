package com.alberex.lepai.handler;

import com.alberex.lepai.entity.Profile;

/** Reads {"error": 0, "profile": {...}} into a Profile. */
public class ProfileHandler extends JsonResponseHandler<Profile> {

    public ProfileHandler() {
        super("profile", Profile.class);
    }
}
