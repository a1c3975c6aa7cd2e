/*
 * Implements the login, logout and switch-user hooks of the abstract user manager. The constructor
 * creates the Google and Facebook helpers, each registering its own event handlers with the
 * controller. doLogin starts the login screen through ActivityManagerImpl, and doLogout hands off
 * to the user session. doSwitchUser clears the session, logs out on the server, then opens the
 * login page whatever the result. requestLogin and requestSwitchUser return early while a login
 * screen is alive.
 */
package com.galvolin.engine.manager.impl;

import android.app.Activity;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.engine.manager.AbstractUserManager;
import com.galvolin.entity.User;
import com.galvolin.event.UserLogoutEvent;
import com.galvolin.event.handler.SwitchUserHandler;
import com.galvolin.event.handler.UserInfoHandler;
import com.galvolin.event.handler.UserLoginHandler;
import com.galvolin.network.LogoutRequest;

public class UserManagerImpl extends AbstractUserManager {
	/**
	 * Created as the object is initialised, before the constructor body calls initClient on it.
	 */
	GoogleSignInHelper googleSignInHelper = new GoogleSignInHelper();
	FacebookSignInHelper facebookSignInHelper;
	public UserManagerImpl() {
		super();
		// The controller's context must be an Activity; any other Context makes this cast throw
		// ClassCastException.
		googleSignInHelper.initClient(( Activity )GalvolinController.getInstance().getContext());
		facebookSignInHelper = new FacebookSignInHelper();
		facebookSignInHelper.init();

	}
	@Override
	protected void doLogin() {
		// startLogin sets the in-progress flag that makes later requestLogin calls return early
		// while the screen is alive.
		GalvolinController.getInstance().getActivityManager()
			.startLogin(getActivityContext());
	}

	@Override
	protected void doLogout() {

		GalvolinController.getInstance().getUserSession()
				.requestLogout();

	}

	@Override
	protected void doSwitchUser() {
		final User user = GalvolinController.getInstance().getUserSession()
				.getActiveUser();

		// A server logout is attempted only when the active user has both a token and a user id.
		if (user != null && user.getToken() != null && user.getUserId() != null) {

			// Local state is cleared before the request, so the session stays empty even when the
			// server logout fails.
			GalvolinController.getInstance().getUserSession()
					.clearActiveUser();
			GalvolinController.getInstance().getUserSession().clearCachedUsers();
			new LogoutRequest(user.getUserId(), user.getToken()) {

				@Override
				protected void onLogoutSuccess() {

					// Success reports the user captured before the session was cleared.
					GalvolinController
							.getInstance()
							.getEventManager()
							.dispatchEvent(
									new UserLogoutEvent(UserLogoutEvent.SUCCESS,user));

					GalvolinController.getInstance().getActivityManager()
							.openLoginPage(UserManagerImpl.this.getActivityContext());
				}

				@Override
				protected void onLogoutFailed(int errorCode, String error) {
					
					// On failure listeners see USER_NOT_LOGIN with a null user, yet the login page
					// is still opened.
					GalvolinController
							.getInstance()
							.getEventManager()
							.dispatchEvent(
									new UserLogoutEvent(UserLogoutEvent.USER_NOT_LOGIN,null));

					GalvolinController.getInstance().getActivityManager()
							.openLoginPage(UserManagerImpl.this.getActivityContext());
				}

			}.connect();

		} else {

			// No usable user: the same USER_NOT_LOGIN event and login page as a failed logout.
			GalvolinController
					.getInstance()
					.getEventManager()
					.dispatchEvent(
							new UserLogoutEvent(UserLogoutEvent.USER_NOT_LOGIN,null));

			GalvolinController.getInstance().getActivityManager()
					.openLoginPage(getActivityContext());
		}

	}

	public FacebookSignInHelper getFacebookSignInHelper() {
		return facebookSignInHelper;
	}

	public GoogleSignInHelper getGoogleSignInHelper() {
		return googleSignInHelper;
	}

	@Override
	public void requestLogin(Activity activity, UserLoginHandler callback) {

		ActivityManagerImpl am = GalvolinController
				.getInstance().getActivityManager();
		// Returns without calling the callback, so a caller gets no response while a login screen
		// is already alive.
		if (am.isLoginActivityAlive()) {

			return;
		}

		super.requestLogin(activity, callback);
	}

	@Override
	public void requestSwitchUser(Activity activity, SwitchUserHandler callback) {

		ActivityManagerImpl am = GalvolinController
				.getInstance().getActivityManager();
		if (am.isLoginActivityAlive()) {

			return;
		}

		super.requestSwitchUser(activity, callback);
	}

	@Override
	public void requestUserCenter(Activity activity, UserInfoHandler callback) {
		super.requestUserCenter(activity, callback);
	}


}
