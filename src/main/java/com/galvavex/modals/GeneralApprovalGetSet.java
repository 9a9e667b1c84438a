/*
 * Mutable data holders for an approval record: patient and visit details at the top, then a tree
 * of departments, each holding groups, each holding services, each of which may hold analyte
 * components. There is no logic beyond plain accessors, so every getter hands back the stored
 * reference and every setter replaces it, including whole lists, which are shared rather than
 * copied. Nothing is validated or defaulted: unset String, Object and List fields read as null,
 * int fields as 0 and boolean fields as false, so a caller walking the tree must check each list
 * for null before iterating.
 */
package com.galvavex.modals;

import java.util.List;

/**
 * Top-level holder combining patient and visit strings, tenant and branch numbers, a numeric
 * status and message text, and the department list that roots the nested tree.
 */
public class GeneralApprovalGetSet {

    /**
     * Age is held as text, not a number, so any arithmetic or sorting on it needs parsing by the
     * caller; the same goes for the ID fields below.
     */
    private String PatientName;
    private String PatientID;
    private String Age;
    private String ReferredBy;
    private String Gender;
    private String VisitID;
    private String DoctorComments;
    /**
     * Tenant and branch numbers are primitive ints, so an unset value cannot be told apart from an
     * explicit 0.
     */
    private int TenantNo;
    private int TenantBranchNo;
    /**
     * Status here is an int, whereas the GetSet holder keeps its Status as a String; values moved
     * between the two need conversion.
     */
    private int Status;
    /**
     * Message and Status are set independently; nothing here derives one from the other.
     */
    private String Message;
    /**
     * Root of the nested tree; it may be null or empty, and no code here requires department names
     * to be unique.
     */
    private List<DepartmentsBean> Departments;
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

    public String getGender() {
        return Gender;
    }

    public void setGender(String gender) {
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

    public int getTenantNo() {
        return TenantNo;
    }

    public void setTenantNo(int tenantNo) {
        TenantNo = tenantNo;
    }

    public int getTenantBranchNo() {
        return TenantBranchNo;
    }

    public void setTenantBranchNo(int tenantBranchNo) {
        TenantBranchNo = tenantBranchNo;
    }

    public int getStatus() {
        return Status;
    }

    public void setStatus(int status) {
        Status = status;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }

    /**
     * Returns the live list, so adding or removing departments through it changes this object's
     * state directly.
     */
    public List<DepartmentsBean> getDepartments() {
        return Departments;
    }

    /**
     * Stores the caller's list reference itself; later changes the caller makes to that list show
     * up here too.
     */
    public void setDepartments(List<DepartmentsBean> departments) {
        Departments = departments;
    }

    /**
     * One department node: a name plus the groups filed under it. Declared static, so it can be
     * created without an enclosing GeneralApprovalGetSet instance.
     */
    public static class DepartmentsBean {

        private String DepartmentName;
        /**
         * Null until set; a group has no link back to its department other than being held in this
         * list.
         */
        private List<GroupsBean> Groups;

        public String getDepartmentName() {
            return DepartmentName;
        }

        public void setDepartmentName(String departmentName) {
            DepartmentName = departmentName;
        }

        public List<GroupsBean> getGroups() {
            return Groups;
        }

        public void setGroups(List<GroupsBean> groups) {
            Groups = groups;
        }

        /**
         * Group node carrying three independent yes/no flags and its list of services; nothing
         * here limits how many flags are set at once or makes them agree with the flags on its
         * services.
         */
        public static class GroupsBean {

            private String GroupName;

            /**
             * Primitive booleans, so an absent value reads as false rather than null; an unset
             * group looks the same as one explicitly marked false.
             */
            private boolean IsRecheck;
            private boolean IsRecollect;
            private boolean IsApprove;
            private List<ServicesBean> Services;

            public String getGroupName() {
                return GroupName;
            }

            public void setGroupName(String groupName) {
                GroupName = groupName;
            }

            /**
             * Accessor names keep the field's Is prefix, giving isIsRecheck; renaming them changes
             * the public method names that callers use.
             */
            public boolean isIsRecheck() {
                return IsRecheck;
            }

            public void setIsRecheck(boolean isRecheck) {
                IsRecheck = isRecheck;
            }

            public boolean isIsRecollect() {
                return IsRecollect;
            }

            public void setIsRecollect(boolean isRecollect) {
                IsRecollect = isRecollect;
            }

            public boolean isIsApprove() {
                return IsApprove;
            }

            public void setIsApprove(boolean isApprove) {
                IsApprove = isApprove;
            }

            public List<ServicesBean> getServices() {
                return Services;
            }

            public void setServices(List<ServicesBean> services) {
                Services = services;
            }

            /**
             * Service node holding one result line: identifiers, the result text, units, normal
             * and critical ranges, flags, and an optional list of analyte components. Its fields
             * are split into two blocks, one before and one after the accessors; Java allows
             * members in any order, so both blocks belong to every instance alike.
             */
            public static class ServicesBean {
                private String ServiceName;
                /**
                 * Order, subject and encounter identifiers are ints here, while the component
                 * class below stores AnalyteNo, SubjectNo and AnalyserNo as Strings; copying
                 * between the levels needs String.valueOf or Integer.parseInt, the latter throwing
                 * NumberFormatException on non-numeric text.
                 */
                private int OrderDetailNo;
                private int SubjectEncounterNo;
                private int SubjectNo;
                private int OrderNo;
                private int OrderListNo;
                /**
                 * Result and ResultComments are free text with no enforced format, so numeric and
                 * narrative results share the same field.
                 */
                private String Result;
                private String ResultComments;
                private String SampleType;
                private String Unit;
                private String ReferenceRange;
                /**
                 * Range bounds are kept as text, so comparing a result against RangeFrom and
                 * RangeTo requires parsing both sides; for example a Result of "5.2" against "3.5"
                 * and "6.0" must become numbers first, since String comparison orders "10" before
                 * "3.5".
                 */
                private String RangeFrom;
                private String RangeTo;
                private String CriticalReferenceRange;
                /**
                 * Critical-range bounds are a second pair, separate from RangeFrom and RangeTo;
                 * nothing here checks how the two ranges relate.
                 */
                private String CRRangeFrom;
                private String CRRangeTo;
                private String ResultFlag;
                private String ResultType;
                private String DIResult;
                private String AnalyteValues;
                private String AbnormalValue;
                private String DefaultValue;
                /**
                 * AnalyteNo, AnalytecomponentNo, ProfileNo and AnalyserNo read as 0 until set.
                 */
                private int AnalyteNo;
                private int AnalytecomponentNo;
                /**
                 * Two fields whose names differ only by the case of one letter:
                 * AnalytecomponentName is an Object and Analytecomponentname a String.
                 * setAnalytecomponentName writes the first, while setAnalytecomponentname and
                 * getAnalytecomponentnme reach the second, so a value set through one pair is
                 * never visible through the other.
                 */
                private Object AnalytecomponentName;
                private String Analytecomponentname;
                private int ProfileNo;
                private int AnalyserNo;
                private String MethodName;
                public String getServiceName() {
                    return ServiceName;
                }

                public void setServiceName(String serviceName) {
                    ServiceName = serviceName;
                }

                public int getOrderDetailNo() {
                    return OrderDetailNo;
                }

                public void setOrderDetailNo(int orderDetailNo) {
                    OrderDetailNo = orderDetailNo;
                }

                public int getSubjectEncounterNo() {
                    return SubjectEncounterNo;
                }

                public void setSubjectEncounterNo(int subjectEncounterNo) {
                    SubjectEncounterNo = subjectEncounterNo;
                }

                public int getSubjectNo() {
                    return SubjectNo;
                }

                public void setSubjectNo(int subjectNo) {
                    SubjectNo = subjectNo;
                }

                public int getOrderNo() {
                    return OrderNo;
                }

                public void setOrderNo(int orderNo) {
                    OrderNo = orderNo;
                }

                public int getOrderListNo() {
                    return OrderListNo;
                }

                public void setOrderListNo(int orderListNo) {
                    OrderListNo = orderListNo;
                }

                public String getResult() {
                    return Result;
                }

                public void setResult(String result) {
                    Result = result;
                }

                public String getResultComments() {
                    return ResultComments;
                }

                public void setResultComments(String resultComments) {
                    ResultComments = resultComments;
                }

                /**
                 * DIResult is held alongside Result as a separate string; this class does not keep
                 * the two in step.
                 */
                public String getDIResult() {
                    return DIResult;
                }

                /**
                 * The parameter has the field's exact name, so this. is needed to reach the field;
                 * without it the assignment would write the parameter to itself and leave the
                 * field null.
                 */
                public void setDIResult(String DIResult) {
                    this.DIResult = DIResult;
                }

                public String getSampleType() {
                    return SampleType;
                }

                public void setSampleType(String sampleType) {
                    SampleType = sampleType;
                }

                public String getUnit() {
                    return Unit;
                }

                public void setUnit(String unit) {
                    Unit = unit;
                }

                public String getReferenceRange() {
                    return ReferenceRange;
                }

                public void setReferenceRange(String referenceRange) {
                    ReferenceRange = referenceRange;
                }

                public String getRangeFrom() {
                    return RangeFrom;
                }

                public void setRangeFrom(String rangeFrom) {
                    RangeFrom = rangeFrom;
                }

                public String getRangeTo() {
                    return RangeTo;
                }

                public void setRangeTo(String rangeTo) {
                    RangeTo = rangeTo;
                }

                public String getCriticalReferenceRange() {
                    return CriticalReferenceRange;
                }

                public void setCriticalReferenceRange(String criticalReferenceRange) {
                    CriticalReferenceRange = criticalReferenceRange;
                }

                public String getCRRangeFrom() {
                    return CRRangeFrom;
                }

                public void setCRRangeFrom(String CRRangeFrom) {
                    this.CRRangeFrom = CRRangeFrom;
                }

                public String getCRRangeTo() {
                    return CRRangeTo;
                }

                public void setCRRangeTo(String CRRangeTo) {
                    this.CRRangeTo = CRRangeTo;
                }

                public String getResultFlag() {
                    return ResultFlag;
                }

                public void setResultFlag(String resultFlag) {
                    ResultFlag = resultFlag;
                }

                public String getResultType() {
                    return ResultType;
                }

                public void setResultType(String resultType) {
                    ResultType = resultType;
                }

                public String getAnalyteValues() {
                    return AnalyteValues;
                }

                public void setAnalyteValues(String analyteValues) {
                    AnalyteValues = analyteValues;
                }

                public String getAbnormalValue() {
                    return AbnormalValue;
                }

                public void setAbnormalValue(String abnormalValue) {
                    AbnormalValue = abnormalValue;
                }

                public String getDefaultValue() {
                    return DefaultValue;
                }

                public void setDefaultValue(String defaultValue) {
                    DefaultValue = defaultValue;
                }

                public int getAnalyteNo() {
                    return AnalyteNo;
                }

                public void setAnalyteNo(int analyteNo) {
                    AnalyteNo = analyteNo;
                }

                public int getAnalytecomponentNo() {
                    return AnalytecomponentNo;
                }

                public void setAnalytecomponentNo(int analytecomponentNo) {
                    AnalytecomponentNo = analytecomponentNo;
                }

                /**
                 * Typed as Object, so callers must check the runtime type before casting.
                 */
                public Object getAnalytecomponentName() {
                    return AnalytecomponentName;
                }

                public void setAnalytecomponentName(Object analytecomponentName) {
                    AnalytecomponentName = analytecomponentName;
                }

                public String getAnalytecomponentnme() {
                    return Analytecomponentname;
                }

                public void setAnalytecomponentname(String analytecomponentnme) {
                    Analytecomponentname = analytecomponentnme;
                }

                /**
                 * These accessors refer to fields declared further down the class, which Java
                 * permits for instance members.
                 */
                public Object getOutsourceReportLink() {
                    return OutsourceReportLink;
                }

                public void setOutsourceReportLink(Object outsourceReportLink) {
                    OutsourceReportLink = outsourceReportLink;
                }

                public String getInterNotes() {
                    return InterNotes;
                }

                public void setInterNotes(String interNotes) {
                    InterNotes = interNotes;
                }

                /**
                 * Service-level flags are separate fields from the flags of the same name on the
                 * group that holds the service; setting one level leaves the other unchanged.
                 */
                public boolean isIsRecheck() {
                    return IsRecheck;
                }

                public void setIsRecheck(boolean isRecheck) {
                    IsRecheck = isRecheck;
                }

                public boolean isIsRecollect() {
                    return IsRecollect;
                }

                public void setIsRecollect(boolean isRecollect) {
                    IsRecollect = isRecollect;
                }

                public boolean isIsApprove() {
                    return IsApprove;
                }

                public void setIsApprove(boolean isApprove) {
                    IsApprove = isApprove;
                }

                /**
                 * Returned exactly as stored; nothing here escapes or strips markup, so whoever
                 * displays it decides how to treat it.
                 */
                public String getMasterInterNotesWithHtml() {
                    return MasterInterNotesWithHtml;
                }

                public void setMasterInterNotesWithHtml(String masterInterNotesWithHtml) {
                    MasterInterNotesWithHtml = masterInterNotesWithHtml;
                }

                public boolean isIsMandatory() {
                    return IsMandatory;
                }

                public void setIsMandatory(boolean isMandatory) {
                    IsMandatory = isMandatory;
                }

                /**
                 * DepartmentNo and GroupsNo give a service numeric links to its department and
                 * group, whose own nodes hold only names; both read as 0 until set and are not
                 * checked against the nodes that contain the service.
                 */
                public int getDepartmentNo() {
                    return DepartmentNo;
                }

                public void setDepartmentNo(int departmentNo) {
                    DepartmentNo = departmentNo;
                }

                public int getGroupsNo() {
                    return GroupsNo;
                }

                public void setGroupsNo(int groupsNo) {
                    GroupsNo = groupsNo;
                }

                public int getProfileNo() {
                    return ProfileNo;
                }

                public void setProfileNo(int profileNo) {
                    ProfileNo = profileNo;
                }

                public int getAnalyserNo() {
                    return AnalyserNo;
                }

                public void setAnalyserNo(int analyserNo) {
                    AnalyserNo = analyserNo;
                }

                public String getMethodName() {
                    return MethodName;
                }

                public void setMethodName(String methodName) {
                    MethodName = methodName;
                }

                public Object getClinicalHistory() {
                    return ClinicalHistory;
                }

                public void setClinicalHistory(Object clinicalHistory) {
                    ClinicalHistory = clinicalHistory;
                }

                /**
                 * IsAutoApprove and IsFormulas exist on both the service and its components, and
                 * each level keeps its own value.
                 */
                public boolean isIsAutoApprove() {
                    return IsAutoApprove;
                }

                public void setIsAutoApprove(boolean isAutoApprove) {
                    IsAutoApprove = isAutoApprove;
                }

                public boolean isIsFormulas() {
                    return IsFormulas;
                }

                public void setIsFormulas(boolean isFormulas) {
                    IsFormulas = isFormulas;
                }

                /**
                 * Null when no component list was set; an empty list and null are distinct states
                 * a caller may meet.
                 */
                public List<AnalyteComponentsBean> getAnalyteComponents() {
                    return AnalyteComponents;
                }

                public void setAnalyteComponents(List<AnalyteComponentsBean> analyteComponents) {
                    AnalyteComponents = analyteComponents;
                }

                /**
                 * This block of fields is declared after the accessors that use them and is still
                 * part of every ServicesBean instance.
                 */
                private Object OutsourceReportLink;
                private Object ClinicalHistory;
                private String InterNotes;
                private boolean IsRecollect;
                private boolean IsRecheck;
                private boolean IsAutoApprove;
                private boolean IsFormulas;
                private boolean IsApprove;
                private String MasterInterNotesWithHtml;

                private boolean IsMandatory;

                private int DepartmentNo;
                private int GroupsNo;

                /**
                 * Deepest level of the tree.
                 */
                private List<AnalyteComponentsBean> AnalyteComponents;

                /**
                 * Component node repeating most of the service's result fields one level down.
                 * Unlike ServicesBean it has no ServiceName, SubjectEncounterNo, ProfileNo,
                 * DepartmentNo, GroupsNo or recheck, recollect and approve flags, and it holds no
                 * further nested list.
                 */
                public static class AnalyteComponentsBean {
                    private String InterNotes;
                    private String MethodName;

                    private String AnalyteValues;
                    private Object ClinicalHistory;
                    private String AbnormalValue;


                    /**
                     * AnalyteNo is a String here but an int on ServicesBean; a service value of 12
                     * has to be stored as "12", and reading it back as a number needs
                     * Integer.parseInt.
                     */
                    private String AnalyteNo;
                    private int AnalytecomponentNo;
                    /**
                     * Here the component name is a single String field, unlike the Object and
                     * String pair on ServicesBean.
                     */
                    private String AnalytecomponentName;
                    private int OrderDetailNo;
                    private int OrderNo;
                    private int OrderListNo;
                    private String Result;
                    private String ResultComments;
                    private String SampleType;

                    private String Unit;
                    private String ReferenceRange;
                    private String RangeFrom;
                    private String RangeTo;
                    private String CriticalReferenceRange;
                    private String CRRangeFrom;
                    private String CRRangeTo;
                    private Object OutsourceReportLink;
                    private boolean IsAutoApprove;
                    private String DefaultValue;
                    private String DIResult;

                    private String ResultFlag;
                    private String ResultType;

                    /**
                     * SubjectNo is also text at this level.
                     */
                    private String SubjectNo;
                    private boolean IsFormulas;

                    public String getAnalyteNo() {
                        return AnalyteNo;
                    }

                    public void setAnalyteNo(String analyteNo) {
                        AnalyteNo = analyteNo;
                    }

                    public int getAnalytecomponentNo() {
                        return AnalytecomponentNo;
                    }

                    public void setAnalytecomponentNo(int analytecomponentNo) {
                        AnalytecomponentNo = analytecomponentNo;
                    }

                    public String getAnalytecomponentName() {
                        return AnalytecomponentName;
                    }

                    public void setAnalytecomponentName(String analytecomponentName) {
                        AnalytecomponentName = analytecomponentName;
                    }

                    public int getOrderDetailNo() {
                        return OrderDetailNo;
                    }

                    public void setOrderDetailNo(int orderDetailNo) {
                        OrderDetailNo = orderDetailNo;
                    }

                    public int getOrderNo() {
                        return OrderNo;
                    }

                    public void setOrderNo(int orderNo) {
                        OrderNo = orderNo;
                    }

                    public int getOrderListNo() {
                        return OrderListNo;
                    }

                    public void setOrderListNo(int orderListNo) {
                        OrderListNo = orderListNo;
                    }

                    public String getResult() {
                        return Result;
                    }

                    public void setResult(String result) {
                        Result = result;
                    }

                    public String getResultComments() {
                        return ResultComments;
                    }

                    public void setResultComments(String resultComments) {
                        ResultComments = resultComments;
                    }

                    public String getDIResult() {
                        return DIResult;
                    }

                    /**
                     * this. is required because the parameter shadows the field of the same name.
                     */
                    public void setDIResult(String DIResult) {
                        this.DIResult = DIResult;
                    }

                    public String getSampleType() {
                        return SampleType;
                    }

                    public void setSampleType(String sampleType) {
                        SampleType = sampleType;
                    }

                    public String getUnit() {
                        return Unit;
                    }

                    public void setUnit(String unit) {
                        Unit = unit;
                    }

                    public String getReferenceRange() {
                        return ReferenceRange;
                    }

                    public void setReferenceRange(String referenceRange) {
                        ReferenceRange = referenceRange;
                    }

                    public String getRangeFrom() {
                        return RangeFrom;
                    }

                    public void setRangeFrom(String rangeFrom) {
                        RangeFrom = rangeFrom;
                    }

                    public String getRangeTo() {
                        return RangeTo;
                    }

                    public void setRangeTo(String rangeTo) {
                        RangeTo = rangeTo;
                    }

                    public String getCriticalReferenceRange() {
                        return CriticalReferenceRange;
                    }

                    public void setCriticalReferenceRange(String criticalReferenceRange) {
                        CriticalReferenceRange = criticalReferenceRange;
                    }

                    public String getCRRangeFrom() {
                        return CRRangeFrom;
                    }

                    public void setCRRangeFrom(String CRRangeFrom) {
                        this.CRRangeFrom = CRRangeFrom;
                    }

                    public String getCRRangeTo() {
                        return CRRangeTo;
                    }

                    public void setCRRangeTo(String CRRangeTo) {
                        this.CRRangeTo = CRRangeTo;
                    }

                    public String getResultFlag() {
                        return ResultFlag;
                    }

                    public void setResultFlag(String resultFlag) {
                        ResultFlag = resultFlag;
                    }

                    public String getResultType() {
                        return ResultType;
                    }

                    public void setResultType(String resultType) {
                        ResultType = resultType;
                    }

                    public String getAnalyteValues() {
                        return AnalyteValues;
                    }

                    public void setAnalyteValues(String analyteValues) {
                        AnalyteValues = analyteValues;
                    }

                    public String getAbnormalValue() {
                        return AbnormalValue;
                    }

                    public void setAbnormalValue(String abnormalValue) {
                        AbnormalValue = abnormalValue;
                    }

                    public String getDefaultValue() {
                        return DefaultValue;
                    }

                    public void setDefaultValue(String defaultValue) {
                        DefaultValue = defaultValue;
                    }

                    /**
                     * Typed as Object as on the service, so its runtime type depends on whoever
                     * sets it.
                     */
                    public Object getOutsourceReportLink() {
                        return OutsourceReportLink;
                    }

                    public void setOutsourceReportLink(Object outsourceReportLink) {
                        OutsourceReportLink = outsourceReportLink;
                    }

                    public String getMethodName() {
                        return MethodName;
                    }

                    public void setMethodName(String methodName) {
                        MethodName = methodName;
                    }

                    public Object getClinicalHistory() {
                        return ClinicalHistory;
                    }

                    public void setClinicalHistory(Object clinicalHistory) {
                        ClinicalHistory = clinicalHistory;
                    }

                    public boolean isIsAutoApprove() {
                        return IsAutoApprove;
                    }

                    public void setIsAutoApprove(boolean isAutoApprove) {
                        IsAutoApprove = isAutoApprove;
                    }

                    public String getSubjectNo() {
                        return SubjectNo;
                    }

                    public void setSubjectNo(String subjectNo) {
                        SubjectNo = subjectNo;
                    }

                    public String getInterNotes() {
                        return InterNotes;
                    }

                    public void setInterNotes(String interNotes) {
                        InterNotes = interNotes;
                    }

                    /**
                     * Reads a field declared just below these accessors; it is a String here,
                     * whereas ServicesBean keeps AnalyserNo as an int.
                     */
                    public String getAnalyserNo() {
                        return AnalyserNo;
                    }

                    public void setAnalyserNo(String analyserNo) {
                        AnalyserNo = analyserNo;
                    }

                    /**
                     * Placed among the methods, but an ordinary instance field of each component.
                     */
                    private  String AnalyserNo;
                    public boolean isIsFormulas() {
                        return IsFormulas;
                    }

                    /**
                     * Last accessor of the deepest level; the class defines no equals, hashCode or
                     * toString, so instances compare by identity.
                     */
                    public void setIsFormulas(boolean isFormulas) {
                        IsFormulas = isFormulas;
                    }



                }
            }
        }
    }
}
