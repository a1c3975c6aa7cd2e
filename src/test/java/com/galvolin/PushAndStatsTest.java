/*
 * Robolectric tests of the SDK's push notifications, statistic reports and tracker events, run
 * against the test server that TestSupport resets and configures before each test. Most tests init
 * the platform on a plain activity. They then drive it through GalvolinPlatform calls and read the
 * outcome from the server's stored state, its request log or the tracker logs. Logins go through
 * the real login screen: loginScreen registers a handler that counts successes in logins, and
 * guestLogin waits on that counter. tearDown releases the platform so the next test inits a fresh
 * one.
 */
package com.galvolin;

import static com.galvolin.TestSupport.log;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.galvolin.engine.GalvolinPlatform;
import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.entity.User;
import com.galvolin.event.handler.PaymentHandler;
import com.galvolin.event.handler.UserLoginHandler;
import com.galvolin.event.PaymentEvent;
import com.galvolin.manager.PaymentManager;
import com.galvolin.manager.UserManager;
import com.galvolin.service.MyFirebaseMessagingService;
import com.galvolin.ui.H5Activity;
import com.galvolin.ui.origin.OriginalLoginActivity;
import com.galvolin.utils.TR;
import com.google.firebase.messaging.RemoteMessage;

import selvarex.gavegame.com.comgavegamedemopay.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Push notification, game user info and action statistics, trackers. */
@RunWith(RobolectricTestRunner.class)
public class PushAndStatsTest {

    /**
     * Plain host activity that plays the game; every SDK call in these tests is made with it.
     */
    private Activity game;
    /**
     * Counts onLoginSuccess calls from the handlers loginScreen registers; it starts at 0 in each
     * test instance and only grows, so waits compare it with an earlier value.
     */
    private int logins;

    @Before
    public void setUp() throws Exception {
        // Each test starts from a reset server whose settings carry an empty events list.
        TestSupport.resetServer();
        TestSupport.serverSettings("{\"events\":[]}");
        // no Play Store on this device: its billing service cannot be bound
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
        // setup() takes the activity through create, start and resume, so the SDK gets a resumed
        // activity.
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Releases the static platform so the next test's init starts from scratch.
        GalvolinPlatform.release();
    }

    @Test
    public void pushShowsANotificationThatOpensTheGame() throws Exception {
        // create() runs onCreate; the message is then passed straight to onMessageReceived.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // No data map, and the third argument is the text the notification is checked for below.
        service.onMessageReceived(new RemoteMessage("sender-1", null, "Your castle is ready"));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // One received message must give exactly one notification.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Your castle is ready", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // a device refuses a notification without a small icon
        assertEquals(R.drawable.gg_app_icon, notification.getSmallIcon().getResId());
        // getSavedIntent reads the intent inside the PendingIntent, so the tap target is checked
        // without firing it.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(H5Activity.class.getName(), tap.getComponent().getClassName());

        // The refreshed token lands in the service's static token field, read by reflection;
        // get(null) works only because the field is static.
        service.onNewToken("token-2");
        Field token = MyFirebaseMessagingService.class.getDeclaredField("token");
        token.setAccessible(true);
        assertEquals("token-2", token.get(null));
    }

    @Test
    public void gameUserInfoAndActionsReachTheStatisticServer() throws Exception {
        // Init must report 0 before any statistic can be expected.
        assertEquals(0, TestSupport.init(game));
        UserManager.GameUserInfo info = new UserManager.GameUserInfo();
        info.setGameUserId("hero-1");
        info.setGameServerId("s1");
        info.setGameUserLevel("12");
        GalvolinPlatform.updateGameUserInfo(info);
        GalvolinPlatform.getInstance().sendActionInfo("game", "level_up", Collections.singletonMap("level", "12"));
        // Reports go out in the background, so this polls until the server holds a stat of each of
        // types 2, 3 and 0; stat returns null for a type not yet stored.
        TestSupport.waitFor(() -> stat("2") != null && stat("3") != null && stat("0") != null);

        JSONObject data = stat("3").getJSONObject("data");
        assertEquals("hero-1", data.getString("game_user_id"));
        assertEquals("12", data.getString("game_user_level"));
        JSONObject action = stat("0");
        assertEquals("game level_up", action.getString("source") + " " + action.getString("name"));
        // The extra map travels as a JSON string in event_detail, so the map level=12 arrives as
        // the text {"level":"12"}.
        assertEquals("{\"level\":\"12\"}", action.getJSONObject("data").getString("event_detail"));
        assertEquals(GalvolinPlatform.getDeviceID(), stat("2").getString("udid"));
        // one open action, sent once the advertising id is known
        List<String> opens = new ArrayList<>();
        // Scans every recorded report request, not the stored stats, so a second type 2 request
        // would lengthen the list and fail the compare.
        for (JSONObject params : TestSupport.requestParams("/api/stat/report")) {
            if ("2".equals(params.optString("type"))) {
                opens.add(params.optString("advertisingId"));
            }
        }
        // Comparing lists checks both that there is one open and that it carries the controller's
        // advertising id.
        assertEquals(Collections.singletonList(GalvolinController.getInstance().getSystemInfo().advertising_id), opens);
    }

    @Test
    public void trackersReceiveLoginRegisterAndOrderEvents() throws Exception {
        assertEquals(0, TestSupport.init(game));
        // A guest login creates a new account, so registration and login events are both expected
        // for the returned user id.
        String guest = guestLogin();
        assertTrue(log("AppsFlyerLib").contains("trackEvent af_complete_registration"));
        assertTrue(log("AppsFlyerLib").contains("af_registration_method=GaveGame"));
        assertTrue(log("AppsFlyerLib").contains("trackEvent af_login user=" + guest));
        assertTrue(log("AppEventsLogger").contains("logEvent fb_mobile_complete_registration user=" + guest));
        assertTrue(log("AppEventsLogger").contains("logEvent ga_login user=" + guest));

        // A second login screen on the same game; its Facebook button starts a dialog for result
        // with request code 64206, and the answer is forwarded through onActivityResult as the
        // game would forward it.
        Activity screen = loginScreen();
        screen.findViewById(TR.id.gg_btn_facebook_login).performClick();
        assertEquals(64206, shadowOf(screen).getNextStartedActivityForResult().requestCode);
        GalvolinPlatform.onActivityResult(64206, Activity.RESULT_OK,
                new Intent().putExtra("access_token", "fb-token-1").putExtra("user_id", "fb-42"));
        // logins reaches 2: one from the guest login above and one from this Facebook login.
        TestSupport.waitFor(() -> logins == 2);
        // The log is passed as the assert message, so a failure prints what the tracker actually
        // received.
        assertTrue(log("AppsFlyerLib"), log("AppsFlyerLib").contains("ga_tp_name=facebook"));

        PaymentManager.PaymentRequest request = new PaymentManager.PaymentRequest();
        request.setProductId("gem_google");
        request.setProductName("100 gems");
        request.setCurrency("USD");
        // The amount 0.99 must reach the checkout event unchanged as value=0.99.
        request.setAmount(0.99f);
        request.setCount(1);
        // An array so the anonymous handler can set it; payment is expected to fail after the
        // order is made, and setUp made the billing service unbindable.
        final boolean[] failed = {false};
        GalvolinPlatform.requestPay(game, request, new PaymentHandler() {
            @Override protected void onPaymentSuccess(PaymentEvent event) { }
            @Override protected void onPaymentProcessing() { }
            @Override protected void onPaymentFailed() { failed[0] = true; }
            @Override protected void onUserTokenUnavailable() { }
            @Override protected void onServerError() { }
            @Override protected void onUserCancel() { }
        });
        TestSupport.waitFor(() -> failed[0]);
        // The server's orders object is expected to hold only this request's order, so its first
        // key is the order id the tracker must log.
        String orderId = TestSupport.serverState().getJSONObject("orders").keys().next();
        assertTrue(log("AppsFlyerLib"), log("AppsFlyerLib").contains("af_order_id=" + orderId));
        assertTrue(log("AppEventsLogger").contains("logEvent fb_mobile_initiated_checkout value=0.99"));
    }

    @Test
    public void retentionIsReportedWhenAPlayerReturnsAfterAWeek() throws Exception {
        assertEquals(0, TestSupport.init(game));
        guestLogin();
        // After the first login no retention event has been logged.
        assertTrue(!log("AppsFlyerLib").contains("ga_retention_"));
        // Shifts the server clock by 8 × 86400 = 691200 seconds, eight days, so the next login
        // passes the 7-day mark but not 15, and only ga_retention_7 is expected.
        TestSupport.serverSettings("{\"clock_offset\":" + 8 * 86400 + "}");
        guestLogin();
        // The trailing space keeps a longer event name that starts with ga_retention_7 from
        // matching.
        assertTrue(log("AppsFlyerLib"), log("AppsFlyerLib").contains("trackEvent ga_retention_7 "));
        assertTrue(!log("AppsFlyerLib").contains("ga_retention_15"));
    }

    /**
     * Returns the first stored stat whose type equals the given text, or null when there is none,
     * which the waits read as not yet arrived.
     */
    private JSONObject stat(String type) throws Exception {
        JSONArray stats = TestSupport.serverState().getJSONArray("stats");
        for (int i = 0; i < stats.length(); i++) {
            if (type.equals(stats.getJSONObject(i).getString("type"))) {
                return stats.getJSONObject(i);
            }
        }
        return null;
    }

    private Activity loginScreen() {
        // Each call registers a new handler that increments logins; the started login activity is
        // not launched by Robolectric, so it is built here from the intent the game started.
        GalvolinPlatform.requestLogin(game, new UserLoginHandler() {
            @Override protected void onLoginSuccess(User user) { logins++; }
            @Override protected void onUserCancel() { }
            @Override protected void onLoginFailed() { }
            @Override protected void onTPLoginFailed(String reason) { }
        });
        return Robolectric.buildActivity(OriginalLoginActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
    }

    private String guestLogin() throws Exception {
        // Taken before the click so the wait ends on this login and not an earlier one.
        final int before = logins;
        loginScreen().findViewById(TR.id.gg_btn_guest_login).performClick();
        TestSupport.waitFor(() -> logins > before);
        // Read after the callback, so this is the user the login just made active.
        return GalvolinPlatform.getInstance().getUserManager().getActiveUser().getUserId();
    }
}
