// Stand-in for the Facebook SDK (com.facebook.login): the outcome of a successful login, whose
// token is the current AccessToken.
package com.facebook.login;

public class LoginResult {
}
