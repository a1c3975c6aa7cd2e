package com.galvolin.event.exevent;

import com.galvolin.event.Event;

/**
 * Carries no data; its type alone marks the restart.
 */
public class ActivityRestartEvent implements Event {
    public ActivityRestartEvent(){}
}
