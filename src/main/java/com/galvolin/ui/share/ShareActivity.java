/*
 * An Android activity that shows a pending share request in an editable form and passes the edited
 * message to a named third-party platform. It takes the request from a static holder rather than
 * from the intent, and only reads the platform name from the intent. Lifecycle callbacks and
 * activity results are forwarded to the platform singleton so that platform SDKs can track this
 * screen. Cancelling with the back key reports a USER_CANCEL share event before closing.
 */
package com.galvolin.ui.share;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvolin.engine.GalvolinPlatform;
import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.event.ShareEvent;
import com.galvolin.manager.ShareManager;
import com.galvolin.utils.Debug;
import com.galvolin.utils.TR;

public class ShareActivity extends Activity {
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are passed to the platform first, so a third-party SDK that started an activity
		// from here can finish its own flow before the framework default runs.
		GalvolinPlatform.getInstance().onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
		Debug.i("ShareActivity", "onActivityResult requestCode = " + requestCode + " resultCode = " + resultCode);
	}

	@Override
	public void onBackPressed() {
		// Back means the user gave up, so a USER_CANCEL event with no payload goes out before the
		// screen closes. Without it, listeners would never hear that the share ended.
		GalvolinController.getInstance().getEventManager()
				.dispatchEvent(new ShareEvent(ShareEvent.USER_CANCEL, null));
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, so this call
		// must stay ahead of the layout inflation below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// An orientation value of 0 from the controller locks landscape and 1 locks portrait. Any
		// other value leaves the manifest or system default in place.
		if (GalvolinController.getInstance().getScreenOrientation() == 0) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else if (GalvolinController.getInstance().getScreenOrientation() == 1) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(TR.layout.gg_origin_share_view);
		Intent i = getIntent();
		// Take the pending request and clear it so it is used only once; without one there is
		// nothing to edit
		final ShareManager.ShareRequest sr = ShareManager.ShareRequest.ShareRequestHolder.instance;
		ShareManager.ShareRequest.ShareRequestHolder.instance = null;
		if (sr == null) {
			finish();
			return;
		}
		// The request's text fields are filled from the holder. Only the target platform's name
		// travels in the intent.
		final String platformName = i.getStringExtra("platform_name");
		final EditText et = (EditText) findViewById(TR.id.gg_et_share);
		et.setText(sr.getMessage());
		((TextView) findViewById(TR.id.gg_tv_share_appname)).setText(sr.getAppName());
		((TextView) findViewById(TR.id.gg_tv_share_description)).setText(sr.getDescription());
		((TextView) findViewById(TR.id.gg_tv_share_caption)).setText(sr.getCaption());
		findViewById(TR.id.gg_tv_sharebtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The edited text replaces the request's message before it is handed on. The
				// platform therefore shares what the user typed, not the original message.
				sr.setMessage(et.getText().toString());
				GalvolinController.getInstance().getThirdPlatformManager().getPlatform(platformName).requestShare(sr);
				finish();
			}
		});
		// With no picture the image view is removed from layout (GONE), not just hidden, so it
		// takes up no space.
		if (sr.getPictureSource() != null) {
			((ImageView) findViewById(TR.id.gg_iv_share_image)).setImageBitmap(sr.getPictureSource());
		} else {
			findViewById(TR.id.gg_iv_share_image).setVisibility(View.GONE);
		}
	}

	@Override
	protected void onStart() {
		// The platform is told before super, and the same order is used in onStop, so start and
		// stop notifications pair up around the framework calls.
		GalvolinPlatform.getInstance().onActivityStart();
		super.onStart();
		Debug.i("ShareActivity", "onStart");
	}

	@Override
	protected void onStop() {
		GalvolinPlatform.getInstance().onActivityStop();
		super.onStop();
		Debug.i("ShareActivity", "onStop");
	}

}
