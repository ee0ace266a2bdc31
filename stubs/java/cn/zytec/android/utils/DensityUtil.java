// Stand-in for the maker's utility library cn.zytec.android.utils (not served by any registry):
// dip to pixel conversion.
package cn.zytec.android.utils;

import android.content.Context;

public class DensityUtil {

    public static int dip2px(Context context, float dip) {
        float density = context.getResources().getDisplayMetrics().density;
        return Math.round(dip * density);
    }
}
