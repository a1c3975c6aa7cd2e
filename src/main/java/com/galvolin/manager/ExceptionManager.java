package com.galvolin.manager;

import com.galvolin.engine.manager.ManagerLifecycle;
import com.galvolin.utils.NotProguard;

/**
 * Watches for crashes while the platform runs.
 */
public interface ExceptionManager extends ManagerLifecycle, NotProguard {

}
