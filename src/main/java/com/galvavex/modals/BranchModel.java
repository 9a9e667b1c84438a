/*
 * Holds a branch name and number as two public Strings, set together by the sole constructor and
 * readable or replaceable afterwards.
 */
package com.galvavex.modals;

public class BranchModel  {
    public String tenantBranchName, tenantBranchNumber;


    /**
     * With no no-argument constructor, both values must be passed at creation, though either may
     * be null.
     */
    public BranchModel(String tenantBranchName, String tenantBranchNumber) {
        this.tenantBranchName = tenantBranchName;
        this.tenantBranchNumber = tenantBranchNumber;
    }

    public String getTenantBranchName() {
        return tenantBranchName;
    }

    public void setTenantBranchName(String tenantBranchName) {
        this.tenantBranchName = tenantBranchName;
    }

    public String getTenantBranchNumber() {
        return tenantBranchNumber;
    }

    public void setTenantBranchNumber(String tenantBranchNumber) {
        this.tenantBranchNumber = tenantBranchNumber;
    }

}
