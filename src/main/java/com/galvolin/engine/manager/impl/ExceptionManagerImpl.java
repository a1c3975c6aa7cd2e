package com.galvolin.engine.manager.impl;

import com.galvolin.engine.GalvolinRunConfig;
import com.galvolin.manager.ExceptionManager;
import com.galvolin.utils.Debug;

/**
 * While the platform runs, logs an uncaught exception before handing it to the handler that was
 * in place before.
 */
public class ExceptionManagerImpl implements ExceptionManager {

	private Thread.UncaughtExceptionHandler previousHandler;

	private boolean installed;

	@Override
	public void init(GalvolinRunConfig config) {
		previousHandler = Thread.getDefaultUncaughtExceptionHandler();
		installed = true;
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable throwable) {
				Debug.e("ExceptionManager", "uncaught exception in " + thread.getName() + " : " + throwable);
				if (previousHandler != null) {
					previousHandler.uncaughtException(thread, throwable);
				}
			}
		});
	}

	@Override
	public void release() {
		if (installed) {
			Thread.setDefaultUncaughtExceptionHandler(previousHandler);
			installed = false;
		}
	}

}
