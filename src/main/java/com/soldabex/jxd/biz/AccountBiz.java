/*
 * Wraps each account operation of the EloanInfoService SOAP service in one static method. Each
 * method builds a new SoapProcessor for an operation name, adds named request properties and calls
 * request() once. The returned JsonElement is then discarded, read as a string, or mapped with
 * Gson onto model classes. No state is shared between calls; the only outside input is the token
 * that getAccount reads from PreferenceCache. Failures arrive as BizFailure or ZYException from
 * request(), or as Gson runtime exceptions when the reply does not have the expected shape.
 */
package com.soldabex.jxd.biz;

import com.soldabex.jxd.biz.exception.BizFailure;
import com.soldabex.jxd.biz.exception.ZYException;
import com.soldabex.jxd.model.Account;
import com.soldabex.jxd.model.AccountInfo;
import com.soldabex.jxd.model.Bank;
import com.soldabex.jxd.model.City;
import com.soldabex.jxd.model.Province;
import com.soldabex.jxd.model.RechargeType;
import com.soldabex.jxd.storage.PreferenceCache;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 账户相关的业务接口访问
 */
public class AccountBiz extends BaseBiz {

    /**
     * 获取用户账户信息
     *
     * @return 用户账户信息
     */
    public static Account getAccount() throws BizFailure, ZYException {
        // Unlike the other calls here, the token is added as an explicit request property, and it
        // is read from PreferenceCache at call time.
        SoapProcessor proc = new SoapProcessor(
                 "EloanInfoService", "getUserAccount", false);
        proc.setProperty("token", PreferenceCache.getToken(), SoapProcessor.PropertyType.TYPE_STRING);

        JsonElement element = proc.request();
        Gson gson = new GsonBuilder()
                .create();
        // Gson returns null for a JSON null reply, so callers must allow for a null Account.
        return gson.fromJson(element, Account.class);
    }
    /**
     * 获取线下充值银行列表
     * @return 返回所有可以线下充值的银行
     */
    public static List<Bank> getOfflineBanks() throws BizFailure, ZYException {
        SoapProcessor proc = new SoapProcessor(
                "EloanInfoService", "getOfflineBank", true);
        JsonElement element = proc.request();
        Gson gson = new GsonBuilder().create();
        // The anonymous TypeToken subclass keeps the List<Bank> element type that erasure would
        // otherwise lose, so Gson builds Bank objects instead of generic maps.
        TypeToken<List<Bank>> token = new TypeToken<List<Bank>>() {};
        return gson.fromJson(element, token.getType());
    }

    /**
     * 用户提现
     * @param withdrawPwd    提现密码
     * @param withdrawCash   提现金额
     * @param cardCode       提现卡号
     * @param bankId         选中银行
     * @return  服务端返回的结果
     */
    public static String withdrawCash(String withdrawPwd, String withdrawCash, String cardCode, int bankId) throws BizFailure, ZYException {
        SoapProcessor proc = new SoapProcessor(
                "EloanInfoService", "withDraw", true);
        proc.setProperty("withdrawPwd", withdrawPwd, SoapProcessor.PropertyType.TYPE_STRING);
        proc.setProperty("withdrawMoney", withdrawCash, SoapProcessor.PropertyType.TYPE_STRING);
        proc.setProperty("cardCode", cardCode, SoapProcessor.PropertyType.TYPE_STRING);
        proc.setProperty("bankName", bankId, SoapProcessor.PropertyType.TYPE_STRING);
        // Returns the reply's string value; getAsString throws if the reply is a JSON object
        // instead of a single value.
        return proc.request().getAsString();
    }
    /**
     * 获取省份列表
     *
     * @return 省份列表
     */
    public static List<Province> getProvinceList() throws BizFailure, ZYException {
        SoapProcessor proc = new SoapProcessor(
                "EloanInfoService", "getAreaList", false);
        // A parentId of "0" asks getAreaList for the top level of the area tree; getCityList calls
        // the same operation with a province id as the parent.
        proc.setProperty("parentId", "0", SoapProcessor.PropertyType.TYPE_STRING);
        JsonElement element = proc.request();
        Gson gson = new GsonBuilder().create();
        TypeToken<List<Province>> token = new TypeToken<List<Province>>() {};
        return gson.fromJson(element, token.getType());
    }
    /**
     * 获取城市列表
     *
     * @return 城市列表
     */
    public static List<City> getCityList(int provinceId) throws BizFailure, ZYException {
        SoapProcessor proc = new SoapProcessor(
                "EloanInfoService", "getAreaList", false);
        // The int id becomes text through concatenation, so province 12 is sent as "12" in a
        // string-typed property.
        proc.setProperty("parentId", "" + provinceId, SoapProcessor.PropertyType.TYPE_STRING);
        JsonElement element = proc.request();
        Gson gson = new GsonBuilder().create();
        TypeToken<List<City>> token = new TypeToken<List<City>>() {};
        return gson.fromJson(element, token.getType());
    }

    /**
     * 获取银行列表
     *
     * @return 银行列表
     */
    public static List<Bank> getBankList() throws BizFailure, ZYException {
        // Same mapping as getOfflineBanks, but with a different operation name and false as the
        // third constructor argument.
        SoapProcessor proc = new SoapProcessor(
                 "EloanInfoService", "getSiteBankList", false);
        JsonElement element = proc.request();
        Gson gson = new GsonBuilder().create();
        TypeToken<List<Bank>> token = new TypeToken<List<Bank>>() {};
        return gson.fromJson(element, token.getType());
    }

    /**
     * 绑定银行卡
     */
    public static void bindBank(int bankId, int provinceId, int cityId, String branchName,
                                String cardId, String tradePwd) throws BizFailure, ZYException{
        SoapProcessor proc = new SoapProcessor(
                "EloanInfoService", "bindBank", true);
        // The three numeric ids are sent as decimal strings. The method returns nothing, so
        // success means only that request() threw no exception.
        proc.setProperty("bankId", "" + bankId, SoapProcessor.PropertyType.TYPE_STRING);
        proc.setProperty("provinceId", "" + provinceId, SoapProcessor.PropertyType.TYPE_STRING);
        proc.setProperty("cityId", "" + cityId, SoapProcessor.PropertyType.TYPE_STRING);
        proc.setProperty("branchName", branchName, SoapProcessor.PropertyType.TYPE_STRING);
        proc.setProperty("cardId", cardId, SoapProcessor.PropertyType.TYPE_STRING);
        proc.setProperty("tradePwd", tradePwd, SoapProcessor.PropertyType.TYPE_STRING);
        proc.request();
    }

    /**
     * 获取VIP费用
     */
    public static String getVipInfo() throws BizFailure, ZYException {
        SoapProcessor proc = new SoapProcessor(
                "EloanInfoService", "getVipInfo", true);
        JsonElement element = proc.request();

        // Reads the VIP_FEE member of the returned object. If the reply is not an object, or the
        // key is missing, this chain throws instead of returning a default.
        return element.getAsJsonObject().get("VIP_FEE").getAsString();
    }

    /**
     * 开通VIP
     */
    public static void authVip(String pwd) throws BizFailure, ZYException {
        SoapProcessor proc = new SoapProcessor(
                "EloanInfoService", "applyVip", true);

        proc.setProperty("tradPwd", pwd, SoapProcessor.PropertyType.TYPE_STRING);

        proc.request();
    }

    /**
     * 上传图片
     * @param targetPath 存储路径
     * @param fileName   文件名
     * @param segment    文件数据
     * @param length     文件字节长度
     */
    public static String uploadPic(String targetPath, String fileName, byte[] segment, int length)
            throws BizFailure, ZYException {
        SoapProcessor proc = new SoapProcessor(
                "EloanInfoService", "uploadIdCard", true);

        proc.setProperty("targetPath", targetPath, SoapProcessor.PropertyType.TYPE_STRING);
        proc.setProperty("fileName", fileName, SoapProcessor.PropertyType.TYPE_STRING);
        // The byte array is sent as an object-typed property and length as an integer. length is
        // passed on as given and is not checked against segment.length here.
        proc.setProperty("segment", segment, SoapProcessor.PropertyType.TYPE_OBJECT);
        proc.setProperty("length", length, SoapProcessor.PropertyType.TYPE_INTEGER);

        return proc.request().getAsString();
    }

    /**
     * 实名认证
     * @param realName       真实姓名
     * @param cardId         身份证号
     * @param sex            性别
     * @param fileName1      身份证正面文件名
     * @param fileName2      身份证反面文件名
     * @param cardFilePath1  身份证正面路径
     * @param cardFilePath2  身份证反面路径
     * @param file1Size      第一张图片的大小
     * @param file2Size      第二张图片的大小
     */
    public static void realNameAuth(String realName, String cardId, int sex,
                                           String fileName1, String fileName2,
                                           String cardFilePath1, String cardFilePath2,
                                           int file1Size, int file2Size) throws BizFailure, ZYException {
        SoapProcessor proc = new SoapProcessor(
                "EloanInfoService", "realNameAuth", true);
        // sex and the two file sizes are sent as integer properties and everything else as
        // strings. Each ID card image is described by a name, a path and a size, in front and back
        // pairs numbered 1 and 2.
        proc.setProperty("realName", realName, SoapProcessor.PropertyType.TYPE_STRING);
        proc.setProperty("cardId", cardId, SoapProcessor.PropertyType.TYPE_STRING);
        proc.setProperty("sex", sex, SoapProcessor.PropertyType.TYPE_INTEGER);
        proc.setProperty("fileName1", fileName1, SoapProcessor.PropertyType.TYPE_STRING);
        proc.setProperty("fileName2", fileName2, SoapProcessor.PropertyType.TYPE_STRING);
        proc.setProperty("cardFilePath1", cardFilePath1, SoapProcessor.PropertyType.TYPE_STRING);
        proc.setProperty("cardFilePath2", cardFilePath2, SoapProcessor.PropertyType.TYPE_STRING);
        proc.setProperty("file1Size", file1Size, SoapProcessor.PropertyType.TYPE_INTEGER);
        proc.setProperty("file2Size", file2Size, SoapProcessor.PropertyType.TYPE_INTEGER);

        proc.request();
    }

    /**
     * 线下充值
     * @param orderNo         流水单号
     * @param rechargeAmount  充值金额
     * @param bankId              收款银行
     */
    public static void rechargeOffline(String orderNo, String rechargeAmount,int bankId) throws BizFailure, ZYException {
        SoapProcessor proc = new SoapProcessor(
                "EloanInfoService", "recharge", true);

        // The order number and the amount are both sent as strings, so this method does not parse
        // or format the amount.
        proc.setProperty("orderNo", orderNo, SoapProcessor.PropertyType.TYPE_STRING);
        proc.setProperty("rechargeAmount", rechargeAmount, SoapProcessor.PropertyType.TYPE_STRING);
        proc.setProperty("bankId", bankId, SoapProcessor.PropertyType.TYPE_STRING);

        proc.request();
    }

    /**
     * 获取在线充值银行列表
     * @param parenId 父级ID
     */
    public static List<RechargeType> getOnlineRechargeTypes(int parenId) throws BizFailure, ZYException {
        SoapProcessor proc = new SoapProcessor(
                "EloanInfoService", "getOnlineBankByParentId", true);

        // Properties are matched by name, so the key here is spelled parenId, the same as the
        // method parameter.
        proc.setProperty("parenId", parenId, SoapProcessor.PropertyType.TYPE_INTEGER);

        JsonElement element = proc.request();

        Gson gson = new GsonBuilder().create();
        TypeToken<List<RechargeType>> token = new TypeToken<List<RechargeType>>() {};
        return gson.fromJson(element, token.getType());
    }

    /**
     * 获取账户绑定的银行卡信息列表
     *
     * @param pageIndex 分页参数，首条的索引
     * @param pageCount 页面大小，即每一页加载的条数。
     */
    public static List<AccountInfo> getBundedBankCardList(int pageIndex, int pageCount) throws BizFailure, ZYException{
        SoapProcessor proc = new SoapProcessor(
                "EloanInfoService", "getAccountInfoList", true);

        // Per the parameter doc, pageIndex is the index of the first record, not a page number:
        // with pageCount 10, the third page starts at firstIdx 20.
        proc.setProperty("firstIdx", pageIndex, SoapProcessor.PropertyType.TYPE_INTEGER);
        proc.setProperty("maxCount", pageCount, SoapProcessor.PropertyType.TYPE_INTEGER);

        JsonElement element = proc.request();

        Gson gson = new GsonBuilder().create();
        TypeToken<List<AccountInfo>> token = new TypeToken<List<AccountInfo>>() {};
        return gson.fromJson(element, token.getType());
    }

    public static String deleteBundedBankCard(String id) throws BizFailure, ZYException {
        SoapProcessor proc = new SoapProcessor(
                "EloanInfoService", "delBankInfo", true);
        // The card record is identified by the id string sent under the key Id; the reply's string
        // value is returned.
        proc.setProperty("Id", id, SoapProcessor.PropertyType.TYPE_STRING);
        return proc.request().getAsString();
    }

    public static void updateBundedBankCard(int bankId, int provinceId, int cityId, String branchName,
                                String id, String oldCard, String newCard, String tradePwd) throws BizFailure, ZYException {
        SoapProcessor proc = new SoapProcessor(
                "EloanInfoService", "updateBankInfo", true);
        // Sends the old and new card numbers along with the record Id, plus the same bank,
        // province, city and branch fields as bindBank, with the numeric ids again sent as
        // strings.
        proc.setProperty("Id", id, SoapProcessor.PropertyType.TYPE_STRING);
        proc.setProperty("oldCard", oldCard, SoapProcessor.PropertyType.TYPE_STRING);
        proc.setProperty("newCard", newCard, SoapProcessor.PropertyType.TYPE_STRING);
        proc.setProperty("branchName", branchName, SoapProcessor.PropertyType.TYPE_STRING);
        proc.setProperty("bankId", "" + bankId, SoapProcessor.PropertyType.TYPE_STRING);
        proc.setProperty("provinceId", "" + provinceId, SoapProcessor.PropertyType.TYPE_STRING);
        proc.setProperty("cityId", "" + cityId, SoapProcessor.PropertyType.TYPE_STRING);
        proc.setProperty("tradePwd", tradePwd, SoapProcessor.PropertyType.TYPE_STRING);

        proc.request();
    }

    public static String changePassword(String oldAccountPassword,
                                    String newAccountPassword,
                                    String oldTradePassword,
                                    String newTradePassword) throws BizFailure, ZYException {
        SoapProcessor proc = new SoapProcessor(
                "EloanInfoService", "changePassword", true);
        // Old and new values of both the account password and the trade password go in one
        // request; the reply's string value is returned.
        proc.setProperty("oldAccountPassword", oldAccountPassword, SoapProcessor.PropertyType.TYPE_STRING);
        proc.setProperty("newAccountPassword", newAccountPassword, SoapProcessor.PropertyType.TYPE_STRING);
        proc.setProperty("oldTradePassword", oldTradePassword, SoapProcessor.PropertyType.TYPE_STRING);
        proc.setProperty("newTradePassword", newTradePassword, SoapProcessor.PropertyType.TYPE_STRING);
        return proc.request().getAsString();
    }

    public static String getVertifyCodeForForgetPassword(String phoneNum) throws BizFailure, ZYException {
        // Sends only the phone number, and false is the third constructor argument; the reply's
        // string value is returned.
        SoapProcessor proc = new SoapProcessor(  "EloanInfoService", "getVertifyCodeForForgetPassword", false);
        proc.setProperty("phoneNum", phoneNum, SoapProcessor.PropertyType.TYPE_STRING);
        return proc.request().getAsString();
    }
}
