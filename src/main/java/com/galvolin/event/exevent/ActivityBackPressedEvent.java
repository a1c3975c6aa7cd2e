/*
 * Signals a back press; it carries no data, so its type alone is the message.
 */
package com.galvolin.event.exevent;

import com.galvolin.event.Event;

public class ActivityBackPressedEvent implements Event {
    public ActivityBackPressedEvent(){}
}
