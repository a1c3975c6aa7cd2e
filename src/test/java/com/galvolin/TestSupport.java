package com.galvolin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.galvolin.engine.GalvolinPlatform;
import com.galvolin.entity.User;
import com.galvolin.event.handler.UserLoginHandler;
import com.galvolin.service.SuspensionWindowService;
import com.galvolin.ui.origin.OriginalLoginActivity;
import com.galvolin.utils.TR;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Shared steps of the job tests: the stand-in server's test routes, waiting for the app's threads,
 * and starting the platform the way a game does.
 */
public final class TestSupport {

    private static final String SERVER = "http://message.sdk-host.example";

    private TestSupport() {
    }

    /** Clears the stand-in server's state and reloads its settings file. */
    public static void resetServer() throws Exception {
        call("POST", "/__reset", "{}");
    }

    /** Merges the given JSON into the stand-in server's settings. */
    public static void serverSettings(String json) throws Exception {
        call("POST", "/__settings", json);
    }

    /** The stand-in server's in-memory state: users, tokens, orders, reads, shares, stats, requests. */
    public static JSONObject serverState() throws Exception {
        return new JSONObject(call("GET", "/__state", null));
    }

    /** Number of requests the stand-in got on the path. */
    public static int requests(String path) throws Exception {
        // Counts every matching request since the last resetServer; a path never requested gives
        // 0, not an error.
        return requestParams(path).size();
    }

    /** The decoded parameters of each request the stand-in got on the path, oldest first. */
    public static List<JSONObject> requestParams(String path) throws Exception {
        // Throws JSONException if the state has no requests array; the path match below is exact
        // and case-sensitive.
        JSONArray requests = serverState().getJSONArray("requests");
        List<JSONObject> found = new ArrayList<>();
        for (int i = 0; i < requests.length(); i++) {
            if (path.equals(requests.getJSONObject(i).getString("path"))) {
                found.add(requests.getJSONObject(i).getJSONObject("params"));
            }
        }
        return found;
    }

    /** Runs the main looper and lets the app's network threads work until the condition holds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Wall-clock time, not looper time: after 20 seconds the wait fails with an
        // AssertionError.
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting");
            }
            // Advancing the paused main looper by 50 ms also runs posts delayed by up to that
            // much, and the sleep gives real background threads time to answer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        // Runs what the step that made the condition true posted to the main thread, so its
        // follow-ups happen before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Inits the platform from the given activity, as a game does, and waits for its result. */
    public static int init(Activity activity) throws Exception {
        // Integer.MIN_VALUE marks that no callback came yet, and the one-element array lets the
        // callback write it. A result code equal to MIN_VALUE would wait until timeout.
        final int[] result = {Integer.MIN_VALUE};
        GalvolinPlatform.init(activity, new GalvolinPlatform.PlatformInitCompleteCallback() {
            @Override
            public void onPlatformInitComplete(int code) {
                result[0] = code;
            }
        });
        waitFor(() -> result[0] != Integer.MIN_VALUE);
        return result[0];
    }

    /** Logs a guest in through the login screen, as a player does. */
    public static void guestLogin(Activity game) throws Exception {
        final boolean[] done = {false};
        GalvolinPlatform.requestLogin(game, new UserLoginHandler() {
            @Override protected void onLoginSuccess(User user) { done[0] = true; }
            @Override protected void onUserCancel() { }
            @Override protected void onLoginFailed() { }
            @Override protected void onTPLoginFailed(String reason) { }
        });
        // requestLogin must have started the login screen from the game; this takes that intent
        // off the started-activity queue.
        Activity screen = Robolectric.buildActivity(OriginalLoginActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        screen.findViewById(TR.id.gg_btn_guest_login).performClick();
        // Only onLoginSuccess ends the wait, so a failed or cancelled login runs into the timeout.
        waitFor(() -> done[0]);
    }

    /** What the stand-in with that log tag logged, a line each. */
    public static String log(String tag) {
        StringBuilder text = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            text.append(item.msg).append('\n');
        }
        return text.toString();
    }

    /** The float window of the service, made by the service itself. */
    public static View floatWindow(SuspensionWindowService service) throws Exception {
        // Looked up by name, so renaming floatLayout makes this throw NoSuchFieldException. It
        // returns whatever the field holds, null if it is unset.
        Field field = SuspensionWindowService.class.getDeclaredField("floatLayout");
        field.setAccessible(true);
        return (View) field.get(service);
    }

    private static String call(String method, String path, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(SERVER + path).openConnection();
        connection.setRequestMethod(method);
        // Only a call with a body sends one, as JSON; GET passes null.
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // An HTTP error status makes getInputStream throw an IOException, so a rejected call fails
        // the test.
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            in.transferTo(buffer);
            return buffer.toString("UTF-8");
        }
    }
}
