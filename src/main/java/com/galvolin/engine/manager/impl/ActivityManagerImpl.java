/*
 * Keeps soft references to three activities (active, login and pending), so each may be reclaimed
 * under memory pressure, plus a flag marking that a login flow was started. startLogin sets the
 * flag and launches the login screen, and clearLogin resets the flag and drops the login
 * reference. pushActivity and popActivity set and clear the login reference from the login
 * screen's lifecycle. isLoginActivityAlive combines the flag and that reference, and
 * UserManagerImpl uses it to avoid opening a second login screen. init and release do nothing.
 */
package com.galvolin.engine.manager.impl;

import android.app.Activity;
import android.content.Intent;

import com.galvolin.engine.GalvolinRunConfig;
import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.engine.manager.ManagerLifecycle;
import com.galvolin.ui.origin.OriginalLoginActivity;

import java.lang.ref.SoftReference;

public class ActivityManagerImpl implements ManagerLifecycle {

    /**
     * Set only by startLogin and reset only by clearLogin; openLoginPage launches the same screen
     * without setting it, so isLoginActivityAlive stays false for a screen opened that way.
     */
    private boolean loginInProgress = false;
    /**
     * The garbage collector may clear these references, so each getter returns null both when
     * nothing was stored and when the activity was reclaimed.
     */
    private SoftReference<Activity> activeActivity;
    private SoftReference<Activity> loginActivity;
    private SoftReference<Activity> pendingActivity;
    private boolean ready = false;

    private void startLoginActivity(Activity currentActivity) {
        Intent toLogin = new Intent(currentActivity, OriginalLoginActivity.class);
        // The login screen receives the controller's current orientation under the
        // "screen_orientation" extra.
        toLogin.putExtra("screen_orientation", GalvolinController.getInstance().getScreenOrientation());
        currentActivity.startActivity(toLogin);
    }

    /**
     * Only drops the reference; the login activity itself is not finished here.
     */
    public void clearLogin() {
        loginInProgress = false;

        if (loginActivity != null) {
            loginActivity.clear();
            loginActivity = null;
        }
    }

    public void startLogin(Activity currentActivity) {

        // 创建登陆
        loginInProgress = true;
        startLoginActivity(currentActivity);
    }

    public void clearActiveActivity() {
        if (activeActivity != null) {
            activeActivity.clear();
            activeActivity = null;
        }
    }

    public void openLoginPage(Activity activity) {
        startLoginActivity(activity);
    }

    public Activity getPendingActivity() {
        if (pendingActivity == null)
            return null;
        return pendingActivity.get();
    }

    public void setActiveActivity(Activity activity) {
        // Each setter replaces the old reference with a new SoftReference; passing null stores a
        // reference whose get() returns null.
        activeActivity = new SoftReference<Activity>(activity);
    }
    public Activity getLoginActivity() {
        if (loginActivity == null)
            return null;
        return loginActivity.get();
    }

    public void setPendingActivity(Activity activity) {
        pendingActivity = new SoftReference<Activity>(activity);
    }


    public void setLoginActivity(Activity activity) {
        loginActivity = new SoftReference<Activity>(activity);

    }

    /**
     * Stores the activity as the pending one only; the active activity is left unchanged.
     */
    public void setCurrentActivity(Activity activity) {
        setPendingActivity(activity);
    }

    /**
     * Called by a login screen when it is created; popActivity is its counterpart on destroy.
     */
    public void pushActivity(Activity activity) {
        setLoginActivity(activity);
    }

    public void popActivity() {
        // Same as clearLogin except that loginInProgress keeps its value.
        if (loginActivity != null) {
            loginActivity.clear();
            loginActivity = null;
        }
    }

    /**
     * Called when an SDK screen closes: an active activity that is gone or finishing is dropped,
     * so getActiveContext falls back to the pending activity.
     */
    public void notifyActivityChanged() {
        Activity activity = getActiveActivity();
        if (activity == null || activity.isFinishing()) {
            clearActiveActivity();
        }
    }

    public void onActivityDestroyed() {
        notifyActivityChanged();
    }

    /**
     * True only when a login was started, a login activity was pushed, it has not been reclaimed
     * and it is not finishing. Example: right after startLogin, before the screen calls
     * pushActivity, loginActivity is null and this returns false.
     */
    public boolean isLoginActivityAlive() {

        if (!loginInProgress) {
            return false;
        }

        if (loginActivity == null) {
            return false;
        }

        if (loginActivity.get() == null) {
            return false;
        }

        if (loginActivity.get().isFinishing()) {
            return false;
        }

        return true;
    }

    public Activity getActiveActivity() {
        if (activeActivity == null)
            return null;
        return activeActivity.get();
    }

    @Override
    public void init(GalvolinRunConfig config) {

    }

    @Override
    public void release() {

    }

}
