/*
 * Ties an EditText to a clear button and an alert icon. The clear button shows only while the
 * field both has focus and holds text, and this rule is checked on text changes, on focus changes
 * and after an alert. When the field loses focus, its String tag picks which check runs; a failed
 * check shows a toast and calls flashAlert. flashAlert shows the alert icon for three seconds and
 * then restores the clear button by the same rule. Callers can also call flashAlert after their
 * own checks.
 */
package com.galvolin.ui.input;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.utils.VerifyUtil;

/**
 * 这个输入框控制器负责处理输入框的逻辑，包括清空按钮和校验失败时的警示图标。
 *
 * 校验的逻辑可以自己实现，只需调用flashAlert就可以显示警示图标。
 *
 */
public class InputFieldController
{

	/**
	 * Static, so every instance shares it. It is overwritten each time a field tagged
	 * registpassword loses focus, whether or not the value passes the check.
	 */
	static String lastPassword; // 最近一次输入的注册密码

	protected EditText editText;
	protected ImageView clearButton;
	protected ImageView alertIcon;

	public InputFieldController(EditText et, ImageView clearBtn,
			ImageView alertIcon)
	{
		this.editText = et;
		this.clearButton = clearBtn;
		this.alertIcon = alertIcon;

		// 监听输入框文字变化
		editText.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{
				// Focus is also required, so a field filled by setText while another field has
				// focus keeps its clear button hidden.
				if(s.length()>0 && editText.hasFocus()){
					clearButton.setVisibility(View.VISIBLE);
				} else{
					clearButton.setVisibility(View.GONE);
				}
			}
		});

		// 监听输入框焦点变化
		editText.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{

			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if(hasFocus && editText.getText().length()>0){
					clearButton.setVisibility(View.VISIBLE);
				}
				else {
					clearButton.setVisibility(View.GONE);
				}
				// The tag must be a String or null; a null tag skips all checks.
				String tag = (String) editText.getTag();
				String content = editText.getText().toString();
				// Checks run only when focus is lost. Gaining focus only updates the clear button.
				if (!editText.hasFocus()&&tag!=null)
				{ // 失去焦点的时候
					if(tag.equals("registName")){
						if(!validateUsername(content)){
							flashAlert();
							return;
						}
					} else if(tag.equals("registpassword")){
						// The password is stored before it is checked, so even a failing value
						// becomes lastPassword.
						lastPassword = content;
						if(!validatePassword(lastPassword)){
							flashAlert();
							return;
						}
					} else if(tag.equals("registeremail")){
						if(content!=null && !validateEmail(content)){
							flashAlert();
							return;
						}
					} else if(tag.equals("bindemail")){
						if(!validateEmail(content)){
							flashAlert();
							return;
						}
					}
					else if(tag.equals("mobile")){
						if(!validateMobile(content)){
							flashAlert();
							return;
						}
					}
					else if(tag.equals("code")){
						if(!validateCode(content)){
							flashAlert();
							return;
						}
					} else if(tag.equals("answer")){
						// The answer check does not use VerifyUtil: only an empty answer fails,
						// with a fixed toast message.
						if(content==null || "".equals(content)){
							flashAlert();
							showToast("安全问题答案不能为空");
							return;
						}
					}

				}
			}
		});

		// 点击清除按钮
		clearButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Clearing is posted to the field's queue instead of done inside the click. The
				// afterTextChanged it triggers sees length 0 and hides the clear button.
				editText.post(new Runnable()
				{

					@Override
					public void run()
					{
						editText.setText("");
					}
				});
			}
		});

	}

	public void flashAlert(){
		clearButton.setVisibility(View.GONE);
		alertIcon.setVisibility(View.VISIBLE);
		// After 3000 ms the alert icon goes away, and the clear button returns only if the field
		// still has focus and text.
		alertIcon.postDelayed(new Runnable()
		{

			@Override
			public void run()
			{
				alertIcon.setVisibility(View.GONE);
				if(editText.hasFocus() && editText.getText().length()>0){
					clearButton.setVisibility(View.VISIBLE);
				}
				else{
					clearButton.setVisibility(View.GONE);
				}

			}
		}, 3000);
	}

	public void setInputType(int type) {
		this.editText.setInputType(type);
	}

	public void setText(String s){
		this.editText.setText(s);
	}

	public String getText(){
		return this.editText.getText().toString();
	}

	/**
	 * VerifyUtil returns null for valid input and an error message otherwise. Each validate method
	 * here turns that result into a boolean and shows any message as a toast.
	 */
	protected boolean validateUsername(String currUser) {
		String checkUserRet = VerifyUtil
				.validateUsername(currUser);
		if (checkUserRet != null) {
			showToast(checkUserRet);
			return false;
		}
		return true;
	}
	protected boolean validateMobile(String mobile) {
		String checkMobileRet = VerifyUtil
				.validateMobile(mobile);
		if (checkMobileRet != null) {
			showToast(checkMobileRet);
			return false;
		}
		return true;
	}

	protected boolean validatePassword(String currPwd) {
		String checkPwdRet = VerifyUtil
				.validatePassword(currPwd);
		if (checkPwdRet != null) {
			showToast(checkPwdRet);
			return false;
		}
		return true;
	}

	/*
	 *
	 * 验证邮箱
	 */
	protected boolean validateEmail(String currEmail)
	{
		String checkEmailRet = VerifyUtil
				.validateEmail(currEmail);
		if (checkEmailRet != null)
		{
			showToast(checkEmailRet);
			return false;
		}
		return true;
	}

	protected boolean validateCode(String code)
	{
		String checkCodeRet = VerifyUtil
				.validateCode(code);
		if (checkCodeRet != null)
		{
			showToast(checkCodeRet);
			return false;
		}
		return true;
	}

	/**
	 * Every toast from this class goes through the GalvolinController singleton.
	 */
	protected void showToast(String msg){
		GalvolinController.getInstance().showToast(msg);
	}


}
