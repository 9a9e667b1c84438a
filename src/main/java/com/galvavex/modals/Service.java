/*
 * Gson-mapped form of one service entry, binding each JSON key named in @SerializedName to a
 * private m-prefixed field. Identifiers are Long, flags Boolean and text String, all boxed, so a
 * missing or null key leaves the field null rather than zero or false. ClinicalHistory and
 * OrderStatus are typed Object, so Gson fills them with whatever JSON type arrives, such as a
 * String, a Double or a map. Its keys match the capitalized field names of PatientListModels,
 * which keeps the same values as Strings.
 */
package com.galvavex.modals;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class Service {

    /**
     * AnalyteID is text while AnalyteNo just below is numeric; both come from separate JSON keys.
     */
    @SerializedName("AnalyteID")
    private String mAnalyteID;
    /**
     * A JSON number with a fractional part, such as 12.5, cannot be read into this Long, and Gson
     * reports a syntax error for the whole document.
     */
    @SerializedName("AnalyteNo")
    private Long mAnalyteNo;
    @SerializedName("AnalyteTemplateID")
    private String mAnalyteTemplateID;
    /**
     * Declared as Object, so a JSON string arrives as String, a number as Double and an object as
     * a map; callers must check the runtime type.
     */
    @SerializedName("ClinicalHistory")
    private Object mClinicalHistory;
    @SerializedName("GroupName")
    private String mGroupName;
    @SerializedName("GroupsNo")
    private Long mGroupsNo;
    @SerializedName("IsApprove")
    private Boolean mIsApprove;
    @SerializedName("IsGroup")
    private Boolean mIsGroup;
    @SerializedName("OrderDeptNo")
    private String mOrderDeptNo;
    @SerializedName("OrderDetailNo")
    private Long mOrderDetailNo;
    @SerializedName("OrderListNo")
    private Long mOrderListNo;
    @SerializedName("OrderNo")
    private Long mOrderNo;
    /**
     * Same as ClinicalHistory: its runtime type follows whatever JSON value the key carries.
     */
    @SerializedName("OrderStatus")
    private Object mOrderStatus;
    @SerializedName("OrderTemplateresultNo")
    private Long mOrderTemplateresultNo;
    @SerializedName("ReCheckStatus")
    private Boolean mReCheckStatus;
    @SerializedName("ReCollectStatus")
    private Boolean mReCollectStatus;
    @SerializedName("ReportTypeCode")
    private String mReportTypeCode;
    @SerializedName("Result")
    private String mResult;
    @SerializedName("ServiceName")
    private String mServiceName;
    @SerializedName("ServiceNo")
    private Long mServiceNo;
    @SerializedName("SubjectEncounterNo")
    private Long mSubjectEncounterNo;

    public String getAnalyteID() {
        return mAnalyteID;
    }

    public void setAnalyteID(String analyteID) {
        mAnalyteID = analyteID;
    }

    public Long getAnalyteNo() {
        return mAnalyteNo;
    }

    public void setAnalyteNo(Long analyteNo) {
        mAnalyteNo = analyteNo;
    }

    public String getAnalyteTemplateID() {
        return mAnalyteTemplateID;
    }

    public void setAnalyteTemplateID(String analyteTemplateID) {
        mAnalyteTemplateID = analyteTemplateID;
    }

    public Object getClinicalHistory() {
        return mClinicalHistory;
    }

    public void setClinicalHistory(Object clinicalHistory) {
        mClinicalHistory = clinicalHistory;
    }

    public String getGroupName() {
        return mGroupName;
    }

    public void setGroupName(String groupName) {
        mGroupName = groupName;
    }

    public Long getGroupsNo() {
        return mGroupsNo;
    }

    public void setGroupsNo(Long groupsNo) {
        mGroupsNo = groupsNo;
    }

    /**
     * The return is a boxed Boolean; writing "if (s.getIsApprove())" throws NullPointerException
     * when the key was absent.
     */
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

    public String getOrderDeptNo() {
        return mOrderDeptNo;
    }

    public void setOrderDeptNo(String orderDeptNo) {
        mOrderDeptNo = orderDeptNo;
    }

    public Long getOrderDetailNo() {
        return mOrderDetailNo;
    }

    public void setOrderDetailNo(Long orderDetailNo) {
        mOrderDetailNo = orderDetailNo;
    }

    public Long getOrderListNo() {
        return mOrderListNo;
    }

    public void setOrderListNo(Long orderListNo) {
        mOrderListNo = orderListNo;
    }

    public Long getOrderNo() {
        return mOrderNo;
    }

    public void setOrderNo(Long orderNo) {
        mOrderNo = orderNo;
    }

    public Object getOrderStatus() {
        return mOrderStatus;
    }

    public void setOrderStatus(Object orderStatus) {
        mOrderStatus = orderStatus;
    }

    public Long getOrderTemplateresultNo() {
        return mOrderTemplateresultNo;
    }

    public void setOrderTemplateresultNo(Long orderTemplateresultNo) {
        mOrderTemplateresultNo = orderTemplateresultNo;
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

    public String getReportTypeCode() {
        return mReportTypeCode;
    }

    public void setReportTypeCode(String reportTypeCode) {
        mReportTypeCode = reportTypeCode;
    }

    public String getResult() {
        return mResult;
    }

    public void setResult(String result) {
        mResult = result;
    }

    public String getServiceName() {
        return mServiceName;
    }

    public void setServiceName(String serviceName) {
        mServiceName = serviceName;
    }

    public Long getServiceNo() {
        return mServiceNo;
    }

    public void setServiceNo(Long serviceNo) {
        mServiceNo = serviceNo;
    }

    /**
     * The Long value is null when the key is missing, so unboxing it to long throws.
     */
    public Long getSubjectEncounterNo() {
        return mSubjectEncounterNo;
    }

    public void setSubjectEncounterNo(Long subjectEncounterNo) {
        mSubjectEncounterNo = subjectEncounterNo;
    }

}
