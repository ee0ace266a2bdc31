/*
 * Online recharge method with an id, a name and an icon address from the service, plus a selection
 * flag for the screen.
 */
package com.soldabex.jxd.model;

import com.google.gson.annotations.SerializedName;

/**
 * 在线充值方式
 */
public class RechargeType extends BaseModel {

    @SerializedName("ID")
    private int id;
    @SerializedName("NAME")
    private String name;
    @SerializedName("ICON_URL")
    private String iconUrl;
    /**
     * This field has no SerializedName, so Gson would only fill it from a key named selected;
     * otherwise it stays false until the screen sets it.
     */
    private boolean selected;  //界面上的选中状态

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
