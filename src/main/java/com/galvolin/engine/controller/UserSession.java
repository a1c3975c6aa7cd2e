/*
 * Holds the logged-in user for the controller: the active user and token in memory, a cached copy
 * in one SharedPreferences file, and previously used account names in another. init opens both
 * files and reloads the cached user, so it must run before any other method, and release drops the
 * files again. Login, logout and register results become events on the controller's event manager,
 * and the floating icon is shown or hidden on the main thread to match.
 */
package com.galvolin.engine.controller;

import android.app.Activity;
import android.content.SharedPreferences;

import com.galvolin.engine.GalvolinRunConfig;
import com.galvolin.engine.manager.ManagerLifecycle;
import com.galvolin.entity.User;
import com.galvolin.event.SwitchUserEvent;
import com.galvolin.event.UserLoginEvent;
import com.galvolin.event.UserLogoutEvent;
import com.galvolin.event.UserRegisterEvent;
import com.galvolin.network.LogoutRequest;
import com.galvolin.service.FloatIcon;
import com.galvolin.utils.BuglyHelper;
import com.galvolin.utils.Debug;

import java.util.ArrayList;
import java.util.Map;

/**
 * 保存用户基本信息
 */
public class UserSession implements ManagerLifecycle {

	/**
	 * User record held by the session. equals and hashCode use only userId, so two logins with the
	 * same id but different tokens compare equal.
	 */
	private final class SessionUser implements User {

		private String userId;
		private String displayName;
		private String token;
		private String thirdPlatformName;
		private String thirdPlatformUserId;

		private Map extraData;

		public SessionUser(String userId, String disPlayName, String token,
				String third_platform_name, String third_platform_key) {
			super();
			this.token = token;
			this.userId = userId;
			this.displayName = disPlayName;

			this.thirdPlatformName = third_platform_name;
			this.thirdPlatformUserId = third_platform_key;
		}

		public SessionUser(String userId, String disPlayName, String token,
				String third_platform_name, String third_platform_key,
				Map<String, String> extraData) {
			super();
			this.token = token;
			this.userId = userId;
			this.displayName = disPlayName;

			this.thirdPlatformName = third_platform_name;
			this.thirdPlatformUserId = third_platform_key;
			this.extraData = extraData;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			SessionUser other = (SessionUser) obj;
			if (this.userId == null) {
				if (other.userId != null)
					return false;
			} else if (!this.userId.equals(other.userId))
				return false;
			return true;
		}

		@Override
		public String getDisplayName() {
			return this.displayName;
		}

		@Override
		public Map<String, String> getExtraData() {
			return this.extraData;
		}

		@Override
		public String getThirdPlatformName() {
			// A null platform name reads as a fixed default name, so this getter never returns
			// null and saveCachedUser stores that default.
			if (this.thirdPlatformName == null) {
				return "Northwind";
			} else {
				return this.thirdPlatformName;
			}
		}

		@Override
		public String getThirdPlatformUserId() {
			return this.thirdPlatformUserId;
		}

		/**
		 * Returns the same field as getThirdPlatformUserId.
		 */
		@Override
		public String getThirdPlatfromUserId() {

			return this.thirdPlatformUserId;
		}

		@Override
		public String getToken() {
			return this.token;
		}

		@Override
		public String getUserId() {
			return this.userId;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result
					+ (this.userId == null ? 0 : this.userId.hashCode());
			return result;
		}

	}

	private SharedPreferences userInfoPrefs;
	private SharedPreferences usernamePrefs;

	private String loginToken;
	private User activeUser;
	/**
	 * activeUser is set only by a login in this process. cachedUser can also come from preferences
	 * at init, and loadCachedUser sets neither activeUser nor loginToken.
	 */
	private User cachedUser;

	public User getCachedUser() {
		return this.cachedUser;
	}

	public String getAccountName() {
		return this.cachedUser == null ? null : this.cachedUser.getDisplayName();
	}

	public void onLogout(User logoutUser) {
		GalvolinController.getInstance().getEventManager()
				.dispatchEvent(new UserLogoutEvent(UserLogoutEvent.SUCCESS, logoutUser));
		GalvolinController.getInstance().post2MainThread(new Runnable() {

			@Override
			public void run() {
				FloatIcon.getInstance().hide();
			}
		});

	}

	/**
	 * The name is used as both key and value, and getHistoryUsernames returns the keys, so saving
	 * one name twice keeps a single entry.
	 */
	public void saveHistoryUsername(String name) {
		SharedPreferences.Editor editor = this.usernamePrefs.edit();
		editor.putString(name, name);
		editor.commit();
	}

	public void onRegisterSuccess(String account, String password,
			String displayName) {

		// The register event's user has fixed id and token strings; only the display name comes
		// from the caller, and account and password are not passed on.
		SessionUser registerUser = new SessionUser("NO_UID", displayName,
				"NO_TOKEN", null, null);

		GalvolinController.getInstance().getEventManager()
				.dispatchEvent(new UserRegisterEvent(registerUser));
	}

	public void onRegisterSuccessEx(String userId, String disPlayName,
			String third_platform_name, String third_platform_key) {

		SessionUser registerUser = new SessionUser(userId, disPlayName, "NO_TOKEN",
				third_platform_name, third_platform_key);

		GalvolinController.getInstance().getEventManager()
				.dispatchEvent(new UserRegisterEvent(registerUser));
	}

	/**
	 * Every call caches and persists the new user and marks the controller logged in. With no
	 * active user it dispatches login, then a switch from null. Otherwise it dispatches logout for
	 * the old user, login for the new one and a switch between them, even when both have the same
	 * id.
	 */
	public void onLoginSuccess(String userId, String disPlayName, String token,
			String third_platform_name, String third_platform_key,
			Map extraData) {

		BuglyHelper.setUserId( userId);

		Debug.i("UserSession", "northwind_" + userId);
		Debug.i("UserSession", "notify Login Success");
		GalvolinController.getInstance().setLoginSuccess(true);
		this.loginToken = token;
		User loginUser = new SessionUser(userId, disPlayName, token,
				third_platform_name, third_platform_key, extraData);
		this.cachedUser = loginUser;
		saveCachedUser();
		if (this.activeUser == null) {
			this.activeUser = loginUser;
			GalvolinController.getInstance().getEventManager()
					.dispatchEvent(new UserLoginEvent(UserLoginEvent.SUCCESS, loginUser));
			GalvolinController
					.getInstance()
					.getEventManager()
					.dispatchEvent(new SwitchUserEvent(null, loginUser));
		} else {

			User oldUser = this.activeUser;
			this.activeUser = loginUser;
			GalvolinController.getInstance().getEventManager()
					.dispatchEvent(new UserLogoutEvent(UserLogoutEvent.SUCCESS, oldUser));
			GalvolinController.getInstance().getEventManager()
					.dispatchEvent(new UserLoginEvent(UserLoginEvent.SUCCESS, loginUser));
			GalvolinController
					.getInstance()
					.getEventManager()
					.dispatchEvent(new SwitchUserEvent(oldUser, loginUser));
		}

		GalvolinController.getInstance().requestNotify(10);
		// 显示悬浮按钮
		GalvolinController.getInstance().post2MainThread(new Runnable() {

			@Override
			public void run() {
				FloatIcon.getInstance().show();
			}
		});
	}

	/**
	 * Does nothing without a cached user. The stored login type is read from the controller's
	 * static field, so it should be set before login.
	 */
	public void saveCachedUser() {

		if (this.cachedUser == null) {
			return;
		}

		Debug.d("UserSession", "saveCachedUser userId = "
				+ this.cachedUser.getUserId());

		SharedPreferences.Editor editor = this.userInfoPrefs.edit();
		editor.putString("SEVENGA_USER_ID", this.cachedUser.getUserId());
		editor.putString("SEVENGA_LOGIN_TOKEN", this.cachedUser.getToken());
		editor.putString("SEVENGA_DISPLAY_NAME",
				this.cachedUser.getDisplayName());
		editor.putString("GAVEGAME_TP_NAME", this.cachedUser.getThirdPlatformName());

		editor.putString("LOGIN_TYPE", GalvolinController.getInstance()
				.getLoginType());
		editor.commit();
	}

	public void removeHistoryUsername(String name) {
		SharedPreferences.Editor editor = this.usernamePrefs.edit();
		editor.remove(name);
		editor.commit();
	}

	// 清除所有记录
	public void clearCachedUsers() {
		// Clears only the user-info file; the history names in the other file stay.
		SharedPreferences.Editor editor = this.userInfoPrefs.edit();
		editor.clear();
		editor.commit();
	}

	public void loadCachedUser() {

		String userId = this.userInfoPrefs.getString("SEVENGA_USER_ID", null);
		String loginToken = this.userInfoPrefs.getString("SEVENGA_LOGIN_TOKEN",
				null);
		String displayName = this.userInfoPrefs.getString("SEVENGA_DISPLAY_NAME",
						null);
		String third_platform_name = this.userInfoPrefs.getString(
				"GAVEGAME_TP_NAME", null);

		Debug.d("UserSession-loadCachedUser", "userId = " + userId);

		// A cached user is rebuilt only when both id and token are stored. The third-platform key
		// is never persisted, so it comes back null.
		if (userId != null && loginToken != null) {
			User loginUser = new SessionUser(userId, displayName, loginToken,
					third_platform_name, null);
			this.cachedUser = loginUser;
		}

	}

	/**
	 * The order of the returned names is not defined by getAll.
	 */
	public ArrayList<String> getHistoryUsernames() {
		Debug.d("UserSession-getHistoryUserName", "size = "
				+ this.usernamePrefs.getAll().size());
		ArrayList<String> usernames = new ArrayList<String>();
		usernames.addAll(this.usernamePrefs.getAll().keySet());
		return usernames;
	}

	/**
	 * 获取登录凭证
	 * 
	 * @return
	 */
	public String getLoginToken() {
		return this.loginToken;
	}

	/**
	 * No event is sent, and cachedUser and the stored preferences are kept.
	 */
	public void clearActiveUser() {
		this.loginToken = null;
		this.activeUser = null;
	}

	public User getActiveUser() {
		return this.activeUser;
	}

	/**
	 * Reports USER_NOT_LOGIN with a null user and hides the floating icon.
	 */
	public void dispatchLogoutEvent() {

		GalvolinController.getInstance().getEventManager()
				.dispatchEvent(new UserLogoutEvent(UserLogoutEvent.USER_NOT_LOGIN, null));
		GalvolinController.getInstance().post2MainThread(new Runnable() {

			@Override
			public void run() {
				FloatIcon.getInstance().hide();
			}
		});
	}

	@Override
	public void init(GalvolinRunConfig config) {
		this.userInfoPrefs = config.getContext().getSharedPreferences(
				"SEVENGA_USERINFO", Activity.MODE_PRIVATE);
		this.usernamePrefs = config.getContext().getSharedPreferences(
				"SEVENGA_USERNAME", Activity.MODE_PRIVATE);
		Debug.i("UserSession", "init");
		loadCachedUser();
	}

	@Override
	public void release() {
		// After release, any method that touches either preferences file throws
		// NullPointerException until init runs again.
		this.userInfoPrefs = null;
		this.usernamePrefs = null;
	}

	/**
	 * Local state and the stored user are cleared before the request is sent, so the user is
	 * logged out locally even if the server call fails. Success reports SUCCESS with the old user,
	 * while failure, or having no active user, reports USER_NOT_LOGIN.
	 */
	public void requestLogout() {
		if (this.activeUser != null) {
			final User user = this.activeUser;
			this.activeUser = null;
			this.loginToken = null;
			this.cachedUser = null;
			clearCachedUsers();
			new LogoutRequest(user.getUserId(), user.getToken()) {

				@Override
				protected void onLogoutFailed(int stateCode, String message) {
					dispatchLogoutEvent();
				}

				@Override
				protected void onLogoutSuccess() {
					onLogout(user);
				}

			}.connect();
		} else {
			dispatchLogoutEvent();
		}
	}

}
