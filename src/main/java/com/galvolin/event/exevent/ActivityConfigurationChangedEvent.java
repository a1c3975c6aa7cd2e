/*
 * Passes an Android Configuration along as an event; the object is kept by reference and
 * getNewConfig returns it unchanged.
 */
package com.galvolin.event.exevent;

import android.content.res.Configuration;

import com.galvolin.event.Event;

public class ActivityConfigurationChangedEvent implements Event {
    private Configuration newConfig;

    public ActivityConfigurationChangedEvent(Configuration newConfig){
        this.newConfig=newConfig;
    }

    public Configuration getNewConfig() {
        return newConfig;
    }
}
