// Stand-in for the Facebook SDK (com.facebook.internal): hands an activity result to the callback
// registered for its request code. An `error` extra gives onError, RESULT_OK gives onSuccess with a
// result read from the extras, RESULT_CANCELED gives onCancel.
package com.facebook.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.HashMap;
import java.util.Map;

public class CallbackManagerImpl implements CallbackManager {

    public interface ResultReader<RESULT> {
        /** Builds the result from the extras of a RESULT_OK; throws FacebookException if they lack it. */
        RESULT read(Bundle extras);
    }

    private final Map<Integer, Registration<?>> registrations = new HashMap<>();

    public <RESULT> void registerCallback(int requestCode, FacebookCallback<RESULT> callback,
                                          ResultReader<RESULT> reader) {
        registrations.put(requestCode, new Registration<>(callback, reader));
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Registration<?> registration = registrations.get(requestCode);
        if (registration == null) {
            return false;
        }
        Bundle extras = data != null && data.getExtras() != null ? data.getExtras() : new Bundle();
        registration.deliver(resultCode, extras);
        return true;
    }

    private static class Registration<RESULT> {
        private final FacebookCallback<RESULT> callback;
        private final ResultReader<RESULT> reader;

        Registration(FacebookCallback<RESULT> callback, ResultReader<RESULT> reader) {
            this.callback = callback;
            this.reader = reader;
        }

        void deliver(int resultCode, Bundle extras) {
            if (extras.containsKey("error")) {
                callback.onError(new FacebookException(extras.getString("error")));
            } else if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
            } else if (resultCode != Activity.RESULT_OK) {
                callback.onError(new FacebookException("unexpected result code " + resultCode));
            } else {
                RESULT result;
                try {
                    result = reader.read(extras);
                } catch (FacebookException e) {
                    callback.onError(e);
                    return;
                }
                callback.onSuccess(result);
            }
        }
    }
}
