/*
 * Holds build constants and copies integer settings from the application's manifest meta-data into
 * static fields, which BuglyHelper and JGHelper read. init must run before those helpers' init
 * methods, because every setting reads 0 until then.
 */
package com.galvolin.utils;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class PackConfig implements NotProguard{
	public static final String sdkVersion = "2.0.4";
	public static final int buildVersion = 0;
	public static final int buildSerial = 3;
	public static final String buildVersionName = "2.0.4";
	public static int buglyConfig;
	public static int jiguangConfig;
	public static int SCENE_TAG_SDK_INIT;
	public static int SCENE_TAG_SDK_LOGIN;
	public static int SCENE_TAG_SDK_PAYMENT;
	public static int SCENE_TAG_SDK_USERCENTER;
	public static int SCENE_TAG_SDK_EXIT;
	public static int SCENE_TAG_SDK_GAME;
	public static void init(Application context) {
	    try {
			// GET_META_DATA is needed for metaData to be filled. Bundle.getInt returns 0 for a
			// missing key, so an unset feature reads as off.
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			buglyConfig = appInfo.metaData.getInt("GG_BUGLY_CONFIG");
			jiguangConfig = appInfo.metaData.getInt("GG_JIGUANG_CONFIG");
			SCENE_TAG_SDK_INIT = appInfo.metaData.getInt("GG_SCENE_TAG_SDK_INIT");
			SCENE_TAG_SDK_LOGIN = appInfo.metaData.getInt("GG_SCENE_TAG_SDK_LOGIN");
			SCENE_TAG_SDK_PAYMENT = appInfo.metaData.getInt("GG_SCENE_TAG_SDK_PAYMENT");
			SCENE_TAG_SDK_USERCENTER = appInfo.metaData.getInt("GG_SCENE_TAG_SDK_USERCENTER");
			SCENE_TAG_SDK_EXIT = appInfo.metaData.getInt("GG_SCENE_TAG_SDK_EXIT");
			SCENE_TAG_SDK_GAME = appInfo.metaData.getInt("GG_SCENE_TAG_SDK_GAME");
	    } catch (Exception e) {
	       e.printStackTrace();
	       Log.e("PackConfig","Package Name Not Found Exception");
	    }
	}
}
