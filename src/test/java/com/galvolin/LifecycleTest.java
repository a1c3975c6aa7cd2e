/*
 * Tests notices, the exit dialog, lifecycle forwarding, statistics and release against the SDK and
 * a reset server. The test does by hand what Android would do for the SDK's services: startGame
 * finds the float window service the SDK started, creates it and registers its binder so that
 * later binds reach it. The app and both service controllers are shared fields. tearDown releases
 * the platform, destroys the stat service if one was built and turns statistics off, since
 * AppConfig.statEnabled is static. Activities the SDK starts are taken from the application's
 * started queue by class and built from their intents.
 */
package com.galvolin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.galvolin.engine.GalvolinPlatform;
import com.galvolin.engine.controller.AppConfig;
import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.engine.log.LifeCycleLogStore;
import com.galvolin.engine.manager.EventManager;
import com.galvolin.event.Event;
import com.galvolin.event.Handle;
import com.galvolin.event.exevent.ActivityStartEvent;
import com.galvolin.event.handler.EventHandler;
import com.galvolin.event.handler.ExitHandler;
import com.galvolin.service.StatService;
import com.galvolin.service.SuspensionWindowService;
import com.galvolin.ui.H5Activity;
import com.galvolin.ui.NotifyActivity;
import com.galvolin.ui.origin.OriginalLoginActivity;
import com.galvolin.utils.GalvolinString;
import com.galvolin.utils.TR;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs: notices, exit, lifecycle forwarding and statistics, release. */
@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {

    private Application app;
    /**
     * Set by startGame; closingTheGameReleasesThePlatform destroys it to see the float window
     * removed.
     */
    private ServiceController<SuspensionWindowService> floatService;
    /**
     * Built only by the lifecycle test and null elsewhere, which is why tearDown checks it.
     */
    private ServiceController<StatService> statService;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND"); // no Play Store here
        TestSupport.resetServer();
    }

    @After
    public void tearDown() {
        GalvolinPlatform.release();
        if (statService != null) {
            statService.destroy();
        }
        AppConfig.statEnabled = false;
    }

    @Test
    public void noticesOpenAfterInitAndLoginOnceEach() throws Exception {
        Activity game = startGame(Robolectric.buildActivity(Activity.class).setup().get());
        NotifyActivity welcome = notice();
        // The first notice shows right after init, before any login.
        assertPage(welcome, "Welcome", "The spring festival starts today.", "Go");
        // Closing the notice finishes its activity.
        welcome.findViewById(TR.id.gg_btn_notify_close).performClick();
        assertTrue(welcome.isFinishing());

        guestLogin(game);
        NotifyActivity gift = notice();
        assertPage(gift, "Gift", "A gift waits in your mailbox.", "OK");
        // Three read reports are awaited; the one for the device with 1 and the one for the user
        // with 2 are checked, and the third is not.
        TestSupport.waitFor(() -> TestSupport.serverState().getJSONArray("reads").length() == 3);
        String reads = TestSupport.serverState().getJSONArray("reads").toString();
        String user = GalvolinController.getInstance().getUserSession().getActiveUser().getUserId();
        assertTrue(reads, reads.contains("udid:" + GalvolinPlatform.getDeviceID() + ":1") && reads.contains("user:" + user + ":2"));

        // asked again, the stand-in has nothing unread
        GalvolinController.getInstance().requestNotify(15);
        GalvolinController.getInstance().requestNotify(10);
        TestSupport.waitFor(() -> TestSupport.requests("/message/api/get-event") == 4);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void noticePageKeepsOtherSitesOutAndAnEmptyListShowsNothing() throws Exception {
        startGame(Robolectric.buildActivity(Activity.class).setup().get());
        String page = "https://service.sdk-host.example/game/index.html";
        NotifyActivity notice = Robolectric.buildActivity(NotifyActivity.class, new Intent(app, NotifyActivity.class).putExtra("data",
                "[{\"id\":3,\"subject\":\"News\",\"content\":\"\",\"url\":\"" + page + "\",\"report\":false,"
                + "\"cancelable\":true,\"action\":\"url\",\"btn_name\":\"OK\"}]")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = notice.findViewById(TR.id.gg_webview_notify);
        // A link on the notice page's own site loads inside the notice WebView.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page + "?news=2");
        assertEquals(page + "?news=2", shadowOf(web).getLastLoadedUrl());
        // Cleared so that the next started activity can only come from the outside link.
        shadowOf(app).clearNextStartedActivities();
        // A link to another site leaves the WebView on its page and is handed to an activity as
        // its data URL.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://other-site.example/news.html");
        assertEquals(page + "?news=2", shadowOf(web).getLastLoadedUrl());
        assertEquals("https://other-site.example/news.html", shadowOf(app).getNextStartedActivity().getDataString());

        // An empty notice list finishes the activity at once.
        assertTrue(Robolectric.buildActivity(NotifyActivity.class, new Intent(app, NotifyActivity.class).putExtra("data", "[]"))
                .setup().get().isFinishing());
    }

    @Test
    public void statServiceStoppedRightAfterItStartsStopsCleanly() {
        // Passes as long as destroying right after create throws nothing.
        Robolectric.buildService(StatService.class).create().destroy();
    }

    @Test
    public void exitDialogConfirmsLoggedOutOrCancels() throws Exception {
        Activity game = startGame(Robolectric.buildActivity(Activity.class).setup().get());
        guestLogin(game);
        List<String> answers = new ArrayList<>();
        GalvolinPlatform.exit(game, exitHandler(answers));
        // The exit dialog shows the exit title as its message and the cancel text on its negative
        // button.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(GalvolinString.exit_title, shadowOf(dialog).getMessage().toString());
        assertEquals(GalvolinString.exit_cancel, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // Cancel calls onCancel and leaves the user logged in.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("cancel"), answers);
        assertTrue(GalvolinController.getInstance().getLoginSuccess());

        GalvolinPlatform.exit(game, exitHandler(answers));
        dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(GalvolinString.exit_confirm, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // Confirm calls onExit, which already sees the login cleared.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("cancel", "exit, logged in: false"), answers);
    }

    @Test
    public void lifecycleReachesHandlersFloatIconAndStatistics() throws Exception {
        // Set before init so the SDK takes its statistics path; tearDown clears it again.
        AppConfig.statEnabled = true;
        // Android creates the service that init binds
        statService = Robolectric.buildService(StatService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, StatService.class),
                new ComponentName(app, StatService.class), statService.get().onBind(null));
        Activity game = startGame(Robolectric.buildActivity(Activity.class).setup().get());
        // Created only after init, once the bind has been made.
        statService.create();
        guestLogin(game);
        Recorder recorder = new Recorder();
        GalvolinPlatform.getInstance().registerEventHandler(recorder);

        // Pausing hides the float window and resuming shows it again; the main looper is idled
        // each time so the posted change applies.
        GalvolinPlatform.onActivityPause();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, floatWindow().getVisibility());
        GalvolinPlatform.onActivityResume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, floatWindow().getVisibility());
        GalvolinPlatform.onActivityStart();
        GalvolinPlatform.onActivityStop();
        GalvolinPlatform.onActivityRestart();
        GalvolinPlatform.onActivityNewIntent(new Intent());
        GalvolinPlatform.onActivityResult(1, Activity.RESULT_OK, null);
        GalvolinPlatform.onActivityConfigurationChanged(new Configuration());
        GalvolinPlatform.onActivityBackPressed();
        GalvolinPlatform.onRequestPermissionsResult(1, new String[0], new int[0]);
        // Handlers see each forwarded lifecycle call as its own event, in call order.
        assertEquals(Arrays.asList("ActivityPauseEvent", "ActivityResumeEvent", "ActivityStartEvent", "ActivityStopEvent",
                "ActivityRestartEvent", "ActivityNewIntentEvent", "ActivityResultEvent", "ActivityConfigurationChangedEvent",
                "ActivityBackPressedEvent", "ActivityRequestPermissionsResultEvent"), recorder.events);

        // The pause and resume reach the server's stats as onPause and onResume entries.
        TestSupport.waitFor(() -> {
            String stats = TestSupport.serverState().getJSONArray("stats").toString();
            return stats.contains("\"name\":\"onPause\"") && stats.contains("\"name\":\"onResume\"");
        });
        // The latest local lifecycle log must carry the type string exactly as written here.
        assertEquals("hearbeat", new LifeCycleLogStore(app).getLatest().getType());
    }

    @Test
    public void closingTheGameReleasesThePlatform() throws Exception {
        // H5Activity inits the SDK by itself, so startGame gets null and only wires up the float
        // service.
        ActivityController<H5Activity> h5 = Robolectric.buildActivity(H5Activity.class).setup();
        startGame(null);
        TestSupport.waitFor(() -> h5.get().findViewById(TR.id.gg_webview_load_content) != null);
        Recorder recorder = new Recorder();
        GalvolinPlatform.getInstance().registerEventHandler(recorder);
        // The event manager is kept from before release to check afterwards that it no longer
        // reaches the recorder.
        EventManager events = GalvolinController.getInstance().getEventManager();

        // Destroying the game activity releases the platform and clears both singletons.
        h5.pause().stop().destroy();
        assertTrue(recorder.events.contains("PlatformReleaseEvent"));
        assertNull(GalvolinPlatform.getInstance());
        assertNull(GalvolinController.getInstance());
        int seen = recorder.events.size();
        // Dispatched on the old manager after release, the event is not recorded.
        events.dispatchEvent(new ActivityStartEvent());
        assertEquals(seen, recorder.events.size());
        // Android ends the service the app stopped
        assertEquals(SuspensionWindowService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Destroying the stopped service removes its window, so floatWindow finds none.
        floatService.destroy();
        assertNull(floatWindow());
    }

    /** Inits from the game activity (unless the activity does itself) and does Android's part for the float window service. */
    private Activity startGame(Activity game) throws Exception {
        if (game != null) {
            assertEquals(0, TestSupport.init(game));
        }
        Intent started;
        // Earlier started services are drained and dropped until the float window service appears;
        // if it was never started, the null intent reaches getComponent and throws.
        do {
            started = shadowOf(app).getNextStartedService();
        } while (!SuspensionWindowService.class.getName().equals(started.getComponent().getClassName()));
        // startCommand runs with flags 0 and start id 1, then the binder is registered for intents
        // naming the service so the SDK's binds reach this instance.
        floatService = Robolectric.buildService(SuspensionWindowService.class, started).create().startCommand(0, 1);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, SuspensionWindowService.class),
                new ComponentName(app, SuspensionWindowService.class), floatService.get().onBind(started));
        return game;
    }

    private void guestLogin(Activity game) throws Exception {
        GalvolinPlatform.requestLogin(game, null);
        Activity login = Robolectric.buildActivity(OriginalLoginActivity.class, started(OriginalLoginActivity.class)).setup().get();
        login.findViewById(TR.id.gg_btn_guest_login).performClick();
        // Waits until the controller reports a finished login.
        TestSupport.waitFor(() -> GalvolinController.getInstance().getLoginSuccess());
    }

    private NotifyActivity notice() throws Exception {
        return Robolectric.buildActivity(NotifyActivity.class, started(NotifyActivity.class)).setup().get();
    }

    /**
     * Drains the application's started activities until one names type; others, and intents
     * without a component, are dropped while waitFor keeps polling.
     */
    private Intent started(Class<? extends Activity> type) throws Exception {
        Intent[] found = {null};
        TestSupport.waitFor(() -> {
            for (Intent next; found[0] == null && (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                found[0] = next.getComponent() != null && type.getName().equals(next.getComponent().getClassName()) ? next : null;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static void assertPage(Activity notice, String subject, String content, String button) {
        // The main looper is idled first so text posted to the views is applied.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(subject, ((TextView) notice.findViewById(TR.id.gg_tv_title)).getText().toString());
        assertEquals(content, ((TextView) notice.findViewById(TR.id.gg_tv_content)).getText().toString());
        TextView confirm = notice.findViewById(TR.id.gg_btn_notify_confirm);
        assertEquals(button, confirm.getText().toString());
        assertEquals(View.VISIBLE, confirm.getVisibility());
    }

    private View floatWindow() {
        // Searches the views added to the window manager for the one holding the float icon; null
        // when none is left, as after the service is destroyed.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (view.findViewById(TR.id.gg_iv_float_id) != null) {
                return view;
            }
        }
        return null;
    }

    private static ExitHandler exitHandler(List<String> answers) {
        return new ExitHandler() {
            @Override
            protected void onExit() {
                // The login state is read at the moment onExit runs.
                answers.add("exit, logged in: " + GalvolinController.getInstance().getLoginSuccess());
            }

            @Override
            protected void onCancel() {
                answers.add("cancel");
            }
        };
    }

    /** Records every event the platform dispatches to it. */
    public static class Recorder implements EventHandler {
        /**
         * Simple class names, in the order the events arrive.
         */
        final List<String> events = new ArrayList<>();

        @Handle(Event.class)
        void on(Event event) {
            events.add(event.getClass().getSimpleName());
        }
    }
}
