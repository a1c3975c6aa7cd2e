/*
 * Holds the server address helpers, the parameter packing used by every request, and the shared
 * mapping from result codes to display text. encryptParams turns a parameter map into one encoded
 * string, which GalvolinRequest sends in place of the separate params.
 */
package com.galvolin.network;

import android.util.Base64;

import com.galvolin.engine.controller.AppConfig;
import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.utils.Debug;
import com.galvolin.utils.EncryptUtil;
import com.galvolin.utils.GalvolinString;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkUtil {
	public static String getBaseUrl() {
		// The controller's debug flag picks the host prefix: dev. when it is set, service.
		// otherwise.
		return (GalvolinController.debugMode ? "https://dev." : "https://service.") + AppConfig.HOST;
	}

	public static String encryptParams(Map<String, String> params) {

		// 测试环境下附加 testing 标记
		if (AppConfig.serviceEnabled || GalvolinController.debugMode) {
			// This writes into the caller's map, so the testing flag becomes part of the signed
			// data.
			params.put("testing", "1");
		}

		try {
			JSONObject info = new JSONObject(params);
			Debug.d("params : " + params.keySet());
			String data = info.toString();
			// The signature below is computed over this URL-encoded text, not over the raw JSON.
			data = URLEncoder.encode(data, "UTF-8");
			// The app key is appended to the data before EncryptUtil.encryptString, so the sign
			// depends on both.
			String sign = data + GalvolinController.getInstance().getAppKey();
			sign = EncryptUtil.encryptString(sign);
			JSONObject json = new JSONObject();
			try {
				json.put("sign", sign);
				json.put("data", data);
			} catch (JSONException e) {
				Debug.w("NetworkUtil", "JSONException");
				Debug.w(e);
			}

			byte[] jsonByte = EncryptUtil.nativeAES(json.toString());
			// Base64.DEFAULT puts line breaks into long output, and they stay in the returned
			// string.
			byte[] baseData = Base64.encode(jsonByte, Base64.DEFAULT);
			
			return new String(baseData, "UTF-8");
			
		} catch (UnsupportedEncodingException e) {
			Debug.w("NetworkUtil", "UnsupportedEncodingException");
			Debug.w(e);
		}

		// Reached only when UTF-8 is reported unsupported, and it gives callers null.
		return null;
	}

	public static String getUcenterUrl() {
		return GalvolinController.debugMode ? "https://dev." + AppConfig.HOST : "https://ucenter.example";
	}

	public static String getMessageUrl() {
		return "http://message." + ( GalvolinController.debugMode ? AppConfig.HOST : AppConfig.HOST );
	}

	public static String getCommonErrorMessage(int errorCode) {
		switch (errorCode) {
		case NetworkCode.PARAMS_ERROR:
			return GalvolinString.network_parameter_error;
		case NetworkCode.INVALID_APP:
			return GalvolinString.network_invalid_app;
		case NetworkCode.NETWORK_NOT_AVAILABLE:
			return GalvolinString.network_not_available;
		case NetworkCode.NETWORK_TIMED_OUT:
			return GalvolinString.network_timed_out;
		case NetworkCode.UNKNOWN_HOST_ERROR:
			return GalvolinString.network_unknown_error;
		case NetworkCode.SERVER_ERROR:
			return GalvolinString.network_error_handling;
		case NetworkCode.ERROR_ACCOUNT_NOT_EXIST:
			return GalvolinString.network_account_does_not_exist;
		case NetworkCode.ERROR_GUEST_PAY_REFUSED:
			return GalvolinString.error_guest_pay_refused;
		case NetworkCode.ANTI_ADDICTION_ERROR:
			return GalvolinString.network_anti_addiction_error;
		case NetworkCode.INFORMATION_NOT_STORED:
			return GalvolinString.network_information_not_stored;
		case NetworkCode.INVALID_INFORMATION_SUBMITTED:
			return GalvolinString.network_invalid_information_submitted;
		case NetworkCode.INFORMATION_ALREADY_EXISTS:
			return GalvolinString.network_information_already_exists;
		}


		// Unlisted codes get the unknown-error text plus the code, so -16 gives that text followed
		// by " : -16".
		return GalvolinString.network_unknown_error +" : "+errorCode;
	}
}
