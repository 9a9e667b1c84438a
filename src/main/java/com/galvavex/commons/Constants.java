/*
 * Holds the backend request addresses as static strings, each computed once when the class is
 * first used; screens pass them straight to their POST requests as the URL.
 */
package com.galvavex.commons;

/**
 * Addresses of the backend endpoints: the base address followed by each field's own name. The base
 * comes from the system property "galvavex.baseUrl" and points at this machine by default.
 */
public class Constants {

    /**
     * Read from the system property when the class loads; it must end with "/" because each name
     * is appended with no separator, so a base "X/" gives "X/otp" for otp.
     */
    public static String BaseUrl = System.getProperty("galvavex.baseUrl", "http://127.0.0.1:8080/");

    /**
     * Each endpoint copies BaseUrl's value at class load; assigning BaseUrl afterwards does not
     * change any of them, since they are never recomputed.
     */
    public static String tokenNew = BaseUrl + "tokenNew";
    public static String forgetPassword = BaseUrl + "forgetPassword";
    public static String otp = BaseUrl + "otp";
    public static String profile = BaseUrl + "profile";
    public static String updateProfile = BaseUrl + "updateProfile";
    public static String homeDetails = BaseUrl + "homeDetails";
    public static String getDashboard = BaseUrl + "getDashboard";
    public static String getPatientListBranchDetails = BaseUrl + "getPatientListBranchDetails";
    public static String getPatientList = BaseUrl + "getPatientList";
    public static String getVisitService = BaseUrl + "getVisitService";
    public static String getPrintPDF = BaseUrl + "getPrintPDF";
    public static String getGeneralApprovalPatientList = BaseUrl + "getGeneralApprovalPatientList";
    public static String getGeneralApprovalServiceDetails = BaseUrl + "getGeneralApprovalServiceDetails";
    public static String getGeneralApprovalPreview = BaseUrl + "getGeneralApprovalPreview";
    public static String getInsertGeneralApprovalService = BaseUrl + "getInsertGeneralApprovalService";
    public static String getPathologyDeltaDetails = BaseUrl + "getPathologyDeltaDetails";
    public static String unLockPatient = BaseUrl + "unLockPatient";
    public static String getABREPatientList = BaseUrl + "getABREPatientList";
    public static String getABREServiceDetails = BaseUrl + "getABREServiceDetails";
    public static String getABREPreview = BaseUrl + "getABREPreview";
    public static String getInsertABREServiceDetails = BaseUrl + "getInsertABREServiceDetails";
    public static String getROARPatientList = BaseUrl + "getROARPatientList";
    public static String getROARServiceDetails = BaseUrl + "getROARServiceDetails";
    public static String getPreviewPDF = BaseUrl + "getPreviewPDF";
    public static String getInsertROARServiceDetails = BaseUrl + "getInsertROARServiceDetails";
    public static String getRecallPatientList = BaseUrl + "getRecallPatientList";
    public static String getRecallServiceDetails = BaseUrl + "getRecallServiceDetails";
    public static String getInsertRecall = BaseUrl + "getInsertRecall";
    public static String getChatCommunication = BaseUrl + "getChatCommunication";
    public static String getInsertChatCommunication = BaseUrl + "getInsertChatCommunication";
    public static String DeleteChatCommunication = BaseUrl + "DeleteChatCommunication";
}
