/*
 * Asks the user for whichever entries of AppConfig.requiredPermissions are not yet held and
 * reports the outcome to the static listener. checkAndRequestPermissions refills
 * pendingPermissions and starts a system request when that list is non-empty; the host Activity
 * must then forward its result to onRequestPermissionsResult. With nothing missing, or below API
 * 23, granted is reported at once.
 */
package com.galvolin.engine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.galvolin.engine.controller.AppConfig;

import java.util.ArrayList;

/**
 * 
 * 权限管理辅助类 提供 申请指定权限等接口
 */
public class PermissionHelper {
	/**
	 * Set this before checkAndRequestPermissions; while it is null, no outcome is reported.
	 */
	public static PermissionListener listener;

	/**
	 * 待申请的权限集合
	 */
	protected static ArrayList<String> pendingPermissions = new ArrayList<String>();

	/**
	 * 申请指定 权限
	 * 
	 * @param requestCode
	 *            请求码 (回调时使用)
	 * @param context
	 */
	@SuppressLint("NewApi")
	private static void requestMissingPermissions(final int requestCode,
			Context context) {
		// The context must be an Activity, or this cast throws.
		Activity act = (Activity) context;
		act.requestPermissions(
				pendingPermissions
						.toArray(new String[pendingPermissions.size()]),
				requestCode);
	}

	/**
	 * 
	 * 权限申请批量回调处理
	 * 
	 * @param requestCode
	 * @param permissions
	 * @param grantResults
	 * @param context
	 */
	public static void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults, Context context) {
		// An empty result array (the request was interrupted) counts as denied.
		boolean hasPermission = grantResults.length > 0;
		// Once false, hasPermission stays false, so results such as [GRANTED, DENIED] end as
		// denied.
		for (int i = 0; i < grantResults.length; i++) {
			if (!hasPermission || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
				hasPermission = false;
			} else {
				hasPermission = true;
			}
		}
		if (listener != null) {
			if (hasPermission) {
				listener.onPermissionsGranted();
			} else {
				listener.onPermissionsDenied();
			}
		}

	}

	/**
	 * 检测并申请权限
	 */
	@SuppressLint("NewApi")
	public static void checkAndRequestPermissions(Context context) {
		// 版本判断。当手机系统不低于 23 时，才有必要去判断权限是否获取
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// 获取没有的权限
			int check = collectMissingPermissions(context);
			// A value of 2 means something is missing; the answer arrives later through
			// onRequestPermissionsResult.
			if (check == 2||check==0) {
				requestMissingPermissions(1000, context);
				return;
			}else if(listener==null){
				return;
			}
		}
		if (listener != null) {
			listener.onPermissionsGranted();
		}
	}

	/**
	 * 
	 * 确定缺失权限
	 * 
	 * @param context
	 * @return 2 缺少权限 1 所有权限均允许
	 */
	@SuppressLint("NewApi")
	private static int collectMissingPermissions(Context context) {
		// Cleared first so that entries from an earlier check are not requested again.
		pendingPermissions.clear();
		for (String permission : AppConfig.requiredPermissions) {
			if (context.checkSelfPermission(permission) == PackageManager.PERMISSION_DENIED) {
				pendingPermissions.add(permission);
			}
		}
		return (pendingPermissions != null) && (pendingPermissions.size() > 0) ? 2
				: 1;
	}

}
