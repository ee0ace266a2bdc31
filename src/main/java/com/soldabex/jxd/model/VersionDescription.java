/*
 * Version record that Gson reads from upper-case JSON keys: the version name, where its package
 * can be downloaded, and a description text. Each field is null when its key is missing.
 */
package com.soldabex.jxd.model;

import com.google.gson.annotations.SerializedName;

/**
 * 版本信息，来自 version.json
 */
public class VersionDescription extends BaseModel {

    @SerializedName("VERSION_NAME")
    private String versionName;
    @SerializedName("DOWNLOAD_LINK")
    private String downloadLink;
    @SerializedName("VERSION_DESCRIPTION")
    private String versionDescription;

    public String getVersionName() {
        return versionName;
    }

    public String getDownloadLink() {
        return downloadLink;
    }

    public String getVersionDescription() {
        return versionDescription;
    }
}
