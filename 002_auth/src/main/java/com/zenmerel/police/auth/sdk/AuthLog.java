/*
 * Wraps android.util.Log behind one static switch. The switch is off at start, so nothing is
 * printed until setLogSwitch(true). Each printed message is prefixed with "(ClassName.java:line)"
 * for a stack frame chosen by log(). The one-argument overloads also derive the tag from the
 * calling class.
 */
package com.zenmerel.police.auth.sdk;

import android.util.Log;

/**
 * @hide
 */
public class AuthLog {

    /**
     * Static, so one setting governs logging for the whole process.
     */
    private static boolean logSwitch = false;

    /**
     * 设置是否打印log
     *
     * @param logSwitch true 打印log，false 不打印
     */
    public static void setLogSwitch(boolean logSwitch) {
        AuthLog.logSwitch = logSwitch;
    }

    public static void e(String tag, String msg) {
        if (logSwitch) {
            Log.e(tag, log(msg));
        }
    }

    public static void w(String tag, String msg) {
        if (logSwitch) {
            Log.w(tag, log(msg));
        }
    }


    public static void d(String tag, String msg) {
        if (logSwitch) {
            Log.d(tag, log(msg));
        }
    }


    public static void i(String tag, String msg) {
        if (logSwitch) {
            Log.i(tag, log(msg));
        }
    }

    /**
     * The tag is computed here so that getClassName sees exactly one AuthLog frame between itself
     * and the caller, which its fixed stack index assumes.
     */
    public static void e(String msg) {
        e(getClassName(), msg);
    }

    public static void w(String msg) {
        w(getClassName(), msg);
    }


    public static void d(String msg) {
        d(getClassName(), msg);
    }


    public static void i(String msg) {
        i(getClassName(), msg);
    }


    /**
     * Index 4 skips VMStack.getThreadStackTrace, Thread.getStackTrace, this method and the public
     * one-argument logger, giving its caller; the tag is that class's simple name with any "$"
     * inner or anonymous suffix cut off.
     */
    private static String getClassName() {
        String result;

        StackTraceElement thisMethodStack = Thread.currentThread().getStackTrace()[4];
        result = thisMethodStack.getClassName();
        int lastIndex = result.lastIndexOf(".");
        result = result.substring(lastIndex + 1);

        int index = result.indexOf("$");
        if (index != -1) {
            result = result.substring(0, index);
        }

        return result;
    }

    private static String log(String msg) {
        // Index 5 sits two frames above log(), which is the user's caller when the call enters
        // through a one-argument overload. The stack is read before the switch matters only
        // because log() runs after the check.
        StackTraceElement ste = Thread.currentThread().getStackTrace()[5];
        //noinspection StringBuilderReplaceableByString
        StringBuilder sb = new StringBuilder();
        sb.append(ste.getClassName().substring(ste.getClassName().lastIndexOf('.') + 1)).append(".java");
        sb.insert(0, "(").append(":").append(Math.max(ste.getLineNumber(), 0)).append(")");
        return sb.toString() + " " + msg;
    }
}
