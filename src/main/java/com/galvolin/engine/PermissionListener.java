package com.galvolin.engine;

/**
 * 权限回调监听
 */
public interface PermissionListener {

	/**
	 * 权限申请成功回调
	 */
	void onPermissionsGranted();

	/**
	 * 权限申请失败回调
	 */
	void onPermissionsDenied();
}
