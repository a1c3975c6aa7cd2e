/*
 * Gathers device, network and app facts into public String fields, keeps a random per-app device
 * ID that persists across launches, and returns these facts as string maps. The constructor runs
 * init, which fills the fields and settles udid through generateDeviceNudid, then checks Google
 * Play services: if they are available, the advertising ID is fetched on a background task and
 * sendOpenAction follows once it is stored; otherwise sendOpenAction is called at once. udid lives
 * in a hidden external-storage file and in SharedPreferences. getTotalSystemInfo reflects over the
 * public String fields, so each such field becomes a map key.
 */
package com.galvolin.engine.controller;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.galvolin.engine.GalvolinPlatform;
import com.galvolin.utils.Debug;
import com.galvolin.utils.NetUtils;
import com.galvolin.utils.NotProguard;
import com.galvolin.utils.GalvolinString;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * 系统讯息
 */
public class SystemInfo implements NotProguard {
	private static final String ATTRIBUTION_ID_COLUMN_NAME = "aid";
	private static final Uri ATTRIBUTION_ID_CONTENT_URI = Uri.parse("content://com.facebook.katana.provider.AttributionIdProvider");
	private static final int CONTEXT_MODE = Context.MODE_PRIVATE;
	/**
	 * Used both as the SharedPreferences file name and as the key inside it.
	 */
	private static final String SP_GAVEGAME_UUID = "gavegameUUID";
	/**
	 * Forms the external file name: for app ID 123 the path is the storage root plus
	 * "/.123_gavegameUUID".
	 */
	private static final String GAVEGAME_UUID_SUFFIX = "_" + SP_GAVEGAME_UUID;

	/**
	 * All collection, the background lookup and a possible Toast start here, so construction has
	 * side effects beyond filling fields.
	 */
	public SystemInfo(Context context) {
		init(context);
	}

	/**
	 * 获取advertId
	 */

	public void getadvertId(final Context context) {
		try {


			// Runs off the main thread because the advertising ID lookup blocks; onPostExecute
			// runs back on the main thread.
			new AsyncTask<Void, Void, String>() {
				@Override
				protected String doInBackground(Void... params) {
					try {
						return AdvertisingIdClient.getAdvertisingIdInfo(context)
								.getId();
					}  catch (GooglePlayServicesNotAvailableException e) {
						e.printStackTrace();
					} catch (GooglePlayServicesRepairableException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
						// Any failure yields null, so advertising_id can stay null;
						// getTotalSystemInfo then reports it as "".
						return null;
				}

				@Override
				protected void onPostExecute(String advertisingId) {

					// advertising_id is assigned before sendOpenAction is called.
					advertising_id = advertisingId;
					Debug.e("advertId", "PermissionHelper=" + advertising_id);
					GalvolinController.getInstance().sendOpenAction();
				}
			}.execute();
		} catch (Exception e) {
			// If the task cannot be created or started, the open action is still sent.
			GalvolinController.getInstance().sendOpenAction();
		}

	}


	/**
	 * 在Sd卡根目录保存uuid *
	 */
	private void WriteToExternalStorage(String uuid) {
		// 获取SD卡路径前半部分
		String dirName = Environment.getExternalStorageDirectory() + "";
		File f = new File(dirName);
		// 判断路径是否存在，如果不存在，则创建
		if (!f.exists()) {
			f.mkdir();
		}
		// The leading dot makes the name a hidden file in the storage root; getToExternalStorage
		// builds the same path.
		dirName = dirName + "/." + GalvolinPlatform.getAppID()
				+ GAVEGAME_UUID_SUFFIX;
		try {
			FileOutputStream fileout = new FileOutputStream(dirName);

			// Written in the platform default charset and read back as UTF-8; a UUID is plain
			// ASCII, so both decode alike.
			fileout.write(uuid.getBytes());
			fileout.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 在手机内部存储空间的xml保存uuid *
	 */
	private void WriteToInternalStorage(Context context, String uuid) {
		SharedPreferences prefs = context.getSharedPreferences(
				SP_GAVEGAME_UUID, CONTEXT_MODE);
		Editor editor = prefs.edit();
		editor.putString(SP_GAVEGAME_UUID, uuid);
		// commit writes synchronously, so the value is on disk before generateDeviceNudid
		// continues.
		editor.commit();
	}

	/**
	 * 检测是否有SD卡读写权限
	 * 
	 * @return true 有 false 无
	 */
	public static boolean checkExternalStoragePermission(Context activity) {
		// 版本判断。当手机系统不低于 23 时，才有必要去判断权限是否获取
		int perm = 0;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			perm = ContextCompat.checkSelfPermission(activity,
					Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}
		Debug.i("Permission",
				"Permission=sssss" + (perm == PackageManager.PERMISSION_GRANTED));
		Debug.i("Permission", "perm=" + perm + "++Permission="
				+ AppConfig.requiredPermissions[0]);
		Debug.i("Permission", "Permission=" + AppConfig.requiredPermissions[0]);

		return perm == PackageManager.PERMISSION_GRANTED;

	}

	/**
	 * Queried live on each call, unlike connection_type, which is captured once in init.
	 */
	private String getConnectionType() {
		ConnectivityManager cm = (ConnectivityManager) GalvolinController
				.getInstance().getContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();

		if (netInfo == null)
			return "NO_NETWORK";
		return netInfo.getTypeName();
	}

	/**
	 * Returns "" when the provider is absent or has no row; otherwise it returns the first row's
	 * column value.
	 */
	private String getFacebookAttributionId() {
		ContentResolver cr = GalvolinController.getInstance()
				.getApplicationContext().getContentResolver();
		String[] columns = { ATTRIBUTION_ID_COLUMN_NAME };
		Cursor c = cr.query(ATTRIBUTION_ID_CONTENT_URI, columns, null, null,
				null);
		if (c == null)
			return "";
		if (!c.moveToFirst()) {
			c.close();
			return "";
		}

		String attributionId = c.getString(c
				.getColumnIndex(ATTRIBUTION_ID_COLUMN_NAME));
		c.close();
		return attributionId;
	}

	/**
	 * Returns the first non-loopback IPv4 address in interface order, or "UNKNOWN_IP" when none is
	 * found or enumeration fails.
	 */
	private String getLocalIpAddress() {
		try {
			for (NetworkInterface intf : Collections.list(NetworkInterface
					.getNetworkInterfaces())) {
				for (InetAddress inetAddress : Collections.list(intf
						.getInetAddresses())) {
					if (!inetAddress.isLoopbackAddress()) {
						String ipv4addr = inetAddress.getHostAddress();
						if (NetUtils.isIPv4Address(ipv4addr))
							return ipv4addr;
					}
				}
			}
		} catch (SocketException ex) {
			Debug.w("SystemInfo", "LocalIpAddress error");
			Debug.w(ex);
		}
		return "UNKNOWN_IP";
	}

	/**
	 * 在Sd卡根目录获取uuid *
	 */

	private String getToExternalStorage() {
		String result_udid = null;
		try {

			String dirName = Environment.getExternalStorageDirectory() + "/."
					+ GalvolinPlatform.getAppID() + GAVEGAME_UUID_SUFFIX;
			Debug.d("Permission", "getSaveExternalStage  dirName = " + dirName);
			FileInputStream fileIn = new FileInputStream(dirName);
			InputStreamReader inReader = new InputStreamReader(fileIn, "UTF-8");
			// The buffer is sized from available(), which for a local file is its remaining byte
			// count; UUID text is single-byte, so the char count matches.
			char[] inputBuffer = new char[fileIn.available()];
			inReader.read(inputBuffer);
			inReader.close();
			fileIn.close();
			result_udid = new String(inputBuffer);

		} catch (IOException e) {
			// A missing file throws FileNotFoundException, which lands here and leaves the result
			// null.
			e.printStackTrace();
		}
		Debug.d("Permission", "getSaveExternalStage  result = " + result_udid);
		return result_udid;
	}

	/**
	 * 在手机内部存储空间的xml获取uuid *
	 */
	private String getToInternalStorage(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				SP_GAVEGAME_UUID, CONTEXT_MODE);
		// Null when no ID has been stored yet.
		String result_uuid = prefs.getString(SP_GAVEGAME_UUID, null);
		
		return result_uuid;
	}

	private void init(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		WifiManager wm = (WifiManager) context.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		WindowManager wm2 = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		wm2.getDefaultDisplay().getMetrics(displayMetrics);

		os_name = "Android";
		os_version = Build.VERSION.RELEASE;
		os_lang = Locale.getDefault().getLanguage();
		ip = getLocalIpAddress();
		mac = wm.getConnectionInfo().getMacAddress();
		connection_type = (netInfo == null) ? "NO_NETWORK" : netInfo
				.getTypeName();
		// Height first, then width, then density, for example "1920x1080x480".
		screen_resolution = wm2.getDefaultDisplay().getHeight()
				+ "x"
				+ wm2.getDefaultDisplay().getWidth()
				+ "x"
				+ displayMetrics.densityDpi;
		carrier = telephonyManager.getNetworkOperatorName();
		brand = Build.BRAND;
		manufacturer = Build.MANUFACTURER;
		model = Build.MODEL;
		android_id = Settings.Secure.getString(
				context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// Build.SERIAL exists only from API 9, so older devices report "NO_SERIAL".
		device_serial = Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD ? Build.SERIAL
				: "NO_SERIAL";
		country = telephonyManager.getSimCountryIso();
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getApplicationInfo().packageName, 0);
			// Combines name and code, for example "1.2_12"; it stays null when the package lookup
			// fails.
			app_version = packageInfo.versionName + "_"
					+ packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Debug.w("SystemInfo", "NameNotFoundException");
			Debug.w(e);
		}
		// udid is settled before the advertising ID lookup, so it is set by the time
		// sendOpenAction runs.
		generateDeviceNudid(context);


		try {
			int resultCode = GoogleApiAvailability.getInstance()
					.isGooglePlayServicesAvailable(context);
			Debug.e("resultCode","resultCode="+resultCode);
			if (resultCode == ConnectionResult.SUCCESS) {
				Debug.e("resultCode", "ConnectionResult resultCode  SUCCESS =" + resultCode);
				getadvertId(context);
			} else {
				Debug.e("resultCode", "ConnectionResult resultCode  =" + resultCode);
				GalvolinController.getInstance().sendOpenAction();
			}
		} catch (Exception e) {
			Debug.w("GoogleApiAvailability","GoogleApiAvailability Exception");
			GalvolinController.getInstance().sendOpenAction();
			Debug.w(e);
		}



	}

	/**
	 * With storage permission, the external file wins; otherwise the prefs value is copied to the
	 * file; otherwise a new UUID is stored in both places. Without permission, only prefs are read
	 * or written, and a Toast is shown on every call.
	 */
	public void generateDeviceNudid(final Context context) {
		try {

			// 如果用户没有允许读取外部存储空间，设备将采用非标准的策略生成NUDID
			if (checkExternalStoragePermission(context)) {
				// 去SD卡下寻找.{申請這個APP的appID}_gavegameUUID文件，如果文件存在，去讀取並存取uuid
				if (getToExternalStorage() != null) {
					// getToExternalStorage is called again here, so the file is read twice.
					udid = getToExternalStorage();
					Debug.d("Permission", "getToExternalStorage  uuid = " + udid);
				} else  //偵測下internal
				if (getToInternalStorage(context) != null) {
					udid = getToInternalStorage(context);
					Debug.d("Permission", "getToInternalStorage  uuid = " + udid);
					WriteToExternalStorage(udid); // 因為SD卡沒有這個檔案，記錄寫入SD卡
				} else {
					udid = generateUDID();
					WriteToExternalStorage(udid); // 1. 因為SD卡沒有這個檔案，記錄寫入SD卡
					WriteToInternalStorage(context, udid); // 2. SharedPreferences既無appkey，也沒有游戲空間記錄檔，所以信息寫入xml
				}
				Debug.d("Permission", "onCheckSuccess , udid = " + udid);
			} else {
				if (getToInternalStorage(context) != null) {
					Debug.d("Permission", "getToInternalStorage  onCheckFailed uuid = " + udid);
					udid = getToInternalStorage(context);

				} else {
					udid = generateUDID();
					Debug.d("Permission", "  onCheckFailed generateUUID  = " + udid);
					WriteToInternalStorage(context, udid); // 2. SharedPreferences既無appkey，也沒有游戲空間記錄檔，所以信息寫入xml
				}
				Debug.d("Permission", "onCheckFailed \uff0c udid = " + udid);

				// Toast.makeText needs a thread with a Looper; if it throws, the catch below
				// swallows the error and udid stays as already set.
				Toast.makeText(
						context,
						GalvolinString.perssion_toast_show_text,
						Toast.LENGTH_LONG).show();

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected String generateUDID() {
		String uuid = UUID.randomUUID().toString();
		Debug.i("SystemInfo", "uuid = " + uuid);
		return uuid;
	}

	/**
	 * Sends only app_id, udid and the current connection type; udid is null if generateDeviceNudid
	 * failed.
	 */
	public Map<String, String> getSimpleSystemInfo() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("app_id", GalvolinController.getInstance().getAppId());
		map.put("udid", udid);
		map.put("connection_type", getConnectionType());
		return map;
	}

	public Map<String, String> getTotalSystemInfo() {
		Map<String, String> map = new HashMap<String, String>();
		try {
			// getFields covers only public fields, and only String-typed ones are copied, with
			// null stored as "".
			for (Field field : this.getClass().getFields()) {
				Object obj = field.get(this);
				if (field.getType() == String.class) {
					String value = (String) obj;
					String key = field.getName();
					map.put(key, (value == null) ? "" : value);
				}
			}
			// Put after the reflected fields, so these entries override any field with the same
			// name.
			map.put("app_id", GalvolinController.getInstance().getAppId());
			map.put("facebook_aid", getFacebookAttributionId());
		} catch (Exception e) {
			Debug.w("SystemInfo", "Make SystemInfoMap Failed.");
			Debug.w(e);
		}
		return map;
	}

	/**
	 * Names are used verbatim as map keys by getTotalSystemInfo, so renaming a field changes the
	 * reported key.
	 */
	public String os_name;
	public String os_version;
	public String os_lang;
	public String app_version;
	public String ip;
	public String mac;
	public String device_serial;
	public String connection_type;
	public String screen_resolution;
	public String country;
	public String carrier;
	public String brand;
	public String manufacturer;
	public String model;
	public String android_id;
	public String udid;
	/**
	 * Set asynchronously in onPostExecute, so it may still be null right after construction.
	 */
	public String advertising_id;
}
