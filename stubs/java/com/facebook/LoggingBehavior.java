// Stand-in for the Facebook SDK (com.facebook): what the SDK logs.
package com.facebook;

public enum LoggingBehavior {
    APP_EVENTS
}
