// Stand-in for the maker's utility library cn.zytec.android.utils (not served by any registry):
// the installed version name of the app.
package cn.zytec.android.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class DeviceUtil {

    public static String getVesionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
