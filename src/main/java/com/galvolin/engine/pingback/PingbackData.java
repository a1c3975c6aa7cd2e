package com.galvolin.engine.pingback;

import java.util.Map;

/**
 * One statistics record: its type, the source and name of the event, and its data.
 */
public class PingbackData {

    /**
     * Types of the records that sendEvent and logEvent make; report takes its type from the caller
     * (2 marks the app being opened).
     */
    public static final int TYPE_EVENT = 0;
    /**
     * Sent to the server as its decimal string, "0" or "1".
     */
    public static final int TYPE_LOG = 1;

    private int type;
    private String source;
    private String name;
    private Map<String, String> data;

    /**
     * data may be null; PingbackRequest then sends an empty JSON object.
     */
    public PingbackData(int type, String source, String name, Map<String, String> data) {
        this.type = type;
        this.source = source;
        this.name = name;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public String getSource() {
        return source;
    }

    public String getName() {
        return name;
    }

    public Map<String, String> getData() {
        return data;
    }
}
