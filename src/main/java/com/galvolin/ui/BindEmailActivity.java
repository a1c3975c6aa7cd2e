/*
 * Validates the email and then the password, and sends a BindEmailRequest with the active user's
 * id and token. On success the main thread reports the bound email to the controller and closes
 * the screen. On failure the server's message is shown and the screen stays open. The close button
 * and back both go through close.
 */
package com.galvolin.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.entity.User;
import com.galvolin.network.BindEmailRequest;
import com.galvolin.service.FloatIcon;
import com.galvolin.ui.input.InputFieldController;
import com.galvolin.utils.TR;
import com.galvolin.utils.VerifyUtil;

/**
 * Asks a guest who just logged in to bind an email and a password to the account. Leaving the
 * screen, bound or not, shows the float icon again.
 */
public class BindEmailActivity extends Activity {

	private InputFieldController emailField;
	private InputFieldController passwordField;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, because Android rejects it once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(TR.layout.gg_bind_email);

		emailField = new InputFieldController(
				(EditText) findViewById(TR.id.gg_et_bindemail),
				(ImageView) findViewById(TR.id.gg_iv_bindemail_clear),
				(ImageView) findViewById(TR.id.gg_iv_bindemail_alert));
		passwordField = new InputFieldController(
				(EditText) findViewById(TR.id.gg_et_password),
				(ImageView) findViewById(TR.id.gg_iv_password_clear),
				(ImageView) findViewById(TR.id.gg_iv_password_alert));

		findViewById(TR.id.gg_btn_bindemail).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitBindEmail();
			}
		});
		findViewById(TR.id.gg_btn_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
	}

	private boolean verify(String verifyResult, InputFieldController field) {
		// VerifyUtil answers null for a valid value, otherwise the message to show.
		if (verifyResult != null) {
			GalvolinController.getInstance().showToast(verifyResult);
			field.flashAlert();
			return false;
		}
		return true;
	}

	private void submitBindEmail() {
		// Both values are trimmed, so spaces typed around them are neither validated nor sent.
		String email = emailField.getText().trim();
		String password = passwordField.getText().trim();
		// The || short-circuits: an invalid email stops the check there, so the user sees one
		// toast and one flashing field at a time.
		if (!verify(VerifyUtil.validateEmail(email), emailField)
				|| !verify(VerifyUtil.validatePassword(password), passwordField)) {
			return;
		}

		User user = GalvolinController.getInstance().getUserSession().getActiveUser();
		new BindEmailRequest(user.getUserId(), user.getToken(), email, password) {

			@Override
			protected void onBindEmailSuccess(final String email) {
				// The request calls back on the network thread, so the controller update and
				// finish are posted to the main thread.
				GalvolinController.getInstance().post2MainThread(new Runnable() {
					@Override
					public void run() {
						// Notifying before close means the bind is reported before the float icon
						// is shown again and the screen finishes.
						GalvolinController.getInstance().notifyUserBindSuccess(email);
						close();
					}
				});
			}

			@Override
			protected void onBindEmailFailed(int errorCode, String errorMessage) {
				// The screen stays open, so the user can correct the input and submit again.
				GalvolinController.getInstance().showToast(errorMessage);
			}
		}.connect();
	}

	private void close() {
		FloatIcon.getInstance().show();
		finish();
	}

	@Override
	public void onBackPressed() {
		// Back skips the default finish and goes through close instead.
		close();
	}
}
