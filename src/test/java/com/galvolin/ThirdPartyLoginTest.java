package com.galvolin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.facebook.login.LoginManager;
import com.galvolin.engine.GalvolinPlatform;
import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.entity.User;
import com.galvolin.ui.origin.OriginalLoginActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Google and Facebook login through their stand-ins, and a guest binding Facebook. */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginTest extends LoginTestBase {

    @Test
    public void googleSignInLogsInAGoogleUser() throws Exception {
        OriginalLoginActivity login = openLogin();
        googleSignIn(login, "g-1001");
        User user = waitForLogin();
        // The recorded callbacks must be exactly a registration entry naming platform and id, then
        // the user; an extra login or a failure entry breaks the equality.
        assertEquals(Arrays.asList("register:google_g-1001", user), got);
        assertEquals("google", user.getThirdPlatformName());
        assertEquals("g-1001", user.getThirdPlatformUserId());
        // The owner the server records for the token handed to the game must be this same user id.
        assertEquals(user.getUserId(), tokenOwner(user.getToken()));
        // The login screen must finish itself once the login succeeds.
        assertTrue(login.isFinishing());
        // The float window shows after the login completes on the app's threads, so it is awaited
        // rather than asserted at once.
        TestSupport.waitFor(this::floatShown);
    }

    @Test
    public void cancelledGoogleSignInReachesOnLoginFailed() throws Exception {
        // A null id is the cancelled case; one idle of the main looper is enough because no
        // network call should follow.
        googleSignIn(openLogin(), null);
        shadowOf(Looper.getMainLooper()).idle();
        // A cancelled Google sign-in is reported as onLoginFailed, while a cancelled Facebook
        // login below gives onUserCancel.
        assertEquals(Arrays.asList("failed"), got);
        assertNull(GalvolinPlatform.getInstance().getUserManager().getActiveUser());
        assertEquals(0, TestSupport.requests("/api/tpuser/googlelogin"));
    }

    @Test
    public void facebookLoginLogsInAFacebookUser() throws Exception {
        OriginalLoginActivity login = openLogin();
        facebookSignIn(login, "fb-7");
        User user = waitForLogin();
        assertEquals(Arrays.asList("register:facebook_fb-7", user), got);
        assertEquals("facebook", user.getThirdPlatformName());
        assertEquals("fb-7", user.getThirdPlatformUserId());
        assertEquals(user.getUserId(), tokenOwner(user.getToken()));
        assertTrue(login.isFinishing());
    }

    @Test
    public void cancelledFacebookLoginReachesOnUserCancel() throws Exception {
        facebookSignIn(openLogin(), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("cancel"), got);
        // No request may reach the Facebook login route when the player cancels.
        assertEquals(0, TestSupport.requests("/api/tpuser/Facebooklogin"));
    }

    @Test
    public void aGuestLoggingInWithFacebookIsBoundToIt() throws Exception {
        User guest = guestLogin();
        // the game starts the Facebook login for its guest and forwards the answer, as its activity does
        LoginManager.getInstance().logIn(host);
        ShadowActivity.IntentForResult signIn = shadowOf(host).getNextStartedActivityForResult();
        GalvolinPlatform.onActivityResult(signIn.requestCode, Activity.RESULT_OK,
                new Intent().putExtra("access_token", "facebook-token-fb-9").putExtra("user_id", "fb-9"));
        // The bind ends with a toast, so the test waits on its text.
        TestSupport.waitFor(() -> "bind success".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject account = TestSupport.serverState().getJSONObject("users").getJSONObject(guest.getUserId());
        // The server must store the Facebook id on the guest's own account, not on a new user.
        assertEquals("fb-9", account.getString("tp_uid"));
        assertEquals("facebook", GalvolinController.getInstance().getLoginType());
        // The login type turns to facebook while the active user stays the same guest.
        assertEquals(guest, GalvolinPlatform.getInstance().getUserManager().getActiveUser());
        // Binding must not pass through the Facebook login route, which would log in a separate
        // account.
        assertEquals(0, TestSupport.requests("/api/tpuser/Facebooklogin"));
        TestSupport.waitFor(this::floatShown);
    }
}
