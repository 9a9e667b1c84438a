/*
 * Simple holder for a group name and three status strings, extending ApprovalListModels.
 */
package com.galvavex.modals;

public class Group extends ApprovalListModels {

    /**
     * Fields are public as well as having accessors, so they can be read or written directly; all
     * four are Strings.
     */
    public String groupName;
    public String isApprove;
    public String isRecheck;
    public String isRecollect;

    /**
     * Leaves every field null; the four-argument constructor assigns them in declaration order.
     */
    public Group() {
    }

    public Group(String groupName, String isApprove, String isRecheck, String isRecollect) {
        this.groupName = groupName;
        this.isApprove = isApprove;
        this.isRecheck = isRecheck;
        this.isRecollect = isRecollect;
    }


    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }
    public String getisApprove() {
        return isApprove;
    }

    public void setisApprove(String isApprove) {
        this.isApprove = isApprove;
    }
    public String getisRecheck() {
        return isRecheck;
    }

    public void setisRecheck(String isRecheck) {
        this.isRecheck = isRecheck;
    }
    public String getisRecollect() {
        return isRecollect;
    }

    public void setisRecollect(String isRecollect) {
        this.isRecollect = isRecollect;
    }
}
