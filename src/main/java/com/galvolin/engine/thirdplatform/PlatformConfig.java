package com.galvolin.engine.thirdplatform;

import java.util.Map;

/**
 * One third platform from the run config: its class name in this package and its params.
 */
public class PlatformConfig
{
	private String className;
	private Map<String, String> params;

	/**
	 * className is null when the platform element has no "class" attribute. Params may still be
	 * added after construction.
	 */
	public PlatformConfig(String className, Map<String, String> params)
	{
		this.className = className;
		this.params = params;
	}

	public String getClassName()
	{
		return className;
	}

	public Map<String, String> getParams()
	{
		return params;
	}

}
