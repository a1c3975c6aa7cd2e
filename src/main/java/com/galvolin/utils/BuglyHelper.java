/*
 * Bridges to an optional crash-reporting library through reflection, so the app builds and runs
 * whether or not that library is on the classpath. init reads PackConfig.buglyConfig, which
 * PackConfig.init must set first. It then stores the resolved Class and Method handles in the
 * static fields. Every other method checks its handle for null and invokes it, so calls made
 * before init, or with the feature configured off, do nothing. Reflection failures are caught and
 * written to logcat as warnings, never thrown to the caller.
 */
package com.galvolin.utils;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;

public class BuglyHelper implements NotProguard {
    /**
     * The handles below stay null until init resolves them, and while a handle is null its wrapper
     * is a no-op.
     */
    static Method postCatchedException;
    static Method putUserData;
    static Method setUserId;
    static Method setUserSceneTag;
    /**
     * Used as the receiver for invoke. The target methods are static, so invoke ignores this
     * value.
     */
    static Class<?> BuglyLog;
    static Class<?> CrashReport;
    static Method debugMethod;
    static Method errorMethod;
    static Method infoMethod;
    static Method warnMethod;

    public BuglyHelper() {
    }

    public static void d(String tag, String msg) {
        try {
            if (debugMethod != null) {
                debugMethod.invoke(BuglyLog, tag, msg);
            }
        } catch (Exception exception) {
            // Failures from invoke arrive wrapped, including exceptions thrown inside the library.
            // They are only logged, so a logging call never breaks its caller.
            Log.w(BuglyHelper.class.getName(), exception.toString());
        }

    }

    public static void e(String tag, String msg) {
        try {
            if (errorMethod != null) {
                errorMethod.invoke(BuglyLog, tag, msg);
            }
        } catch (Exception exception) {
            Log.w(BuglyHelper.class.getName(), exception.toString());
        }

    }

    public static void i(String tag, String msg) {
        try {
            if (infoMethod != null) {
                infoMethod.invoke(BuglyLog, tag, msg);
            }
        } catch (Exception exception) {
            Log.w(BuglyHelper.class.getName(), exception.toString());
        }

    }
    public static void init(Context context) {
        try {
            // Level 2 also starts crash reporting and resolves setUserId. Levels 1 and 2 then both
            // continue to the lookups below.
            if (PackConfig.buglyConfig == 2) {
                CrashReport = Class.forName("com.tencent.bugly.crashreport.CrashReport");
                Method initCrashReport = CrashReport.getDeclaredMethod("initCrashReport", Context.class);
                initCrashReport.invoke(CrashReport, context);
                setUserId = CrashReport.getDeclaredMethod("setUserId", String.class);
                Log.e("GaveGameSDK", "GaveGameSDK init Bugly");
            }

            // Any getDeclaredMethod call can throw. A failure stops the lookups at that point:
            // handles resolved before it stay usable and the later ones remain null.
            if (PackConfig.buglyConfig >= 1) {
                BuglyLog = Class.forName("com.tencent.bugly.crashreport.BuglyLog");
                debugMethod = BuglyLog.getDeclaredMethod("d", String.class, String.class);
                errorMethod = BuglyLog.getDeclaredMethod("e", String.class, String.class);
                warnMethod = BuglyLog.getDeclaredMethod("w", String.class, String.class);
                infoMethod = BuglyLog.getDeclaredMethod("i", String.class, String.class);
                postCatchedException = CrashReport.getDeclaredMethod("postCatchedException", Throwable.class);
                putUserData = CrashReport.getDeclaredMethod("putUserData", Context.class, String.class, String.class);
                // Integer.TYPE selects the primitive int parameter, which matches the boxed int
                // that setUserSceneTag passes to invoke.
                setUserSceneTag = CrashReport.getDeclaredMethod("setUserSceneTag", Context.class, Integer.TYPE);
                Log.e("GaveGameSDK", "GaveGameSDK open Bugly Log");
                // Returning here skips the close message. That message is logged only when the
                // level is below 1, which includes 0 when the meta-data key is absent.
                return;
            }

            Log.e("GaveGameSDK", "GaveGameSDK close Bugly Log");
        } catch (Exception exception) {
            Log.w(BuglyHelper.class.getName(), exception.toString());
        }

    }

    public static void w(String tag, String msg) {
        try {
            if (warnMethod != null) {
                warnMethod.invoke(BuglyLog, tag, msg);
            }
        } catch (Exception exception) {
            Log.w(BuglyHelper.class.getName(), exception.toString());
        }

    }

    public static void postCatchedException(Throwable throwable) {
        try {
            if (postCatchedException != null) {
                postCatchedException.invoke(CrashReport, throwable);
            }
        } catch (Exception exception) {
            Log.w(BuglyHelper.class.getName(), exception.toString());
        }

    }

    public static void putUserData(Context context, String key, String value) {
        try {
            if (putUserData != null) {
                putUserData.invoke(CrashReport, context, key, value);
            }
        } catch (Exception exception) {
            Log.w(BuglyHelper.class.getName(), exception.toString());
        }

    }

    public static void setUserId(String userId) {
        try {
            if (setUserId != null) {
                setUserId.invoke(CrashReport, userId);
            }
        } catch (Exception exception) {
            Log.w(BuglyHelper.class.getName(), exception.toString());
        }

    }

    public static void setUserSceneTag(Context context, int tagId) {
        try {
            if (setUserSceneTag != null) {
                // invoke boxes tagId to Integer, and reflection unboxes it back to int for the
                // call.
                setUserSceneTag.invoke(CrashReport, context, tagId);
            }
        } catch (Exception exception) {
            Log.w(BuglyHelper.class.getName(), exception.toString());

        }
    }
}
