/*
 * Holds one record from the server's list of latest resource-pack versions. It is filled from JSON
 * through the @JsonKey names and read back by Updater. Updater uses keyInfo as the pack's folder
 * under WebConfig.PATH_ROOT. It uses status and priorityLevel to decide whether local files are
 * deleted, version to compare against the local config.json, and md5 to verify the downloaded
 * archive. @Keep marks the class to be kept intact when code is shrunk.
 */
package com.yx.basic.common.ratels.api.response;

import androidx.annotation.Keep;

import json.JsonKey;

/**
 * 线上资源包最新版本
 */
@Keep
public class WebVersionResp {

    @JsonKey("appType")
    private String mAppType;
    @JsonKey("cosBucket")
    private String mCosBucket;
    @JsonKey("cosPath")
    private String mCosPath;
    @JsonKey("createName")
    private String mCreateName;
    @JsonKey("createTime")
    private String mCreateTime;
    @JsonKey("id")
    private int mId;
    /**
     * Updater uses this as a folder name under WebConfig.PATH_ROOT; a value that resolves outside
     * that root, such as one containing "..", makes Updater skip the record.
     */
    @JsonKey("keyInfo")
    private String mKeyInfo;
    /**
     * Compared by exact, case-sensitive string equality with the hash Util.getFileMD5 computes for
     * the downloaded file; a mismatch makes Updater delete the download.
     */
    @JsonKey("md5")
    private String mMd5;
    @JsonKey("name")
    private String mName;
    /**
     * When this is 0 and the local version differs, Updater deletes the local folder before
     * downloading; any other value leaves the old files in place until the new archive is
     * unpacked.
     */
    @JsonKey("priorityLevel")
    private int mPriorityLevel;
    @JsonKey("remark")
    private String mRemark;
    @JsonKey("resourcePath")
    private String mResourcePath;
    /**
     * A value of 0 makes Updater delete the local folder for keyInfo and skip downloading.
     */
    @JsonKey("status")
    private int mStatus;
    @JsonKey("updateName")
    private String mUpdateName;
    @JsonKey("updateTime")
    private String mUpdateTime;
    /**
     * Compared with the version in the local config.json only for inequality, so any difference
     * triggers a download, including an older server version.
     */
    @JsonKey("version")
    private String mVersion;

    public String getAppType() {
        return mAppType;
    }

    public String getCosBucket() {
        return mCosBucket;
    }

    public String getCosPath() {
        return mCosPath;
    }

    public String getCreateName() {
        return mCreateName;
    }

    public String getCreateTime() {
        return mCreateTime;
    }

    public int getId() {
        return mId;
    }

    public String getKeyInfo() {
        return mKeyInfo;
    }

    public String getMd5() {
        return mMd5;
    }

    public String getName() {
        return mName;
    }

    public int getPriorityLevel() {
        return mPriorityLevel;
    }

    public String getRemark() {
        return mRemark;
    }

    public String getResourcePath() {
        return mResourcePath;
    }

    public int getStatus() {
        return mStatus;
    }

    public String getUpdateName() {
        return mUpdateName;
    }

    public String getUpdateTime() {
        return mUpdateTime;
    }

    public String getVersion() {
        return mVersion;
    }

    public void setAppType(String appType) {
        this.mAppType = appType;
    }

    public void setCosBucket(String cosBucket) {
        this.mCosBucket = cosBucket;
    }

    public void setCosPath(String cosPath) {
        this.mCosPath = cosPath;
    }

    public void setCreateName(String createName) {
        this.mCreateName = createName;
    }

    public void setCreateTime(String createTime) {
        this.mCreateTime = createTime;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public void setKeyInfo(String keyInfo) {
        this.mKeyInfo = keyInfo;
    }

    public void setMd5(String md5) {
        this.mMd5 = md5;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public void setPriorityLevel(int priorityLevel) {
        this.mPriorityLevel = priorityLevel;
    }

    public void setRemark(String remark) {
        this.mRemark = remark;
    }

    public void setResourcePath(String resourcePath) {
        this.mResourcePath = resourcePath;
    }

    public void setStatus(int status) {
        this.mStatus = status;
    }

    public void setUpdateName(String updateName) {
        this.mUpdateName = updateName;
    }

    public void setUpdateTime(String updateTime) {
        this.mUpdateTime = updateTime;
    }

    public void setVersion(String version) {
        this.mVersion = version;
    }

    @Override
    public String toString() {
        // Updater's shouldUpdate logs this whole string for every record it checks.
        return "WebVersionResp{" +
                "mAppType='" + mAppType + '\'' +
                ", mCosBucket='" + mCosBucket + '\'' +
                ", mCosPath='" + mCosPath + '\'' +
                ", mCreateName='" + mCreateName + '\'' +
                ", mCreateTime='" + mCreateTime + '\'' +
                ", mId=" + mId +
                ", mKeyInfo='" + mKeyInfo + '\'' +
                ", mMd5='" + mMd5 + '\'' +
                ", mName='" + mName + '\'' +
                ", mPriorityLevel=" + mPriorityLevel +
                ", mRemark='" + mRemark + '\'' +
                ", mResourcePath='" + mResourcePath + '\'' +
                ", mStatus=" + mStatus +
                ", mUpdateName='" + mUpdateName + '\'' +
                ", mUpdateTime='" + mUpdateTime + '\'' +
                ", mVersion='" + mVersion + '\'' +
                '}';
    }
}
