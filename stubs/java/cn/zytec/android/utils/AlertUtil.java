// Stand-in for the maker's utility library cn.zytec.android.utils (not served by any registry):
// short messages shown as a Toast.
package cn.zytec.android.utils;

import android.content.Context;
import android.widget.Toast;

public class AlertUtil {

    public static void t(Context context, int resId) {
        t(context, resId, Toast.LENGTH_SHORT);
    }

    public static void t(Context context, int resId, int duration) {
        Toast.makeText(context, resId, duration).show();
    }

    public static void t(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
