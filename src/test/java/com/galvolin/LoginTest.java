/*
 * Drives the login screen under Robolectric through the shared base steps: each test opens it
 * through the platform's login request, types and clicks by view id, then checks what the game's
 * handler recorded in got, the test server's state and the saved username history. Tests that log
 * in also wait for the screen to finish and the float window to show. The guest test releases and
 * re-inits the platform mid-test so new server settings take effect. One test feeds incomplete
 * success answers straight into three request classes.
 */
package com.galvolin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.entity.User;
import com.galvolin.network.LoginRequest;
import com.galvolin.network.RegisterEmailRequest;
import com.galvolin.network.Response;
import com.galvolin.network.TPLoginRequest;
import com.galvolin.ui.BindEmailActivity;
import com.galvolin.ui.origin.OriginalLoginActivity;
import com.galvolin.utils.TR;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Email login with its username history, register, guest login with the bind prompt, close and back. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends LoginTestBase {

    /**
     * The single account email used throughout; tests that log in with it first register it at the
     * test server through the base's register helper.
     */
    private static final String EMAIL = "ann@mail.example";

    /**
     * Fails unless the view with that id is visible; used for the alert icons the screen shows
     * beside a rejected field.
     */
    private static void assertShown(OriginalLoginActivity login, int id) {
        assertEquals(View.VISIBLE, login.findViewById(id).getVisibility());
    }

    /**
     * Polls until the most recent toast has exactly this text, so it passes only once that message
     * is the latest one shown.
     */
    private void waitForToast(String text) throws Exception {
        TestSupport.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Idling the main looper for two seconds lets delayed main-thread work run, so the register
     * stage and its confirm-password field exist before the check.
     */
    private OriginalLoginActivity openRegister() throws Exception {
        OriginalLoginActivity login = openLogin();
        click(login, TR.id.gg_btn_fast_registration);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNotNull("register stage shown", login.findViewById(TR.id.gg_et_confirm_password));
        return login;
    }

    @Test
    public void emailLoginReachesTheGameAndJoinsTheHistory() throws Exception {
        register(EMAIL, "secret1");
        OriginalLoginActivity login = openLogin();
        type(login, TR.id.gg_et_username, EMAIL);
        type(login, TR.id.gg_et_password, "secret1");
        click(login, TR.id.gg_btn_login);
        // waitForLogin answers the last User the handler got, here the one this login produced.
        User user = waitForLogin();
        assertEquals(EMAIL, user.getDisplayName());
        // The server's token map must point the returned token at this user's id.
        assertEquals(user.getUserId(), tokenOwner(user.getToken()));
        TestSupport.waitFor(login::isFinishing);
        TestSupport.waitFor(this::floatShown);

        // Reopening the screen checks that the successful login saved EMAIL as the first history
        // entry.
        login = openLogin();
        click(login, TR.id.gg_fl_username_history);
        // The history list lives in a popup window, so it is found through the app's latest popup
        // rather than the activity.
        ListView names = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(TR.id.gg_lv_usernames);
        // Row 0 is built straight from the adapter, since the popup's list is not laid out under
        // the test.
        View row = names.getAdapter().getView(0, null, names);
        assertEquals(EMAIL, ((TextView) row.findViewById(TR.id.gg_tv_username)).getText().toString());
        row.findViewById(TR.id.gg_tv_username).performClick();
        assertEquals(EMAIL, ((TextView) login.findViewById(TR.id.gg_et_username)).getText().toString());
        // With one saved name, clearing it empties both the list and the session's history.
        row.findViewById(TR.id.gg_iv_name_clear).performClick();
        assertEquals(0, names.getAdapter().getCount());
        assertTrue(GalvolinController.getInstance().getUserSession().getHistoryUsernames().isEmpty());
    }

    @Test
    public void wrongPasswordShakesAndBadFieldsSendNothing() throws Exception {
        register(EMAIL, "secret1");
        OriginalLoginActivity login = openLogin();
        // With empty fields the username alert shows before any request is made.
        click(login, TR.id.gg_btn_login);
        assertShown(login, TR.id.gg_iv_username_alert);
        type(login, TR.id.gg_et_username, EMAIL);
        // A two-character password is rejected on the device, with the password alert.
        type(login, TR.id.gg_et_password, "pw");
        click(login, TR.id.gg_btn_login);
        assertShown(login, TR.id.gg_iv_password_alert);
        // Neither rejected attempt reached the login endpoint.
        assertEquals(0, TestSupport.requests("/api/usercenter/login"));

        View stage = login.findViewById(TR.id.gg_stage_container);
        // Pending main-looper work runs and earlier animations are cleared, so the later check
        // sees only an animation started by the failed login.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(stage).clearAnimations();
        type(login, TR.id.gg_et_password, "wrong11");
        click(login, TR.id.gg_btn_login);
        waitForToast("Wrong password.");
        // The server's rejection shows a toast and starts an animation on the stage container.
        TestSupport.waitFor(() -> !shadowOf(stage).getAnimations().isEmpty());
        // The game hears nothing and the screen stays open for another try.
        assertTrue(got.isEmpty());
        assertFalse(login.isFinishing());
    }

    @Test
    public void registerCreatesTheAccountAndLogsIn() throws Exception {
        OriginalLoginActivity login = openRegister();
        type(login, TR.id.gg_et_username, EMAIL);
        type(login, TR.id.gg_et_password, "secret1");
        type(login, TR.id.gg_et_confirm_password, "secret1");
        click(login, TR.id.gg_btn_register);
        User user = waitForLogin();
        // The register event comes first, then the login, each exactly once.
        assertEquals(Arrays.asList("register:" + EMAIL, user), got);
        // The server's users map stores the email under the new user's id.
        assertEquals(EMAIL, TestSupport.serverState().getJSONObject("users").getJSONObject(user.getUserId()).getString("email"));
        assertEquals(user.getUserId(), tokenOwner(user.getToken()));
        TestSupport.waitFor(login::isFinishing);
        assertEquals(Arrays.asList(EMAIL), GalvolinController.getInstance().getUserSession().getHistoryUsernames());
    }

    @Test
    public void registerErrorsAndThePolicyPage() throws Exception {
        register(EMAIL, "secret1");
        OriginalLoginActivity login = openRegister();
        type(login, TR.id.gg_et_username, EMAIL);
        type(login, TR.id.gg_et_password, "secret1");
        // Mismatched passwords are caught on the device with a toast and the confirm-field alert.
        type(login, TR.id.gg_et_confirm_password, "secret2");
        click(login, TR.id.gg_btn_register);
        waitForToast("The two passwords differ.");
        assertShown(login, TR.id.gg_iv_confirm_password_alert);

        type(login, TR.id.gg_et_confirm_password, "secret1");
        click(login, TR.id.gg_btn_register);
        // EMAIL was registered at the start of this test, so the server refuses a second account.
        waitForToast("This account already exists.");

        // The click toggles the policy checkbox; afterwards the register button must be disabled.
        click(login, TR.id.gg_checkbox_protocol_show);
        assertFalse(login.findViewById(TR.id.gg_btn_register).isEnabled());

        click(login, TR.id.gg_tv_protocol_show);
        Intent policy = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        // The policy link's URL is fetched and must serve the terms page.
        try (InputStream in = new URL(policy.getDataString()).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("Terms of service"));
        }
        // None of these errors reached the game's handler.
        assertTrue(got.isEmpty());
    }

    @Test
    public void guestRegistersOnceAndIsAskedToBindAnEmail() throws Exception {
        // The first guest login creates an account, so a register event precedes the login.
        User guest = guestLogin();
        assertEquals(Arrays.asList("register:" + guest.getDisplayName(), guest), got);
        assertEquals(guest.getUserId(), tokenOwner(guest.getToken()));
        // With the default settings no bind screen is started.
        assertEquals(null, shadowOf(app).peekNextStartedActivity());

        // Settings are only read at init, so the platform is released and re-inited after the
        // change; got is cleared so only the second login's events count.
        TestSupport.serverSettings("{\"guest_bind_email\": 1}");
        releasePlatform();
        got.clear();
        initPlatform();
        User again = guestLogin();
        // The second guest login reuses the same account: a login with no register event.
        assertEquals(Arrays.asList(again), got);
        assertEquals(guest.getUserId(), again.getUserId());
        // follow skips any other started screens until the bind screen's intent.
        BindEmailActivity bind = follow(BindEmailActivity.class);
        type(bind, TR.id.gg_et_bindemail, EMAIL);
        type(bind, TR.id.gg_et_password, "secret1");
        click(bind, TR.id.gg_btn_bindemail);
        TestSupport.waitFor(bind::isFinishing);
        TestSupport.waitFor(this::floatShown);

        got.clear();
        OriginalLoginActivity login = openLogin();
        type(login, TR.id.gg_et_username, EMAIL);
        type(login, TR.id.gg_et_password, "secret1");
        click(login, TR.id.gg_btn_login);
        // Logging in with the bound email answers the guest's user id, showing the email now
        // belongs to that account.
        assertEquals(guest.getUserId(), waitForLogin().getUserId());
    }

    @Test
    public void successAnswersWithoutTheUserFieldsFail() throws Exception {
        // Result code 0 with a login token but none of the user fields a success needs.
        Response.Result incomplete = new Response.Result(0, new JSONObject("{\"login_token\":\"t-1\"}"));
        List<String> heard = new ArrayList<>();
        // Each request's response handler is called directly, with no network, and its overridden
        // callbacks record which way it went.
        new LoginRequest(EMAIL, "secret1") {
            @Override
            protected void onLoginSuccess(String email, String phone, String password, String id, String displayName,
                    String loginToken, Map<String, String> loginInfo) {
                heard.add("login");
            }

            @Override
            protected void onError(int code, String message) {
                heard.add("login failed");
            }
        }.getResponse().onResponse(incomplete);
        new TPLoginRequest("facebook", "fb-token", null) {
            @Override
            protected void onLoginSuccess(String userId, String userName, String token, String tpName, String tpId) {
                heard.add("third party login");
            }

            @Override
            protected void onLoginFailed(String error) {
                heard.add("third party login failed");
            }
        }.getResponse().onResponse(incomplete);
        new RegisterEmailRequest(EMAIL, "secret1") {
            @Override
            protected void onRegisterSuccess(String name, String password, String userId, String email) {
                heard.add("register");
            }

            @Override
            protected void onRegisterFailed(int code, String message) {
                heard.add("register failed");
            }
        }.getResponse().onResponse(incomplete);
        // All three requests treat the incomplete answer as a failure, in call order.
        assertEquals(Arrays.asList("login failed", "third party login failed", "register failed"), heard);
    }

    @Test
    public void closeAndBackCancelTheLogin() throws Exception {
        OriginalLoginActivity login = openLogin();
        click(login, TR.id.gg_iv_close);
        assertTrue(login.isFinishing());
        login = openLogin();
        login.onBackPressed();
        assertTrue(login.isFinishing());
        // The close icon and the back key each tell the game "cancel" once.
        assertEquals(Arrays.asList("cancel", "cancel"), got);
    }
}
