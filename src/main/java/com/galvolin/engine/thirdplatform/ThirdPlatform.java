package com.galvolin.engine.thirdplatform;

import com.galvolin.manager.ShareManager;

/**
 * A login and share provider that ThirdPlatformManager builds from the run config.
 */
public interface ThirdPlatform
{
	String getName();

	/**
	 * An Android resource id for the platform's icon.
	 */
	int getIconResource();

	void requestLogin();

	void requestShare(ShareManager.ShareRequest request);
}
