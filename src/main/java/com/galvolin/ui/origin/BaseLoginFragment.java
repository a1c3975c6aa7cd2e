/*
 * Base for the login-flow fragments. It supplies field checks that delegate to VerifyUtil, and on
 * failure it shows the returned message as a toast and shakes the host activity's stage. It also
 * offers a shared way to end the login screen. Subclasses override the empty clearInputs and
 * onStageShown hooks.
 */
package com.galvolin.ui.origin;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.event.UserLoginEvent;
import com.galvolin.utils.VerifyUtil;

public abstract class BaseLoginFragment extends Fragment {
 
	@Override
	public void onAttach(Context context) { 
		super.onAttach(context);
	}

	protected void clearInputs(){
		
	}
	
	/**
	 * When isAuto is true, it first dispatches a USER_CANCEL login event with null data; in both
	 * cases the progress dialog is closed before the host activity finishes.
	 */
	protected void finishLogin(boolean isAuto){
		if(isAuto){
			GalvolinController.getInstance().getEventManager().dispatchEvent(new UserLoginEvent(UserLoginEvent.USER_CANCEL, null));  	
		}
		GalvolinController.getInstance().closeProgressDialog();
		getActivity().finish();
	}
	
	/**
	 * 检查账号格式
	 * @param account 账号
	 * @return  如果验证成功, 返回true
	 */
	protected boolean verifyAccount(String account){
		// VerifyUtil returns null for valid input and an error message otherwise; each verify
		// method follows this same pattern.
		String verifyResult = VerifyUtil.validateUsername(account);
		if(verifyResult != null){
			this.showError(verifyResult);
			return false; 
		}
		return true;
	}
 
	/**
	 * 检查两次输入的密码是否一致
	 * @param password 一次输入的密码
	 * @param confirmPassword	二次输入的密码
	 * @return 一致返回true
	 */
	protected boolean verifyPasswordMatch(String password, String confirmPassword){
		String verifyResult = VerifyUtil.validateConfirmPassword(password, confirmPassword);
		if(verifyResult != null){
			this.showError(verifyResult); 
			return false;
		}
		return true;
	}

	protected void onStageShown(){
		
	}
	
	/**
	 * 检查密码格式
	 * @param password 密码
	 * @return 如果验证成功, 返回true
	 */
	protected boolean verifyPassword(String password){
		String verifyResult = VerifyUtil.validatePassword(password);
		if(verifyResult != null){
			this.showError(verifyResult); 
			return false;
		}
		return true;
	}

	/**
	 * Requires the host activity to be an OriginalLoginActivity; any other host makes this cast
	 * throw ClassCastException.
	 */
	protected void backToLogin(){
		((OriginalLoginActivity)getActivity()).shakeStage();
	}
	
	/**
	 * 检查用户名格式
	 * @param username 用户名
	 * @return 如果验证成功, 返回true
	 */
	protected boolean verifyUsername(String username){
		// The value is checked by the email validator, so a username must pass email rules to be
		// accepted.
		String verifyResult = VerifyUtil.validateEmail(username);
		 if(verifyResult != null){
			this.showError(verifyResult);
			return false; 
		}
		return true;
	}
	
	/**
	 * Every failed verify call ends here, so a rejected field always produces both a toast and a
	 * stage shake.
	 */
	protected void showError(String error){
		GalvolinController.getInstance().showToast(error);
		this.backToLogin();
	}
}
