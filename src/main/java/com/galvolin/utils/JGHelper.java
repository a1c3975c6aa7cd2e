/*
 * Starts an optional push library through reflection when PackConfig.jiguangConfig is 1, which
 * needs PackConfig.init to have run first; any failure, including the library being absent, goes
 * to Debug.e instead of the caller.
 */
package com.galvolin.utils;

import android.content.Context;

import java.lang.reflect.Method;

public class JGHelper implements NotProguard {
    static Class<?> JPushInterface;
    static Method init;

    public JGHelper() {
    }

    public static void JGinit(Context context) {
        try {
            if (PackConfig.jiguangConfig == 1) {
                JPushInterface = Class.forName("cn.jpush.android.api.JPushInterface");
                init = JPushInterface.getDeclaredMethod("init", Context.class);
                init.invoke(JPushInterface, context);
            }
        } catch (Exception exception) {
            Debug.e(exception);
        }
    }
}
