/*
 * Gson-mapped test entry holding approve, group, re-check and re-collect flags, a test name, and
 * the list of Service entries under the JSON key Services. Gson takes Service as the element type
 * from the generic field type.
 */
package com.galvavex.modals;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@SuppressWarnings("unused")
public class ServiceDetail {

    @SerializedName("IsApprove")
    private Boolean mIsApprove;
    @SerializedName("IsGroup")
    private Boolean mIsGroup;
    @SerializedName("ReCheckStatus")
    private Boolean mReCheckStatus;
    @SerializedName("ReCollectStatus")
    private Boolean mReCollectStatus;
    /**
     * A missing Services key leaves this null, not an empty list.
     */
    @SerializedName("Services")
    private List<Service> mServices;
    @SerializedName("TestName")
    private String mTestName;

    public Boolean getIsApprove() {
        return mIsApprove;
    }

    public void setIsApprove(Boolean isApprove) {
        mIsApprove = isApprove;
    }

    public Boolean getIsGroup() {
        return mIsGroup;
    }

    public void setIsGroup(Boolean isGroup) {
        mIsGroup = isGroup;
    }

    public Boolean getReCheckStatus() {
        return mReCheckStatus;
    }

    public void setReCheckStatus(Boolean reCheckStatus) {
        mReCheckStatus = reCheckStatus;
    }

    public Boolean getReCollectStatus() {
        return mReCollectStatus;
    }

    public void setReCollectStatus(Boolean reCollectStatus) {
        mReCollectStatus = reCollectStatus;
    }

    public List<Service> getServices() {
        return mServices;
    }

    public void setServices(List<Service> services) {
        mServices = services;
    }

    public String getTestName() {
        return mTestName;
    }

    public void setTestName(String testName) {
        mTestName = testName;
    }

}
