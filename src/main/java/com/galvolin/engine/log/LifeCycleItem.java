/*
 * A log entry that adds a type string and an epoch-millisecond timestamp to the key/value fields
 * of LogItem. Timestamps are converted to and from "yyyy-MM-dd HH:mm:ss" text in the device's
 * default time zone, which is the form in which LifeCycleLogStore reads them back.
 */
package com.galvolin.engine.log;

import com.galvolin.utils.Debug;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LifeCycleItem extends LogItem {




    private String type;
    private long timestamp;

    /**
     * Leaves type null and timestamp 0 until the setters fill them in, as getLatest does.
     */
    public LifeCycleItem(){}

    public LifeCycleItem(String type){
        this.type = type;
        this.timestamp = System.currentTimeMillis();
    }

    public LifeCycleItem(String type, long timestamp){
        this.type = type;
        this.timestamp = timestamp;
    }
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * On a parse failure the error is logged and the previous timestamp is kept. DateFormat.parse
     * ignores trailing text, so the fractional seconds in stored java.sql.Timestamp text are
     * dropped.
     */
    public void setTimestamp(String dateStr) {
        try {
            DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.CHINA);
            Date date = format.parse(dateStr);
            this.timestamp = date.getTime();
        } catch (Exception e) {
            Debug.w("LifeCycleItem", "setTimestamp");
            Debug.w(e);
        }
    }

    public long getTimestampSeconds() {
        // Integer division truncates, so 1999 ms gives 1.
        return timestamp / 1000;
    }

    public String getFormattedTime(){
        Date date = new Date(timestamp);
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",java.util.Locale.CHINA);
        String time = format.format(date);
        return time;
    }
}
