/*
 * Runs account flows under Robolectric with the helpers of LoginTestBase. Each test signs in,
 * drives the platform through GalvolinPlatform or the float window, and then waits with
 * TestSupport.waitFor for the asynchronous callbacks. Only then does it assert on the reported
 * users, the session, tokenOwner lookups and the float icon.
 */
package com.galvolin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.facebook.AccessToken;
import com.galvolin.engine.GalvolinPlatform;
import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.entity.User;
import com.galvolin.event.handler.SwitchUserHandler;
import com.galvolin.event.handler.UserLogoutHandler;
import com.galvolin.network.BindEmailRequest;
import com.galvolin.ui.origin.OriginalLoginActivity;
import com.galvolin.ui.user.OriginalUserCenterWebActivity;
import com.galvolin.utils.TR;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Auto login, logout, switch user, the float icon and the user center. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends LoginTestBase {

    @Test
    public void autoLoginReportsTheCachedUserWithoutTheLoginScreen() throws Exception {
        googleSignIn(openLogin(), "g-1001");
        User first = waitForLogin();
        // The platform is released and initialised again between the two logins, and got is
        // cleared so that only the second login's entries remain.
        releasePlatform();
        got.clear();
        initPlatform();
        // Drains the activities started during initialisation, so the assertNull below can see
        // only an activity that the auto login itself opens.
        while (shadowOf(app).getNextStartedActivity() != null) {
            continue;
        }
        GalvolinPlatform.getInstance().getUserManager().enableAutoLogin(true);
        GalvolinPlatform.requestLogin(host, handler);
        User user = waitForLogin();
        // The same id, token and Google origin show that the earlier account was reported again;
        // the final assertNull shows no login screen was opened.
        assertEquals(first.getUserId(), user.getUserId());
        assertEquals(first.getToken(), user.getToken());
        assertEquals("google", user.getThirdPlatformName());
        assertNull(shadowOf(app).getNextStartedActivity());
        TestSupport.waitFor(this::floatShown);
    }

    @Test
    public void logoutEndsTheSessionAndSignsOut() throws Exception {
        facebookSignIn(openLogin(), "fb-7");
        User user = waitForLogin();
        List<Object> out = new ArrayList<>();
        UserLogoutHandler logoutHandler = new UserLogoutHandler() {
            @Override
            protected void onLogoutSuccess(User loggedOut) {
                out.add(loggedOut);
            }

            @Override
            protected void onUserNotLogin() {
                out.add("not logged in");
            }
        };
        // First logout, with a Facebook session; the handler records either the user or a marker
        // string.
        GalvolinPlatform.requestLogout(logoutHandler);
        TestSupport.waitFor(() -> !out.isEmpty());
        assertEquals(user.getUserId(), ((User) out.get(0)).getUserId());
        // After logout the token has no owner, the user manager and session hold nothing, the
        // float icon hides and the Facebook access token is gone.
        assertNull(tokenOwner(user.getToken()));
        assertNull(GalvolinPlatform.getInstance().getUserManager().getActiveUser());
        assertNull(GalvolinController.getInstance().getUserSession().getLoginToken());
        TestSupport.waitFor(() -> !floatShown());
        assertNull(AccessToken.getCurrentAccessToken());

        // The same handler is passed again with nobody logged in, so the second entry must be the
        // not-logged-in marker.
        GalvolinPlatform.requestLogout(logoutHandler);
        TestSupport.waitFor(() -> out.size() == 2);
        assertEquals("not logged in", out.get(1));
    }

    @Test
    public void switchUserLogsOutAndReportsTheNextLogin() throws Exception {
        User old = guestLogin();
        List<User> switched = new ArrayList<>();
        GalvolinPlatform.getInstance().getUserManager().requestSwitchUser(host, new SwitchUserHandler() {
            @Override
            protected void onSwitchUser(User oldUser, User newUser) {
                switched.add(oldUser);
                switched.add(newUser);
            }
        });
        // Waits until the switch opens an activity, the login screen that follow picks up below;
        // by then the old user has been logged out.
        TestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertNull(tokenOwner(old.getToken()));
        assertTrue(got.contains("logout:" + old.getUserId()));
        googleSignIn(follow(OriginalLoginActivity.class), "g-2002");
        TestSupport.waitFor(() -> !switched.isEmpty());
        // Index 1 holds the new user, because onSwitchUser adds the old user first and then the
        // new one.
        User next = switched.get(1);
        assertEquals("g-2002", next.getThirdPlatformUserId());
        // the session was cleared when the switch began, so the login reports no user before it
        assertEquals(Arrays.asList(null, next), switched);
        assertEquals(next, GalvolinPlatform.getInstance().getUserManager().getActiveUser());
    }

    @Test
    public void floatIconOpensTheUserCenterWhichTurnsABoundGuestNormal() throws Exception {
        View icon = floatWindow().findViewById(TR.id.gg_iv_float_id);
        // dragged sideways, the icon only moves
        int toasts = ShadowToast.shownToastCount();
        // A press at x=100 and a release at x=400 50 ms later make a 300 px drag, and the
        // unchanged toast count shows no click was handled.
        icon.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 300, 0));
        icon.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 400, 305, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(toasts, ShadowToast.shownToastCount());
        // A real click with nobody logged in only shows a toast and opens nothing.
        icon.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Please log in first.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        User guest = guestLogin();
        TestSupport.waitFor(this::floatShown);
        boolean[] bound = {false};
        // Binds the guest directly through the request, outside the UI, so the account is bound
        // while the controller still reports the guest login type.
        new BindEmailRequest(guest.getUserId(), guest.getToken(), "ann@mail.example", "secret1") {
            @Override
            protected void onBindEmailSuccess(String email) {
                bound[0] = true;
            }

            @Override
            protected void onBindEmailFailed(int errorCode, String errorMessage) {
            }
        }.connect();
        TestSupport.waitFor(() -> bound[0]);

        icon.performClick();
        // The user center receives the guest's id and token both as intent extras and in the JSON
        // returned by getInfo.
        OriginalUserCenterWebActivity center = follow(OriginalUserCenterWebActivity.class);
        assertEquals(guest.getUserId(), center.getIntent().getStringExtra("userId"));
        assertEquals(guest.getToken(), center.getIntent().getStringExtra("loginToken"));
        JSONObject info = new JSONObject(center.getInfo());
        assertEquals(guest.getUserId(), info.getString("user_id"));
        assertEquals(guest.getToken(), info.getString("login_token"));
        // The float icon stays hidden while the user center is open.
        assertFalse(floatShown());

        assertEquals("guest", GalvolinController.getInstance().getLoginType());
        // The login type changes from guest to notguest only once the dialog is closed, and
        // closing also finishes the activity.
        center.closeDialog();
        TestSupport.waitFor(() -> "notguest".equals(GalvolinController.getInstance().getLoginType()));
        assertTrue(center.isFinishing());
    }
}
