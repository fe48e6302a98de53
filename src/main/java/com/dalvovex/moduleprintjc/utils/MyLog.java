/*
 * Forwards debug messages unchanged to Android's Log.d with the given tag.
 */
package com.dalvovex.moduleprintjc.utils;

import android.util.Log;

/**
 * 调试日志
 */
public class MyLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
