/*
 * Announcement with an id, a title and a content text, filled by Gson from upper-case JSON keys.
 * It is passed between screens as a Parcelable, and QuickSetParcelableUtil both writes and reads
 * it.
 */
package com.soldabex.jxd.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.zytec.android.utils.QuickSetParcelableUtil;

import com.google.gson.annotations.SerializedName;

/**
 * 公告
 */
public class Bulletin extends BaseModel implements Parcelable {

    @SerializedName("ID")
    private int id;
    @SerializedName("TITLE")
    private String title;
    @SerializedName("CONTENT")
    private String content;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    /**
     * Android requires this static creator to rebuild a Bulletin from a parcel. Reading mirrors
     * writeToParcel by using the same utility.
     */
    public static Creator<Bulletin> CREATOR = new Creator<Bulletin>() {
        @Override
        public Bulletin[] newArray(int size) {
            return new Bulletin[size];
        }

        @Override
        public Bulletin createFromParcel(Parcel source) {
            return QuickSetParcelableUtil.read(source, Bulletin.class);
        }
    };

    @Override
    public int describeContents() {
        // Nothing in the parcel is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        QuickSetParcelableUtil.write(dest, this);
    }
}
