package com.galvolin.event;

/**
 * Marker for everything the event manager dispatches.
 */
public interface Event {
}
