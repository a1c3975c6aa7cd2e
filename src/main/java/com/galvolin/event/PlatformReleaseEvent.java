package com.galvolin.event;

/**
 * Sent once when the platform is released; carries no data.
 */
public final class PlatformReleaseEvent implements Event {
}
