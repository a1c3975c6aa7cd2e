/*
 * Init with a run configuration and release, extended by manager interfaces.
 */
package com.galvolin.engine.manager;

import com.galvolin.engine.GalvolinRunConfig;

public interface ManagerLifecycle {
    void init(GalvolinRunConfig config);
    void release();
}
