/*
 * Reports the app's package name, version name and version code to the update-check endpoint and
 * forwards the reply. The package info is read from the controller's context at construction. On
 * success the callback gets the code, which is always zero there, and the data object. Any other
 * code gets a common error message and is logged.
 */
package com.galvolin.network;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.error.NetworkException;
import com.galvolin.utils.Debug;

import org.json.JSONObject;

public abstract class CheckRequest extends GalvolinRequest
{
	public CheckRequest() {

		setRequestAddress(NetworkUtil.getBaseUrl() + "/api/server/check_update_version");

		Context ctx = GalvolinController.getInstance().getContext();
		String packageName = ctx.getApplicationInfo().packageName;
		PackageInfo packageInfo = null;
		try {
			packageInfo = ctx.getPackageManager().getPackageInfo(
					packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			Debug.w(CheckRequest.class.getSimpleName(), "Cannot get PackageInfo.");
			Debug.w(e);
		}

		addParam("package_name", packageName);
		addParam("version_name", packageInfo.versionName);
		// versionCode is an int that string concatenation turns into text, so 42 becomes "42".
		addParam("version_code", packageInfo.versionCode + "");

		setResponse(new Response() {
			@Override
			public void onResponse(Result result) {
				int code = result.getCode();
				JSONObject data = result.getData();

				if (code == NetworkCode.NO_ERROR) {
					onCheckSuccess(code, data);
				}
				else {
					onCheckFailed(code, NetworkUtil.getCommonErrorMessage(code));
					Debug.e(new NetworkException(CheckRequest.class.getSimpleName(), code));
				}
			}
		});
	}

	protected abstract void onCheckSuccess(int code, JSONObject data);
	protected abstract void onCheckFailed(int errorCode, String errorMessage);
}
