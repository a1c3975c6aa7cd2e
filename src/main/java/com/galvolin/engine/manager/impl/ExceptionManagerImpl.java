package com.galvolin.engine.manager.impl;

import com.galvolin.engine.GalvolinRunConfig;
import com.galvolin.manager.ExceptionManager;

/** The controller only creates, inits and releases this manager, so init and release do nothing. */
public class ExceptionManagerImpl implements ExceptionManager {

	@Override
	public void init(GalvolinRunConfig config) {
	}

	@Override
	public void release() {
	}

}
