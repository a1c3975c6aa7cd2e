package com.galvolin.event.handler;

/**
 * Marker for objects registered with the event manager; their Handle methods receive events.
 */
public interface EventHandler {
}
