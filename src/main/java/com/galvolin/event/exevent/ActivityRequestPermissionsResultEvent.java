/*
 * Forwards a permission request's outcome to event handlers. The getters return the stored arrays
 * themselves, so a caller that edits them changes the event.
 */
package com.galvolin.event.exevent;

import com.galvolin.event.Event;

/**
 * Carries the arguments of Activity.onRequestPermissionsResult as given.
 */
public class ActivityRequestPermissionsResultEvent implements Event {
    private int requestCode;
    private String[] permissions;
    /**
     * As in Android's callback, grantResults[i] is the outcome for permissions[i], so both arrays
     * have one length.
     */
    private int[] grantResults;

    public ActivityRequestPermissionsResultEvent(int requestCode, String[] permissions, int[] grantResults){
        this.requestCode = requestCode;
        this.permissions = permissions;
        this.grantResults = grantResults;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public String[] getPermissions() {
        return permissions;
    }

    public int[] getGrantResults() {
        return grantResults;
    }
}
