// Stand-in for the Facebook SDK (com.facebook.login): starts the login for result (request code
// 64206, intent action com.facebook.stand-in.LOGIN); a RESULT_OK carrying extras access_token and
// user_id becomes the current AccessToken and a LoginResult.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;

public class LoginManager {
    private static final int LOGIN_REQUEST_CODE = 64206;
    private static final String LOGIN_ACTION = "com.facebook.stand-in.LOGIN";
    private static LoginManager instance;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(LOGIN_REQUEST_CODE, callback,
                new CallbackManagerImpl.ResultReader<LoginResult>() {
                    @Override
                    public LoginResult read(Bundle extras) {
                        String token = extras.getString("access_token");
                        if (token == null) {
                            throw new FacebookException("login result carries no access_token");
                        }
                        AccessToken accessToken = new AccessToken(token, extras.getString("user_id"));
                        AccessToken.setCurrentAccessToken(accessToken);
                        // Returns an empty result here; the SDK's LoginResult carries the
                        // AccessToken and the granted permissions.
                        return new LoginResult();
                    }
                });
    }

    public void logIn(Activity activity) {
        // Starts a bare intent with this action; the SDK opens its own login activity or the
        // Facebook app.
        activity.startActivityForResult(new Intent(LOGIN_ACTION), LOGIN_REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
