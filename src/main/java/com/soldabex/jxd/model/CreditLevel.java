/*
 * One credit level: its id, its name and a credit-point range. Gson parses it,
 * QuickSetParcelableUtil parcels it, and it exposes getters only.
 */
package com.soldabex.jxd.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.zytec.android.utils.QuickSetParcelableUtil;

import com.google.gson.annotations.SerializedName;

/**
 * 信用等级
 */
public class CreditLevel extends BaseModel implements Parcelable {

    @SerializedName("LIMIT_ID")
    private String id;
    @SerializedName("LIMIT_NAME")
    private String name;
    /**
     * The point bounds stay strings, so parse them before comparing against a numeric score.
     */
    @SerializedName("POINT_START")
    private String pointStart;
    @SerializedName("POINT_END")
    private String pointEnd;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPointStart() {
        return pointStart;
    }

    public String getPointEnd() {
        return pointEnd;
    }

    /**
     * Recreates a CreditLevel from a parcel; AutoBiddingResult's list elements rely on this type
     * being Parcelable.
     */
    public static Creator<CreditLevel> CREATOR = new Creator<CreditLevel>() {
        @Override
        public CreditLevel[] newArray(int size) {
            return new CreditLevel[size];
        }

        @Override
        public CreditLevel createFromParcel(Parcel source) {
            return QuickSetParcelableUtil.read(source, CreditLevel.class);
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Uses the same utility as createFromParcel, so no manual field order needs to be kept.
        QuickSetParcelableUtil.write(dest, this);
    }
}
