/*
 * Models one automatic bidding rule: ranges for credit level, credit points, loan period and
 * annual rate, plus an investment amount and a reserved amount. A nested result type bundles a
 * balance, the user's rules and the full credit level list. Gson fills both types from JSON, and
 * both are parcelled through QuickSetParcelableUtil. The rule exposes getters but no setters, so
 * its values are set only by parsing or unparcelling.
 */
package com.soldabex.jxd.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.zytec.android.utils.QuickSetParcelableUtil;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * 自动投标单元
 */
public class AutoBidding extends BaseModel implements Parcelable {

    @SerializedName("SEQ")
    private String seq;  // 编号
    /**
     * A missing key leaves 0, which reads as not enabled.
     */
    @SerializedName("USING_FLG")
    private int usingFlag; // 启用标记 0表示未启用；1表示启用
    @SerializedName("AWARD_FLG")
    private int awardFlag;  //是否奖励标 0不奖励标,1奖励标
    @SerializedName("BORROW_TYPE")
    private String biddingType; //标的类型
    /**
     * Every range bound is a string, so any check that begin does not exceed end must parse the
     * values first. No such check is made here.
     */
    @SerializedName("CREDIT_CLASS_BEGIN")
    private String creditLevelBegin; //信用等级开始
    @SerializedName("CREDIT_CLASS_END")
    private String creditLevelEnd;  //信用等级结束
    @SerializedName("CREDIT_BEGIN")
    private String pointStart;
    @SerializedName("CREDIT_END")
    private String pointEnd;    //信用积分结束
    /**
     * The amount stays a server string, as do the reserved amount and the rank value below.
     */
    @SerializedName("LOAN_AMOUNT")
    private String loanSum; // 投资额度
    @SerializedName("RETAIN_AMOUNT")
    private String retainAmount;    //预留额度
    @SerializedName("PERIOD_BEGIN")
    private String periodBegin; // 借款期限开始
    @SerializedName("PERIOD_END")
    private String periodEnd;   // 借款期限结束
    @SerializedName("RATE_BEGIN")
    private String rateBegin;   // 年化利率开始
    @SerializedName("RATE_END")
    private String rateEnd;     // 年化利率结束
    @SerializedName("RANK_INDEX")
    private String rankIndex;   //排序

    public String getSeq() {
        return seq;
    }

    public String getLoanSum() {
        return loanSum;
    }

    public String getPeriodBegin() {
        return periodBegin;
    }

    public String getPeriodEnd() {
        return periodEnd;
    }

    public String getCreditLevelBegin() {
        return creditLevelBegin;
    }

    public String getCreditLevelEnd() {
        return creditLevelEnd;
    }

    public String getPointStart() {
        return pointStart;
    }

    public String getPointEnd() {
        return pointEnd;
    }

    public String getRateBegin() {
        return rateBegin;
    }

    public String getRateEnd() {
        return rateEnd;
    }

    public String getBiddingType() {
        return biddingType;
    }

    public int getUsingFlag() {
        return usingFlag;
    }

    public int getAwardFlag() {
        return awardFlag;
    }

    public String getRetainAmount() {
        return retainAmount;
    }

    public String getRankIndex() {
        return rankIndex;
    }

    /**
     * Returns the same static CREATOR instance as the field below.
     */
    public static Creator<AutoBidding> getCREATOR() {
        return CREATOR;
    }

    /**
     * Android uses this field to recreate an AutoBidding from a parcel, with reading delegated to
     * QuickSetParcelableUtil.
     */
    public static Creator<AutoBidding> CREATOR = new Creator<AutoBidding>() {
        @Override
        public AutoBidding[] newArray(int size) {
            return new AutoBidding[size];
        }

        @Override
        public AutoBidding createFromParcel(Parcel source) {
            return QuickSetParcelableUtil.read(source, AutoBidding.class);
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes through the same utility that createFromParcel reads with, so the two directions
        // stay symmetric.
        QuickSetParcelableUtil.write(dest, this);
    }

    /**
     * This is the parsed response for the rule list. Unlike the other models it does not extend
     * BaseModel, but it parcels the same way.
     */
    public static class AutoBiddingResult implements Parcelable {
        @SerializedName("BALANCE")
        private String balance;
        /**
         * The key is lowercase, unlike the other keys, and must match exactly. If it is absent the
         * list is null, not empty.
         */
        @SerializedName("bidding")
        private List<AutoBidding> autoBiddings;
        /**
         * A concrete ArrayList, so getCreditLevels hands callers that type directly. It is null
         * when CREDIT_LIST is missing.
         */
        @SerializedName("CREDIT_LIST")
        private ArrayList<CreditLevel> creditLevels; // all credit level

        public String getBalance() {
            return balance;
        }

        public List<AutoBidding> getAutoBiddings() {
            return autoBiddings;
        }

        public ArrayList<CreditLevel> getCreditLevels() {
            return creditLevels;
        }

        /**
         * Recreates the result through QuickSetParcelableUtil.read, including its nested lists as
         * that utility handles them.
         */
        public static Creator<AutoBiddingResult> CREATOR = new Creator<AutoBiddingResult>() {
            @Override
            public AutoBiddingResult[] newArray(int size) {
                return new AutoBiddingResult[size];
            }

            @Override
            public AutoBiddingResult createFromParcel(Parcel source) {
                return QuickSetParcelableUtil.read(source, AutoBiddingResult.class);
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            QuickSetParcelableUtil.write(dest, this);
        }
    }
}
