package com.galvolin.event.handler;

/**
 * A handler that the event manager unregisters after it has handled one event.
 */
public interface OnceEventHandler extends EventHandler {
}
