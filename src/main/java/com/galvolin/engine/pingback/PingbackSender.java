/*
 * Declares methods to add, read, replace and flush PingbackData records.
 */
package com.galvolin.engine.pingback;

public interface PingbackSender {
    void flush();
    void addRecord(PingbackData data);
    PingbackData getRecord();
    void setRecord(PingbackData data);
}
