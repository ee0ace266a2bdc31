/*
 * Represents one loan listing parsed from JSON by Gson: its type, status, title, amount, rate,
 * period, progress and borrower details. Int constants name the loan types. getSum is the only
 * accessor that transforms its field, dividing the stored amount by 10000, while setSum stores its
 * argument unchanged. Parcelling goes through QuickSetParcelableUtil in both directions.
 */
package com.soldabex.jxd.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.zytec.android.utils.QuickSetParcelableUtil;

import com.google.gson.annotations.SerializedName;

public class Borrow extends BaseModel implements Parcelable {

    @SerializedName("BORROW_ID")
    private String id;          //借款标的id
    /**
     * Parsed as an int so it can be compared with the TYPE_ constants below. AutoBidding reads the
     * same key into a String.
     */
    @SerializedName("BORROW_TYPE")
    private int borrowType;     //借款类型
    @SerializedName("BORROW_STATUS")
    private String borrowStatus;
    @SerializedName("BORROW_TITLE")
    private String title;       //借款标题
    @SerializedName("BORROW_ACCOUNT")
    private float sum;          //借款总额
    @SerializedName("BORROW_RATE")
    private float rate;         //借款利率
    @SerializedName("BORROW_PERIOD")
    private int period;         //借款期限
    /**
     * The period is read together with this unit: for example, period 3 with periodType 2 means
     * three months.
     */
    @SerializedName("PERIOD_TYPE")
    private int periodType;        //借款期限时间类型  1天，2月
    @SerializedName("BORROW_ACCOUNT_SCALE")
    private float scale;        //借款进度
    /**
     * Reads LIMIT_NAME, the same key CreditLevel uses for its name, so this holds a level's name
     * rather than its LIMIT_ID.
     */
    @SerializedName("LIMIT_NAME")
    private String creditLevel; //信用等级
    @SerializedName("BORROW_PRODUCT")
    private String borrowProduct;   //借款产品类型
    @SerializedName("BORROW_LEVEL")
    private String borrowLevel; //融资用户放款等级
    @SerializedName("VALIDATION")
    private int validation; //校验位
    @SerializedName("USER_ID")
    private String userId;  //融资用户的id
    /**
     * A string, so callers compare its text. A missing key gives null.
     */
    @SerializedName("TRANSFER_FLG")
    private String transferFlag;    //is there any transfers

    public String getId() {
        return id;
    }

    public int getBorrowType() {
        return borrowType;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Divides on every call without changing the field. A stored 250000 comes back as 25.0. setSum
     * does not divide, so passing getSum's result into setSum stores a value 10000 times smaller.
     */
    public float getSum() {
        return sum / (10000F);
    }

    public String getTransferFlag() {
        return transferFlag;
    }

    public void setTransferFlag(String transferFlag) {
        this.transferFlag = transferFlag;
    }

    public String getBorrowStatus() {
        return borrowStatus;
    }

    public void setBorrowStatus(String borrowStatus) {
        this.borrowStatus = borrowStatus;
    }

    public float getRate() {
        return rate;
    }

    public int getPeriod() {
        return period;
    }

    public int getPeriodType() {
        return periodType;
    }

    public float getScale() {
        return scale;
    }

    public String getCreditLevel() {
        return creditLevel;
    }

    public String getBorrowProduct() {
        return borrowProduct;
    }

    public String getBorrowLevel() {
        return borrowLevel;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setBorrowType(int borrowType) {
        this.borrowType = borrowType;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Stores the raw amount; the 10000 scaling happens only when reading through getSum.
     */
    public void setSum(float sum) {
        this.sum = sum;
    }

    public void setRate(float rate) {
        this.rate = rate;
    }

    public void setPeriod(int period) {
        this.period = period;
    }

    public void setPeriodType(int periodType) {
        this.periodType = periodType;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setCreditLevel(String creditLevel) {
        this.creditLevel = creditLevel;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getValidation() {
        return validation;
    }

    public void setValidation(int validation) {
        this.validation = validation;
    }

    public void setBorrowProduct(String borrowProduct) {
        this.borrowProduct = borrowProduct;
    }

    public void setBorrowLevel(String borrowLevel) {
        this.borrowLevel = borrowLevel;
    }

    /**
     * 信用借款
     */
    public static final int TYPE_CREDIT = 1;

    /**
     * 抵押借款
     */
    public static final int TYPE_MORTGAGE = 2;

    /**
     * 担保借款
     */
    public static final int TYPE_GUARANTEE = 4;

    /**
     * 流转范围
     */
    public static final int TYPE_CIRCULATION = 6;

    /**
     * 综合范围
     */
    public static final int TYPE_COMPREHENSIVE = 7;


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        QuickSetParcelableUtil.write(dest, this);
    }

    /**
     * This CREATOR is final, unlike the other models' CREATOR fields. Reading still goes through
     * QuickSetParcelableUtil.read with Borrow.class.
     */
    public static final Creator<Borrow> CREATOR = new Creator<Borrow>() {
        @Override
        public Borrow createFromParcel(Parcel source) {
            return QuickSetParcelableUtil.read(source, Borrow.class);
        }

        @Override
        public Borrow[] newArray(int size) {
            return new Borrow[size];
        }
    };
}
