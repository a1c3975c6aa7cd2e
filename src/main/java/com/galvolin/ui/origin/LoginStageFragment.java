/*
 * Login stage: inflates its layout and wires buttons for email login, guest login, Google and
 * Facebook sign-in, fast registration and a forgotten-password web page. It also sets up a
 * dropdown of remembered usernames and two InputFieldController fields. Each login path first
 * records its login type on GalvolinController. Email and guest logins send a request whose
 * success callback notifies the controller and calls finishLogin(false); errors go to showError.
 * Third-party logins register a UserLoginHandler whose onLoginSuccess calls finishLogin(false).
 * The history popup is built on first open and then reused.
 */
package com.galvolin.ui.origin;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.facebook.login.widget.LoginButton;
import com.galvolin.engine.GalvolinPlatform;
import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.engine.manager.impl.UserManagerImpl;
import com.galvolin.entity.User;
import com.galvolin.event.handler.UserLoginHandler;
import com.galvolin.network.GuestLoginRequest;
import com.galvolin.network.LoginRequest;
import com.galvolin.network.NetworkUtil;
import com.galvolin.service.FloatIcon;
import com.galvolin.ui.BindEmailActivity;
import com.galvolin.ui.input.InputFieldController;
import com.galvolin.utils.Debug;
import com.galvolin.utils.TR;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LoginStageFragment extends BaseLoginFragment
{
	private View rootView;

	private InputFieldController usernameField;
	private InputFieldController passwordField;


	private PopupWindow historyPopup;
	private ImageView historyArrow;
	private FrameLayout historyBox;

	private UsernameHistoryAdapter historyAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{

		rootView = inflater.inflate(
				TR.layout.gg_login_stage, null);

		// Each login button sets the login type on the controller before it starts its own flow.
		rootView.findViewById(TR.id.gg_btn_login).setOnClickListener(
				new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						// 邮箱登录
						GalvolinController.getInstance().setLoginType(
								"email");
						submitEmailLogin();
					}
				});
		rootView.findViewById(TR.id.gg_btn_guest_login).setOnClickListener(
				new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						// 游客登录
						GalvolinController.getInstance().setLoginType(
								"guest");
						guestLogin();
					}
				});
		rootView.findViewById(TR.id.gg_btn_google_login)
				.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						// 谷歌登录
						try
						{
							GalvolinController.getInstance().setLoginType(
									"google");
							// A new handler is registered on every click. Only success acts, by
							// calling finishLogin(false); cancel and failures do nothing here.
							GalvolinController.getInstance().getEventManager()
									.registerEventHandler(
											new UserLoginHandler()
											{

												@Override
												protected void onUserCancel()
												{
												}

												@Override
												protected void onLoginSuccess(
														User user)
												{
													finishLogin(false);
												}

												@Override
												protected void onLoginFailed()
												{
												}

												@Override
												protected void onTPLoginFailed(String errorMsg)
												{
												}
											});
							((UserManagerImpl) (GalvolinPlatform
									.getInstance().getUserManager()))
									.getGoogleSignInHelper().startSignIn(
											getActivity());

						}
						catch (Exception e)
						{
							// Any exception while starting Google sign-in is only logged; the user
							// stays on this stage.
							Debug.w("LoginStage","google login");
							Debug.w(e);
						}

					}
				});

		// Clicking the Facebook button registers the login handler. The Facebook sign-in helper
		// separately attaches its own callback to the same LoginButton.
		LoginButton facebookBtn = (LoginButton) rootView.findViewById(TR.id.gg_btn_facebook_login);
		facebookBtn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// 脸书登录
				GalvolinController.getInstance().setLoginType(
						"facebook");
				GalvolinController.getInstance().getEventManager()
						.registerEventHandler(
								new UserLoginHandler()
								{

									@Override
									protected void onUserCancel()
									{

									}

									@Override
									protected void onLoginSuccess(
											User user)
									{
										finishLogin(false);
									}

                                        @Override
                                        protected void onTPLoginFailed(String errorMsg) {

                                        }

                                        @Override
									protected void onLoginFailed()
									{

									}
								});

			}
		});

		((UserManagerImpl) (GalvolinPlatform.getInstance()
				.getUserManager())).getFacebookSignInHelper().registerButtonCallback(facebookBtn);

        // Fast registration casts the host to OriginalLoginActivity, so this fragment must live in
        // that activity.
        rootView.findViewById(TR.id.gg_btn_fast_registration).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((OriginalLoginActivity)getActivity()).showRegisterStage();
            }
        });
		rootView.findViewById(TR.id.gg_btn_forget_password).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				try {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);

					// The parameters are encrypted by NetworkUtil and then URL-encoded as UTF-8 so
					// they fit in the query as the single value "a". The page opens in whichever
					// app handles ACTION_VIEW. Any failure, such as no app for the intent, is only
					// logged.
					Map<String, String> params = new HashMap<String, String>();
					params.put("app_id", GalvolinController.getInstance().getAppId());
					params.put("lang", GalvolinController.getInstance().getAppLanguage());
					params.put("channel_id", GalvolinController.getInstance().getChannelId());
					params.put("udid", GalvolinController.getInstance().getSystemInfo().udid);
					String encryptedParams = NetworkUtil.encryptParams(params);
					String encodedParams = URLEncoder.encode(encryptedParams, "UTF-8");
					String url = NetworkUtil.getBaseUrl() + "/privacy/gave_help" + '?';
					url += "a=" + encodedParams + "&";
					Uri content_url = Uri.parse(url);
					intent.setData(content_url);
					startActivity(intent);
				} catch (Exception e) {
					Debug.w("LoginStage","LoginStage Open the Failure ");
					Debug.w(e);
				}
			}
		});

		 //已记住用户名dropdown
		historyArrow = (ImageView) rootView
				.findViewById(TR.id.gg_iv_username_history);
		// The history list is read once, when the view is created, and the dropdown is shown only
		// if it holds at least one name.
		final ArrayList<String> history = GalvolinController.getInstance()
				.getUserSession().getHistoryUsernames();
		historyBox = (FrameLayout) rootView.findViewById(TR.id.gg_fl_username_history);
		if (history.size() > 0)
		{
			historyBox.setVisibility(View.VISIBLE);
			historyBox
					.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// The arrow shows as expanded while the popup is open, and the popup's
							// dismiss listener switches it back.
							historyArrow
									.setBackgroundResource(TR.drawable.gg_btn_username_history_expand);
							showHistoryPopup(history);
						}
					});
		}else{
			historyBox.setVisibility(View.GONE);
		}



		// Neither field has a tag set here, so the focus-loss checks in InputFieldController do
		// not run for them.
		usernameField = new InputFieldController(
				(EditText) rootView.findViewById(TR.id.gg_et_username),
				(ImageView) rootView.findViewById(TR.id.gg_iv_username_clear),
				(ImageView) rootView.findViewById(TR.id.gg_iv_username_alert));

		passwordField = new InputFieldController(
				(EditText) rootView.findViewById(TR.id.gg_et_password),
				(ImageView) rootView.findViewById(TR.id.gg_iv_password_clear),
				(ImageView) rootView.findViewById(TR.id.gg_iv_password_alert));


		return rootView;
	}

	private void showHistoryPopup(ArrayList<String> history)
	{
		// Built only once. Later opens reuse the same popup and adapter, which hold the list
		// passed in on the first open.
		if (historyPopup == null)
		{
			View root = getActivity().getLayoutInflater().inflate(
					TR.layout.gg_username_history_popwindow, null);
			historyAdapter = new UsernameHistoryAdapter(history);
			ListView lv = (ListView) root
					.findViewById(TR.id.gg_lv_usernames);
			lv.setAdapter(historyAdapter);
			// The popup matches the username box's current width, which is 0 if the box has not
			// been laid out yet.
			int parent_width = rootView.findViewById(TR.id.gg_box_username).getWidth();
			// Passing true for focusable, together with outside touch, lets a tap outside the
			// popup dismiss it.
			historyPopup = new PopupWindow(root, parent_width,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
			historyPopup.setOutsideTouchable(true);
			historyPopup.setBackgroundDrawable(null);
			historyPopup
					.setOnDismissListener(new PopupWindow.OnDismissListener()
					{
						@Override
						public void onDismiss()
						{
							rootView.findViewById(
									TR.id.gg_iv_username_history)
									.setBackgroundResource(
											TR.drawable.gg_btn_username_history_close);
						}
					});
		}

		historyPopup.showAsDropDown(rootView.findViewById(TR.id.gg_box_username));
	}

	private void dismissHistoryPopup()
	{
		historyPopup.dismiss();
	}

	private class UsernameHistoryAdapter extends BaseAdapter
	{

		/**
		 * Replaced by the list the constructor receives, so the adapter and the fragment's history
		 * share one list object.
		 */
		private ArrayList<String> items = new ArrayList<>();

		public UsernameHistoryAdapter(ArrayList<String> items)
		{
			this.items = items;
		}

		@Override
		public int getCount()
		{
			return items.size();
		}

		@Override
		public Object getItem(int position)
		{
			return items.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent)
		{
			// A row view is inflated only when no recycled view is offered, and its holder is kept
			// in the view's tag.
			if (convertView == null)
			{
				ViewHolder holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(
						TR.layout.gg_username_history_listview_item, null);
				holder.usernameView = (TextView) convertView
						.findViewById(TR.id.gg_tv_username);
				holder.clearView = (ImageView) convertView
						.findViewById(TR.id.gg_iv_name_clear);
				convertView.setTag(holder);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			holder.usernameView.setText(items.get(position));
			// Listeners are set again on every bind so they act on the position this row shows
			// now.
			holder.usernameView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					usernameField.setText(items.get(position));
					dismissHistoryPopup();
				}
			});

			holder.clearView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Deleting a name removes it from the session store and from the shared list,
					// then redraws the list; the popup stays open.
					GalvolinController.getInstance().getUserSession()
							.removeHistoryUsername(items.get(position));
					items.remove(position);
					historyAdapter.notifyDataSetChanged();
				}
			});
			return convertView;
		}

		class ViewHolder
		{
			TextView usernameView;
			ImageView clearView;
		}

	}

	private void submitEmailLogin()
	{

		// Both values are trimmed before they are checked and sent.
		final String account = usernameField.getText().trim().toString();
		final String pwd = passwordField.getText().trim().toString();

		// 验证账号是否合法
		if (!verifyAccount(account))
		{
			// A failed check flashes that field's alert and returns without sending a request.
			usernameField.flashAlert();
			return;
		}

		if(!verifyPassword(pwd)){
			passwordField.flashAlert();
			return;
		}

		// The success and error callbacks are overridden inline, and connect() sends the request.
		new LoginRequest(account, pwd)
		{

			@Override
			protected void onLoginSuccess(String email, String phone,
					String password, String userId, String displayName, String loginToken,
					Map params)
			{
				GalvolinController
						.getInstance()
						.notifyNormalLoginSuccess(email, phone, password, userId, displayName,
								loginToken, params);
				finishLogin(false);
			}

			@Override
			protected void onError(int errcode, String errmsg)
			{
				showError(errmsg);
			}




		}.connect();

	}

	private void guestLogin()
	{
		new GuestLoginRequest()
		{

			@Override
			protected void onError(int errcode, String errmsg)
			{
				showError(errmsg);
			}

			@Override
			protected void onLoginSuccess(String userId, String loginToken,
					String displayName, Map<String, String> params,
					boolean isGuestRegist)
			{
				// 游客注册成功
				if (isGuestRegist)
				{
					// A first-time guest is reported to the controller both as a registration and
					// as a guest login before login finishes.
					GalvolinController.getInstance().notifyRegisterSuccessEx(
							userId, displayName, null, null);
					GalvolinController
							.getInstance()
							.notifyGuestLoginSuccess(userId, loginToken, displayName, params);
					finishLogin(false);


				}
				else
				{
					// 游客登录成功
					GalvolinController
							.getInstance()
							.notifyGuestLoginSuccess(userId, loginToken, displayName, params);
					// For a returning guest, login finishes first. Then, if getGuestBindEmail() is
					// 1, the float icon is hidden on the main thread and BindEmailActivity is
					// started.
					finishLogin(false);

					// 检测游客是否已绑定邮箱，如果没有则提示绑定
					if (GalvolinController.getInstance().getGuestBindEmail() == 1)
					{
						// 绑定邮箱
						GalvolinController.getInstance().post2MainThread(new Runnable(){

							@Override
							public void run() {
								try {
									FloatIcon.getInstance().hide();
								} catch (Exception e) {
									Debug.e("hide float window");
									Debug.e(e);
								}
							}
						});
						// Started from the controller's context rather than from this fragment's
						// activity.
						Intent intent = new Intent(
								GalvolinController.getInstance().getContext(),
								BindEmailActivity.class);
						GalvolinController.getInstance().getContext()
								.startActivity(intent);

					}
				}

			}

		}.connect();
	}

	@Override
	protected void clearInputs()
	{
		// 清空输入框内数据
		usernameField.setText("");
		passwordField.setText("");
	}


	@Override
	protected void onStageShown()
	{
		// Back or return on this stage ends login with finishLogin(true), while the success paths
		// pass false.
		finishLogin(true);

	}

	@Override
	public void onDestroy()
	{
		Debug.i("LoginStage","onDestroy");
		// Dropping the popup and adapter means the next showHistoryPopup call builds them again.
		historyAdapter = null;
		historyPopup = null;
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDetach()
	{
		Debug.i("LoginStage","onDetach");
		super.onDetach();
	}



}
