/*
 * Central singleton of the SDK. preInit stores the Application context and sets up helpers, init
 * builds the instance from a run config and calls init on each field whose declared type
 * implements ManagerLifecycle, and release reverses this and drops the instance. Other code
 * reaches the user session, event, activity, statistic and track managers through getInstance,
 * which returns null outside the init–release window. A main-looper Handler carries all UI work: a
 * four-state progress dialog whose show and close requests may arrive from any thread, and one
 * reused Toast. Login and registration callbacks are forwarded to UserSession, which persists and
 * announces them.
 */
package com.galvolin.engine.controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.galvolin.engine.GalvolinRunConfig;
import com.galvolin.engine.manager.EventManager;
import com.galvolin.engine.manager.ManagerLifecycle;
import com.galvolin.engine.manager.impl.ActivityManagerImpl;
import com.galvolin.engine.manager.impl.EventManagerImpl;
import com.galvolin.engine.manager.impl.ExceptionManagerImpl;
import com.galvolin.engine.pingback.StatisticManager;
import com.galvolin.engine.thirdplatform.ThirdPlatformManager;
import com.galvolin.engine.track.TrackManagerImpl;
import com.galvolin.event.PlatformReleaseEvent;
import com.galvolin.manager.ExceptionManager;
import com.galvolin.manager.InvitationManager;
import com.galvolin.manager.ShareManager;
import com.galvolin.manager.TrackManager;
import com.galvolin.network.GetEventRequest;
import com.galvolin.network.NetworkClient;
import com.galvolin.network.NetworkClientFactory;
import com.galvolin.service.StatService;
import com.galvolin.service.SuspensionWindowService;
import com.galvolin.ui.NotifyActivity;
import com.galvolin.utils.BuglyHelper;
import com.galvolin.utils.Debug;
import com.galvolin.utils.JGHelper;
import com.galvolin.utils.PackConfig;
import com.galvolin.utils.ResourcesUtil;
import com.galvolin.utils.TR;
import com.galvolin.utils.GalvolinString;
import com.galvolin.utils.VerifyUtil;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 管理器，如用户管理器，活动管理器，网络管理器等
 * 
 */
public final class GalvolinController {

	/**
	 * Static, so the debug flag of the most recent config applies process-wide.
	 */
	public static boolean debugMode;
	private static String loginType = "";
	private static SystemInfo systemInfo;

	/**
	 * Keeps the stat service binder in statServiceBinder only while connected. postLifeStats
	 * checks it for null, so stats posted before connection or after a disconnect return false
	 * instead of throwing.
	 */
	private static ServiceConnection statServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			statServiceBinder = (StatService.LocalBinder) service;
			Debug.d("StatService", "onStatServiceConnected");
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			statServiceBinder = null;
			Debug.d("StatService", "onStatServiceDisconnected");
		}

	};

	protected static StatService.LocalBinder statServiceBinder;

	private static Context applicationContext;

	private Dialog progressDialog;

	private TextView progressText;

	/**
	 * Set when closeProgressDialog arrives while the dialog is still SHOWING. The show listener
	 * reads it and dismisses right after show() instead of moving to SHOWED.
	 */
	private boolean dismissPending;

	private Toast toast;

	/**
	 * Must run after preInit or setApplicationContext, because starting and binding the services
	 * use the static application context. instance is assigned before initManagers because the
	 * reflection there reads each manager field from instance. The config context is cast to
	 * Activity, so a non-Activity context throws ClassCastException here, after the managers were
	 * already initialised.
	 */
	public static void init(GalvolinRunConfig config) {
		GalvolinController.instance = new GalvolinController(config);
		instance.initManagers(config);

		// systemInfo has to exist before initBuglyUserData, which reads its connection type,
		// resolution and OS version.
		systemInfo = new SystemInfo((Activity) config.getContext());
		initBuglyUserData((Activity) config.getContext());
		if (AppConfig.serviceEnabled) {
			instance.getApplicationContext().startService(
					new Intent(instance.getApplicationContext(),
							SuspensionWindowService.class));
		}
		// statEnabled defaults to false, so by default nothing is bound and postLifeStats returns
		// false.
		if (AppConfig.statEnabled) {
			Intent intent = new Intent(instance.getApplicationContext(),
					StatService.class);
			instance.getApplicationContext().bindService(intent,
					statServiceConnection, Context.BIND_AUTO_CREATE);
		}

	}

	/**
	 * Records the SDK version and device details as crash-report user data. systemInfo is null
	 * until init sets it, so calling this earlier throws NullPointerException.
	 */
	protected static void initBuglyUserData(Context context) {
		BuglyHelper.putUserData(context, "sdkVersion", "2.0.4");
		BuglyHelper.putUserData(context, "connectType",
				systemInfo.connection_type);
		BuglyHelper.putUserData(context, "screenResolution",
				systemInfo.screen_resolution);
		BuglyHelper.putUserData(context, "osVersion", systemInfo.os_version);
	}

	private static GalvolinController instance;

	/**
	 * Only stores the Application and sets up helpers; it creates no instance, so getInstance
	 * stays null until init.
	 */
	public static void preInit(Application application) {
		GalvolinController.applicationContext = application;
		PackConfig.init(application);
		BuglyHelper.init(GalvolinController.applicationContext);
		// 初始化tivicloud资源
		ResourcesUtil.initResources(GalvolinController.applicationContext);
		JGHelper.JGinit(GalvolinController.applicationContext);
	}

	/**
	 * The release event goes out before the managers are released, so listeners still see live
	 * managers. Unbinding goes through getInstance, which is why instance is cleared last. A
	 * second call finds instance null and does nothing.
	 */
	public static void release() {
		if (GalvolinController.instance != null) {
			// 发出游戏发生退出的事件
			instance.eventManager
					.dispatchEvent(new PlatformReleaseEvent());
			instance.releaseManagers();
			if (AppConfig.statEnabled) {
				GalvolinController.getInstance().getApplicationContext()
						.unbindService(statServiceConnection);
			}
			GalvolinController.instance = null;

		}
	}

	public static void setApplicationContext(Context context) {
		GalvolinController.applicationContext = context;
	}

	/**
	 * 获取实例
	 * 
	 * @return
	 */
	public static GalvolinController getInstance() {
		// Logs instead of throwing, so callers get null before init or after release and must
		// check.
		if (GalvolinController.instance == null) {
			Debug.e("GalvolinController",
					"Cannot get NorthwindController instance.");
		}
		return GalvolinController.instance;
	}

	/**
	 * 私有构造器
	 * 
	 * @param config
	 */
	private GalvolinController(GalvolinRunConfig config) {
		GalvolinController.debugMode = config.isDebug();
		this.appId = config.getAppId();
		this.appKey = config.getAppKey();
		this.channelId = config.getChannelId();
		this.platformId = config.getPlatformId();
		this.packageId = config.getPackeageId();
		this.sign = config.getSign();
		this.screenOrientation = config.getScreenOrientation();
		this.extraAttributeMap = config.getExtraAttributeMap();
		Locale locale = config.getLocale();
		// Without a configured locale the language comes from the config context's current
		// resources configuration, so appLanguage is a language code such as "en" either way.
		if (locale == null) {
			// 如果未设置语言，使用当前语言
			locale = config.getContext().getResources().getConfiguration().locale;
		}
		this.appLanguage = locale.getLanguage();
		this.mainHandler = new Handler(Looper.getMainLooper());
		this.client = NetworkClientFactory.createClient();
		this.userSession = new UserSession();
		this.exceptionManager = new ExceptionManagerImpl();
		this.thirdPlatformManager = new ThirdPlatformManager();
		this.activityManager = new ActivityManagerImpl();
		this.statisticManager = new StatisticManager();
		this.eventManager = new EventManagerImpl();
		this.trackManager = new TrackManagerImpl();
		// Screen density is captured once here; dp2px uses it for all later conversions.
		density = config.getContext().getResources().getDisplayMetrics().density;
	}

	/**
	 * The cast truncates toward zero. With density 1.5, dp 10 gives 15 and dp 3 gives 4, since 4.5
	 * is cut down.
	 */
	public int dp2px(int dp) {
		return (int) (dp * density);
	}

	/**
	 * 当前活动的Activity，没有时使用Ui内容绑定的Context
	 */
	public Context getActiveContext() {
		// Falls back to the pending activity from getContext when nothing is active; both may be
		// null.
		Context activeActivity = getActivityManager().getActiveActivity();
		return activeActivity == null ? getContext() : activeActivity;
	}

	private float density;
	private InvitationManager invitationManager;

	private ShareManager shareManager;

	protected boolean thirdPlatform = false;

	private String facebookUrl = "";
	protected boolean loginSuccess = false;
	protected boolean guestNewUser = false;
	protected int guestBindEmail = 0;

	/** 游戏ID */
	private String appId;
	/** 游戏KEY */
	private String appKey;
	/** 分包渠道 */
	private String channelId;
	private String platformId;
	private String packageId;
	private String sign;

	private int screenOrientation;

	private Map<String, String> extraAttributeMap;

	private String appLanguage;

	private Handler mainHandler;

	private NetworkClient client;

	private UserSession userSession;

	private ExceptionManager exceptionManager;

	private ThirdPlatformManager thirdPlatformManager;

	private ActivityManagerImpl activityManager;

	private StatisticManager statisticManager;

	private EventManager eventManager;

	private TrackManager trackManager;

	/**
	 * 活动管理器
	 * 
	 * @return
	 */
	public ActivityManagerImpl getActivityManager() {
		return this.activityManager;
	}

	public String getAppId() {
		return this.appId;
	}

	public String getAppKey() {
		return this.appKey;
	}

	public String getAppLanguage() {
		return this.appLanguage;
	}

	/**
	 * 采用application的context
	 * 
	 * @return
	 */
	public Context getApplicationContext() {
		return GalvolinController.applicationContext;
	}

	public String getChannelId() {
		return this.channelId;
	}

	/**
	 * 网络客户端
	 * 
	 * @return
	 */
	public NetworkClient getClient() {
		return this.client;
	}

	/**
	 * Ui内容绑定的Context
	 */
	public Context getContext() {
		// May be null. getActiveContext, requestNofityActivity and showProgressDialog all rely on
		// this pending activity.
		return getActivityManager().getPendingActivity();
	}

	/**
	 * 事件管理器
	 * 
	 * @return
	 */
	public EventManager getEventManager() {
		return this.eventManager;
	}

	public ExceptionManager getExceptionManager() {
		return this.exceptionManager;
	}

	/**
	 * 请求扩展属性
	 * 
	 * @param key
	 * @return
	 */
	public String getExtraAttribute(String key) {
		return this.extraAttributeMap.get(key);
	}

	/**
	 * 请求扩展属性MAP
	 * 
	 * @return
	 */
	public Map<String, String> getExtraAttributeMap() {
		return this.extraAttributeMap;
	}

	public String getFacebookUrl() {
		return this.facebookUrl;
	}

	public int getGuestBindEmail() {
		return this.guestBindEmail;
	}

	public InvitationManager getInvitationManager() {
		return this.invitationManager;
	}

	public boolean getLoginSuccess() {
		return this.loginSuccess;
	}

	public String getLoginType() {
		return loginType;
	}

	public String getPackageID() {
		return this.packageId;
	}

	public String getPlatformId() {
		return this.platformId;
	}

	public int getScreenOrientation() {
		return this.screenOrientation;
	}

	public ShareManager getShareManager() {
		return this.shareManager;
	}

	public String getSign() {
		return this.sign;
	}

	public StatisticManager getStatisticManager() {
		return this.statisticManager;
	}

	public SystemInfo getSystemInfo() {
		// systemInfo is static, so every caller sees the one built by the last init.
		return this.systemInfo;
	}

	public ThirdPlatformManager getThirdPlatformManager() {
		return this.thirdPlatformManager;
	}

	public TrackManager getTrackManager() {
		return this.trackManager;
	}

	public UserSession getUserSession() {
		return this.userSession;
	}

	/**
	 * Walks every declared field, static ones included, and keeps those whose declared type passes
	 * asSubclass(ManagerLifecycle). Primitive or unrelated types throw ClassCastException and are
	 * skipped. The check uses the declared type, not the stored object. A null field or an init
	 * that throws is logged and the loop continues, so one failing manager does not stop the rest.
	 * getDeclaredFields gives no guaranteed order, so managers cannot depend on each other's init
	 * order.
	 */
	private void initManagers(GalvolinRunConfig config) {
		Field[] managerFields = GalvolinController.class.getDeclaredFields();
		for (Field field : managerFields) {
			field.setAccessible(true);
			try {
				field.getType().asSubclass(ManagerLifecycle.class);
			} catch (ClassCastException e) {
				continue;
			}
			try {
				((ManagerLifecycle) field.get(instance)).init(config);
			} catch (Exception e) {
				Debug.w("Init Manager Failed : " + field.getName());
				Debug.w(e);
			}
		}
	}

	/**
	 * 组件是否被销毁
	 * 
	 * @param activity
	 * @return
	 */
	@SuppressLint("NewApi")
	public boolean isActivityDestoryed(Activity activity) {
		// isDestroyed exists only from API 17. Older versions use isFinishing, which is already
		// true while the activity is finishing but not yet destroyed.
		if (Build.VERSION.SDK_INT >= 17) {
			return activity.isDestroyed();
		} else {
			return activity.isFinishing();
		}
	}

	public boolean isGuestNewUser() {
		return this.guestNewUser;
	}

	public boolean isThirdPlatform() {
		return this.thirdPlatform;
	}

	public void notifyGuestLoginSuccess(String userid, String token,
			String username, Map<String, String> extraData) {
		// No third-platform name is passed, so the cached guest user reports the default platform
		// name.
		this.userSession.onLoginSuccess(userid, username, token, null, null,
				extraData);
	}

	public void notifyNormalLoginSuccess(String useremail, String phone,
			String password, String userid, String username, String token,
			Map<String, String> extraData) {
		this.userSession.onLoginSuccess(userid, username, token, null, null,
				extraData);
		// The email is remembered as the history name; when it is empty, the phone number is used
		// instead.
		String historyUser = useremail;
		if (!VerifyUtil.notEmpty(historyUser)) {
			historyUser = phone;
		}
		this.userSession.saveHistoryUsername(historyUser);

	}

	public void notifyRegisterSuccess(String account, String password,
			String displayName) {
		this.userSession.onRegisterSuccess(account, password, displayName);
	}

	public void notifyRegisterSuccessEx(String uid, String userName,
			String third_platform_name, String third_platform_key) {
		this.userSession.onRegisterSuccessEx(uid, userName,
				third_platform_name, third_platform_key);
	}

	/**
	 * 通知有用户登录，只有用户成功登录后，才需要去调用这个接口
	 * 
	 * @param userId 用户在你的帐号系统中的ID
	 * @param nickname 用户昵称
	 * @param loginToken 用户登录凭证
	 * @param third_platform_name 第三方平台名
	 * @param third_platform_key 第三方平台用户key
	 * @param extraData 扩展参数
	 */
	public void notifyTokenLoginSuccessEx(String userId, String nickname,
			String loginToken, String third_platform_name,
			String third_platform_key, Map<String, String> extraData) {
		this.userSession.onLoginSuccess(userId, nickname, loginToken,
				third_platform_name, third_platform_key, extraData);
	}

	public void notifyUserBindSuccess(final String name) {
		this.userSession.saveHistoryUsername(name);
	}

	/**
	 * 发送到主线程
	 * 
	 * @param runnable
	 */
	public void post2MainThread(Runnable runnable) {
		this.mainHandler.post(runnable);
	}

	public void post2MainThreadDelayed(Runnable runnable, long delay) {
		this.mainHandler.postDelayed(runnable, delay);
	}

	/**
	 * Returns false while the stat service is not connected, including when statEnabled kept it
	 * from being bound.
	 */
	public boolean postLifeStats(int type) {

		if (statServiceBinder != null) {
			return statServiceBinder.postStats(type);
		}
		return false;

	}

	public void requestExitContext() {
		Context context = this.getContext();
		// Only an Activity can be finished; any other context type is left alone.
		if (context != null && context instanceof Activity) {
			((Activity) context).finish();
		}
	}

	public void requestNofityActivity(String events) {
		Debug.i("requestNofityActivity");
		// The pending activity serves both as the Intent's source and as the starter, so it must
		// be non-null here or a NullPointerException follows.
		Intent intent = new Intent(
				GalvolinController.getInstance().getContext(),
				NotifyActivity.class);
		intent.putExtra("data", events);
		GalvolinController.getInstance().getContext().startActivity(intent);
	}

	/**
	 * Fetches events of the given type. onEventReceived opens NotifyActivity only when the
	 * response's data array is non-empty, passing that array as a JSON string. A missing or
	 * non-array data entry raises JSONException, which is logged and ignored.
	 */
	public void requestNotify(int eventType) {
		Debug.i("requestNotify");
		new GetEventRequest(eventType) {

			@Override
			protected void onError(int errorCode, String message) {
				Debug.w(errorCode + " " + message);
			}

			@Override
			protected void onEventReceived(JSONObject events) {
				Debug.d("events" + events.toString());
				try {
					if (events.getJSONArray("data").length() > 0) {
						requestNofityActivity(events.getJSONArray("data")
								.toString());
					}
				} catch (JSONException e) {
					Debug.w(e);
				}

			}

		}.connect();
	};

	/**
	 * A referrer stored in preferences is reported once. It goes into the data of report type 2
	 * and is then removed, so later opens report null data. The OPEN track event follows 2000 ms
	 * later on the main thread.
	 */
	public void sendOpenAction() {

		String referrer = getReferrer();
		Map<String, String> data = null;
		if (referrer != null) {
			data = new HashMap<String, String>();
			data.put("android_referrer", referrer);
			clearReferrer();
		}
		statisticManager.report(2, data);

		GalvolinController.getInstance().post2MainThreadDelayed(new Runnable() {

			@Override
			public void run() {
				// release may run during the two-second delay, so the instance is checked again
				// before tracking.
				if (GalvolinController.getInstance() != null) {
					GalvolinController
							.getInstance()
							.getTrackManager()
							.trackEvent(
									new TrackManager.TrackEvent(
											TrackManager.OPEN));

				}
			}

		}, 2 * 1000);
	}

	private void clearReferrer() {

		SharedPreferences pf = GalvolinController.getInstance()
				.getApplicationContext()
				.getSharedPreferences("SevengaReferrer", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pf.edit();
		editor.remove("Referrer");
		editor.commit();
	}

	/**
	 * Reads the same preferences file and key that clearReferrer removes; null means nothing is
	 * stored.
	 */
	private String getReferrer() {

		SharedPreferences pf = GalvolinController.getInstance()
				.getApplicationContext()
				.getSharedPreferences("SevengaReferrer", Context.MODE_PRIVATE);
		return pf.getString("Referrer", null);
	}

	/**
	 * Uses the same field filter as initManagers, so exactly the managers that received init now
	 * receive release. Failures are logged per field.
	 */
	private void releaseManagers() {
		Field[] managerFields = GalvolinController.class.getDeclaredFields();
		for (Field field : managerFields) {
			field.setAccessible(true);
			try {
				field.getType().asSubclass(ManagerLifecycle.class);
			} catch (ClassCastException e) {
				continue;
			}
			try {
				((ManagerLifecycle) field.get(instance)).release();
			} catch (Exception e) {
				Debug.w("Release Manager Failed : " + field.getName());
				Debug.w(e);
			}
		}
	}

	/**
	 * Runs on the main thread from the show runnable. The show listener either completes SHOWING
	 * to SHOWED or dismisses at once if a close arrived meanwhile. The dismiss listener resets the
	 * state to CLOSED and drops the dialog, so the next show builds a new one on whatever context
	 * it is given. setCancelable(false) leaves closeProgressDialog as the only way to close it.
	 */
	private void createProgressDialog(Context context) {
		this.progressDialog = new Dialog(context,
				TR.style.tivic_transparent_dialog);
		this.progressDialog.setContentView(TR.layout.gg_progress_dialog);
		this.progressText = (TextView) this.progressDialog
				.findViewById(TR.id.gg_progress_dialog_text);

		this.progressDialog.setCancelable(false);
		this.progressDialog
				.setOnShowListener(new DialogInterface.OnShowListener() {

					@Override
					public void onShow(DialogInterface dialog) {
						if (GalvolinController.this.dismissPending) {
							GalvolinController.this.dismissPending = false;
							GalvolinController.this.dismissProgressDialogOnMain();
						} else {
							GalvolinController.this.progressDialogState = GalvolinController.SHOWED;
						}
					}
				});

		this.progressDialog
				.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						GalvolinController.this.progressDialogState = GalvolinController.CLOSED;
						GalvolinController.this.progressDialog = null;
					}
				});
	}

	public synchronized void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public void setFacebookUrl(String facebookUrl) {
		this.facebookUrl = facebookUrl;
	}

	public void setGuestBindEmail(int guestBindEmail) {
		this.guestBindEmail = guestBindEmail;
	}

	public void setGuestNewUser(boolean guestNewUser) {
		this.guestNewUser = guestNewUser;
	}

	public void setLoginSuccess(boolean loginSuccess) {
		this.loginSuccess = loginSuccess;
	}

	public void setLoginType(String type) {
		GalvolinController.loginType = type;
	}

	public void setThirdPlatform(boolean thirdPlatform) {
		this.thirdPlatform = thirdPlatform;
	}

	/**
	 * Progress dialog states: CLOSED means nothing on screen, SHOWING means a show is queued or
	 * running, SHOWED means visible, and CLOSING means a dismiss is queued.
	 */
	private static final int CLOSED = 0;
	private static final int SHOWING = 1;
	private static final int SHOWED = 2;
	private static final int CLOSING = 3;

	private void dismissProgressDialogOnMain() {
		GalvolinController.this.post2MainThread(new Runnable() {

			@Override
			public void run() {
				try {
					GalvolinController.this.progressDialogState = GalvolinController.CLOSING;
					// With no dialog no dismiss listener will fire, so the state goes straight
					// back to CLOSED here.
					if (GalvolinController.this.progressDialog != null) {
						GalvolinController.this.progressDialog.dismiss();
					} else {
						GalvolinController.this.progressDialogState = GalvolinController.CLOSED;
					}
				} catch (Exception e) {
					Debug.w("Dismiss ProgressDialog throw Exception : ");
					Debug.w(e);
				}
			}

		});
	}

	/**
	 * 用于保证progressDialog使用时的线程安全以及状态正常
	 */
	private int progressDialogState = GalvolinController.CLOSED;

	/**
	 * CLOSED needs no action, and CLOSING matches no case, so it is ignored too. During SHOWING
	 * the dialog may not exist yet, so only dismissPending is set and onShow performs the dismiss.
	 * Example: a worker thread calls show and then close before the main thread runs; the dialog
	 * appears, onShow sees the flag and dismisses it.
	 */
	public void closeProgressDialog() {
		switch (this.progressDialogState) {
		case CLOSED:
			break;
		case SHOWING:
			this.dismissPending = true;
			break;
		case SHOWED:
			dismissProgressDialogOnMain();
			break;
		}
	}

	/**
	 * While a dialog is queued or visible further calls are ignored, so the first message stays.
	 * An empty message falls back to the default loading text. The state turns SHOWING before
	 * posting, so a second caller returns at once. dismissPending is cleared so that an old close
	 * cannot dismiss the new dialog.
	 */
	public void showProgressDialog(final Context context, String message) {
		if (this.progressDialogState == GalvolinController.SHOWED) {
			return;
		}
		if (this.progressDialogState == GalvolinController.SHOWING) {
			return;
		}

		if (!VerifyUtil.notEmpty(message)) {
			message = GalvolinString.network_loading_loading;
		}

		this.dismissPending = false;
		this.progressDialogState = GalvolinController.SHOWING;
		final String text = message;
		GalvolinController.this.post2MainThread(new Runnable() {

			@Override
			public void run() {
				if (GalvolinController.this.progressDialog == null) {

					createProgressDialog(context);
				}
				// The text is set on every show because a dialog left over from a previous context
				// keeps its old text.
				GalvolinController.this.progressText.setText(text);
				GalvolinController.this.showProgressDialogOnMain();
			}

		});
	}

	public void showProgressDialog(String message) {
		try {
			// Tries the login activity first, then the active one, then the pending context. A
			// failed cast to Activity is caught and logged. A destroyed activity is skipped,
			// leaving the state unchanged.
			Activity context = (Activity) this.activityManager.getLoginActivity();

			if (context == null) {
				context = this.activityManager.getActiveActivity();
				if (context == null) {
					context = (Activity) this.getContext();
				}
			}
			if (context != null && isActivityDestoryed(context) == false) {

				showProgressDialog(context, message);
			}
		} catch (Exception e) {
			Debug.w("showProgressDialog error");
			Debug.w(e);
		}
	}

	/**
	 * Sets SHOWING again on the main thread. Any exception from show() resets the state to CLOSED
	 * so later show calls are not blocked.
	 */
	private void showProgressDialogOnMain() {
		GalvolinController.this.post2MainThread(new Runnable() {

			@Override
			public void run() {
				try {
					GalvolinController.this.progressDialogState = GalvolinController.SHOWING;
					if (GalvolinController.this.progressDialog != null) {
						GalvolinController.this.progressDialog.show();
					} else {
						GalvolinController.this.progressDialogState = GalvolinController.CLOSED;
					}
				} catch (Exception e) {
					Debug.w("Show ProgressDialog throw Exception : ");
					Debug.w(e);
					GalvolinController.this.progressDialogState = GalvolinController.CLOSED;
				}
			}

		});
	}

	/**
	 * One Toast is created on first use with the application context and then reused, so each call
	 * replaces the previous text instead of stacking toasts. It is centred on the screen.
	 */
	public void showToast(final String message) {
		post2MainThread(new Runnable() {

			@Override
			public void run() {
				if (GalvolinController.this.toast == null) {
					GalvolinController.this.toast = Toast.makeText(
							GalvolinController.getInstance()
									.getApplicationContext(), message,
							Toast.LENGTH_SHORT);
					GalvolinController.this.toast.setGravity(
							Gravity.CENTER_HORIZONTAL
									| Gravity.CENTER_VERTICAL, 0, 0);
				}
				GalvolinController.this.toast.setDuration(Toast.LENGTH_SHORT);
				GalvolinController.this.toast.setText(message);
				GalvolinController.this.toast.show();
			}

		});
	}
}
