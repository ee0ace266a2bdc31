/*
 * Process-wide setup that runs once before any screen. It keeps the application context in a
 * static field for code that has no Context of its own, creates the on-disk cache directory, and
 * initializes the shared image loader with its default settings.
 */
package com.soldabex.jxd;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;

public class AxcfApp extends Application {

    private static Context appContext;

    /**
     * 缓存目录，下载的安装包等放在这里
     */
    public static String CACHE_ROOT_CACHE_DIR;

    @Override
    public void onCreate() {
        super.onCreate();
        // getAppContext returns null until this line runs, so static helpers such as
        // PreferenceCache depend on onCreate having run first.
        appContext = getApplicationContext();

        CACHE_ROOT_CACHE_DIR = AxcfConfig.EXT_STORAGE_ROOT + File.separator + AxcfConfig.CACHE_ROOT_NAME
                + File.separator + AxcfConfig.CACHE_ROOT_CACHE_NAME;
        // The result of mkdirs is not checked; a directory that already exists is simply left as
        // it is.
        new File(CACHE_ROOT_CACHE_DIR).mkdirs();

        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    public static Context getAppContext() {
        return appContext;
    }
}
