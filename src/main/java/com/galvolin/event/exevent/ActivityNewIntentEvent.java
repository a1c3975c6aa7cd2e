/*
 * Wraps an Android Intent as an event; the reference is kept, and getData hands it back unchanged.
 */
package com.galvolin.event.exevent;

import android.content.Intent;

import com.galvolin.event.Event;

public class ActivityNewIntentEvent implements Event {
    private Intent data;

    public ActivityNewIntentEvent(Intent data){
        this.data = data;
    }

    public Intent getData() {
        return data;
    }
}
