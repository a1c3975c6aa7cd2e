/*
 * Runs the SDK's Google Play purchase flow against a StandInBillingService bound under the Play
 * Store billing action, with the server reset before each test. Each test inits the SDK from a
 * plain activity and logs a guest in. It then asks GalvolinPlatform to pay, catches the buy intent
 * the SDK starts with request code 777 and answers it through onActivityResult, as a game would
 * forward it. The recorder turns handler callbacks into words in results. The store's owned list
 * shows whether a purchase was consumed, and the server state shows how the order was settled.
 */
package com.galvolin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.android.vending.billing.StandInBillingService;
import com.galvolin.engine.GalvolinPlatform;
import com.galvolin.entity.User;
import com.galvolin.event.PaymentEvent;
import com.galvolin.event.handler.PaymentHandler;
import com.galvolin.event.handler.UserLoginHandler;
import com.galvolin.manager.PaymentManager;
import com.galvolin.ui.origin.OriginalLoginActivity;
import com.galvolin.utils.TR;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/** Google Play payment: order, buy intent, the store's result, verification at the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class GooglePayTest {

    /**
     * The action the SDK binds for billing; bindStore answers it with the store object, while
     * declaring it unbindable makes billing unavailable.
     */
    private static final String BIND = "com.android.vending.billing.InAppBillingService.BIND";

    private Application app;
    private Activity game;
    private StandInBillingService store;
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The server is reset before the SDK inits, so each test starts with no orders.
        TestSupport.resetServer();
        app = RuntimeEnvironment.getApplication();
        store = new StandInBillingService(app);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals(0, TestSupport.init(game));
    }

    @After
    public void tearDown() {
        // Releasing the platform after each test lets the next setUp init it again.
        GalvolinPlatform.release();
    }

    @Test
    public void paidPurchaseIsVerifiedConsumedAndReported() throws Exception {
        bindStore();
        TestSupport.guestLogin(game);
        ShadowActivity.IntentForResult buy = pay();
        assertEquals(777, buy.requestCode);
        assertEquals("gem_google", buy.intent.getStringExtra("sku"));
        // The SDK puts its order id in developerPayload, and the purchase JSON echoes it back to
        // tie the receipt to the order.
        String orderId = buy.intent.getStringExtra("developerPayload");

        // purchase also adds the receipt to the store's owned list, so the later empty check shows
        // the SDK consumed it.
        deliver(Activity.RESULT_OK, purchase(orderId, "tok1"));

        assertEquals("[success " + orderId + "]", results.toString());
        // 100 is the status the server state is expected to show for this verified order.
        assertEquals(100, order(orderId).getInt("status"));
        assertTrue(owned().isEmpty());
        // the server's check of the paid order reaches the trackers as a purchase
        TestSupport.waitFor(() -> TestSupport.log("AppEventsLogger").contains("logPurchase " + new BigDecimal(4.99f) + " USD"));
        // (?s) lets .* span lines, while [^\n]* keeps the order id on the same log line as the
        // af_purchase entry.
        assertTrue(TestSupport.log("AppsFlyerLib").matches("(?s).*trackEvent af_purchase [^\n]*af_order_id=" + orderId + ".*"));
    }

    @Test
    public void cancelledPurchaseReachesUserCancel() throws Exception {
        bindStore();
        TestSupport.guestLogin(game);
        pay();
        // A cancelled result carries no data intent.
        deliver(Activity.RESULT_CANCELED, null);
        assertEquals("[cancel]", results.toString());
    }

    @Test
    public void refusedReceiptFailsAndIsConsumed() throws Exception {
        bindStore();
        TestSupport.guestLogin(game);
        pay();
        // a receipt for an order the server never made
        deliver(Activity.RESULT_OK, purchase("GG999", "tok2"));
        assertEquals("[failed]", results.toString());
        assertTrue(owned().isEmpty());
    }

    @Test
    public void withoutBillingTheDeviceIsNotSupported() throws Exception {
        shadowOf(app).declareActionUnbindable(BIND);
        TestSupport.guestLogin(game);
        // With billing unbound, the handler fails before any buy intent is started, so pay answers
        // null.
        assertEquals(null, pay());
        assertEquals("[failed]", results.toString());
        assertEquals("Device not support Google play.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unconsumedPurchaseIsVerifiedSilentlyAfterLogin() throws Exception {
        bindStore();
        TestSupport.guestLogin(game);
        String orderId = pay().intent.getStringExtra("developerPayload");
        // The receipt sits in the store's owned list without ever being delivered.
        purchase(orderId, "tok3"); // paid, but the result never came back
        // This second login is what leads the SDK to the owned purchase; it is verified and
        // consumed without any handler callback, so results stays empty.
        TestSupport.guestLogin(game);
        TestSupport.waitFor(() -> owned().isEmpty());
        assertEquals(100, order(orderId).getInt("status"));
        assertTrue(results.isEmpty());
    }

    private void bindStore() {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(BIND).setPackage("com.android.vending"),
                new ComponentName("com.android.vending", StandInBillingService.class.getName()), store);
    }

    private String purchase(String orderId, String token) throws Exception {
        String json = new JSONObject().put("productId", "gem_google").put("purchaseToken", token)
                .put("developerPayload", orderId).toString();
        store.addOwnedPurchase(json, "sig-" + token);
        return json;
    }

    /** The store's answer, forwarded by the game as its activity result. */
    private void deliver(int resultCode, String purchaseJson) throws Exception {
        // Without purchase JSON, data is null; otherwise the intent carries response code 0, the
        // JSON and a signature string.
        Intent data = purchaseJson == null ? null : new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", purchaseJson).putExtra("INAPP_DATA_SIGNATURE", "sig");
        // 777 must match the request code of the buy intent, as asserted in the paid test.
        GalvolinPlatform.onActivityResult(777, resultCode, data);
        // Blocks until the recorder has heard at least one callback.
        TestSupport.waitFor(() -> !results.isEmpty());
    }

    private List<String> owned() {
        // Asks the store, as the SDK would, for its in-app purchases and answers the JSON of each
        // one still owned.
        return store.getPurchases(3, app.getPackageName(), "inapp", null).getStringArrayList("INAPP_PURCHASE_DATA_LIST");
    }

    private ShadowActivity.IntentForResult pay() throws Exception {
        GalvolinPlatform.requestPay(game, request("gem_google"), recorder(results));
        // A one-element array lets the lambda keep what it found across polls.
        final ShadowActivity.IntentForResult[] started = {null};
        TestSupport.waitFor(() -> {
            ShadowActivity.IntentForResult next;
            // Started intents are drained one by one until one carries request code 777; any
            // earlier ones are dropped.
            while (started[0] == null && (next = shadowOf(game).getNextStartedActivityForResult()) != null) {
                started[0] = next.requestCode == 777 ? next : null;
            }
            // The wait also ends on a handler result, as when billing is missing, and then
            // started[0] stays null.
            return !results.isEmpty() || started[0] != null;
        });
        return started[0];
    }

    static PaymentManager.PaymentRequest request(String productId) {
        PaymentManager.PaymentRequest request = new PaymentManager.PaymentRequest();
        request.setProductId(productId);
        request.setProductName("100 gems");
        request.setCurrency("USD");
        // The paid test turns this amount into a BigDecimal for the tracker check.
        request.setAmount(4.99f);
        request.setCount(1);
        request.setServerId("s1");
        request.setGameUserId("hero1");
        return request;
    }

    /** A game's payment handler that writes down what it hears. */
    static PaymentHandler recorder(final List<String> results) {
        return new PaymentHandler() {
            // Only success carries data, the order id, so one paid order makes results read as
            // success followed by that id.
            @Override protected void onPaymentSuccess(PaymentEvent event) { results.add("success " + event.getOrderId()); }
            @Override protected void onPaymentProcessing() { results.add("processing"); }
            @Override protected void onPaymentFailed() { results.add("failed"); }
            @Override protected void onUserTokenUnavailable() { results.add("token"); }
            @Override protected void onServerError() { results.add("server"); }
            @Override protected void onUserCancel() { results.add("cancel"); }
        };
    }

    static JSONObject order(String orderId) throws Exception {
        // getJSONObject throws JSONException when the server state holds no order with that id.
        return TestSupport.serverState().getJSONObject("orders").getJSONObject(orderId);
    }
}
