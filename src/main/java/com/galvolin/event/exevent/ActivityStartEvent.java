package com.galvolin.event.exevent;

import com.galvolin.event.Event;

/**
 * Carries no data; its type alone marks the activity start.
 */
public class ActivityStartEvent implements Event {
    /**
     * Every instance is the same, so handlers tell these events apart by type alone.
     */
    public ActivityStartEvent(){}
}
