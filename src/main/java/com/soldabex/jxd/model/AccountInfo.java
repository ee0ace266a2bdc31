/*
 * Describes a user's bound bank card record, with its owner, branch and region. Gson fills it from
 * JSON, and Android components carry it between each other as a Parcelable. Reading from and
 * writing to a parcel both go through QuickSetParcelableUtil. Every field has a plain getter and
 * setter that do no conversion.
 */
package com.soldabex.jxd.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.zytec.android.utils.QuickSetParcelableUtil;

import com.google.gson.annotations.SerializedName;

public class AccountInfo extends BaseModel implements Parcelable {

    @SerializedName("USER_ID")
    private String userId;
    @SerializedName("NICK_NAME")
    private String nickName;
    @SerializedName("NICK_HIDDEN_NAME")
    private String nickHiddenName;
    @SerializedName("BALANCE_CASH")
    private String balanceCash;
    /**
     * The full card number and its hidden form arrive under separate keys. Neither is derived from
     * the other here.
     */
    @SerializedName("CARD_ID")
    private String cardID;
    @SerializedName("CARD_HIDDEN_ID")
    private String cardHiddenId;
    /**
     * BANK_NAME is read into an int, so the server must send a number. A non-numeric value makes
     * Gson's parse fail, and a missing key leaves 0. The readable bank name comes separately from
     * BANK_REAL_NAME.
     */
    @SerializedName("BANK_NAME")
    private int bankId;
    /**
     * ID is this record's own key, distinct from USER_ID above.
     */
    @SerializedName("ID")
    private String id;
    @SerializedName("BANK_REAL_NAME")
    private String bankRealName;
    /**
     * BRANCK must match the server's key spelling, or the branch stays null.
     */
    @SerializedName("BRANCK")
    private String branck;
    /**
     * Province and city each arrive as a numeric code plus a display name. The code and name are
     * stored independently and never cross-checked.
     */
    @SerializedName("PROVINCE")
    private int province;
    @SerializedName("PROVINCE_NAME")
    private String provinceName;
    @SerializedName("CITY")
    private int city;
    @SerializedName("CITY_NAME")
    private String cityName;

    /**
     * Rebuilds an AccountInfo through QuickSetParcelableUtil.read. Android finds it by the field
     * name CREATOR.
     */
    public static Creator<AccountInfo> CREATOR = new Creator<AccountInfo>() {
        @Override
        public AccountInfo[] newArray(int size) {
            return new AccountInfo[size];
        }

        @Override
        public AccountInfo createFromParcel(Parcel source) {
            return QuickSetParcelableUtil.read(source, AccountInfo.class);
        }
    };

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getNickHiddenName() {
        return nickHiddenName;
    }

    public void setNickHiddenName(String nickHiddenName) {
        this.nickHiddenName = nickHiddenName;
    }

    public String getBalanceCash() {
        return balanceCash;
    }

    public void setBalanceCash(String balanceCash) {
        this.balanceCash = balanceCash;
    }

    public String getCardId() {
        return cardID;
    }

    public void setCardId(String cardID) {
        this.cardID = cardID;
    }

    public String getCardHiddenId() {
        return cardHiddenId;
    }

    public void setCardHiddenId(String cardHiddenId) {
        this.cardHiddenId = cardHiddenId;
    }

    public int getBankId() {
        return bankId;
    }

    public void setBankId(int bankId) {
        this.bankId = bankId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBankRealName() {
        return bankRealName;
    }

    public void setBankRealName(String bankRealName) {
        this.bankRealName = bankRealName;
    }

    public String getBranck() {
        return branck;
    }

    public void setBranck(String branck) {
        this.branck = branck;
    }

    public int getProvince() {
        return province;
    }

    public void setProvince(int province) {
        this.province = province;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public int getCity() {
        return city;
    }

    public void setCity(int city) {
        this.city = city;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Mirrors createFromParcel: both directions use the same utility, and flags is ignored.
        QuickSetParcelableUtil.write(dest, this);
    }
}
