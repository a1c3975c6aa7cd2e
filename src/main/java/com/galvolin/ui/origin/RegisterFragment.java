/*
 * Registration screen. The register button trims the three inputs and checks them in order:
 * username as an email, then password format, then password match. It stops at the first failure
 * and flashes that field's alert after the base class has shown the error. When all checks pass it
 * sends a RegisterEmailRequest; on success it records the account, at once logs in with the
 * returned credentials through LoginRequest, then reports the login and finishes the activity. The
 * view also wires a protocol checkbox that enables the button, a link that opens the privacy page
 * in a browser, and a toggle that switches the password fields' input type.
 */
package com.galvolin.ui.origin;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.network.LoginRequest;
import com.galvolin.network.NetworkUtil;
import com.galvolin.network.RegisterEmailRequest;
import com.galvolin.ui.input.CheckBoxToggle;
import com.galvolin.ui.input.InputFieldController;
import com.galvolin.utils.Debug;
import com.galvolin.utils.TR;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class RegisterFragment extends BaseLoginFragment {
	/**
	 * These controllers are created in onCreateView, so clearInputs and the click handler need the
	 * view to have been built first.
	 */
	private InputFieldController usernameInput;
	private InputFieldController passwordInput;
	private InputFieldController confirmInput;
	private CheckBoxToggle protocolCheck;
	private CheckBoxToggle passwordVisibleCheck;
	private Button registerButton;
 
	@Override
	protected void clearInputs() {
		usernameInput.setText("");
		passwordInput.setText(""); 
		confirmInput.setText(""); 
		super.clearInputs();
	}

	@Override
	protected void onStageShown() {
		((OriginalLoginActivity)getActivity()).showLoginStage();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with no parent, so the fragment manager attaches the returned view to the
		// container.
		View view = inflater.inflate(TR.layout.gg_register_stage, null); 
		registerButton = (Button) view.findViewById(TR.id.gg_btn_register);
		registerButton.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) { 
				// The listener reads fields that are assigned further down in onCreateView; this
				// works because a click can only come after onCreateView has returned.
				String username = usernameInput.getText().trim().toString();
				String password = passwordInput.getText().trim().toString(); 
				String confirm = confirmInput.getText().trim().toString();
				
				// Each verify call shows its own error, so each branch only flashes the failing
				// field and returns; for example, a valid email with a malformed password flashes
				// only the password field.
				if(!verifyUsername(username)){
					usernameInput.flashAlert();
					return;
				}
				
				if(!verifyPassword(password)){ 
					passwordInput.flashAlert();
					return;
				}
				
				if(!verifyPasswordMatch(password, confirm)){ 
					confirmInput.flashAlert();
					return; 
				} 
				   
				new RegisterEmailRequest(username, password){

					@Override
					protected void onRegisterFailed(int code, String message) { 
						// Both failure callbacks, here and in the login request, route through
						// showError, so network errors also toast and shake the stage.
						showError(message);
					}

					@Override
					protected void onRegisterSuccess(final String account,final String password,String userId,String email) {
						// 存储账号
						GalvolinController.getInstance().notifyRegisterSuccess(account, password,account);
						
						// 注册成功后、直接拿 password 登录
						new LoginRequest(account, password) {
							
							@Override
							protected void onError(int code, String message) {
								showError(message);
							}
							
							@Override
							protected void onLoginSuccess(String email, String phone, String password, String userId,String displayName,String loginToken,Map<String,String> loginInfo) {
									GalvolinController.getInstance().setLoginType("email");
									// 通知登录成功
									GalvolinController.getInstance().notifyNormalLoginSuccess("", phone, password, userId,displayName,loginToken,loginInfo);
									// 结束页面
									finishLogin(false);		
							}
						}.connect();
					}

					 
				}.connect(); 
			}
		});
		 
		this.usernameInput = new InputFieldController(
				(EditText) view.findViewById(TR.id.gg_et_username),
				(ImageView) view.findViewById(TR.id.gg_iv_username_clear),
				(ImageView) view.findViewById(TR.id.gg_iv_username_alert));
		
		this.passwordInput = new InputFieldController(
				(EditText) view.findViewById(TR.id.gg_et_password),
				(ImageView) view.findViewById(TR.id.gg_iv_password_clear),
				(ImageView) view.findViewById(TR.id.gg_iv_password_alert));
		
		this.confirmInput = new InputFieldController(
				(EditText) view.findViewById(TR.id.gg_et_confirm_password),
				(ImageView) view.findViewById(TR.id.gg_iv_confirm_password_clear),
				(ImageView) view.findViewById(TR.id.gg_iv_confirm_password_alert)); 
		 
		this.protocolCheck = new CheckBoxToggle(
				view.findViewById(TR.id.gg_checkbox_protocol_show),
				(ImageView) view.findViewById(TR.id.gg_iv_protocol_show));
		// The box starts checked; the listener below then keeps the register button enabled only
		// while it is checked.
		protocolCheck.setChecked(true);
		protocolCheck.setCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				registerButton.setEnabled(isChecked);
			}
		});
		
		
		view.findViewById(TR.id.gg_tv_protocol_show).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try { 
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					
					// The request parameters are encrypted into one string, then URL-encoded as
					// UTF-8 so that it can travel as the single query value a.
					Map<String,String> params = new HashMap<String, String>();

					params.put("app_id",GalvolinController.getInstance().getAppId());
					params.put("lang",GalvolinController.getInstance().getAppLanguage());
					params.put("channel_id",GalvolinController.getInstance().getChannelId());
					params.put("udid",GalvolinController.getInstance().getSystemInfo().udid);
					String encryptedParams = NetworkUtil.encryptParams(params);
					String encodedParams = URLEncoder.encode(encryptedParams,"UTF-8");
					Uri uri = Uri.parse(NetworkUtil.getBaseUrl()+"/privacy/gave_policy?"+ "a="+encodedParams+"&");
					intent.setData(uri);
					startActivity(intent);
				} catch (Exception  e) {
					Debug.w("registerStage", " registerStage Open the Failure ");
					Debug.w(e);
				}
			}
		});
		
		this.passwordVisibleCheck = new CheckBoxToggle(
				view.findViewById(TR.id.gg_checkbox_password_visible),
				(ImageView) view.findViewById(TR.id.gg_iv_password_visible));
		passwordVisibleCheck.setCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				int inputType;
				InputFieldController inputField;
				// Both branches pick passwordInput, and the chosen type is also applied to
				// confirmInput, so the two password fields always switch together.
				if(isChecked){
					inputType = 0x00000091;
					inputField = passwordInput;
				}else{
					inputType = 0x00000081;
					inputField = passwordInput;
				}
				inputField.setInputType(inputType);
				confirmInput.setInputType(inputType);
			}
		});
		
		return view;
	}

}
