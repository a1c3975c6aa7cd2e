/*
 * Registers and unregisters event handlers and dispatches events to them, and inherits init and
 * release from ManagerLifecycle.
 */
package com.galvolin.engine.manager;

import com.galvolin.event.Event;
import com.galvolin.event.handler.EventHandler;

public interface EventManager extends ManagerLifecycle {
    void unregisterEventHandler(EventHandler eventHandler);
    <T extends Event> void dispatchEvent(T event);
    void registerEventHandler(EventHandler eventHandler);
}
