/*
 * Bid-form figures for one loan listing, filled by Gson from the service's upper-case JSON keys
 * and read-only afterwards. Amounts stay strings exactly as the service formats them, so any
 * arithmetic on them needs parsing first.
 */
package com.soldabex.jxd.model;

import com.google.gson.annotations.SerializedName;

/**
 * 标的投标信息
 */
public class Bidding extends BaseModel {

    /**
     * Every amount field is null if its key is missing from the reply.
     */
    @SerializedName("BALANCE")
    private String balance;  //可用余额
    @SerializedName("MIN_BID_CAPTION")
    private String minBidCaption;  //最小投标金额
    @SerializedName("MAX_BID_CAPTION")
    private String maxBidCaption;  //最大投标金额
    @SerializedName("BORROW_NEED")
    private String borrowNeed;  //还需金额
    /**
     * Gson leaves a boolean false when its key is absent, so a missing flag reads as not set and
     * not supported.
     */
    @SerializedName("SETTED_DIRECTED_PWD")
    private boolean settedDirectedPwd;  //是否设置了定向密码
    @SerializedName("SUPPORT_CONTINUE")
    private boolean supportContinue;  //是否支持续投
    @SerializedName("CONTINUE_TOTAL")
    private String continueTotal;  //续投总额
    @SerializedName("ALL_TENDER_ACCOUNT")
    private String allTenderAccount;  //全投金额

    public String getBalance() {
        return balance;
    }

    public String getMinBidCaption() {
        return minBidCaption;
    }

    public String getMaxBidCaption() {
        return maxBidCaption;
    }

    public String getBorrowNeed() {
        return borrowNeed;
    }

    public boolean isSettedDirectedPwd() {
        return settedDirectedPwd;
    }

    public boolean isSupportContinue() {
        return supportContinue;
    }

    public String getContinueTotal() {
        return continueTotal;
    }

    public String getAllTenderAccount() {
        return allTenderAccount;
    }
}
