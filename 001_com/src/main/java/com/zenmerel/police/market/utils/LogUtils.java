package com.zenmerel.police.market.utils;

import android.util.Log;

/**
 * 日志输出
 */

public class LogUtils {

    public static boolean DEBUG = false;

    public static void printLog(String tag, String msg) {
        if (DEBUG) {
            StackTraceElement[] stacks = Thread.currentThread().getStackTrace();
            // Index 4 assumes printLog is reached through exactly one wrapper such as
            // logWithCallerName; a direct call names the wrong frame or may go out of bounds on a
            // shallow stack.
            StackTraceElement originStack = stacks[4];
            String clsName = originStack.getClassName();
            String fileName = clsName.substring(clsName.lastIndexOf('.') + 1) + ".java";
            int lineNumber = originStack.getLineNumber();
            // Negative line numbers mean unknown or native frames, so they print as 0.
            int lineNo = lineNumber >= 0 ? lineNumber : 0;
            Log.e(tag, "(" + fileName + ":" + lineNo + ") " + msg);
        }
    }

    public static void logWithCallerName(String msg) {
        // Index 3 is the immediate caller: on Android 0 and 1 are VMStack.getThreadStackTrace and
        // Thread.getStackTrace, 2 is this method.
        String call_name = Thread.currentThread().getStackTrace()[3].getClassName();
        call_name = call_name.substring(call_name.lastIndexOf(".") + 1);
        int index = call_name.indexOf("$");
        // Trimming at "$" folds inner and anonymous classes, e.g. "MainActivity$1", into the outer
        // class tag.
        if (index != -1) { // 匿名内部类
            call_name = call_name.substring(0, index);
        }
        printLog(call_name, msg);
    }
}
