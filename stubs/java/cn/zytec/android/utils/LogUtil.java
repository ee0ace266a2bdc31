// Stand-in for the maker's utility library cn.zytec.android.utils (not served by any registry):
// error logging with a fixed tag.
package cn.zytec.android.utils;

import android.util.Log;

public class LogUtil {

    private static final String TAG = "jxd";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String msg, Throwable tr) {
        Log.e(TAG, msg, tr);
    }
}
