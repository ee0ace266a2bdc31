/*
 * Province entry with an id and a name, filled by Gson from upper-case JSON keys and passed
 * between screens as a Parcelable. Both parcel directions go through QuickSetParcelableUtil.
 */
package com.soldabex.jxd.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.zytec.android.utils.QuickSetParcelableUtil;

import com.google.gson.annotations.SerializedName;

/**
 * 省份
 */
public class Province extends BaseModel implements Parcelable {

    @SerializedName("ID")
    private int id;
    @SerializedName("NAME")
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Required static creator. It rebuilds a Province through the same utility that writeToParcel
     * uses, so both directions match.
     */
    public static Creator<Province> CREATOR = new Creator<Province>() {
        @Override
        public Province[] newArray(int size) {
            return new Province[size];
        }

        @Override
        public Province createFromParcel(Parcel source) {
            return QuickSetParcelableUtil.read(source, Province.class);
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
