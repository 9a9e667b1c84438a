package com.galvavex.modals;

/**
 * A department heading in the flat approval list; the department name is its serviceName.
 */
public class Header extends ApprovalListModels {

    public Header(String departmentName) {
        this.serviceName = departmentName;
    }
}
