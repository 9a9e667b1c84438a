/*
 * Mutable holder for a second response shape: tenant, branch and user identifiers, patient and
 * visit details, a status and message, and a list of service-detail entries, each with its own
 * list of services. Unlike GeneralApprovalGetSet, almost every identifier and flag at the service
 * level is kept as a String, and the tree is two levels deep instead of four. Accessors only store
 * and return references, so lists are shared with the caller and unset fields read as null or
 * false.
 */
package com.galvavex.modals;

import com.galvavex.views.abre_list.AbreSublistDetails;

import java.util.List;

/**
 * All top-level identifiers here, including Status and TenantNo, are Strings, so "0" and an unset
 * null are different states.
 */
public class GetSet {

    private String Message;

    /**
     * ServiceDetails1 is an Object field separate from the typed ServiceDetails list; writing one
     * does not affect the other.
     */
    private Object ServiceDetails1;
    private String Status;
    private String TenantNo;
    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }


    public String getTenantNo() {
        return TenantNo;
    }

    public void setTenantNo(String tenantNo) {
        TenantNo = tenantNo;
    }

    /**
     * TenantBranchNo and UserNo are declared after these accessors; Java allows that for instance
     * fields.
     */
    public String getTenantBranchNo() {
        return TenantBranchNo;
    }

    public void setTenantBranchNo(String tenantBranchNo) {
        TenantBranchNo = tenantBranchNo;
    }

    public String getUserNo() {
        return UserNo;
    }

    public void setUserNo(String userNo) {
        UserNo = userNo;
    }

    private String TenantBranchNo;
    private String UserNo;

    private String PatientName;
    private String PatientID;
    private String Age;
    private String ReferredBy;
    /**
     * Gender is an Object here, while GeneralApprovalGetSet keeps it as a String, so moving it
     * across needs a cast or String.valueOf, which turns null into "null".
     */
    private Object Gender;
    private String VisitID;
    private String DoctorComments;
    /**
     * Typed list of service-detail entries; null until set and stored by reference.
     */
    private List<ServiceDetailsBean> ServiceDetails;

    public String getPatientName() {
        return PatientName;
    }

    public void setPatientName(String patientName) {
        PatientName = patientName;
    }

    public String getPatientID() {
        return PatientID;
    }

    public void setPatientID(String patientID) {
        PatientID = patientID;
    }

    public String getAge() {
        return Age;
    }

    public void setAge(String age) {
        Age = age;
    }

    public String getReferredBy() {
        return ReferredBy;
    }

    public void setReferredBy(String referredBy) {
        ReferredBy = referredBy;
    }

    public Object getGender() {
        return Gender;
    }

    public void setGender(Object gender) {
        Gender = gender;
    }

    public String getVisitID() {
        return VisitID;
    }

    public void setVisitID(String visitID) {
        VisitID = visitID;
    }

    public String getDoctorComments() {
        return DoctorComments;
    }

    public void setDoctorComments(String doctorComments) {
        DoctorComments = doctorComments;
    }

    public Object getServiceDetails1() {
        return ServiceDetails1;
    }

    public void setServiceDetails1(Object serviceDetails1) {
        ServiceDetails1 = serviceDetails1;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    /**
     * Returns the stored list itself, so edits made through it change this object.
     */
    public List<ServiceDetailsBean> getServiceDetails() {
        return ServiceDetails;
    }

    public void setServiceDetails(List<ServiceDetailsBean> serviceDetails) {
        ServiceDetails = serviceDetails;
    }

    /**
     * One entry in ServiceDetails: a test name, IsGroup and three status flags, and the services
     * beneath it. Primitive booleans default to false, so an entry whose flags were never set
     * reads as not approved and not grouped.
     */
    public static class ServiceDetailsBean {

        private String TestName;

        private boolean IsGroup;
        private boolean IsApprove;
        /**
         * ReCheckStatus and ReCollectStatus are boolean here but String in the nested
         * ServicesBean; nothing keeps the two levels in step.
         */
        private boolean ReCheckStatus;
        private boolean ReCollectStatus;
        private List<ServicesBean> Services;

        public String getTestName() {
            return TestName;
        }

        public void setTestName(String testName) {
            TestName = testName;
        }

        public boolean isIsGroup() {
            return IsGroup;
        }

        public void setIsGroup(boolean isGroup) {
            IsGroup = isGroup;
        }

        public boolean isIsApprove() {
            return IsApprove;
        }

        public void setIsApprove(boolean isApprove) {
            IsApprove = isApprove;
        }

        public boolean isReCheckStatus() {
            return ReCheckStatus;
        }

        public void setReCheckStatus(boolean reCheckStatus) {
            ReCheckStatus = reCheckStatus;
        }

        public boolean isReCollectStatus() {
            return ReCollectStatus;
        }

        public void setReCollectStatus(boolean reCollectStatus) {
            ReCollectStatus = reCollectStatus;
        }

        public List<ServicesBean> getServices() {
            return Services;
        }

        public void setServices(List<ServicesBean> services) {
            Services = services;
        }

        /**
         * Service row typed as AbreSublistDetails, so instances can be passed wherever that
         * interface is expected. Every field is a String or Object, including numbers such as
         * OrderNo and flags such as IsApprove; a flag is whatever text was stored, and turning it
         * into a boolean is left to the caller.
         */
        public static class ServicesBean implements AbreSublistDetails {

            /**
             * ServiceNo and GroupsNo are Strings, so numeric ordering needs parsing: as text, "10"
             * sorts before "9".
             */
            private String ServiceNo;
            private String GroupName;

            private String GroupsNo;
            /**
             * IsGroup is text on the service while the IsGroup of the entry holding it is a
             * boolean.
             */
            private String IsGroup;
            private String ServiceName;
            private String OrderDetailNo;
            private String SubjectEncounterNo;
            private String OrderNo;
            private String OrderListNo;
            private String Result;
            private Object ClinicalHistory;
            private String OrderDeptNo;
            private String OrderTemplateresultNo;
            private String AnalyteNo;
            private String AnalyteID;
            private String AnalyteTemplateID;
            /**
             * OrderStatus is an Object, so its runtime type depends on what was stored.
             */
            private Object OrderStatus;
            /**
             * Approve, recheck and recollect flags are Strings; if converted with
             * Boolean.parseBoolean, only "true" in any letter case gives true, so a stored "1"
             * would read as false.
             */
            private String IsApprove;
            private String ReCheckStatus;
            private String ReCollectStatus;
            private String ReportTypeCode;

            public String getServiceNo() {
                return ServiceNo;
            }

            public void setServiceNo(String serviceNo) {
                ServiceNo = serviceNo;
            }

            public String getGroupName() {
                return GroupName;
            }

            public void setGroupName(String groupName) {
                GroupName = groupName;
            }

            public String getServiceName() {
                return ServiceName;
            }

            public void setServiceName(String serviceName) {
                ServiceName = serviceName;
            }

            public String getOrderDetailNo() {
                return OrderDetailNo;
            }

            public void setOrderDetailNo(String orderDetailNo) {
                OrderDetailNo = orderDetailNo;
            }

            public String getSubjectEncounterNo() {
                return SubjectEncounterNo;
            }

            public void setSubjectEncounterNo(String subjectEncounterNo) {
                SubjectEncounterNo = subjectEncounterNo;
            }

            public String getOrderNo() {
                return OrderNo;
            }

            public void setOrderNo(String orderNo) {
                OrderNo = orderNo;
            }

            public String getOrderListNo() {
                return OrderListNo;
            }

            public void setOrderListNo(String orderListNo) {
                OrderListNo = orderListNo;
            }

            public String getResult() {
                return Result;
            }

            public void setResult(String result) {
                Result = result;
            }

            public String getGroupsNo() {
                return GroupsNo;
            }

            public void setGroupsNo(String groupsNo) {
                GroupsNo = groupsNo;
            }

            /**
             * Keeps the is prefix of a boolean getter while returning a String, so it yields the
             * stored text or null rather than true or false.
             */
            public String isIsGroup() {
                return IsGroup;
            }

            public void setIsGroup(String isGroup) {
                IsGroup = isGroup;
            }

            public Object getClinicalHistory() {
                return ClinicalHistory;
            }

            public void setClinicalHistory(Object clinicalHistory) {
                ClinicalHistory = clinicalHistory;
            }

            public String getOrderDeptNo() {
                return OrderDeptNo;
            }

            public void setOrderDeptNo(String orderDeptNo) {
                OrderDeptNo = orderDeptNo;
            }

            public String getOrderTemplateresultNo() {
                return OrderTemplateresultNo;
            }

            public void setOrderTemplateresultNo(String orderTemplateresultNo) {
                OrderTemplateresultNo = orderTemplateresultNo;
            }

            public String getAnalyteNo() {
                return AnalyteNo;
            }

            public void setAnalyteNo(String analyteNo) {
                AnalyteNo = analyteNo;
            }

            public String getAnalyteID() {
                return AnalyteID;
            }

            public void setAnalyteID(String analyteID) {
                AnalyteID = analyteID;
            }

            public String getAnalyteTemplateID() {
                return AnalyteTemplateID;
            }

            public void setAnalyteTemplateID(String analyteTemplateID) {
                AnalyteTemplateID = analyteTemplateID;
            }

            public Object getOrderStatus() {
                return OrderStatus;
            }

            public void setOrderStatus(Object orderStatus) {
                OrderStatus = orderStatus;
            }

            public String isIsApprove() {
                return IsApprove;
            }

            public void setIsApprove(String isApprove) {
                IsApprove = isApprove;
            }

            /**
             * Returns text; a null here means the value was never set, a state a boolean getter
             * could not show.
             */
            public String isReCheckStatus() {
                return ReCheckStatus;
            }

            public void setReCheckStatus(String reCheckStatus) {
                ReCheckStatus = reCheckStatus;
            }

            public String isReCollectStatus() {
                return ReCollectStatus;
            }

            public void setReCollectStatus(String reCollectStatus) {
                ReCollectStatus = reCollectStatus;
            }

            /**
             * ReportTypeCode is the last field of the service row and, like the rest, is stored
             * without checks.
             */
            public String getReportTypeCode() {
                return ReportTypeCode;
            }

            public void setReportTypeCode(String reportTypeCode) {
                ReportTypeCode = reportTypeCode;
            }
        }
    }
}
