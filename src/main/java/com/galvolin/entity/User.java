/*
 * Describes a user: a display name, a token and a user ID, plus the user's ID and platform name on
 * a third-party platform and a map of extra string data.
 */
package com.galvolin.entity;

import com.galvolin.utils.NotProguard;

import java.util.Map;

/**
 *  三方第三方用户信息
 */
public interface User extends NotProguard {
    String getDisplayName();
    String getToken();
    String getUserId();

    String getThirdPlatformUserId();
    String getThirdPlatformName();
    Map<String,String> getExtraData();

    String getThirdPlatfromUserId();
}
