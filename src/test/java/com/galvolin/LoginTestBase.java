package com.galvolin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.facebook.AccessToken;
import com.galvolin.engine.GalvolinPlatform;
import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.entity.User;
import com.galvolin.event.Handle;
import com.galvolin.event.UserLogoutEvent;
import com.galvolin.event.UserRegisterEvent;
import com.galvolin.event.handler.EventHandler;
import com.galvolin.event.handler.UserLoginHandler;
import com.galvolin.network.RegisterEmailRequest;
import com.galvolin.service.SuspensionWindowService;
import com.galvolin.ui.origin.OriginalLoginActivity;
import com.galvolin.utils.TR;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared steps of the login tests: a game activity that inits the platform, the float icon's
 * service bound as Android would, the login screen the app starts, and what the game is told.
 */
public abstract class LoginTestBase {

    protected Application app;
    protected Activity host;
    protected SuspensionWindowService floatService;
    /** What the game heard, in order: users logged in, "cancel", "failed", "register:name", "logout:id". */
    protected final List<Object> got = new ArrayList<>();

    /**
     * Also records third-party failures as "tp failed".
     */
    protected final UserLoginHandler handler = new UserLoginHandler() {
        @Override
        protected void onLoginSuccess(User user) {
            got.add(user);
        }

        @Override
        protected void onUserCancel() {
            got.add("cancel");
        }

        @Override
        protected void onLoginFailed() {
            got.add("failed");
        }

        @Override
        protected void onTPLoginFailed(String reason) {
            got.add("tp failed");
        }
    };

    @Before
    public void startPlatform() throws Exception {
        TestSupport.resetServer();
        // Settings are written after the reset, which would otherwise start the test from a server
        // without them.
        TestSupport.serverSettings("{\"events\": []}");
        app = RuntimeEnvironment.getApplication();
        // The service is made first so bindService hands out this instance's binder, and
        // floatWindow reads the same service the app bound.
        floatService = Robolectric.setupService(SuspensionWindowService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, SuspensionWindowService.class),
                new ComponentName(app, SuspensionWindowService.class), floatService.binder);
        // no Play Store on this device: its billing service cannot be bound
        shadowOf(app).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
        // A bare activity plays the game that inits the platform and asks for login.
        host = Robolectric.buildActivity(Activity.class).setup().get();
        initPlatform();
    }

    /** Inits the platform from the game activity, as at each game start. */
    protected void initPlatform() throws Exception {
        // Init answers 0 on success.
        assertEquals(0, TestSupport.init(host));
        // Every init adds this handler, so a test that inits again still hears register and logout
        // events.
        GalvolinPlatform.getInstance().registerEventHandler(new EventHandler() {
            @Handle(UserRegisterEvent.class)
            private void onRegister(UserRegisterEvent event) {
                got.add("register:" + event.getUser().getDisplayName());
            }

            @Handle(UserLogoutEvent.class)
            private void onLogout(UserLogoutEvent event) {
                got.add("logout:" + (event.getUser() == null ? null : event.getUser().getUserId()));
            }
        });
    }

    @After
    public void releasePlatform() {
        GalvolinController.getInstance().setLoginType("");
        GalvolinPlatform.release();
        // The Facebook token is global state, so it is cleared here or the next test would start
        // signed in.
        AccessToken.setCurrentAccessToken(null);
    }

    /** Starts the next activity the app asked for, as Android would. */
    protected <T extends Activity> T follow(Class<T> type) throws Exception {
        Intent intent;
        // Started intents of other screens and those without a component are skipped; the loop
        // waits until one for the asked class appears.
        do {
            TestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
            intent = shadowOf(app).getNextStartedActivity();
        } while (intent.getComponent() == null || !type.getName().equals(intent.getComponent().getClassName()));
        // The activity is built with the started intent so its extras reach it.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected OriginalLoginActivity openLogin() throws Exception {
        GalvolinPlatform.requestLogin(host, handler);
        return follow(OriginalLoginActivity.class);
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** Waits until the game's handler has been told of a login and answers the last user logged in. */
    protected User waitForLogin() throws Exception {
        // The last user wins because earlier entries may be register events or an earlier login.
        TestSupport.waitFor(() -> got.stream().anyMatch(o -> o instanceof User));
        User last = null;
        for (Object o : got) {
            last = o instanceof User ? (User) o : last;
        }
        return last;
    }

    protected User guestLogin() throws Exception {
        OriginalLoginActivity login = openLogin();
        click(login, TR.id.gg_btn_guest_login);
        return waitForLogin();
    }

    /** Taps the Google button and answers the sign-in as Google would, with the account's id token. */
    protected void googleSignIn(OriginalLoginActivity login, String id) {
        click(login, TR.id.gg_btn_google_login);
        ShadowActivity.IntentForResult signIn = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(9002, signIn.requestCode);
        assertEquals("com.google.android.gms.auth.stand-in.SIGN_IN", signIn.intent.getAction());
        // A null id answers as a cancelled sign-in with no data.
        Intent answer = id == null ? null : new Intent().putExtra("id_token", "google-token-" + id).putExtra("id", id);
        shadowOf(login).receiveResult(signIn.intent, id == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, answer);
    }

    /** Taps the Facebook button and answers the login as Facebook would, with a token and the user id. */
    protected void facebookSignIn(OriginalLoginActivity login, String userId) {
        click(login, TR.id.gg_btn_facebook_login);
        ShadowActivity.IntentForResult signIn = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(64206, signIn.requestCode);
        assertEquals("com.facebook.stand-in.LOGIN", signIn.intent.getAction());
        Intent answer = userId == null ? null
                : new Intent().putExtra("access_token", "facebook-token-" + userId).putExtra("user_id", userId);
        shadowOf(login).receiveResult(signIn.intent, userId == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, answer);
    }

    /** Registers an account at the stand-in through the app's request. */
    protected void register(String email, String password) throws Exception {
        // An array lets the anonymous request set the flag from its callback.
        final boolean[] done = {false};
        new RegisterEmailRequest(email, password) {
            @Override
            protected void onRegisterSuccess(String name, String pwd, String userId, String mail) {
                done[0] = true;
            }

            @Override
            protected void onRegisterFailed(int code, String message) {
            }
        }.connect();
        TestSupport.waitFor(() -> done[0]);
    }

    protected static String tokenOwner(String token) throws Exception {
        // Answers null when the server does not know the token.
        return TestSupport.serverState().getJSONObject("tokens").optString(token, null);
    }

    /** The float window of the service, made by the service itself. */
    protected View floatWindow() throws Exception {
        return TestSupport.floatWindow(floatService);
    }

    protected boolean floatShown() throws Exception {
        return floatWindow().getVisibility() == View.VISIBLE;
    }
}
