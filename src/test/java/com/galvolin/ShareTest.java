/*
 * Robolectric tests of sharing and invitations through the SDK. Each request goes through
 * GalvolinPlatform. The test checks the dialog intent started for result, answers it through
 * GalvolinPlatform.onActivityResult or the page's receiveResult, and reads which handler callbacks
 * fired. All callbacks append to the shared results list, and tests compare its string form, so an
 * extra, missing or misordered callback fails at once. Share page checks poll the WebView until
 * its HTML changes; editor checks pass the request through a static holder. setUp inits the
 * platform and tearDown releases it.
 */
package com.galvolin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.galvolin.engine.GalvolinPlatform;
import com.galvolin.entity.ShareInfo;
import com.galvolin.event.Handle;
import com.galvolin.event.InvitationEvent;
import com.galvolin.event.handler.EventHandler;
import com.galvolin.event.handler.InvitationHandler;
import com.galvolin.event.handler.ShareHandler;
import com.galvolin.manager.ShareManager.ShareRequest;
import com.galvolin.ui.share.ShareActivity;
import com.galvolin.ui.share.ShareWebActivity;
import com.galvolin.utils.TR;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.ArrayList;
import java.util.List;

/** Facebook share and app invite, invitation, the share web page and the share editor screen. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /**
     * Target link of the shares; also the base of the picture link and of the shared-entry text
     * the page is checked for.
     */
    private static final String LINK = "https://service.sdk-host.example/game/index.html";

    private Activity game;
    /**
     * Callback record of this test in firing order, for example [success post-7, cancel].
     */
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestSupport.resetServer();
        TestSupport.serverSettings("{\"events\":[]}");
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // Sharing needs an initialised platform, so init must report 0 here.
        assertEquals(0, TestSupport.init(game));
    }

    @After
    public void tearDown() {
        GalvolinPlatform.release();
    }

    @Test
    public void facebookShareReachesTheGame() throws Exception {
        // A link share opens the SHARE dialog with request code 64207 and carries the link as
        // content_url.
        share(new ShareRequest().setTargetLink(LINK));
        IntentForResult dialog = dialog(game, "SHARE", 64207);
        assertEquals(LINK, dialog.intent.getStringExtra("content_url"));
        // OK with a post_id reports success with that id; the canceled second share then reports
        // cancel.
        answer(dialog, Activity.RESULT_OK, new Intent().putExtra("post_id", "post-7"));

        share(new ShareRequest().setTargetLink(LINK));
        answer(dialog(game, "SHARE", 64207), Activity.RESULT_CANCELED, null);
        assertEquals("[success post-7, cancel]", results.toString());
    }

    @Test
    public void shareWithoutContentOrPlatformFails() throws Exception {
        // A picture alone is enough: it is sent as the single entry of the photos list, and this
        // dialog is never answered, so it adds no result.
        share(new ShareRequest().setPictureSource(picture()));
        assertEquals(1, dialog(game, "SHARE", 64207).intent.getParcelableArrayListExtra("photos").size());
        // An empty request fails without a dialog, as does a mode 1 request with only a link,
        // because the next dialog read is the APP_INVITE one.
        share(new ShareRequest());
        share(new ShareRequest().setShareMode(1).setTargetLink(LINK));
        // Mode 1 with a picture link opens APP_INVITE with request code 64213 and the picture as
        // preview_image_url; it is left unanswered.
        share(new ShareRequest().setShareMode(1).setTargetLink(LINK).setPictureLink(LINK + "?p"));
        assertEquals(LINK + "?p", dialog(game, "APP_INVITE", 64213).intent.getStringExtra("preview_image_url"));
        // A platform other than Facebook reports disabled, not unsupported, which gives the third
        // entry.
        GalvolinPlatform.requestShare(game, "Twitter", new ShareRequest().setTargetLink(LINK), recorder());
        assertEquals("[failed, failed, disabled]", results.toString());
    }

    @Test
    public void invitationReachesTheGameOncePerAnswer() throws Exception {
        final List<Integer> events = new ArrayList<>();
        // A handler registered on the platform gets an InvitationEvent for each answer, next to
        // the InvitationHandler callbacks.
        GalvolinPlatform.getInstance().registerEventHandler(new EventHandler() {
            @Handle(InvitationEvent.class)
            private void on(InvitationEvent event) {
                events.add(event.getResult());
            }
        });
        invite();
        IntentForResult dialog = dialog(game, "GAME_REQUEST", 64210);
        assertEquals("Join me", dialog.intent.getStringExtra("title"));
        assertEquals("Come and play", dialog.intent.getStringExtra("message"));
        // Recipient ids come back in request_recipients and reach onInvitationSuccess as the list
        // [fb-1, fb-2].
        answer(dialog, Activity.RESULT_OK, new Intent().putExtra("request_recipients", new String[] {"fb-1", "fb-2"}));
        invite();
        answer(dialog(game, "GAME_REQUEST", 64210), Activity.RESULT_CANCELED, null);
        invite();
        // A result of OK that carries an error extra counts as a failure.
        answer(dialog(game, "GAME_REQUEST", 64210), Activity.RESULT_OK, new Intent().putExtra("error", "no network"));
        assertEquals("[invited [fb-1, fb-2], cancel, failed]", results.toString());
        // One event per answer in the same order: 0 for invited, 2 for cancel and 1 for failure.
        assertEquals("[0, 2, 1]", events.toString());
    }

    @Test
    public void shareWebPageUploadsSharesAndInvitations() throws Exception {
        ShareInfo info = new ShareInfo().setGameUserId("hero-1").setGameUserName("Hero").setServerId("s1");
        // The share page is started from the game, so it is built here from the intent the game
        // started.
        GalvolinPlatform.openShareWebView(game, info);
        ShareWebActivity page = Robolectric.buildActivity(ShareWebActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        // With no previous HTML, any loaded HTML ends the wait.
        String html = reloaded(page, null);
        assertTrue(html, html.contains("Player Hero") && html.contains("No share yet"));

        // The share dialog is started from the page itself, and its answer goes to the page's
        // receiveResult instead of GalvolinPlatform.
        page.resultData(LINK);
        shadowOf(page).receiveResult(dialog(page, "SHARE", 64207).intent, Activity.RESULT_OK,
                new Intent().putExtra("post_id", "post-1"));
        // Each answered share or invitation is uploaded and the page reloads its list, so passing
        // the last HTML waits for that reload.
        html = reloaded(page, html);
        assertTrue(html, html.contains("Shared " + LINK));

        page.result("Join me", "Come and play");
        shadowOf(page).receiveResult(dialog(page, "GAME_REQUEST", 64210).intent, Activity.RESULT_OK,
                new Intent().putExtra("request_recipients", new String[] {"fb-9"}));
        html = reloaded(page, html);
        assertTrue(html, html.contains("Invited fb-9"));

        // Tab 2 with a refresh shows the invitation but no shared entry.
        page.resultTab("2");
        page.findViewById(TR.id.gg_btn_share_refresh).performClick();
        html = reloaded(page, html);
        assertTrue(html, html.contains("Invited fb-9") && !html.contains("Shared "));
        // The server's shares array holds both uploads, the share and the invitation.
        assertEquals(2, TestSupport.serverState().getJSONArray("shares").length());
        // a link to another site opens in the browser, away from the page's bridge
        WebView web = page.findViewById(TR.id.gg_webview_share);
        // The client's URL hook is called directly with a foreign URL; the page must start an
        // activity whose data is that URL.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://other-site.example/news.html");
        assertEquals("https://other-site.example/news.html", shadowOf(page).getNextStartedActivity().getDataString());
        page.findViewById(TR.id.gg_btn_close_share).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void shareEditorSendsTheEditedMessage() throws Exception {
        GalvolinPlatform.getInstance().registerEventHandler(recorder());
        ShareRequest request = new ShareRequest().setMessage("Look at my castle").setAppName("Demo game")
                .setCaption("Castle").setDescription("Level 3 castle").setTargetLink(LINK).setPictureSource(picture());
        // The editor takes its request from this static holder, so it is set before the activity
        // is built.
        ShareRequest.ShareRequestHolder.instance = request;
        ShareActivity editor = editor();
        EditText message = editor.findViewById(TR.id.gg_et_share);
        assertEquals("Look at my castle", message.getText().toString());
        assertEquals("Demo game", text(editor, TR.id.gg_tv_share_appname));
        assertEquals("Castle", text(editor, TR.id.gg_tv_share_caption));
        assertEquals("Level 3 castle", text(editor, TR.id.gg_tv_share_description));
        assertEquals(View.VISIBLE, editor.findViewById(TR.id.gg_iv_share_image).getVisibility());
        // The edited text is written back into the same request object when the share button is
        // clicked.
        message.setText("My castle!");
        editor.findViewById(TR.id.gg_tv_sharebtn).performClick();
        assertEquals("My castle!", request.getMessage());
        // Answering the share dialog finishes the editor.
        answer(dialog(game, "SHARE", 64207), Activity.RESULT_OK, new Intent().putExtra("post_id", "post-3"));
        assertTrue(editor.isFinishing());

        // A new request, then a back press, gives the cancel result.
        ShareRequest.ShareRequestHolder.instance = new ShareRequest().setMessage("again");
        editor().onBackPressed();
        assertEquals("[success post-3, cancel]", results.toString());
        // opened again, as after the app was restarted, with no request left to edit
        assertTrue(editor().isFinishing());
    }

    /**
     * Every editor is opened for Facebook; its request comes from ShareRequestHolder.
     */
    private ShareActivity editor() {
        return Robolectric.buildActivity(ShareActivity.class,
                new Intent(game, ShareActivity.class).putExtra("platform_name", "Facebook")).setup().get();
    }

    private static Bitmap picture() {
        // A 4 × 4 ARGB_8888 bitmap, just enough to give a request a picture.
        return Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits until the share page shows a list other than the given one and returns it. */
    private static String reloaded(ShareWebActivity page, String previous) throws Exception {
        final WebView web = page.findViewById(TR.id.gg_webview_share);
        // getLastLoadDataWithBaseURL is null before the first load; for a null previous, equals is
        // false, so the first load ends the wait.
        TestSupport.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null
                && !shadowOf(web).getLastLoadDataWithBaseURL().data.equals(previous));
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    private void share(ShareRequest request) {
        // Every share goes to Facebook with a new recorder writing to results.
        GalvolinPlatform.requestShare(game, "Facebook", request, recorder());
    }

    private void invite() {
        // Fixed title and message, checked later as the title and message extras of the
        // GAME_REQUEST dialog.
        GalvolinPlatform.requestInvitation(game, "Join me", "Come and play", new InvitationHandler() {
            @Override protected void onInvitationSuccess(List data) { results.add("invited " + data); }
            @Override protected void onInvitationFailed() { results.add("failed"); }
            @Override protected void onInvitationCancel() { results.add("cancel"); }
        });
    }

    /** The dialog the Facebook stand-in started from the activity, checked by its action and request code. */
    private static IntentForResult dialog(Activity activity, String action, int requestCode) {
        // Takes the next activity started for result, so dialogs must be read in the order they
        // were started; an unread earlier one would be returned instead.
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.facebook.stand-in." + action, started.intent.getAction());
        assertEquals(requestCode, started.requestCode);
        return started;
    }

    /** The Facebook app's answer, forwarded by the game as it forwards every activity result. */
    private static void answer(IntentForResult dialog, int resultCode, Intent data) {
        // Only the request code is taken from the dialog; its intent is not passed back.
        GalvolinPlatform.onActivityResult(dialog.requestCode, resultCode, data);
    }

    private ShareHandler recorder() {
        // Each callback appends one word, plus the post id on success, so results shows the kind
        // and order of answers.
        return new ShareHandler() {
            @Override protected void onShareSuccess(String data) { results.add("success " + data); }
            @Override protected void onShareFailed() { results.add("failed"); }
            @Override protected void onPlatformDisabled() { results.add("disabled"); }
            @Override protected void onPlatformNotSupport() { results.add("unsupported"); }
            @Override protected void onUserCancel() { results.add("cancel"); }
        };
    }
}
