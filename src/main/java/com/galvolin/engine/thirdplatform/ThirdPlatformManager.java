/*
 * Creates third-party platforms from the run configuration and looks them up by name. init
 * instantiates each configured entry in list order, so lookups only find platforms after init has
 * run.
 */
package com.galvolin.engine.thirdplatform;

import com.galvolin.engine.GalvolinRunConfig;
import com.galvolin.engine.manager.ManagerLifecycle;
import com.galvolin.utils.Debug;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ThirdPlatformManager implements ManagerLifecycle
{
	private List<ThirdPlatform> platforms = new ArrayList<ThirdPlatform>();

	public List<String> getPlatformNames()
	{
		List<String> l = new ArrayList<String>();
		for (ThirdPlatform p : platforms) l.add(p.getName());
		return l;
	}

	public void initPlatform(PlatformConfig platformConfig)
	{
		try
		{
			// The configured class name is resolved relative to this package, so a class in
			// another package is not found and fails below.
			Class<?> clz = Class.forName("com.galvolin.engine.thirdplatform." + platformConfig.getClassName());
			// The platform class must declare a constructor taking a single Map, which receives
			// the configured params.
			Constructor<?> c = clz.getDeclaredConstructor(Map.class);
			ThirdPlatform p = (ThirdPlatform) c.newInstance(platformConfig.getParams());
			platforms.add(p);
		}
		catch (Exception e)
		{
			Debug.e("ThirdPlatformManager", "initThirdPlatform");
			Debug.e(e);
			// Any reflection or constructor failure is logged and rethrown unchecked, which stops
			// init at that entry.
			throw new RuntimeException("Cannot init this Platform : " + platformConfig.getClassName());
		}
	}

	public boolean hasPlatform(String name)
	{
		return getPlatform(name) != null;
	}

	public ThirdPlatform getPlatform(String name)
	{
		for (ThirdPlatform p : platforms)
		{
			if (p.getName().equals(name))
			{
				return p;
			}
		}

		return null;
	}

	@Override
	public void init(GalvolinRunConfig runConfig)
	{
		for (PlatformConfig platformConfig : runConfig.getThirdPlatformList())
		{
			initPlatform(platformConfig);
		}
	}

	@Override
	public void release()
	{

	}

}
