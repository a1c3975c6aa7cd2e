// Stand-in for Google Sign-In (com.google.android.gms.auth.api.signin): the sign-in intent has
// action com.google.android.gms.auth.stand-in.SIGN_IN with extras server_client_id and
// request_email; the result data succeeds when it carries extras id_token (and id).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {
    private static final int SIGN_IN_FAILED = 12500;
    private static final int SIGN_IN_CANCELLED = 12501;
    private static final int API_NOT_CONNECTED = 17;

    public Intent getSignInIntent(GoogleApiClient client) {
        Intent intent = new Intent("com.google.android.gms.auth.stand-in.SIGN_IN");
        GoogleSignInOptions options = client == null ? null : client.getOptions(Auth.GOOGLE_SIGN_IN_API);
        if (options != null) {
            intent.putExtra("server_client_id", options.getServerClientId());
            intent.putExtra("request_email", options.isEmailRequested());
        }
        return intent;
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String idToken = data == null ? null : data.getStringExtra("id_token");
        if (idToken == null) {
            return new GoogleSignInResult(null, new Status(data == null ? SIGN_IN_CANCELLED : SIGN_IN_FAILED));
        }
        return new GoogleSignInResult(new GoogleSignInAccount(data.getStringExtra("id"), idToken),
                new Status(Status.SUCCESS));
    }

    public PendingResult<Status> signOut(GoogleApiClient client) {
        return new PendingResult<Status>(new Status(client.isConnected() ? Status.SUCCESS : API_NOT_CONNECTED));
    }
}
