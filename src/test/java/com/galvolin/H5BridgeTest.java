/*
 * Drives the SDK from the game page shown in H5Activity. Each request calls H5Activity.request
 * with a method name and JSON text, as the page would through JsPlatform. Each answer is read back
 * from the javascript: URL the SDK loads into the WebView, which callback cuts apart. Billing
 * cannot be bound, so page payments always end in onPaymentFailed. A request made while another
 * origin is loaded is ignored, which is why request reloads the game page first.
 */
package com.galvolin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.galvolin.engine.GalvolinPlatform;
import com.galvolin.entity.ShareInfo;
import com.galvolin.service.SuspensionWindowService;
import com.galvolin.ui.H5Activity;
import com.galvolin.ui.origin.OriginalLoginActivity;
import com.galvolin.ui.share.ShareWebActivity;
import com.galvolin.ui.user.OriginalUserCenterWebActivity;
import com.galvolin.utils.TR;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The game page in H5Activity drives the SDK through JsPlatform and gets results in gave.callback. */
@RunWith(RobolectricTestRunner.class)
public class H5BridgeTest {

    private static final String GAME = "https://service.sdk-host.example/game/index.html";
    /**
     * PLAYER is an open JSON object; each caller appends its own fields and the closing brace.
     */
    private static final String PLAYER = "{\"gameUserId\":\"hero-1\",\"gameUserName\":\"Hero\",\"serverId\":\"s1\","
            + "\"serverName\":\"Server 1\",";

    private H5Activity h5;
    private WebView web;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetServer();
        // The server gets settings with an empty event list before the activity starts.
        TestSupport.serverSettings("{\"events\":[]}");
        // no Play Store on this device: its billing service cannot be bound
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
        h5 = Robolectric.buildActivity(H5Activity.class).setup().get();
        // H5Activity loads GAME by itself; setup waits until the WebView exists and has done so.
        TestSupport.waitFor(() -> h5.findViewById(TR.id.gg_webview_load_content) != null
                && GAME.equals(shadowOf((WebView) h5.findViewById(TR.id.gg_webview_load_content)).getLastLoadedUrl()));
        web = h5.findViewById(TR.id.gg_webview_load_content);
    }

    @After
    public void tearDown() {
        GalvolinPlatform.release();
    }

    @Test
    public void pageRequestsReachTheSdkAndResultsComeBack() throws Exception {
        String userId = pageLogin();
        assertEquals(GalvolinPlatform.getInstance().getUserManager().getActiveUser().getUserId(), userId);

        request("updateGameUserInfo", PLAYER + "\"gameUserLevel\":\"3\",\"roleCreateAt\":\"1700000000\",\"vipLevel\":\"1\",\"type\":\"1\"}");
        // The server keeps the fields in snake case, so the level sent as gameUserLevel shows up
        // as game_user_level.
        TestSupport.waitFor(() -> TestSupport.serverState().getJSONArray("stats").toString().contains("\"game_user_level\":\"3\""));

        request("requestPay", PLAYER + "\"productId\":\"gem_google\",\"productName\":\"100 gems\","
                + "\"productDescription\":\"A bag of gems\",\"amount\":\"0.99\",\"currency\":\"USD\",\"gameExtra\":\"demo\"}");
        // The payment fails on the page, yet the server has already made an order holding the
        // player and a count of 1.
        assertEquals("null", callback("onPaymentFailed"));
        JSONObject order = TestSupport.serverState().getJSONObject("orders");
        // resetServer leaves no other orders, so the first key is this payment's order.
        assertEquals("hero-1", order.getJSONObject(order.keys().next()).getString("game_user_id"));
        assertEquals(1, order.getJSONObject(order.keys().next()).getInt("count"));

        request("requestOpenShare", PLAYER + "\"gameExtra\":\"\"}");
        TestSupport.waitFor(() -> true);
        // The share screen is started with a ShareInfo carrying the player's game user id.
        Intent share = shadowOf(h5).getNextStartedActivity();
        assertEquals(ShareWebActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("hero-1", ((ShareInfo) share.getSerializableExtra("shareInfo")).getGameUserId());

        request("requestLogout", null);
        // A callback without a payload carries the text null as its data.
        assertEquals("null", callback("onLogoutSuccess"));
        assertNull(GalvolinPlatform.getInstance().getUserManager().getActiveUser());
    }

    @Test
    public void paymentWithoutANumericAmountFailsOnThePage() throws Exception {
        request("requestPay", PLAYER + "\"productId\":\"gem_google\",\"productName\":\"100 gems\","
                + "\"productDescription\":\"A bag of gems\",\"amount\":\"\",\"currency\":\"USD\",\"gameExtra\":\"demo\"}");
        // An empty amount fails on the page as well.
        assertEquals("null", callback("onPaymentFailed"));
    }

    @Test
    public void switchAccountInTheUserCenterTellsThePage() throws Exception {
        pageLogin();
        // Clicking the float icon of a freshly set up SuspensionWindowService starts the user
        // center, whose intent is then used to build it.
        TestSupport.floatWindow(Robolectric.setupService(SuspensionWindowService.class))
                .findViewById(TR.id.gg_iv_float_id).performClick();
        Intent center = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The page is reloaded first so the account change callback lands on the game page.
        reloadPage();
        Robolectric.buildActivity(OriginalUserCenterWebActivity.class, center).setup().get().switchAccount();
        assertEquals("null", callback(H5Activity.SCENE_TAG_SDK_ON_ACCOUNT_CHANGE));
    }

    @Test
    public void requestFromAnotherOriginIsIgnored() throws Exception {
        // With another origin loaded, both requests are ignored and no activity starts.
        web.loadUrl("https://ucenter.example/elsewhere.html");
        h5.request("requestOpenShare", PLAYER + "\"gameExtra\":\"\"}");
        h5.request("requestLogin", null);
        TestSupport.waitFor(() -> true);
        assertNull(shadowOf(h5).getNextStartedActivity());
    }

    @Test
    public void pageGettersAnswerAsWritten() throws Exception {
        assertEquals("1", h5.getChannelID());
        assertEquals("1", h5.getPackageID());
        assertNull(h5.init());
        h5.message("Hello from the game");
        // message shows its text as a toast.
        TestSupport.waitFor(() -> "Hello from the game".equals(ShadowToast.getTextOfLatestToast()));
        web.loadUrl("https://service.sdk-host.example/game/other.html");
        // reload brings back GAME even after another page on the same host.
        h5.reload();
        TestSupport.waitFor(() -> GAME.equals(shadowOf(web).getLastLoadedUrl()));
    }

    /** Logs a guest in from the page and answers the user id the page was given. */
    private String pageLogin() throws Exception {
        h5.request("requestLogin", null);
        TestSupport.waitFor(() -> true);
        // requestLogin starts OriginalLoginActivity; the test builds it from that intent and taps
        // guest login.
        Intent login = shadowOf(h5).getNextStartedActivity();
        Robolectric.buildActivity(OriginalLoginActivity.class, login).setup().get()
                .findViewById(TR.id.gg_btn_guest_login).performClick();
        // The login callback's data is JSON holding the user id.
        return new JSONObject(callback("onLoginSuccess")).getString("userId");
    }

    private void request(String method, String data) throws Exception {
        reloadPage();
        h5.request(method, data);
    }

    /**
     * Robolectric's WebView takes a javascript: URL as its page URL, so the game page is loaded again
     * through the bridge before the next request or callback.
     */
    private void reloadPage() throws Exception {
        h5.reload();
        TestSupport.waitFor(() -> GAME.equals(shadowOf(web).getLastLoadedUrl()));
    }

    /** Waits for gave.callback(method, data) on the page and returns the data. */
    private String callback(String method) throws Exception {
        // For example, a loaded URL ending in gave.callback('onLoginSuccess','{"userId":"u1"}')
        // answers {"userId":"u1"}; the two characters cut from the end are the closing quote and
        // parenthesis.
        String prefix = "javascript:var gave=new GaveGamePlatform(); gave.callback('" + method + "','";
        // String.valueOf turns a null URL into the text null, so the wait keeps polling instead of
        // throwing.
        TestSupport.waitFor(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).startsWith(prefix));
        String url = shadowOf(web).getLastLoadedUrl();
        return url.substring(prefix.length(), url.length() - 2);
    }
}
