/*
 * Manager contract that stores login credentials and a verification token.
 */
package com.galvolin.engine.manager;

public interface UserInfoCache extends ManagerLifecycle {
    void saveLoginInfo(String username, String password, String verifyToken);
}
