/*
 * Provides the calls made outside a logged-in session. Login, registration, the mobile
 * verification code request and password recovery each go through SoapProcessor and return the
 * reply's string value. Version detection instead posts to VERSION_DETECTION_URL through HttpUtil
 * and maps the returned JSON text into a VersionDescription. The methods are independent and keep
 * no state.
 */
package com.soldabex.jxd.biz;

import cn.zytec.android.utils.HttpUtil;
import cn.zytec.android.utils.LogUtil;

import com.soldabex.jxd.AxcfConfig;
import com.soldabex.jxd.biz.exception.BizFailure;
import com.soldabex.jxd.biz.exception.ZYException;
import com.soldabex.jxd.model.VersionDescription;
import com.google.gson.Gson;

public class InitBiz extends BaseBiz {
    /**
     * 登录
     */
    public static String login(String userName, String password) throws BizFailure, ZYException {
        SoapProcessor proc = new SoapProcessor(
                 "EloanInfoService", "checkUserLogin", false);
        proc.setProperty("userName", userName, SoapProcessor.PropertyType.TYPE_STRING);
        proc.setProperty("password", password, SoapProcessor.PropertyType.TYPE_STRING);
        // The string reply is returned as is; getAsString throws if the reply is a JSON object.
        return proc.request().getAsString();
	}

    /**
     * 注册
     */
    public static String register(String userName, String email, String mobile,
                                String password, String registType) throws BizFailure, ZYException {
        SoapProcessor proc = new SoapProcessor(
                 "EloanInfoService", "regist", false);
        // All five fields, registType included, are sent as string properties.
        proc.setProperty("userName", userName, SoapProcessor.PropertyType.TYPE_STRING);
        proc.setProperty("email", email, SoapProcessor.PropertyType.TYPE_STRING);
        proc.setProperty("mobile", mobile, SoapProcessor.PropertyType.TYPE_STRING);
        proc.setProperty("password", password, SoapProcessor.PropertyType.TYPE_STRING);
        proc.setProperty("registType", registType, SoapProcessor.PropertyType.TYPE_STRING);
        return proc.request().getAsString();
    }

    /**
     * 申请验证码
     */
    public static String applyVerificationCode(String mobile) throws BizFailure, ZYException {
        SoapProcessor proc = new SoapProcessor(
                 "EloanInfoService", "getRegMobileCode", false);
        proc.setProperty("mobile", mobile, SoapProcessor.PropertyType.TYPE_STRING);
        return proc.request().getAsString();
    }

    /**
     * 忘记密码重新找回
     */
    public static String retrievePassword(String userNameMail) throws BizFailure, ZYException {
        SoapProcessor proc = new SoapProcessor(
                "EloanInfoService", "findPassword", false);
        proc.setProperty("userNameMail", userNameMail, SoapProcessor.PropertyType.TYPE_STRING);
        return proc.request().getAsString();
    }

    public static VersionDescription detectNewVersion() throws ZYException {
        try {
            // A plain HTTP post to the version file, not a call to the SOAP service.
            String result = HttpUtil.postRespString(AxcfConfig.VERSION_DETECTION_URL);
            // The raw reply is logged at error level on every check.
            LogUtil.e(result);
            Gson gson = new Gson();
            // Gson returns null for null or empty text, so callers can receive a null description.
            return gson.fromJson(result, VersionDescription.class);
        } catch (Exception e) {
            // Any failure, from the network or from parsing, becomes a new ZYException and the
            // original exception is dropped, so callers cannot see its cause.
            throw new ZYException();
        }
    }
}
