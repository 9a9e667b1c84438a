/*
 * Holds one row of a result-approval list as 33 plain String fields. The full constructor fills
 * them all at once; the no-argument constructor leaves them empty to be filled through the
 * setters. The type adds no logic: no parsing, no validation and no defaults, so flags, numbers
 * and ranges stay text and each caller must convert them itself. Because every field is public,
 * code can read or write a field directly as well as through its accessor, and both paths see the
 * same value.
 */
package com.galvavex.modals;

/**
 * Equality and hashing are inherited from Object, so two instances with identical field values are
 * still distinct entries in a list or set.
 */
public class ApprovalListModels {

    /**
     * Every value is a String, including the Is... flags and the RangeFrom/RangeTo and
     * CRRangeFrom/CRRangeTo bounds, so a bound of "10.5" stays text until a caller parses it.
     * Capitalisation is mixed, so interNotes and IsRecheck differ only in case style. Any code
     * that looks fields up by name must match that spelling exactly.
     */
    public String serviceName, orderDetailNo, subjectEncounterNo, subjectNo, orderNo, orderListNo, result, dIResult, sampleType, unit,
            referenceRange, analyteNo, analyteComponentNo, outsourceReportLink, interNotes, IsRecheck, IsRecollect, IsApprove,
            ResultType, ResultComments, RangeFrom, RangeTo, CRRangeFrom, CRRangeTo, MasterInterNotesWithHtml, IsMandatory,
            DepartmentNo, GroupsNo, ProfileNo, AnalyserNo, MethodName, IsAutoApprove, IsFormulas;

    /**
     * Arguments are positional and all of type String, so the compiler cannot catch two swapped
     * values. Each argument goes to the field of the same name in the order of the field list, so
     * the 18th argument, isApprove, lands in IsApprove. Nulls are stored as given.
     */
    public ApprovalListModels(String serviceName, String orderDetailNo, String subjectEncounterNo, String subjectNo, String orderNo, String orderListNo, String result, String dIResult, String sampleType, String unit, String referenceRange, String analyteNo, String analyteComponentNo, String outsourceReportLink, String interNotes, String isRecheck, String isRecollect, String isApprove, String resultType, String resultComments, String rangeFrom, String rangeTo, String CRRangeFrom, String CRRangeTo, String masterInterNotesWithHtml, String isMandatory, String departmentNo, String groupsNo, String profileNo, String analyserNo, String methodName, String isAutoApprove, String isFormulas) {
        this.serviceName = serviceName;
        this.orderDetailNo = orderDetailNo;
        this.subjectEncounterNo = subjectEncounterNo;
        this.subjectNo = subjectNo;
        this.orderNo = orderNo;
        this.orderListNo = orderListNo;
        this.result = result;
        this.dIResult = dIResult;
        this.sampleType = sampleType;
        this.unit = unit;
        this.referenceRange = referenceRange;
        this.analyteNo = analyteNo;
        this.analyteComponentNo = analyteComponentNo;
        this.outsourceReportLink = outsourceReportLink;
        this.interNotes = interNotes;
        // Capitalised fields are assigned without this. because their names differ from the
        // lower-case parameters. Fields whose names match a parameter, such as CRRangeFrom, need
        // this. so the parameter is not assigned to itself.
        IsRecheck = isRecheck;
        IsRecollect = isRecollect;
        IsApprove = isApprove;
        ResultType = resultType;
        ResultComments = resultComments;
        RangeFrom = rangeFrom;
        RangeTo = rangeTo;
        this.CRRangeFrom = CRRangeFrom;
        this.CRRangeTo = CRRangeTo;
        MasterInterNotesWithHtml = masterInterNotesWithHtml;
        IsMandatory = isMandatory;
        DepartmentNo = departmentNo;
        GroupsNo = groupsNo;
        ProfileNo = profileNo;
        AnalyserNo = analyserNo;
        MethodName = methodName;
        IsAutoApprove = isAutoApprove;
        IsFormulas = isFormulas;
    }

    /**
     * The IsFormulas accessors sit apart from the rest but work the same way: they store and
     * return the reference unchanged.
     */
    public String getIsFormulas() {
        return IsFormulas;
    }

    public void setIsFormulas(String isFormulas) {
        IsFormulas = isFormulas;
    }

    /**
     * Every field starts as null. A getter on an unfilled instance returns null, not an empty
     * string, until the matching setter or a direct field write runs.
     */
    public ApprovalListModels() {
    }

    public String getInterNotes() {
        return interNotes;
    }

    public void setInterNotes(String interNotes) {
        this.interNotes = interNotes;
    }

    public String getIsRecheck() {
        return IsRecheck;
    }

    public void setIsRecheck(String isRecheck) {
        IsRecheck = isRecheck;
    }

    public String getIsRecollect() {
        return IsRecollect;
    }

    public void setIsRecollect(String isRecollect) {
        IsRecollect = isRecollect;
    }

    public String getIsApprove() {
        return IsApprove;
    }

    public void setIsApprove(String isApprove) {
        IsApprove = isApprove;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getResultType() {
        return ResultType;
    }

    public void setResultType(String resultType) {
        ResultType = resultType;
    }

    public String getOrderDetailNo() {
        return orderDetailNo;
    }

    public void setOrderDetailNo(String orderDetailNo) {
        this.orderDetailNo = orderDetailNo;
    }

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

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    /**
     * The accessor keeps the lower-case d of dIResult, so it is getdIResult, not getDIResult, and
     * callers must use this exact spelling.
     */
    public String getdIResult() {
        return dIResult;
    }

    public void setdIResult(String dIResult) {
        this.dIResult = dIResult;
    }

    public String getSampleType() {
        return sampleType;
    }

    public void setSampleType(String sampleType) {
        this.sampleType = sampleType;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getReferenceRange() {
        return referenceRange;
    }

    public void setReferenceRange(String referenceRange) {
        this.referenceRange = referenceRange;
    }

    public String getAnalyteNo() {
        return analyteNo;
    }

    public void setAnalyteNo(String analyteNo) {
        this.analyteNo = analyteNo;
    }

    public String getAnalyteComponentNo() {
        return analyteComponentNo;
    }

    public void setAnalyteComponentNo(String analyteComponentNo) {
        this.analyteComponentNo = analyteComponentNo;
    }

    public String getOutsourceReportLink() {
        return outsourceReportLink;
    }

    public void setOutsourceReportLink(String outsourceReportLink) {
        this.outsourceReportLink = outsourceReportLink;
    }

    /**
     * From here on each setter comes before its getter, an order that has no effect on behaviour.
     */
    public void setResultComments(String resultComments) {
        ResultComments = resultComments;
    }

    public String getResultComments() {
        return ResultComments;
    }

    public void setRangeFrom(String rangeFrom) {
        RangeFrom = rangeFrom;
    }

    public String getRangeFrom() {
        return RangeFrom;
    }

    public void setRangeTo(String rangeTo) {
        RangeTo = rangeTo;
    }

    public String getRangeTo() {
        return RangeTo;
    }

    public void setCRRangeFrom(String CRRangeFrom) {
        this.CRRangeFrom = CRRangeFrom;
    }

    public String getCRRangeFrom() {
        return CRRangeFrom;
    }

    public void setCRRangeTo(String CRRangeTo) {
        this.CRRangeTo = CRRangeTo;
    }

    public String getCRRangeTo() {
        return CRRangeTo;
    }

    /**
     * The value is stored as given; nothing here escapes or strips any markup in it.
     */
    public void setMasterInterNotesWithHtml(String masterInterNotesWithHtml) {
        MasterInterNotesWithHtml = masterInterNotesWithHtml;
    }

    public String getMasterInterNotesWithHtml() {
        return MasterInterNotesWithHtml;
    }

    public void setIsMandatory(String isMandatory) {
        IsMandatory = isMandatory;
    }

    public String getIsMandatory() {
        return IsMandatory;
    }

    public void setDepartmentNo(String departmentNo) {
        DepartmentNo = departmentNo;
    }

    public String getDepartmentNo() {
        return DepartmentNo;
    }

    public void setGroupsNo(String groupsNo) {
        GroupsNo = groupsNo;
    }

    public String getGroupsNo() {
        return GroupsNo;
    }

    public void setProfileNo(String profileNo) {
        ProfileNo = profileNo;
    }

    public String getProfileNo() {
        return ProfileNo;
    }

    public void setAnalyserNo(String analyserNo) {
        AnalyserNo = analyserNo;
    }

    public String getAnalyserNo() {
        return AnalyserNo;
    }

    public void setMethodName(String methodName) {
        MethodName = methodName;
    }

    public String getMethodName() {
        return MethodName;
    }

    /**
     * IsAutoApprove is only a stored string; nothing in this type reads or acts on it.
     */
    public void setIsAutoApprove(String isAutoApprove) {
        IsAutoApprove = isAutoApprove;
    }

    public String getIsAutoApprove() {
        return IsAutoApprove;
    }
}
