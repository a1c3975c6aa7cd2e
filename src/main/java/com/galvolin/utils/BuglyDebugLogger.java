/*
 * Implements Debug.Logger by forwarding each call to the BuglyHelper static method of the same
 * level, keeping no state of its own.
 */
package com.galvolin.utils;

/**
 * Bugly Log 实现，所有的 log 都交给 BuglyHelper 处理
 */
public class BuglyDebugLogger implements Debug.Logger {

    @Override
    public void logException(String tag, Exception exception) {
        // The tag is not passed on, so a logged exception reaches BuglyHelper without it.
        BuglyHelper.postCatchedException(exception);
    }

    @Override
    public void debug(String tag, String msg) {
        BuglyHelper.d(tag, msg);
    }

    @Override
    public void info(String tag, String msg) {
        BuglyHelper.i(tag, msg);
    }

    @Override
    public void warn(String tag, String msg) {
        BuglyHelper.w(tag, msg);
    }

    @Override
    public void error(String tag, String msg) {
        BuglyHelper.e(tag, msg);
    }

}
