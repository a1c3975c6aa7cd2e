/*
 * Base for login providers. The request methods register the game's handler with the event
 * manager, keep the activity softly and delegate to doLogin, doLogout or doSwitchUser, except when
 * auto login reuses the session's cached user. The constructor registers a handler of its own that
 * reacts to login and register events from any source by closing the login screen and sending
 * track events. The user center opens a web activity for the active user, and game user info goes
 * to the statistic manager as one flat map.
 */
package com.galvolin.engine.manager;

import android.app.Activity;
import android.content.Intent;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.engine.controller.UserSession;
import com.galvolin.entity.User;
import com.galvolin.event.Handle;
import com.galvolin.event.UserLoginEvent;
import com.galvolin.event.UserRegisterEvent;
import com.galvolin.event.handler.EventHandler;
import com.galvolin.event.handler.SwitchUserHandler;
import com.galvolin.event.handler.UserInfoHandler;
import com.galvolin.event.handler.UserLoginHandler;
import com.galvolin.event.handler.UserLogoutHandler;
import com.galvolin.manager.TrackManager;
import com.galvolin.manager.UserManager;
import com.galvolin.ui.user.OriginalUserCenterWebActivity;
import com.galvolin.utils.Debug;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the requesting activity, registers the game's handlers and tracks logins and
 * registrations; subclasses open the actual login, logout and switch flows.
 */
public abstract class AbstractUserManager implements UserManager {

	/**
	 * Report type under which game user info is sent to the statistic server.
	 */
	private static final int REPORT_GAME_USER_INFO = 3;

	/**
	 * Replaced by requestLogin, requestSwitchUser and requestUserCenter; requestLogout leaves it
	 * unchanged.
	 */
	protected SoftReference<Activity> activityRef;

	/**
	 * Off until enableAutoLogin(true) is called, and only requestLogin reads it.
	 */
	private boolean autoLogin = false;

	public AbstractUserManager() {
		// Each instance adds its own anonymous handler, and the event manager keeps distinct
		// instances apart, so every instance reacts to each event.
		GalvolinController.getInstance().getEventManager().registerEventHandler(new EventHandler() {

			// The private handler methods still run, because the event manager finds them with
			// getDeclaredMethods and calls them after setAccessible.
			@Handle(UserLoginEvent.class)
			private void onUserLogin(UserLoginEvent event) {
				// A failed attempt leaves the login screen open for another try; success and
				// cancel end the login.
				if (event.getResult() == UserLoginEvent.SUCCESS || event.getResult() == UserLoginEvent.USER_CANCEL) {
					GalvolinController.getInstance().getActivityManager().clearLogin();
				}
				// Only a successful login that carries a user is tracked; a cancel closes the
				// screen but sends no track event.
				if (event.getResult() == UserLoginEvent.SUCCESS && event.getUser() != null) {
					trackLogin(event.getUser());
				}
			}

			@Handle(UserRegisterEvent.class)
			private void onUserRegister(UserRegisterEvent event) {
				if (event.getUser() != null) {
					// Tracked under REGISTER with userId, plus tpName for a third platform user.
					GalvolinController.getInstance().getTrackManager().trackEvent(
							userEvent(TrackManager.REGISTER, event.getUser()));
				}
			}
		});
	}

	protected Activity getActivityContext() {
		// Falls back to the controller's context, cast to Activity, when the soft reference is
		// unset or cleared.
		return activityRef == null || activityRef.get() == null ? (Activity) GalvolinController.getInstance().getContext() : activityRef.get();
	}

	private static boolean isThirdPlatformUser(User user) {
		// A user counts as third platform whenever it has a third platform user id, whatever its
		// platform name.
		return user.getThirdPlatformUserId() != null;
	}

	private TrackManager.TrackEvent userEvent(String name, User user) {
		TrackManager.TrackEvent event = new TrackManager.TrackEvent(name).addParam("userId", user.getUserId());
		if (isThirdPlatformUser(user)) {
			event.addParam("tpName", user.getThirdPlatformName());
		}
		return event;
	}

	private void trackLogin(User user) {
		// For example, a user with a third platform id is tracked as LOGIN_TP with userId and
		// tpName; any other user is tracked as LOGIN with userId only.
		TrackManager.TrackEvent event = userEvent(isThirdPlatformUser(user) ? TrackManager.LOGIN_TP : TrackManager.LOGIN, user);
		Map<String, String> extra = user.getExtraData();
		if (extra != null) {
			// A key missing from the extra map adds a null value under createAt, lastLoginAt or
			// loginAt.
			event.addParam("createAt", extra.get("create_at"))
					.addParam("lastLoginAt", extra.get("last_login_at"))
					.addParam("loginAt", extra.get("login_at"));
		}
		GalvolinController.getInstance().getTrackManager().trackEvent(event);
	}

	protected abstract void doLogin();

	protected abstract void doLogout();

	protected abstract void doSwitchUser();

	private void registerHandler(EventHandler handler) {
		if (handler != null) {
			GalvolinController.getInstance().getEventManager().registerEventHandler(handler);
		}
	}

	@Override
	public void enableAutoLogin(boolean enabled) {
		this.autoLogin = enabled;
	}

	@Override
	public User getActiveUser() {
		return GalvolinController.getInstance().getUserSession().getActiveUser();
	}

	/**
	 * With auto login on, a cached user is logged in again without opening the login screen.
	 */
	@Override
	public void requestLogin(Activity activity, UserLoginHandler handler) {
		// Registered first so that a result reported by the auto login branch or by doLogin can
		// reach the game's handler.
		registerHandler(handler);
		activityRef = new SoftReference<Activity>(activity);
		UserSession session = GalvolinController.getInstance().getUserSession();
		User cached = session.getCachedUser();
		if (autoLogin && cached != null) {
			Debug.i("AbstractUserManager", "auto login " + cached.getUserId());
			// Replays the cached user's fields through the session as a fresh successful login,
			// and doLogin is skipped.
			session.onLoginSuccess(cached.getUserId(), cached.getDisplayName(), cached.getToken(),
					cached.getThirdPlatformName(), cached.getThirdPlatformUserId(), cached.getExtraData());
			return;
		}
		doLogin();
	}

	@Override
	public void requestLogout(UserLogoutHandler handler) {
		registerHandler(handler);
		doLogout();
	}

	@Override
	public void requestSwitchUser(Activity activity, SwitchUserHandler handler) {
		registerHandler(handler);
		activityRef = new SoftReference<Activity>(activity);
		doSwitchUser();
	}

	/**
	 * Opens the user center page for the active user; without one nothing opens.
	 */
	@Override
	public void requestUserCenter(Activity activity, UserInfoHandler handler) {
		activityRef = new SoftReference<Activity>(activity);
		Activity context = getActivityContext();
		User user = getActiveUser();
		if (user == null) {
			Debug.w("AbstractUserManager", "requestUserCenter without an active user");
			return;
		}
		Intent intent = new Intent(context, OriginalUserCenterWebActivity.class);
		intent.putExtra("userId", user.getUserId());
		intent.putExtra("loginToken", user.getToken());
		intent.putExtra("screen_orientation", GalvolinController.getInstance().getScreenOrientation());
		context.startActivity(intent);
	}

	@Override
	public void updateGameUserInfo(GameUserInfo userInfo) {
		Map<String, String> data = new HashMap<String, String>();
		// Extra data is copied first, so the named fields below override the same keys. For
		// example, an extra "type" of "x" is replaced by userInfo.getType().
		if (userInfo.getExtraData() != null) {
			data.putAll(userInfo.getExtraData());
		}
		data.put("game_user_id", userInfo.getGameUserId());
		data.put("game_user_name", userInfo.getGameUserName());
		data.put("game_server_id", userInfo.getGameServerId());
		data.put("game_server_name", userInfo.getGameServerName());
		data.put("game_user_level", userInfo.getGameUserLevel());
		data.put("game_user_vip_level", userInfo.getGameUserVipLevel());
		data.put("game_role_create_at", userInfo.getGameRoleCreateAt());
		data.put("type", userInfo.getType());
		// Sent with report type 3 through the statistic manager, which posts the request to the
		// main thread.
		GalvolinController.getInstance().getStatisticManager().report(REPORT_GAME_USER_INFO, data);
	}

}
