/*
 * Holds process-wide static switches and values. The controller reads serviceEnabled and
 * statEnabled to decide whether init starts the suspension window service and binds the stat
 * service.
 */
package com.galvolin.engine.controller;

/**
 * 用于控制SDK内容
 * 
 * 
 */
public class AppConfig {

	public static String HOST = "sdk-host.example";
	public static String serverIp = "203.0.113.10";

	public static boolean serviceEnabled = true;

	public static boolean statEnabled = false;

	public static boolean defaultEnabled = true;

	/**
	 * Filled by the static block below with the external-storage read and write permission names.
	 */
	public static String[] requiredPermissions = null;
	static {

		requiredPermissions = new String[] {
				"android.permission.WRITE_EXTERNAL_STORAGE",
				"android.permission.READ_EXTERNAL_STORAGE", };
	}

}
