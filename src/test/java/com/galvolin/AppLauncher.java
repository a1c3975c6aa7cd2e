/*
 * Boots the manifest's application under Robolectric, resolves and starts its launcher activity,
 * then polls for up to a minute. During that minute it grants each permission request and follows
 * each explicitly targeted activity the newest screen starts. Each pass advances the main looper
 * by 100 ms and sleeps 50 ms of real time, then looks for a loaded WebView URL, a toast or a
 * dialog; the first of these cuts the rest of the run to 1.5 seconds. At the end it prints each
 * screen still open with its WebView URL, the latest toast and any dialog still showing.
 */
package com.galvolin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Starts the app as Android does when the user taps its icon: Robolectric creates the application
 * of the manifest, this launcher starts the LAUNCHER activity, follows each activity the app
 * starts, grants the permissions it asks for as a user would, and prints what the user sees.
 * Run it with the stand-in server up (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("[app] " + app.getClass().getName() + " created");
        // The intent is limited to the app's own package, so only its LAUNCHER activities match;
        // the first match is taken, and a manifest with none makes get(0) throw.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launch, 0);
        launch.setClassName(app, found.get(0).activityInfo.name);

        Activity current = start(launch);
        List<Activity> screens = new ArrayList<>(Arrays.asList(current));
        long deadline = System.currentTimeMillis() + 60000;
        String page = null;
        ShadowActivity.PermissionsRequest answered = null;
        // once the page, a dialog or a toast shows, screens the app starts just after it are followed too
        long settled = deadline;
        while (System.currentTimeMillis() < settled) {
            // idleFor advances the paused main looper's clock and runs what falls due, while the
            // sleep gives background threads real time to answer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
            ShadowActivity shadow = shadowOf(current);
            ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
            // The request object is compared by identity with the one already answered, so each
            // request is granted once even though getLastRequestedPermission keeps returning it on
            // later passes.
            if (asked != null && asked != answered) {
                answered = asked;
                System.out.println("[user] grants " + Arrays.toString(asked.requestedPermissions));
                shadowOf(app).grantPermissions(asked.requestedPermissions);
                // One PERMISSION_GRANTED per requested permission, so the arrays handed back have
                // equal length.
                int[] granted = new int[asked.requestedPermissions.length];
                Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
                current.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
            }
            // One started intent is taken per pass, and only from the newest screen; intents
            // without a component are dropped rather than followed.
            Intent next = shadow.getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                current = start(next);
                screens.add(current);
            }
            for (Activity screen : screens) {
                // page keeps the first URL found across all screens and is never replaced once
                // set.
                page = page != null ? page : loadedPage(screen.getWindow().getDecorView());
            }
            boolean shown = page != null || ShadowToast.getTextOfLatestToast() != null || ShadowAlertDialog.getLatestAlertDialog() != null;
            if (shown && settled == deadline) {
                settled = System.currentTimeMillis() + 1500;
            }
        }
        for (Activity screen : screens) {
            if (!screen.isFinishing()) {
                // loadedPage answers null here for a screen with no WebView or none that has
                // loaded a URL.
                System.out.println("[screen] " + screen.getClass().getName() + " " + loadedPage(screen.getWindow().getDecorView()));
            }
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
        }
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            TextView message = dialog.findViewById(android.R.id.message);
            System.out.println("[dialog] " + shadowOf(dialog).getTitle() + ": " + (message != null ? message.getText() : ""));
        }
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        System.out.println("[start] " + intent.getComponent().getClassName());
        // asSubclass throws ClassCastException if the named class is not an Activity, and setup
        // takes the new activity through create, start and resume before it is returned.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Searches depth first in child order and answers the last loaded URL of the first WebView
     * that has one; a WebView with no URL lets the search go on to later siblings.
     */
    private static String loadedPage(View view) {
        if (view instanceof WebView) {
            return shadowOf((WebView) view).getLastLoadedUrl();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String url = loadedPage(((ViewGroup) view).getChildAt(i));
                if (url != null) {
                    return url;
                }
            }
        }
        return null;
    }
}
