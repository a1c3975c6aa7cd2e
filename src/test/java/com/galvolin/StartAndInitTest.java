/*
 * Robolectric tests of app start and platform init. They cover the splash's permission request and
 * timed hand-off to H5Activity, init against the test server, and the update check with its forced
 * dialog, notes page and download service. They also cover the retry dialogs shown when the check
 * fails. Most tests set server settings, init on a plain activity from game(), and read what was
 * started from the shadow application's queues of started activities and services, which the
 * helpers drain in order. Dialogs are awaited with dialogAfter, which waits for an alert other
 * than the one given.
 */
package com.galvolin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvolin.engine.GalvolinPlatform;
import com.galvolin.service.DownloadService;
import com.galvolin.service.SuspensionWindowService;
import com.galvolin.ui.CheckVersionActivity;
import com.galvolin.ui.H5Activity;
import com.galvolin.ui.SplashActivity;
import com.galvolin.utils.GalvolinString;
import com.galvolin.utils.TR;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.Arrays;

import selvarex.gavegame.com.comgavegamedemopay.R;

/** Jobs: start, init and update check, check failure, getters. */
@RunWith(RobolectricTestRunner.class)
public class StartAndInitTest {

    /**
     * Host of the test server; the notes and download URLs checked below are built on it.
     */
    private static final String BASE = "https://service.sdk-host.example";

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Tests needing other settings set them after this reset.
        TestSupport.resetServer();
    }

    @After
    public void tearDown() {
        GalvolinPlatform.release();
    }

    @Test
    public void appStartsFromSplashToTheGamePage() throws Exception {
        // DemoApplication's preInit filled the resource tables
        assertEquals(app.getString(R.string.tivic_exit_title), GalvolinString.exit_title);
        // TR's layout id must equal the app's R id for the same layout.
        assertEquals(R.layout.gg_h5_load_content, TR.layout.gg_h5_load_content);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Both storage permissions are asked for in one request, write before read.
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        assertEquals(Arrays.asList("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"),
                Arrays.asList(asked.requestedPermissions));
        grant(splash, asked);
        // The splash's first view is its image, which must have a drawable and an animation as
        // long as splash_duration.
        ViewGroup root = (ViewGroup) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
        ImageView image = (ImageView) root.getChildAt(0);
        assertNotNull(image.getDrawable());
        assertEquals(Long.parseLong(GalvolinString.splash_duration), image.getAnimation().getDuration());
        // Nothing is started yet: the game page opens only after the animation.
        assertNull(shadowOf(app).getNextStartedActivity());
        // 2000 ms of main-looper time is expected to cover splash_duration and start H5Activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(H5Activity.class.getName(), main.getComponent().getClassName());

        H5Activity game = Robolectric.buildActivity(H5Activity.class, main).setup().get();
        // The game page adds its WebView asynchronously, so the test polls for it.
        TestSupport.waitFor(() -> game.findViewById(TR.id.gg_webview_load_content) != null);
        WebView page = game.findViewById(TR.id.gg_webview_load_content);
        // The expected URL is the login_url the server settings hold under the package name plus
        // _1.
        String loginUrl = TestSupport.serverState().getJSONObject("settings").getJSONObject("games")
                .getJSONObject(app.getPackageName() + "_1").getString("login_url");
        assertEquals(loginUrl, shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void splashWithAnUnreadableDurationStillOpensTheGame() throws Exception {
        // A duration that is no number; the splash must still open the game page.
        GalvolinString.splash_duration = "soon";
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        grant(splash, shadowOf(splash).getLastRequestedPermission());
        // Without a usable duration, running the pending main-looper tasks is enough to start the
        // game page.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(H5Activity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void upToDateInitSucceedsWithTheFloatWindowHidden() throws Exception {
        assertEquals(0, TestSupport.init(game()));
        // Init starts the float window service; it is built from that intent and started, then the
        // window manager's views are searched for the one holding the float icon.
        Intent started = nextService(SuspensionWindowService.class);
        Robolectric.buildService(SuspensionWindowService.class, started).create().startCommand(0, 1);
        View window = null;
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (view.findViewById(TR.id.gg_iv_float_id) != null) {
                window = view;
            }
        }
        // After an up-to-date init the float window is added but GONE; if no view holds the icon,
        // window stays null and this line fails.
        assertEquals(View.GONE, window.getVisibility());
    }

    @Test
    public void forcedUpdateDialogOpensTheDownloadAndLeavesTheGame() throws Exception {
        // Latest version 2 with force_update 1 makes the check demand an update.
        TestSupport.serverSettings("{\"latest_version\":2,\"force_update\":1,\"events\":[]}");
        Activity game = game();
        // A forced update never finishes init, so any callback fails the test.
        GalvolinPlatform.init(game, code -> {
            throw new AssertionError("a forced update finishes no init, got " + code);
        });
        // With null as previous, any alert ends the wait.
        AlertDialog dialog = dialogAfter(null);
        assertEquals(app.getString(R.string.gg_check_update), shadowOf(dialog).getTitle().toString());
        assertTrue(((TextView) shadowOf(dialog).getView()).getText().toString().startsWith("Version 2 brings new levels."));
        // The positive button must open the download URL with ACTION_VIEW and finish the game
        // activity.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent update = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, update.getAction());
        assertEquals(BASE + "/download/game.apk", update.getDataString());
        assertTrue(game.isFinishing());
    }

    @Test
    public void webUpdatePageDownloadsAndInstallsTheApk() throws Exception {
        // update_type 1 opens the notes page in CheckVersionActivity, and init still reports 0.
        TestSupport.serverSettings("{\"latest_version\":2,\"update_type\":1,\"events\":[]}");
        assertEquals(0, TestSupport.init(game()));
        Intent open = shadowOf(app).getNextStartedActivity();
        CheckVersionActivity check = Robolectric.buildActivity(CheckVersionActivity.class, open).setup().get();
        WebView notes = check.findViewById(TR.id.gg_webview_check);
        assertEquals(BASE + "/download/notes.html", shadowOf(notes).getLastLoadedUrl());

        // the page's update button
        ((CheckVersionActivity) shadowOf(notes).getJavascriptInterface("js2java")).startDownload(BASE + "/download/game.apk");
        // The js2java interface is the activity itself; the download request finishes it and
        // starts DownloadService.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(check.isFinishing());
        // The service is built from its started intent; after the download it shows 100% and
        // starts the install, which the next wait catches.
        Robolectric.buildService(DownloadService.class, nextService(DownloadService.class)).create().startCommand(0, 1);
        Intent[] install = {null};
        // getNextStartedActivity removes the intent from the queue, so it is kept through the
        // assignment inside the condition.
        TestSupport.waitFor(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null);
        AlertDialog progress = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("100%", ((TextView) progress.findViewById(TR.id.gg_tv_download_progress_text)).getText().toString());
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The apk is saved as Download/game.apk on external storage and offered as a content URI
        // of the app's fileProvider with the package archive MIME type.
        assertEquals("content://" + app.getPackageName() + ".fileProvider/external/Download/game.apk", install[0].getDataString());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Download/game.apk").length() > 0);
    }

    @Test
    public void brokenDownloadOffersNoInstall() throws Exception {
        assertEquals(0, TestSupport.init(game()));
        // Clears what init started, so the last assert sees only what the downloads start.
        shadowOf(app).clearNextStartedActivities();
        // Android restarts the service without its intent
        DownloadService restarted = Robolectric.buildService(DownloadService.class).create().get();
        // A null intent must not crash the service or start an install.
        restarted.onStartCommand(null, 0, 1);
        restarted.onDestroy();

        // Port 0 lets the system pick a free port; the server closes when the block ends.
        try (ServerSocket server = new ServerSocket(0)) {
            // the connection drops after the first bytes of the apk
            Thread dropping = new Thread(() -> {
                try (Socket socket = server.accept()) {
                    // The header promises 100000 bytes but only two follow.
                    socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100000\r\n\r\nPK".getBytes("UTF-8"));
                    Thread.sleep(500);
                    // A linger time of 0 turns the close into a reset, so the download sees a
                    // broken connection rather than a clean end.
                    socket.setSoLinger(true, 0);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
            dropping.start();
            String url = "http://service.sdk-host.example:" + server.getLocalPort() + "/broken.apk";
            DownloadService download = Robolectric.buildService(DownloadService.class,
                    new Intent(app, DownloadService.class).putExtra("download_url", url)).create().startCommand(0, 1).get();
            // The service stops itself after the failed download, and no install activity is
            // started.
            TestSupport.waitFor(() -> shadowOf(download).isStoppedBySelf());
        }
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void failedCheckShowsNetworkOrGenericTextsAndRetries() throws Exception {
        // With no active network the check fails and shows the network-error title and message.
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkInfo active = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        network.setActiveNetworkInfo(null);
        // MIN_VALUE means no callback yet, since 0 is the success code.
        int[] result = {Integer.MIN_VALUE};
        GalvolinPlatform.init(game(), code -> result[0] = code);
        AlertDialog offline = dialogAfter(null);
        assertEquals(app.getString(R.string.tivic_update_check_title_net_error), shadowOf(offline).getTitle().toString());
        assertEquals(app.getString(R.string.tivic_update_check_content_net_error), shadowOf(offline).getMessage().toString());

        network.setActiveNetworkInfo(active);
        // Settings that list app 10001 with a different key make the server refuse the check, so
        // the retry shows the generic failure texts.
        TestSupport.serverSettings("{\"apps\":{\"10001\":\"other-key\"}}");
        offline.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AlertDialog refused = dialogAfter(offline);
        assertEquals(app.getString(R.string.tivic_update_check_title_failed), shadowOf(refused).getTitle().toString());
        assertEquals(app.getString(R.string.tivic_update_check_content_failed), shadowOf(refused).getMessage().toString());

        // After a reset the third try succeeds and init reports 0 through the first callback.
        TestSupport.resetServer();
        refused.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> result[0] == 0);
    }

    @Test
    public void gettersAnswerTheConfigAndTheDeviceId() throws Exception {
        assertEquals(0, TestSupport.init(game()));
        // App id 10001 and channel, channel id and package id of 1 are the values the test app is
        // set up with.
        assertEquals("10001", GalvolinPlatform.getAppID());
        assertEquals("1", GalvolinPlatform.getChannel());
        assertEquals("1", GalvolinPlatform.getChannelID());
        assertEquals("1", GalvolinPlatform.getPackageID());
        String udid = null;
        // Takes the udid of the last check_update_version request the server recorded; the device
        // id must equal it.
        JSONArray requests = TestSupport.serverState().getJSONArray("requests");
        for (int i = 0; i < requests.length(); i++) {
            JSONObject request = requests.getJSONObject(i);
            if (request.getString("path").endsWith("check_update_version")) {
                udid = request.getJSONObject("params").getString("udid");
            }
        }
        assertNotNull(udid);
        assertEquals(udid, GalvolinPlatform.getDeviceID());
    }

    /** The user grants what the splash asked for on the permission screen. */
    private void grant(SplashActivity splash, ShadowActivity.PermissionsRequest asked) {
        shadowOf(app).clearNextStartedActivities(); // the permission screen, answered here
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        // Result 0 is PERMISSION_GRANTED for each of the two permissions, which lets the splash go
        // on.
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {0, 0});
    }

    private static Activity game() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Drains started services until one of the given class; if none was started, the loop ends on
     * a NullPointerException.
     */
    private Intent nextService(Class<?> type) {
        Intent intent;
        do {
            intent = shadowOf(app).getNextStartedService();
        } while (!type.getName().equals(intent.getComponent().getClassName()));
        return intent;
    }

    private static AlertDialog dialogAfter(AlertDialog previous) throws Exception {
        // The alert must differ from previous, so after a retry the wait ends only on the new
        // dialog.
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog() != previous);
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }
}
