/*
 * Routes share requests to the third-party platform registered under the given name and reports
 * outcomes as ShareEvents through the controller's event manager. requestShare keeps at most one
 * caller-supplied ShareHandler registered, removing the previous one before adding the new one.
 * Lookups of platform names and availability are delegated to the controller's third-party
 * platform manager.
 */
package com.galvolin.engine.manager.impl;

import android.app.Activity;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.event.ShareEvent;
import com.galvolin.event.handler.ShareHandler;
import com.galvolin.manager.ShareManager;

import java.util.List;

public class ShareManagerImpl implements ShareManager {

	/**
	 * Handler registered by the last requestShare call that passed a non-null handler, kept so the
	 * next call can unregister it. A call with a null handler unregisters it but leaves this field
	 * pointing at it.
	 */
	protected ShareHandler lastHandler;

	@Override
	public List<String> getEnabledPlatformNames() {
		return GalvolinController.getInstance().getThirdPlatformManager().getPlatformNames();
	}

	@Override
	public boolean isPlatformEnabled(String platformName) {
		return GalvolinController.getInstance().getThirdPlatformManager().hasPlatform(platformName);
	}

	protected void notifyPlatformDisabled() {
		GalvolinController.getInstance().getEventManager()
				.dispatchEvent(new ShareEvent(ShareEvent.PLATFORM_DISABLED, null));
	}

	protected void notifyPlatformNotSupport() {
		GalvolinController.getInstance().getEventManager()
				.dispatchEvent(new ShareEvent(ShareEvent.NOT_SUPPORT, null));
	}

	protected void notifyShareFailed() {
		GalvolinController
				.getInstance()
				.getEventManager()
				.dispatchEvent(new ShareEvent(ShareEvent.FAILED, null));
	}

	protected void notifyShareSuccess(String shareId) {
		// Only the success event carries a share id; the other events carry null.
		GalvolinController.getInstance().getEventManager()
				.dispatchEvent(new ShareEvent(ShareEvent.SUCCESS, shareId));
	}

	@Override
	public void requestShare(Activity activity, String platformName, ShareManager.ShareRequest shareRequest, ShareHandler handler) {

		if (lastHandler != null) {
			GalvolinController.getInstance().getEventManager().unregisterEventHandler(lastHandler);
		}

		if (handler != null) {
			GalvolinController.getInstance().getEventManager().registerEventHandler(handler);
			lastHandler = handler;
		}

		// Set before the platform is called, so a share that runs right away already sees this
		// activity.
		GalvolinController.getInstance().getActivityManager().setActiveActivity(activity);

		if (GalvolinController.getInstance().getThirdPlatformManager().hasPlatform(platformName)) {
			GalvolinController.getInstance().getThirdPlatformManager().getPlatform(platformName)
					.requestShare(shareRequest);
		} else {
			// An unknown platform name produces a PLATFORM_DISABLED event, dispatched after the
			// new handler has been registered.
			notifyPlatformDisabled();
		}
	}
}
