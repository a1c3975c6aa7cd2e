/*
 * Fetches an event of a given type from the message server without a progress dialog and hands the
 * parsed event to a subclass. Success is judged on the client's PARSE_JSON_ERROR path, which
 * carries the raw body under "data". That text is re-parsed here and accepted only when its "code"
 * is 0. Every other outcome calls onError with the original code and the message for code -10.
 */
package com.galvolin.network;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.utils.Debug;

import org.json.JSONObject;

public abstract class GetEventRequest extends GalvolinRequest {
	
	protected abstract void onEventReceived(JSONObject event);
	
	protected abstract void onError(int networkCode,String msg);
	
	
	public GetEventRequest(final int eventType) {
		super();
		this.showProgress = false;
		setRequestMethod("GET");
		setRequestAddress(NetworkUtil.getMessageUrl() + "/message/api/get-event");
		
		this.addParam("platform_id", GalvolinController.getInstance().getPlatformId());
		this.addParam("type", "" + eventType);
		// Type 10 adds the active user's id and token, and only when a user is logged in.
		if(eventType == 10){
			if(GalvolinController.getInstance().getUserSession().getActiveUser() != null){
				addParam("user_id", GalvolinController.getInstance().getUserSession().getActiveUser().getUserId());
				addParam("token", GalvolinController.getInstance().getUserSession().getActiveUser().getToken());
			}
		}
		
		setResponse(new Response() {
			
			@Override
			public void onResponse(Result result) {
				int code = result.getCode();
				
				try {
					
					JSONObject data = result.getData();
					// The client reports PARSE_JSON_ERROR whenever the body has no readable
					// integer "ret", so this endpoint's reply arrives here as raw text.
					if(code == NetworkCode.PARSE_JSON_ERROR) {
						String eventData = data.getString("data");
						JSONObject event = new JSONObject(eventData);
						if (event.getInt("code") == 0) {
							onEventReceived(event);
							return;
						}
					}
					
				} catch (Exception e) {
					Debug.w(e);
				} 
				onError(code,NetworkUtil.getCommonErrorMessage(-10));
				
			}
		});
	}
	
	@Override
	protected void markProcessing() {
		// Because the constructor sets showProgress to false, this only marks processing unless a
		// subclass turns the dialog back on.
		processing = true;
		if (showProgress) {
			GalvolinController.getInstance().showProgressDialog(loadingMessage);
		}
    }
	
}
