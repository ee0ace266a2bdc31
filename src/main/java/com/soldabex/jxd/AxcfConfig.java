/*
 * Holds the app's fixed settings as static constants: web service, version check and APK links
 * built from one base domain, the push server address, the broadcast action prefix and names for
 * storage and cache folders. Both server addresses can be overridden with system properties.
 */
package com.soldabex.jxd;

import android.os.Environment;

/**
 * 可配置的变量
 */
public class AxcfConfig {

	// 版本检测地址
    // 服务器地址可由系统属性 jxd.server 指定
    public static final String WS_BASE_DOMAIN = System.getProperty("jxd.server", "https://www.lender.example/");
	/**
	 * Endpoints are joined by plain concatenation, so a jxd.server value must end with a slash, as
	 * the default does.
	 */
	public static final String VERSION_DETECTION_URL = WS_BASE_DOMAIN + "eloanws/version.json";
    public static final String WS_BASE_URL = WS_BASE_DOMAIN + "eloanws/services/";

    public static final String APK_DOWNLOAD_LINK = WS_BASE_DOMAIN + "Eloan/client.apk";
    /**
     * Read once, when the class is first loaded.
     */
    public static final String EXT_STORAGE_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath();

    public static final String WS_NAME_SPACE = "http://impl.service.eloan.com";
    
    /**
     * Joined with "token.expire" to form the broadcast action that HybirdActivity listens for.
     */
    public static final String ACTION_BASE_PREFIX = "jxd.action.";

	public static final String PUSH_SERVER_URL = System.getProperty("jxd.push", "tcp://203.0.113.10:1883");

    public static final String APK_NAME = "install.apk";
    public static final String CACHE_ROOT_NAME = "lenderapp";
    public static final String CACHE_ROOT_CACHE_NAME = "cache";
    public static final String CACHE_PIC_ROOT_NAME = "示例应用";
}
