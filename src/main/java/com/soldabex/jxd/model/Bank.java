/*
 * Bank account record that Gson fills from the service's upper-case JSON keys and that is handed
 * between screens as a Parcelable. Writing to and reading from a parcel both go through
 * QuickSetParcelableUtil, so the two directions stay in step without a hand-written field order.
 */
package com.soldabex.jxd.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.zytec.android.utils.QuickSetParcelableUtil;

import com.google.gson.annotations.SerializedName;

/**
 * 银行，也用于线下充值的收款账户
 */
public class Bank extends BaseModel implements Parcelable {

    @SerializedName("ID")
    private int id;
    @SerializedName("BANK_NAME")
    private String bankName;  //所属银行
    @SerializedName("BANK_CARD")
    private String bankCard;  //卡号
    @SerializedName("PROVINCE")
    private String province;
    @SerializedName("CITY")
    private String city;
    @SerializedName("BRANCH_NAME")
    private String branchName;  //开户支行
    @SerializedName("ACCOUNT_NAME")
    private String accountName;  //户名

    public int getId() {
        return id;
    }

    public String getBankName() {
        return bankName;
    }

    public String getBankCard() {
        return bankCard;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getBranchName() {
        return branchName;
    }

    public String getAccountName() {
        return accountName;
    }

    /**
     * Android looks up this static CREATOR to rebuild a Bank from a parcel. It uses the same
     * utility as writeToParcel, so both sides agree on the layout.
     */
    public static Creator<Bank> CREATOR = new Creator<Bank>() {
        @Override
        public Bank[] newArray(int size) {
            return new Bank[size];
        }

        @Override
        public Bank createFromParcel(Parcel source) {
            return QuickSetParcelableUtil.read(source, Bank.class);
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        QuickSetParcelableUtil.write(dest, this);
    }
}
