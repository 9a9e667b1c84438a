/*
 * Holds one record of several unrelated kinds as public String fields: a patient summary, an
 * ordered test or service with approval, re-check and re-collect flags, a document with a check
 * mark, or a department sample line. Each constructor fills one subset of fields and leaves the
 * rest null, with isChecked false. Nearly all parameters are String, so the overload is chosen by
 * argument count alone, and no two all-String constructors can share a count. Several values exist
 * twice, as a capitalized and a lowercase field (OrderNo and orderNo, Result and result,
 * SubjectEncounterNo and subjectEncounterNo), and each such pair's getter reads the lowercase one.
 */
package com.galvavex.modals;

import org.json.JSONObject;

public class PatientListModels {
    /**
     * IsGroup, IsApprove, IsReCheck, IsReCollect, ReCheckStatus and ReCollectStatus hold flags as
     * text; nothing in this class parses or checks their values.
     */
    public String TestName;
    public String IsGroup;
    public String IsApprove;
    public String ReCheckStatus;
    public String ReCollectStatus;
    public String patientName;
    public String patientId;
    public String patientAge;
    public String patientGender;
    public String result;
    /**
     * Lowercase service number read by getServieNo; the 8- and 11-argument constructors fill it,
     * while the 13- and 14-argument ones write the separate ServiceNo field instead.
     */
    public String servieNo;
    public String IsReCheck;
    public String IsReCollect;

    /**
     * The accessors from here to getOrderTemplateresultNo use capitalized fields declared further
     * down, which are the same ones the 13- and 14-argument constructors fill.
     */
    public void setAnalyteNo(String analyteNo) {
        this.AnalyteNo = analyteNo;
    }

    public String getAnalyteNo() {
        return AnalyteNo;
    }

    public void setClinicalHistory(String clinicalHistory) {
        this.ClinicalHistory = clinicalHistory;
    }

    public String getClinicalHistory() {
        return ClinicalHistory;
    }

    public void setGroupsNo(String groupsNo) {
        this.GroupsNo = groupsNo;
    }

    public String getGroupsNo() {
        return GroupsNo;
    }

    public void setOrderDeptNo(String orderDeptNo) {
        this.OrderDeptNo = orderDeptNo;
    }

    public String getOrderDeptNo() {
        return OrderDeptNo;
    }

    public void setOrderTemplateresultNo(String orderTemplateresultNo) {
        this.OrderTemplateresultNo = orderTemplateresultNo;
    }

    public String getOrderTemplateresultNo() {
        return OrderTemplateresultNo;
    }

    public void setTestName(String TestName) {
        this.TestName = TestName;
    }

    public String getTestName() {
        return TestName;
    }

    public void setReCheckStatus(String ReCheckStatus) {
        this.ReCheckStatus = ReCheckStatus;
    }

    public String getReCheckStatus() {
        return ReCheckStatus;
    }

    public void setReCollectStatus(String ReCollectStatus) {
        this.ReCollectStatus = ReCollectStatus;
    }

    public String getReCollectStatus() {
        return ReCollectStatus;
    }

    public void setIsApprove(String IsApprove) {
        this.IsApprove = IsApprove;
    }

    public String getIsApprove() {
        return IsApprove;
    }

    public void setIsReCheck(String IsReCheck) {
        this.IsReCheck = IsReCheck;
    }

    public String getIsReCheck() {
        return IsReCheck;
    }

    public void setIsReCollect(String IsReCollect) {
        this.IsReCollect = IsReCollect;
    }

    public String getIsReCollect() {
        return IsReCollect;
    }


    /**
     * Reads lowercase result, which only the 8- and 11-argument constructors fill; a value passed
     * as Result to the 13- or 14-argument constructor is not returned here.
     */
    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getServieNo() {
        return servieNo;
    }

    public void setServieNo(String servieNo) {
        this.servieNo = servieNo;
    }
    public String getIsGroup() {
        return IsGroup;
    }

    public void setIsGroup(String isGroup) {
        IsGroup = isGroup;
    }
    /**
     * Lowercase order fields read by getOrderDetailNo and getOrderNo; OrderDetailNo and OrderNo
     * further down are distinct fields.
     */
    public String orderDetailNo;
    public String orderNo;

    /**
     * Fills the lowercase order, service and result fields, so getOrderDetailNo, getOrderNo,
     * getOrderListNo, getResult, getServieNo, getServiceName and getSubjectEncounterNo all see
     * these values; the approval flags stay null.
     */
    public PatientListModels(String serviceName, String subjectEncounterNo, String orderDetailNo, String orderNo, String orderListNo,
                             String IsGroup, String result,String servieNo) {
        this.serviceName = serviceName;
        this.subjectEncounterNo = subjectEncounterNo;
        this.orderDetailNo = orderDetailNo;
        this.orderNo = orderNo;
        this.orderListNo = orderListNo;
        this.IsGroup=IsGroup;
        this.result=result;
        this.servieNo=servieNo;
    }
    /**
     * Same as the 8-argument form, plus the approve, re-check and re-collect flags as the last
     * three arguments.
     */
    public PatientListModels(String serviceName, String subjectEncounterNo, String orderDetailNo, String orderNo, String orderListNo,
                             String isGroup, String result, String servieNo, String isApprove, String isReCheck, String isReCollect) {
        this.serviceName = serviceName;
        this.subjectEncounterNo = subjectEncounterNo;
        this.orderDetailNo = orderDetailNo;
        this.orderNo = orderNo;
        this.orderListNo = orderListNo;
        this.IsGroup = isGroup;
        this.result = result;
        this.servieNo = servieNo;
        this.IsApprove = isApprove;
        this.IsReCheck = isReCheck;
        this.IsReCollect = isReCollect;
    }


    /**
     * Patient row with flags; it is the 7-argument patient constructor plus IsApprove, IsReCheck
     * and IsReCollect.
     */
    public PatientListModels(String patientName, String patientId, String patientAge, String patientGender, String subjectNo,
                             String subjectEncounterNo, String visitId,String IsApprove,String IsReCheck,String IsReCollect) {

        this.patientName = patientName;

        this.patientId = patientId;

        this.patientAge = patientAge;

        this.patientGender = patientGender;

        this.subjectNo = subjectNo;

        this.subjectEncounterNo = subjectEncounterNo;

        this.visitId = visitId;
        this.IsApprove=IsApprove;
        this.IsReCheck=IsReCheck;
        this.IsReCollect=IsReCollect;
        this.IsApprove=IsApprove;
        this.IsReCheck=IsReCheck;
        this.IsReCollect=IsReCollect;
    }


    /**
     * Capitalized twins of several lowercase fields; only the constructors with 13 and 14
     * parameters write them.
     */
    public String ServiceNames, ClinicalHistory, GroupName, GroupsNo, OrderDeptNo, OrderDetailNo;
    public String OrderListNo, OrderNo, OrderTemplateresultNo, Result, ServiceName, ServiceNo, SubjectEncounterNo;

    /**
     * Values it stores for AnalyteNo, ServiceNames, ClinicalHistory, GroupsNo, OrderDeptNo and
     * OrderTemplateresultNo are readable through getters; GroupName, OrderDetailNo, OrderListNo,
     * OrderNo, Result, ServiceNo and SubjectEncounterNo are readable only as public fields.
     */
    public PatientListModels(String AnalyteNo, String ServiceNames,
                             String ClinicalHistory, String GroupName, String GroupsNo,
                             String OrderDeptNo, String OrderDetailNo,
                             String OrderListNo, String OrderNo,
                             String OrderTemplateresultNo, String Result, String ServiceNo,
                             String SubjectEncounterNo) {
        this.AnalyteNo = AnalyteNo;
        this.ServiceNames = ServiceNames;
        this.ClinicalHistory = ClinicalHistory;
        this.GroupName = GroupName;
        this.GroupsNo = GroupsNo;
        this.OrderDeptNo = OrderDeptNo;
        this.OrderDetailNo = OrderDetailNo;
        this.OrderListNo = OrderListNo;
        this.OrderNo = OrderNo;
        this.OrderTemplateresultNo = OrderTemplateresultNo;
        this.Result = Result;
        this.ServiceNo = ServiceNo;
        this.SubjectEncounterNo = SubjectEncounterNo;
    }

    public String AnalyteNo;
    /**
     * Set only by the 14-argument constructor and read only as a field, since no getter returns
     * it.
     */
    public JSONObject services;

    /**
     * Differs from the 13-String form by taking the singular ServiceName instead of ServiceNames,
     * and by also storing the services object.
     */
    public PatientListModels(String AnalyteNo,
                             String ClinicalHistory, String GroupName, String GroupsNo,
                             String OrderDeptNo, String OrderDetailNo,
                             String OrderListNo, String OrderNo,
                             String OrderTemplateresultNo, String Result,
                             String ServiceName, String ServiceNo,
                             String SubjectEncounterNo, JSONObject services) {
        this.AnalyteNo = AnalyteNo;
        this.ClinicalHistory = ClinicalHistory;
        this.GroupName = GroupName;
        this.GroupsNo = GroupsNo;
        this.OrderDeptNo = OrderDeptNo;
        this.OrderDetailNo = OrderDetailNo;
        this.OrderListNo = OrderListNo;
        this.OrderNo = OrderNo;
        this.OrderTemplateresultNo = OrderTemplateresultNo;
        this.Result = Result;
        this.ServiceName = ServiceName;
        this.ServiceNo = ServiceNo;
        this.SubjectEncounterNo = SubjectEncounterNo;
        this.services = services;
    }

    public String serviceName, orderListNo;

    public PatientListModels(String serviceName, String orderListNo) {
        this.serviceName = serviceName;
        this.orderListNo = orderListNo;

    }

    public String visitId, subjectNo, subjectEncounterNo;

    /**
     * Argument order is visitId, subjectEncounterNo, subjectNo, unlike the 7-argument constructor
     * where subjectNo comes first; for example, ("V1", "E9", "S3") gives subjectEncounterNo "E9"
     * and subjectNo "S3".
     */
    public PatientListModels(String visitId, String subjectEncounterNo, String subjectNo) {
        this.visitId = visitId;
        this.subjectEncounterNo = subjectEncounterNo;
        this.subjectNo = subjectNo;
    }

    public String documentType, fileUrl;

    /**
     * Stores isChecked, so a document built as checked reports itself checked.
     */
    public PatientListModels(String documentType, String fileUrl, boolean isChecked) {
        this.documentType = documentType;
        this.fileUrl = fileUrl;
        this.isChecked = isChecked;

    }

    public String departmentName, sampleType, barcode, status;

    /**
     * Patient row without flags, so IsApprove, IsReCheck and IsReCollect stay null.
     */
    public PatientListModels(String patientName, String patientId, String patientAge, String patientGender, String subjectNo,
                             String subjectEncounterNo, String visitId) {
        this.patientName = patientName;
        this.patientId = patientId;
        this.patientAge = patientAge;
        this.patientGender = patientGender;
        this.subjectNo = subjectNo;
        this.subjectEncounterNo = subjectEncounterNo;
        this.visitId = visitId;
    }


    /**
     * Sample row; serviceName goes to the lowercase field that getServiceName reads.
     */
    public PatientListModels(String departmentName, String serviceName, String sampleType, String barcode, String status) {
        this.departmentName = departmentName;
        this.serviceName = serviceName;
        this.sampleType = sampleType;
        this.barcode = barcode;
        this.status = status;
    }

    /**
     * Stores subjectEncounterNo in the lowercase field that getSubjectEncounterNo reads.
     */
    public PatientListModels(String TestName, String isGroup, String isApprove, String reCheckStatus, String reCollectStatus,
                             String subjectEncounterNo) {
        this.TestName = TestName;
        this.IsGroup = isGroup;
        this.IsApprove = isApprove;
        this.ReCheckStatus = reCheckStatus;
        this.ReCollectStatus = reCollectStatus;
        this.subjectEncounterNo = subjectEncounterNo;
    }

    /**
     * The initializer runs before every constructor body, so only the two constructors taking a
     * boolean, or setChecked, change it.
     */
    public boolean isChecked = false;
    /**
     * Filled by no constructor; set through setGroupName, setId or the fields directly.
     */
    public String groupName, id;

    public PatientListModels(boolean isChecked) {
        this.isChecked = isChecked;
    }


    /**
     * Leaves every String null and isChecked false, so values must come from setters or field
     * writes.
     */
    public PatientListModels() {

    }

    /**
     * Reads lowercase groupName, not the GroupName written by the 13- and 14-argument
     * constructors.
     */
    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }


    public String getPatientName() {
        return patientName;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public String getPatientId() {
        return patientId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public String getPatientAge() {
        return patientAge;
    }

    public void setPatientAge(String patientAge) {
        this.patientAge = patientAge;
    }

    public String getPatientGender() {
        return patientGender;
    }

    public void setPatientGender(String patientGender) {
        this.patientGender = patientGender;
    }


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * This isChecked and setChecked pair follow the JavaBeans naming for a boolean property called
     * checked.
     */
    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public String getOrderDetailNo() {
        return orderDetailNo;
    }

    public void setOrderDetailNo(String orderDetailNo) {
        this.orderDetailNo = orderDetailNo;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getOrderListNo() {
        return orderListNo;
    }

    public void setOrderListNo(String orderListNo) {
        this.orderListNo = orderListNo;
    }

    public String getDocumentType() {
        return documentType;
    }

    public void setDocumentType(String documentType) {
        this.documentType = documentType;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getVisitId() {
        return visitId;
    }

    public void setVisitId(String visitId) {
        this.visitId = visitId;
    }

    /**
     * Filled by the 2-, 3-, 6-, 7-, 8-, 10- and 11-argument String constructors, not by those
     * writing SubjectEncounterNo.
     */
    public String getSubjectEncounterNo() {
        return subjectEncounterNo;
    }

    public void setSubjectEncounterNo(String subjectEncounterNo) {
        this.subjectEncounterNo = subjectEncounterNo;
    }

    public String getSubjectNo() {
        return subjectNo;
    }

    public void setSubjectNo(String subjectNo) {
        this.subjectNo = subjectNo;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Returns the capitalized ServiceNames, which only the 13-String constructor fills.
     */
    public String getServiceNames() {
        return ServiceNames;
    }

    public void setServiceNames(String serviceNames) {
        ServiceNames = serviceNames;
    }

    /**
     * Filled by the 2-, 5-, 8- and 11-argument constructors; the 14-argument constructor writes
     * ServiceName instead, which this does not return.
     */
    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getSampleType() {
        return sampleType;
    }

    public void setSampleType(String sampleType) {
        this.sampleType = sampleType;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }
}
