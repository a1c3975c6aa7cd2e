package com.galvolin.event.exevent;

import com.galvolin.event.Event;

/**
 * Carries no data; its type alone marks the activity resume.
 */
public class ActivityResumeEvent implements Event {
    /**
     * Every instance is the same, so handlers tell these events apart by type alone.
     */
    public ActivityResumeEvent(){}
}
