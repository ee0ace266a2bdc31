/*
 * Static access to one private preferences file holding the login token, the skip-login choice,
 * and the last verification code with the mobile number it went to. Every call looks the file up
 * through the application context, so AxcfApp.onCreate must have run first. Every write is
 * committed synchronously before returning.
 */
package com.soldabex.jxd.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.soldabex.jxd.AxcfApp;

/**
 * 登录令牌、是否跳过登录和最近一次验证码的本地存储
 */
public class PreferenceCache {

    private static final String PREF_NAME = "jxd_pref";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_SKIP_LOGIN = "skip_login";
    private static final String KEY_VERIFICATION_CODE = "verification_code";
    private static final String KEY_VERIFICATION_MOBILE = "verification_mobile";

    private static SharedPreferences getPreferences() {
        return AxcfApp.getAppContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static String getToken() {
        // Returns an empty string rather than null when no token is stored; SoapProcessor then
        // sends that as an empty token.
        return getPreferences().getString(KEY_TOKEN, "");
    }

    public static void putToken(String token) {
        getPreferences().edit().putString(KEY_TOKEN, token).commit();
    }

    public static boolean ifSkipLogin() {
        return getPreferences().getBoolean(KEY_SKIP_LOGIN, false);
    }

    public static void putIfSkipLogin(boolean skipLogin) {
        getPreferences().edit().putBoolean(KEY_SKIP_LOGIN, skipLogin).commit();
    }

    public static String getVerificationCode() {
        // Null when no code has been stored, or after clearVerificationCode.
        return getPreferences().getString(KEY_VERIFICATION_CODE, null);
    }

    public static void putVerificationCode(String code) {
        getPreferences().edit().putString(KEY_VERIFICATION_CODE, code).commit();
    }

    /** the mobile number that the last registration code was sent to */
    public static String getVerificationMobile() {
        return getPreferences().getString(KEY_VERIFICATION_MOBILE, null);
    }

    public static void putVerificationMobile(String mobile) {
        getPreferences().edit().putString(KEY_VERIFICATION_MOBILE, mobile).commit();
    }

    public static void clearVerificationCode() {
        // Removes the code and its mobile number in one commit, so the pair is never left half
        // cleared.
        getPreferences().edit().remove(KEY_VERIFICATION_CODE).remove(KEY_VERIFICATION_MOBILE).commit();
    }
}
