/*
 * Connects Facebook SDK login to the engine. init creates the CallbackManager and registers an
 * event handler that forwards activity results with the Facebook request code to it, and logs out
 * of Facebook when the user logs out. The two register methods attach this object as the SDK
 * callback; they need init to have run first, because they pass callbackManager. A successful
 * login goes to handleLoginResult, which either binds the Facebook account to the current guest
 * user or logs in on the server with the Facebook token. A cancel dispatches a USER_CANCEL login
 * event and an error dispatches a FAILED login event.
 */
package com.galvolin.engine.manager.impl;

import android.content.Context;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.event.Handle;
import com.galvolin.event.UserLoginEvent;
import com.galvolin.event.UserLogoutEvent;
import com.galvolin.event.exevent.ActivityResultEvent;
import com.galvolin.event.handler.EventHandler;
import com.galvolin.network.BindFacebookRequest;
import com.galvolin.network.FacebookLoginRequest;
import com.galvolin.service.FloatIcon;
import com.galvolin.utils.Debug;

import java.util.HashMap;
import java.util.Map;

public class FacebookSignInHelper implements FacebookCallback {
    private static String TAG = "TP-FacebookSignInHelper";

    /**
     * Null until init runs; the register methods and the forwarding handler both use it.
     */
    private CallbackManager callbackManager;

    public void init() {
        Debug.i(TAG, "init");
        callbackManager = CallbackManager.Factory.create();



        // Activity results from the engine reach the Facebook SDK only through this handler, so
        // without init a completed Facebook dialog never produces a callback.
        GalvolinController.getInstance().getEventManager().registerEventHandler(new EventHandler() {
            @Handle(ActivityResultEvent.class)
            private void onActivityResult(ActivityResultEvent event) {
                Debug.i(TAG, "onActivityResult " + event.getRequestCode());
                // request code used by the Facebook login flow
                if (event.getRequestCode() == 64206) {
                    callbackManager.onActivityResult(event.getRequestCode(), event.getResultCode(), event.getData());
                }
            }

            @Handle(UserLogoutEvent.class)
            private void onUserLogout(UserLogoutEvent event) {
                Debug.w(TAG, "onUserLogout");
                // Calls logOut only when the SDK still holds a current access token.
                if (AccessToken.getCurrentAccessToken() != null) {
                    LoginManager.getInstance().logOut();
                }
            }
        });


    }
    /**
     * Posts the toast through the controller's main-thread runner, so the network callbacks below
     * can call it from any thread.
     */
    public void showToast(final Context context, final String msg) {
        GalvolinController.getInstance().post2MainThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
            }
        });

    }
    /**
     * Registers on the shared LoginManager singleton, and only when the controller's login type
     * equals "facebook".
     */
    public void registerLoginCallback(LoginManager loginManager,Boolean isOpen) {
        if (GalvolinController.getInstance().getLoginType().equals("facebook")){
            LoginManager.getInstance().registerCallback(callbackManager, this);
        }

    }

    public void handleLoginResult(final LoginResult loginResult) {
        // The token and user id come from the SDK's current AccessToken, not from the loginResult
        // argument.
        String token = AccessToken.getCurrentAccessToken().getToken();
        String tp_user_id = AccessToken.getCurrentAccessToken().getUserId();

        Map<String, String> tpExtras = new HashMap<>();
        // The Facebook user id is sent to the server under the "tp_uid" key.
        tpExtras.put("tp_uid", tp_user_id);

        // A guest who signs in with Facebook is bound to that account instead of being logged in
        // again; with no active user the method returns without dispatching any event.
        if (GalvolinController.getInstance().getLoginType().equals("guest")) {
            if(GalvolinController.getInstance().getUserSession().getActiveUser()==null){
                return;
            }
            String userId = GalvolinController.getInstance().getUserSession().getActiveUser().getUserId();
            String userToken = GalvolinController.getInstance().getUserSession().getActiveUser().getToken();
            new BindFacebookRequest(userId, userToken, tpExtras, token) {
                @Override
                protected void onBindSuccess(String nickname) {
                    showToast(GalvolinController.getInstance().getActiveContext(), "bind success");
                    // After a successful bind the login type becomes "facebook", and the float
                    // icon is refreshed on the main thread to reflect it.
                    GalvolinController.getInstance().setLoginType("facebook");
                    GalvolinController.getInstance().post2MainThread(new Runnable() {
                        @Override
                        public void run() {
                            FloatIcon.getInstance().update();
                        }
                    });
                }

                @Override
                protected void onBindFailed(int errorCode, String error) {
                    // Shows the server's error text; no login event is dispatched for a failed
                    // bind.
                    showToast(GalvolinController.getInstance().getActiveContext(), error);
                }

            }.connect();

        } else {
            // Any login type other than "guest" takes this path and logs in with the Facebook
            // token.
            new FacebookLoginRequest("facebook", token, tpExtras) {

                @Override
                protected void onLoginError(String error) {
                    // The error text is not passed on; listeners only receive FAILED with a null
                    // user.
                    GalvolinController.getInstance().getEventManager()
                            .dispatchEvent(new UserLoginEvent(UserLoginEvent.FAILED,null));
                }

                @Override
                protected void onLoginSuccess(String tp_uid, String loginToken, String username, String avatar,
                                              String mobile, Map<String, String> extras, boolean isNew) {
                    // For a new account the registration notice goes out before the token-login
                    // success notice.
                    if (isNew) {
                        GalvolinController.getInstance().notifyRegisterSuccessEx(tp_uid, loginToken, avatar,
                                mobile);
                    }
                    GalvolinController.getInstance().notifyTokenLoginSuccessEx(tp_uid, loginToken, username,
                            avatar, mobile, extras);

                }

            }.connect();
        }
    }

    public void registerButtonCallback(LoginButton button){
        button.registerCallback(callbackManager,this);
    }

    @Override
    public void onSuccess(Object loginResult) {
        // The raw FacebookCallback delivers an Object, which is cast to the LoginResult the SDK
        // passes.
        handleLoginResult((LoginResult) loginResult);
    }

    @Override
    public void onCancel() {
        GalvolinController.getInstance().getEventManager().dispatchEvent(new UserLoginEvent(UserLoginEvent.USER_CANCEL, null));
    }

    @Override
    public void onError(FacebookException e) {
        GalvolinController.getInstance().getEventManager().dispatchEvent(new UserLoginEvent(UserLoginEvent.FAILED, null));
    }
}
