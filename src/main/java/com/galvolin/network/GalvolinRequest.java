/*
 * Base class for every request here. The constructor adds app id, language, channel id, udid and
 * advertising id, and subclasses then set the address, their own params and a Response. When
 * processing starts, the progress dialog is shown if enabled and NetworkUtil.encryptParams packs
 * all params into a single entry. When the request finishes, the dialog is closed under the same
 * flag.
 */
package com.galvolin.network;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.utils.GalvolinString;
import com.galvolin.utils.VerifyUtil;

public class GalvolinRequest extends HttpRequest
{
	protected String encryptedDataKey = "a"; // 加密数据容器的key

	protected boolean showProgress = true;
	protected String loadingMessage;

	public GalvolinRequest() {
		loadingMessage = GalvolinString.network_loading_loading;
		addParam("app_id", GalvolinController.getInstance().getAppId());
		addParam("lang", GalvolinController.getInstance().getAppLanguage());
		addParam("channel_id", GalvolinController.getInstance().getChannelId());
		addParam("udid",GalvolinController.getInstance().getSystemInfo().udid);
		addParam("advertisingId",GalvolinController.getInstance().getSystemInfo().advertising_id);
	}

	@Override
	protected void markFinished() {
		super.markFinished();
		if (showProgress) {
			GalvolinController.getInstance().closeProgressDialog();
		}
	}

	@Override
	protected void markProcessing() {
		super.markProcessing();
		
		if (showProgress) {
			GalvolinController.getInstance().showProgressDialog(loadingMessage);
		}
		// After this the map holds only the encrypted string under encryptedDataKey, so any param
		// added later is not part of the encrypted value.
		String encryptedData = NetworkUtil.encryptParams(params);
		
		// 清除所有数据重新构造新的params
		params.clear();
		params.put(encryptedDataKey, encryptedData);
		
	}
	
	public void enableProgressDialog(boolean value) {
		showProgress = value;
	}
	
	public HttpRequest setLoadingString(String display) {
		loadingMessage = display;
		return this;
	}

	/**
	 * Returns true only when VerifyUtil.validateMobile gives back no error text.
	 */
	protected boolean isValid(String mobile) {
		String error = VerifyUtil.validateMobile(mobile);
		if (error != null) {
			return false;
		}
		return true;
	}

	
	public String getLoadingString() {
		return loadingMessage;
	}
	
	public boolean isShowProgressDialog() {
		return showProgress;
	}


}
