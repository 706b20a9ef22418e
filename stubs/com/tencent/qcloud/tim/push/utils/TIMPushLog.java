// Stand-in for the push SDK's log: a() logs info, b() logs an error.
package com.tencent.qcloud.tim.push.utils;

import android.util.Log;

public class TIMPushLog {
    public static void a(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void b(String tag, String msg) {
        Log.e(tag, msg);
    }
}
