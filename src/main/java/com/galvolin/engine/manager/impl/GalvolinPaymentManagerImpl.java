/*
 * Pays through the in-house pay page. doPay asks the server to create an order via
 * CreateOrderRequest; on success it posts requestGalvolinPay to the main looper, which starts
 * PayActivity with the active user id, the order id and the screen orientation. The outcome comes
 * back as an ActivityPayResultEvent, which the handler registered in the constructor turns into a
 * success, cancel, processing or failure notification. Order-creation errors become either a
 * token-unavailable notification or a payment failure with no order id.
 */
package com.galvolin.engine.manager.impl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.engine.manager.AbstractPaymentManager;
import com.galvolin.event.Handle;
import com.galvolin.event.exevent.ActivityPayResultEvent;
import com.galvolin.event.handler.EventHandler;
import com.galvolin.manager.PaymentManager;
import com.galvolin.manager.TrackManager;
import com.galvolin.network.CreateOrderRequest;
import com.galvolin.network.NetworkCode;
import com.galvolin.ui.pay.PayActivity;
import com.galvolin.utils.Debug;
import com.galvolin.utils.GalvolinString;

import org.json.JSONObject;

@SuppressLint("JavascriptInterface")
public class GalvolinPaymentManagerImpl extends AbstractPaymentManager {
	
	/**
	 * Used both to build the PayActivity intent and to start it.
	 */
	private Context mContext;
	private static final String TAG = "GalvolinPaymentManager";
	private static final String GALVOLIN_PLATFORM_NAME = "galvolin";

	// 支付结果回调值
	public static final int GALVOLIN_RESPONSE_RESULT_OK = 0;
	public static final int GALVOLIN_RESPONSE_RESULT_FAILED = 1;
	public static final int GALVOLIN_RESPONSE_RESULT_CANCELED = 2;
	public static final int GALVOLIN_RESPONSE_RESULT_PROCESSING = 4;

	/**
	 * Each instance registers its own handler, so every instance that exists will react to every
	 * ActivityPayResultEvent.
	 */
	public GalvolinPaymentManagerImpl(Context context) {
		this.mContext = context;
		// 注册支付结果事件处理器
		GalvolinController.getInstance().getEventManager()
				.registerEventHandler(new EventHandler() {
					/**
					 * 支付页面返回结果事件
					 */
					@Handle(ActivityPayResultEvent.class)
					private void onActivityPayResult(
							ActivityPayResultEvent event) {
						int resultCode = event.getResultCode();
						// Result codes other than the four constants above match no case, so no
						// notification is sent for them.
						switch (resultCode) {
						// 调用notifyPaySuccess通知该次购买成功
						case GALVOLIN_RESPONSE_RESULT_OK: {
							Debug.w(TAG, "onActivityResult returns result ok.");
							notifyPaySuccess(event.getOrderId(),
									event.getProductId());
							break;
						}

						// 调用notifyCancelPay通知该次购买取消
						case GALVOLIN_RESPONSE_RESULT_CANCELED: {
							Debug.w(TAG,
									"onActivityResult returns result cancel.");
							notifyCancelPay(event.getOrderId(),
									event.getProductId());
							break;
						}

						// 调用notifyPayProcessing通知该次购买进行中
						case GALVOLIN_RESPONSE_RESULT_PROCESSING: {
							Debug.w(TAG,
									"onActivityResult returns result processing.");
							notifyPayProcessing(event.getOrderId(),
									event.getProductId());
							break;
						}

						// 调用notifyPayFailed通知该次购买失败
						case GALVOLIN_RESPONSE_RESULT_FAILED: {
							Debug.w(TAG,
									"onActivityResult returns result failed.");
							notifyPayFailed(event.getOrderId(),
									event.getProductId());
							break;
						}
						}
					}
				});
	}

	@Override
	protected void doPay(final PaymentManager.PaymentRequest paymentRequest) {
		// The anonymous subclass supplies the callbacks for this one order; nothing is sent until
		// connect() below.
		CreateOrderRequest request = new CreateOrderRequest(
				GALVOLIN_PLATFORM_NAME, paymentRequest) {

			@Override
			protected void onCreateOrderFailed(int errorCode, String statusMessage) {
				// An invalid token is reported as token-unavailable instead of as a payment
				// failure.
				if (errorCode == NetworkCode.TOKEN_INVALID) {
					GalvolinPaymentManagerImpl.this.notifyUserTokenUnavailable();
				} else if (errorCode == NetworkCode.ERROR_GUEST_PAY_REFUSED) {
					// Both failure branches pass null ids because no order was created.
					GalvolinController.getInstance().showToast(GalvolinString.payment_alertdialog_title);
					GalvolinPaymentManagerImpl.this.notifyPayFailed(null, null);
				} else {
					// 通知支付失败
					GalvolinPaymentManagerImpl.this.notifyPayFailed(null, null);
				}
			}

			@Override
			protected void onCreateOrderSuccess(final String orderId, JSONObject messageJson) {

				// 在主线程拉起支付
				final Handler mHandler=new Handler(Looper.getMainLooper());

				// The CREATE_ORDER tracking below runs at once on the callback's thread, so it is
				// logged even if starting the pay page later fails.
				mHandler.post(new Runnable() {

					@Override
					public void run() {

						GalvolinPaymentManagerImpl.this.requestGalvolinPay(paymentRequest, orderId);
					}
				});

				// optInt yields 0 when create_at or update_at is absent, so the tracked value is
				// then "0".
				GalvolinController.getInstance().getTrackManager().trackEvent(new TrackManager.TrackEvent(TrackManager.CREATE_ORDER)
						.addParam("orderId", orderId)
						.addParam("amount", paymentRequest.getAmount() + "")
						.addParam("productId", paymentRequest.getProductId())
						.addParam("currency", paymentRequest.getCurrency())
						.addParam("gameCoinAmount", paymentRequest.getGameCoinAmount() + "")
						.addParam("paymentType", GALVOLIN_PLATFORM_NAME)
						.addParam("create_at", messageJson.optInt("create_at") + "")
						.addParam("update_at", messageJson.optInt("update_at") + ""));
			}
		};
		request.connect();
	}
	
	@Override
	public void notifyActivityPayResult(int resultCode, String orderId, String productId) {
		
	}

	/**
	 * 启动支付页面
	 */
	public void requestGalvolinPay(PaymentManager.PaymentRequest paymentRequest,
			String orderId) {
		try {
			// Any exception while building or starting the intent, including one from looking up
			// the active user, lands in the catch and is reported as a failure for this orderId
			// with no product id.
			Intent intent = new Intent(mContext, PayActivity.class);
			intent.putExtra("userId", GalvolinController.getInstance()
					.getUserSession().getActiveUser().getUserId());
			intent.putExtra("orderId", orderId);
			intent.putExtra("screen_orientation", GalvolinController.getInstance().getScreenOrientation());
			mContext.startActivity(intent);
		} catch (Exception e) {
			Debug.w(TAG, "requestGalvolinPay throws Exception " + " , orderId = " + orderId +" , notifyPayFailed" );
			Debug.w(e);
			notifyPayFailed(orderId, null);
		}
	}
}
