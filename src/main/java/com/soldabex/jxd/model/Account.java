/*
 * Holds a signed-in user's profile, balances, verification flags and bound bank card. Gson fills
 * it from JSON, and Android components pass it to each other as a Parcelable. Each JSON key named
 * in a SerializedName annotation fills the field declared under it. A key missing from the
 * response leaves its field at the Java default: null, 0 or false. Writing to and reading from a
 * parcel both go through QuickSetParcelableUtil, so no hand-written field order has to be kept in
 * step. Money figures stay as the server's strings and are not converted anywhere in this class.
 */
package com.soldabex.jxd.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.zytec.android.utils.QuickSetParcelableUtil;

import com.google.gson.annotations.SerializedName;

public class Account  extends BaseModel implements Parcelable {

    /**
     * Four consecutive status codes, 0 through 3. The class only exposes them as constants and
     * never reads or checks them itself.
     */
    public static final int FLAG_NONE = 0;
    public static final int FLAG_OK = 1;
    public static final int FLAG_NG = 2;
    public static final int FLAG_VIP_EXPIRE = 3;

    @SerializedName("USER_PIC_URL")
    private String face;
    @SerializedName("USER_NAME")
    private String userName;
    @SerializedName("PHONE_NUMBER_CONTENT")
    private String phoneContent;  //备注
    @SerializedName("CARD_ID")
    private String cardId;
    @SerializedName("REAL_NAME")
    private String realName;
    @SerializedName("REAL_FLG")
    private int realNameFlag;
    @SerializedName("TRADE_PWD_FLG")
    private boolean tradePwdFlag;
    @SerializedName("FROST")
    private String frost;

    /**
     * All four totals are stored as the strings the server sent, so their formatting and precision
     * are whatever the response carried. Parse them before comparing or adding, and expect null
     * when a key was absent.
     */
    @SerializedName("CAPITAL_TOTAL")
    private String acctountSum;      //资产总额
    @SerializedName("BALANCE")
    private String availableBalance;      //可用余额
    @SerializedName("AWAIT")
    private String collectingSum;      //待收总额
    @SerializedName("REPAYACCOUNTWAIT")
    private String paybackSum;      //待还总额

    @SerializedName("PHONE_NUMBER")
    private String mobile;      //手机号码
    @SerializedName("PHONE_FLG")
    private int mobileFlag;     //0未认证，1认证
    @SerializedName("MAIL_ADDRESS")
    private String email;   //邮箱地址
    @SerializedName("MAIL_FLG")
    private int emailFlag;  //同手机
    @SerializedName("BANK_CARD_CODE")
    private String openingBankAccount;  //银行账号
    /**
     * The JSON key must match the server's spelling exactly. Changing it here would leave this
     * field null after every parse.
     */
    @SerializedName("BRANCK")
    private String openingBankName;     //开户行
    /**
     * This field is filled from the BANK_REAL_NAME key, while BANK_NICK_NAME feeds accountHolder
     * below.
     */
    @SerializedName("BANK_REAL_NAME")
    private String bankName;    //所属银行
    @SerializedName("BANK_FLG")
    private int bankFlag;       //同手机
    @SerializedName("PROVINCE_CITY")
    private String openingBankAddress;  //开户行地址
    @SerializedName("BANK_NICK_NAME")
    private String accountHolder;   //账号持有人

    @SerializedName("VIP_FLG")
    private int vipFlag;        //会员状态 0未开通 1开通成功
    @SerializedName("WITHDRAW_MONEY")
    private String availableWithdrawalCash;    //可提现金额

    @SerializedName("WITHDRAW_PWD_FLG")
    private boolean withdrawPwdFlag; //是否设置提现密码

    /**
     * Android's Parcelable contract looks up a static field named CREATOR to rebuild instances.
     * createFromParcel hands Account.class to QuickSetParcelableUtil.read, and newArray only
     * allocates an empty array of the requested size.
     */
    public static Creator<Account> CREATOR = new Creator<Account>() {
        @Override
        public Account[] newArray(int size) {
            return new Account[size];
        }

        @Override
        public Account createFromParcel(Parcel source) {
            return QuickSetParcelableUtil.read(source, Account.class);
        }
    };

    public String getFace() {
        return face;
    }

    public void setFace(String face) {
        this.face = face;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPhoneContent() {
        return phoneContent;
    }

    public void setPhoneContent(String phoneContent) {
        this.phoneContent = phoneContent;
    }

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public int getRealNameFlag() {
        return realNameFlag;
    }

    public void setRealNameFlag(int realNameFlag) {
        this.realNameFlag = realNameFlag;
    }

    public boolean isTradePwdFlag() {
        return tradePwdFlag;
    }

    public void setTradePwdFlag(boolean tradePwdFlag) {
        this.tradePwdFlag = tradePwdFlag;
    }

    public String getFrost() {
        return frost;
    }

    public void setFrost(String frost) {
        this.frost = frost;
    }

    /**
     * Returns the CAPITAL_TOTAL string exactly as parsed, which may be null if the key was
     * missing.
     */
    public String getAcctountSum() {
        return acctountSum;
    }

    public void setAcctountSum(String acctountSum) {
        this.acctountSum = acctountSum;
    }

    public String getAvailableBalance() {
        return availableBalance;
    }

    public void setAvailableBalance(String availableBalance) {
        this.availableBalance = availableBalance;
    }

    public String getCollectingSum() {
        return collectingSum;
    }

    public void setCollectingSum(String collectingSum) {
        this.collectingSum = collectingSum;
    }

    public String getPaybackSum() {
        return paybackSum;
    }

    public void setPaybackSum(String paybackSum) {
        this.paybackSum = paybackSum;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public int getMobileFlag() {
        return mobileFlag;
    }

    public void setMobileFlag(int mobileFlag) {
        this.mobileFlag = mobileFlag;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getEmailFlag() {
        return emailFlag;
    }

    public void setEmailFlag(int emailFlag) {
        this.emailFlag = emailFlag;
    }

    public String getOpeningBankAccount() {
        return openingBankAccount;
    }

    public void setOpeningBankAccount(String openingBankAccount) {
        this.openingBankAccount = openingBankAccount;
    }

    public String getOpeningBankName() {
        return openingBankName;
    }

    public void setOpeningBankName(String openingBankName) {
        this.openingBankName = openingBankName;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public int getBankFlag() {
        return bankFlag;
    }

    public void setBankFlag(int bankFlag) {
        this.bankFlag = bankFlag;
    }

    public String getAccountHolder() {
        return accountHolder;
    }

    public void setAccountHolder(String accountHolder) {
        this.accountHolder = accountHolder;
    }

    public String getOpeningBankAddress() {
        return openingBankAddress;
    }

    public void setOpeningBankAddress(String openingBankAddress) {
        this.openingBankAddress = openingBankAddress;
    }

    public int getVipFlag() {
        return vipFlag;
    }

    public void setVipFlag(int vipFlag) {
        this.vipFlag = vipFlag;
    }

    public String getAvailableWithdrawalCash() {
        return availableWithdrawalCash;
    }

    public void setAvailableWithdrawalCash(String availableWithdrawalCash) {
        this.availableWithdrawalCash = availableWithdrawalCash;
    }

    public boolean isWithdrawPwdFlag() {
        return withdrawPwdFlag;
    }

    public void setWithdrawPwdFlag(boolean withdrawPwdFlag) {
        this.withdrawPwdFlag = withdrawPwdFlag;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written, so no special content flags are
        // reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay paired with createFromParcel above: both directions go through
        // QuickSetParcelableUtil. The flags argument is not passed on.
        QuickSetParcelableUtil.write(dest, this);
    }

}
