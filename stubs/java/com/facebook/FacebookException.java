// Stand-in for the Facebook SDK (com.facebook): error reported by a login or dialog.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
