/*
 * Runs Google sign-in for the engine. initClient builds a GoogleApiClient that requests an ID
 * token for the server client id and the email address, and registers one event handler on the
 * engine's event manager. startSignIn launches the sign-in intent with request code 9002, and the
 * handler picks up the result with that code. On success it sends the ID token and account id
 * through GoogleLoginRequest and notifies the controller; on failure it dispatches a FAILED login
 * event. The same handler connects the client when an activity starts, disconnects it on platform
 * release and signs out on user logout. initClient must run before startSignIn, since apiClient is
 * null until then.
 */
package com.galvolin.engine.manager.impl;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.event.Handle;
import com.galvolin.event.PlatformReleaseEvent;
import com.galvolin.event.UserLoginEvent;
import com.galvolin.event.UserLogoutEvent;
import com.galvolin.event.exevent.ActivityResultEvent;
import com.galvolin.event.exevent.ActivityStartEvent;
import com.galvolin.event.handler.EventHandler;
import com.galvolin.network.GoogleLoginRequest;
import com.galvolin.utils.Debug;
import com.galvolin.utils.TR;

import java.util.HashMap;
import java.util.Map;

public class GoogleSignInHelper
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener{
    private static String TAG = "GoogleSignInHelper";
    private GoogleApiClient apiClient;
    /**
     * The activity serves both for reading the server client id resource and as the client's
     * context.
     */
    public void initClient(Activity activity) {
        Debug.i(TAG, "init");

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(activity.getString(TR.string.server_client_id))
                .requestEmail()
                .build();
        // Only built here; the connection is opened by the ActivityStartEvent handler below.
        apiClient = new GoogleApiClient.Builder(activity)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        GalvolinController.getInstance().getEventManager().registerEventHandler(new EventHandler(){
            @Handle(ActivityResultEvent.class)
            private void onActivityResult(ActivityResultEvent event){
                Debug.i(TAG, "onActivityResult");
                // Matches the request code used in startSignIn; results for other request codes
                // are ignored.
                if (event.getRequestCode() == 9002 ){
                    GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(event.getData());
                    if (result.isSuccess()) {
                        final String idToken = result.getSignInAccount().getIdToken();
                        final GoogleSignInAccount signInAccount = result.getSignInAccount();
                        Map<String, String> tpExtras = new HashMap<>();
                        // The Google account id is sent to the server under the "tp_uid" key,
                        // alongside the ID token.
                        tpExtras.put("tp_uid", signInAccount.getId());
                        new GoogleLoginRequest("google", idToken, tpExtras) {

                            @Override
                            protected void onLoginError(final String error) {
                                Debug.w(TAG, "onLoginFailed = " + error);
                                GalvolinController.getInstance().getEventManager()
                                        .dispatchEvent(new UserLoginEvent(UserLoginEvent.FAILED,null));

                            }

                            @Override
                            protected void onLoginSuccess(final String tp_uid, String loginToken,
                                                          String username, String avatar, String mobile, Map<String, String> extras,
                                                          final boolean isNew) {

                                // For a new account the registration notice goes out before the
                                // token-login success notice, as in the Facebook flow.
                                if (isNew) {
                                    GalvolinController.getInstance()
                                            .notifyRegisterSuccessEx(tp_uid, loginToken, avatar, mobile);
                                }

                                // 创建登陆成功的广播
                                GalvolinController.getInstance()
                                        .notifyTokenLoginSuccessEx(tp_uid, loginToken, username, avatar,
                                                mobile, extras);

                            }

                        }.connect();

                    } else {
                        // Every unsuccessful result, including one where the user backed out, is
                        // reported as FAILED with a null user.
                        GalvolinController.getInstance().getEventManager()
                                .dispatchEvent(new UserLoginEvent(UserLoginEvent.FAILED,null));
                    }
                }
            }

            @Handle(ActivityStartEvent.class)
            private void onActivityStart(ActivityStartEvent event){
                Debug.i(TAG, "onActivityStart");
                // Connects only when not already connected, so repeated activity starts do not
                // reconnect a live client.
                if (apiClient !=null && apiClient.isConnected() == false) {
                    Debug.i(TAG , "onActivityStart Call Connect");
                    apiClient.connect();
                }
            }

            @Handle(PlatformReleaseEvent.class)
            private void onPlatformRelease(PlatformReleaseEvent event){
                Debug.i(TAG, "PlatformReleaseEvent");
                // Disconnects only a connected client.
                if (apiClient!=null && apiClient.isConnected() == true) {
                    Debug.i(TAG , "PlatformReleaseEvent Call DisConnect");
                    apiClient.disconnect();
                }
            }

            @Handle(UserLogoutEvent.class)
            private void onUserLogout(UserLogoutEvent event){
                Debug.i(TAG, "onUserLogout is connect \uff1f" + apiClient.isConnected());
                if (apiClient!=null && apiClient.isConnected() == true) {
                    // Signs out only while connected; otherwise nothing happens. The result
                    // callback only logs the status.
                    Auth.GoogleSignInApi.signOut(apiClient).setResultCallback(new ResultCallback() {
                        public void onSignOutStatus(Status status) {
                            Debug.i(TAG, "GoogleLogout" + status.toString());
                        }

                        @Override
                        public void onResult(Result result) {
                            // onResult receives a generic Result; it is cast to Status for the
                            // logging helper.
                            onSignOutStatus((Status) result);
                        }
                    });
                }
            }

        });
    }

    public void startSignIn(Activity parent) {

        // The result comes back as an ActivityResultEvent, which the handler in initClient matches
        // on 9002.
        parent.startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(apiClient), 9002);

    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // The connection callbacks only log; sign-in does not wait on any of them.
        Debug.i(TAG, "onConnected");
    }

    @Override
    public void onConnectionSuspended(int i) {

        Debug.i(TAG, "onConnectionSuspended");

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Debug.i(TAG, "onConnectionFailed" + connectionResult.getErrorMessage() + " , " + connectionResult.getErrorCode());
    }

}
