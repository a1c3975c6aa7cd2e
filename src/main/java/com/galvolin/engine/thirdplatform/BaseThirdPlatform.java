package com.galvolin.engine.thirdplatform;

import java.util.Map;

/**
 * Keeps the params the run config gives the platform.
 */
public abstract class BaseThirdPlatform implements ThirdPlatform
{
	protected Map<String, String> params;

	public BaseThirdPlatform(Map<String, String> params)
	{
		// The map is kept as passed, not copied.
		this.params = params;
	}

}
