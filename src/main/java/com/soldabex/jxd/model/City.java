/*
 * City entry with an id and a name, filled by Gson from upper-case JSON keys and passed between
 * screens as a Parcelable. Both parcel directions go through QuickSetParcelableUtil.
 */
package com.soldabex.jxd.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.zytec.android.utils.QuickSetParcelableUtil;

import com.google.gson.annotations.SerializedName;

/**
 * 城市
 */
public class City extends BaseModel implements Parcelable {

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
     * Required static creator. It rebuilds a City with the same utility that writeToParcel uses,
     * so both sides see the same field layout.
     */
    public static Creator<City> CREATOR = new Creator<City>() {
        @Override
        public City[] newArray(int size) {
            return new City[size];
        }

        @Override
        public City createFromParcel(Parcel source) {
            return QuickSetParcelableUtil.read(source, City.class);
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
