/*
 * Tests the platform's pay page and web payment page on a device whose billing service cannot be
 * bound. Each test inits the platform from a plain activity and usually logs in a guest. It then
 * asks for a payment or web page and builds the started screen by hand from the intent recorded on
 * the game activity. The page script's bridge object is taken from the web view and called as the
 * script would call it. Results arrive in results through the shared recorder, and tracking is
 * checked by scanning the analytics library's log lines.
 */
package com.galvolin;

import static com.galvolin.GooglePayTest.recorder;
import static com.galvolin.GooglePayTest.request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;

import com.galvolin.engine.GalvolinPlatform;
import com.galvolin.entity.Order;
import com.galvolin.entity.OrderStoreHolder;
import com.galvolin.ui.pay.PayActivity;
import com.galvolin.ui.pay.WebPaymentActivity;
import com.galvolin.utils.TR;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The platform's pay page, order errors, the web payment page, and what the trackers get. */
@RunWith(RobolectricTestRunner.class)
public class PayPageTest {

    /**
     * The activity the platform is inited from; pay and web screens are started from it and read
     * back from its shadow.
     */
    private Activity game;
    /**
     * Pay outcomes as the recorder writes them, so the joined list reads like "[success id]",
     * "[failed]", "[cancel]" or "[token]".
     */
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Each test starts against a server with no accounts or tokens.
        TestSupport.resetServer();
        // a device without the Play Store
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // The tests require init to answer 0.
        assertEquals(0, TestSupport.init(game));
    }

    @After
    public void tearDown() {
        // Releasing the platform lets the next test init it afresh.
        GalvolinPlatform.release();
    }

    @Test
    public void payPageResultReachesSuccessAndOrderIsTracked() throws Exception {
        TestSupport.guestLogin(game);
        PayActivity page = openPayPage();
        String orderId = page.getIntent().getStringExtra("orderId");
        // The order id handed to the page in the intent extra is also written into the page it
        // loads.
        assertTrue(loaded(page).contains(orderId));

        PayActivity bridge = bridge(page);
        // The same call the page script makes on a finished payment, with ret 0 and this order.
        bridge.payResult("{\"ret\":0,\"msg\":\"Payment done\",\"orderId\":\"" + orderId + "\",\"type\":\"Card\"}");
        TestSupport.waitFor(() -> !results.isEmpty());

        // Exactly one result, a success for this order.
        assertEquals("[success " + orderId + "]", results.toString());
        Order order = OrderStoreHolder.getStore().getOrder(orderId);
        // The order was stored with the product's amount, 4.99, and the checkout event carries
        // that price with the order and game user ids.
        assertEquals(4.99f, order.getAmount(), 0.001f);
        String checkout = tracked("af_initiated_checkout");
        assertTrue(checkout, checkout.contains("af_order_id=" + orderId) && checkout.contains("af_price=4.99")
                && checkout.contains("ga_game_user_id=hero1"));
    }

    @Test
    public void payPageCloseDialogFails() throws Exception {
        TestSupport.guestLogin(game);
        PayActivity page = openPayPage();
        String orderId = page.getIntent().getStringExtra("orderId");
        PayActivity bridge = bridge(page);
        // Closing the dialog from the script counts as a failure, tracked with reason 3.
        bridge.closeDialog();
        TestSupport.waitFor(() -> !results.isEmpty());
        assertEquals("[failed]", results.toString());
        String failed = tracked("ga_purchase_failed");
        assertTrue(failed, failed.contains("af_order_id=" + orderId) && failed.contains("ga_reason=3"));
    }

    @Test
    public void closeButtonConfirmCancels() throws Exception {
        TestSupport.guestLogin(game);
        PayActivity page = openPayPage();
        String orderId = page.getIntent().getStringExtra("orderId");
        page.findViewById(TR.id.gg_btn_close).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> !results.isEmpty());
        assertEquals("[cancel]", results.toString());
        assertTrue(page.isFinishing());
        String cancelled = tracked("ga_purchase_failed");
        assertTrue(cancelled, cancelled.contains("af_order_id=" + orderId) && cancelled.contains("ga_reason=2"));
    }

    @Test
    public void expiredTokenAtCreateOrder() throws Exception {
        TestSupport.guestLogin(game);
        // The server reset drops the token the guest login got, so order creation is answered with
        // the token result.
        TestSupport.resetServer(); // the server no longer knows the login token
        GalvolinPlatform.requestPay(game, request("gem_web"), recorder(results));
        TestSupport.waitFor(() -> !results.isEmpty());
        assertEquals("[token]", results.toString());
    }

    @Test
    public void otherCreateOrderFailureFails() throws Exception {
        TestSupport.guestLogin(game);
        // An empty product id makes order creation fail for another reason, which reaches the game
        // as a plain failure.
        GalvolinPlatform.requestPay(game, request(""), recorder(results));
        TestSupport.waitFor(() -> !results.isEmpty());
        assertEquals("[failed]", results.toString());
    }

    @Test
    public void webPaymentPageChecksStoresAndFinishesPaidOrder() throws Exception {
        WebPaymentActivity page = openWebPaymentPage();
        // The order id is read from the page's orderId="..." attribute; \w+ accepts only letters,
        // digits and underscores.
        Matcher id = Pattern.compile("orderId=\"(\\w+)\"").matcher(loaded(page));
        assertTrue(id.find());
        String orderId = id.group(1);

        // the page's own script: confirm at the server, then report to the app
        confirm(orderId);
        WebPaymentActivity bridge = bridge(page);
        bridge.payResult("{\"ret\":0,\"msg\":\"Payment done\",\"orderId\":\"" + orderId + "\"}");
        // The purchase event for this order is logged only after the page reports the result.
        TestSupport.waitFor(() -> tracked("af_purchase").contains("af_order_id=" + orderId));

        assertEquals("gem_web", OrderStoreHolder.getStore().getOrder(orderId).getProductId());
        // The reached-payment event must include the user id field.
        assertTrue(tracked("ga_payment_reached_0").contains("ga_user_id="));
    }

    @Test
    public void webPaymentPageHandsAppLinksToTheirApp() throws Exception {
        WebPaymentActivity page = openWebPaymentPage();
        WebView web = page.findViewById(TR.id.gg_webview_payment);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "intent://pay/order-1#Intent;scheme=wallet;package=com.wallet.example;end");
        Intent wallet = shadowOf(page).getNextStartedActivity();
        assertEquals("wallet://pay/order-1", wallet.getDataString());
        assertEquals("com.wallet.example", wallet.getPackage());
    }

    @Test
    public void webPaymentPageNeedsAPlayer() throws Exception {
        // Without a logged-in player no web payment screen is started.
        GalvolinPlatform.openWebViewWithUrl(game, "mobile/web/gems", request("gem_web"));
        assertNull(started(WebPaymentActivity.class));
    }

    /** A logged-in player's web payment page for the web-only product. */
    private WebPaymentActivity openWebPaymentPage() throws Exception {
        TestSupport.guestLogin(game);
        GalvolinPlatform.openWebViewWithUrl(game, "mobile/web/gems", request("gem_web"));
        // The started intent is built into the activity by hand, which is why openWebPaymentPage
        // polls for it with started.
        return Robolectric.buildActivity(WebPaymentActivity.class, started(WebPaymentActivity.class)).setup().get();
    }

    private PayActivity openPayPage() throws Exception {
        GalvolinPlatform.requestPay(game, request("gem_web"), recorder(results));
        // One-element array so the lambda can keep the intent it found; each poll drains what the
        // game started so far.
        final Intent[] started = {null};
        TestSupport.waitFor(() -> (started[0] = started(PayActivity.class)) != null);
        return Robolectric.buildActivity(PayActivity.class, started[0]).setup().get();
    }

    /** The screen of that class the game was asked to start, if any. */
    private Intent started(Class<?> screen) {
        Intent next;
        // Drains the game's started-activity queue: intents for other screens are consumed and
        // dropped, the first match is returned, and null once the queue is empty.
        while ((next = shadowOf(game).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
                return next;
            }
        }
        return null;
    }

    /** The page the activity's web view shows, once it has loaded. */
    private static String loaded(Activity page) throws Exception {
        final WebView web = page.findViewById(TR.id.gg_webview_payment);
        // The page is shown through loadDataWithBaseURL, so the test waits until that call
        // happens.
        TestSupport.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    /** The object the page's script calls as js2java. */
    @SuppressWarnings("unchecked")
    private static <T> T bridge(Activity page) {
        // Unchecked cast: the caller's variable type picks T, so a wrong type fails with a
        // ClassCastException where it is assigned.
        return (T) shadowOf((WebView) page.findViewById(TR.id.gg_webview_payment)).getJavascriptInterface("js2java");
    }

    /** The last AppsFlyer event of that name, as the stand-in logged it. */
    private static String tracked(String event) {
        String found = "";
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppsFlyerLib")) {
            // The trailing space after the name keeps a longer event name that merely starts with
            // it from matching.
            if (item.msg.startsWith("trackEvent " + event + " ")) {
                found = item.msg;
            }
        }
        // The last matching line wins; with none the answer is an empty string, so contains checks
        // on it fail.
        return found;
    }

    private static void confirm(String orderId) throws Exception {
        HttpURLConnection connection = (HttpURLConnection)
                new URL("http://message.sdk-host.example/mobile/pay/confirm").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            // Form-encoded body naming the order and the card pay way, as the page's script would
            // send it.
            out.write(("order_id=" + orderId + "&pay_way=Card").getBytes(StandardCharsets.UTF_8));
        }
        // The server must accept the confirmation with HTTP 200 before the result is reported.
        assertEquals(200, connection.getResponseCode());
    }
}
