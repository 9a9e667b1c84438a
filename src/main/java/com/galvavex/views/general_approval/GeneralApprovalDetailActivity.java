/*
 * Shows one patient encounter's results for general approval, lets the user edit the doctor's
 * note, and sends either a preview or an approval request. onCreate reads the intent extras, binds
 * the views, wires the buttons and then posts the encounter number to load the detail. The reply
 * fills the header views, a flat list of header and group rows, and a tree of department beans,
 * and these feed the RecyclerView adapter. Preview sends the raw departments array from that
 * reply, while approve sends the bean tree serialized with Gson, so both depend on a load that
 * succeeded. All four requests share one progress dialog and one status-code field, and leaving by
 * the back button or the back icon first queues an unlock request for the encounter.
 */
package com.galvavex.views.general_approval;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.galvavex.BaseActivity;
import com.galvavex.R;
import com.galvavex.adapters.GeneralApprovalDetailAdapter;
import com.galvavex.commons.Constants;
import com.galvavex.commons.ProgressBarStyle;
import com.galvavex.commons.VolleyQueue;
import com.galvavex.modals.ApprovalListModels;
import com.galvavex.modals.GeneralApprovalGetSet;
import com.galvavex.modals.Group;
import com.galvavex.modals.Header;
import com.galvavex.views.roar_list.PreviewClass;
import com.google.gson.Gson;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeneralApprovalDetailActivity extends AppCompatActivity {
    private static final String TAG = "GeneralApprovalDetail";
    /**
     * Header views filled from the load reply. The preview request reads their displayed text
     * back, so preview sends what the user sees.
     */
    TextView patientName, patientId, gender, age, visitId, doctorsNote;
    /**
     * Values taken from the launching intent by getIntentValues, except tenantNo and
     * tenantBranchNo, which come from the load reply. TenantBranchno and tenantBranchNo are
     * separate fields: the load, unlock and preview requests use the intent value TenantBranchno.
     */
    String pName, pAge, pGender, pId, subNo, subEncNo, TenantBranchno, tenantNo, tenantBranchNo;
    /**
     * Lengths of the departments, groups and services arrays. Each loop overwrites its value, so
     * after parsing each holds the size of the last array seen.
     */
    int departmentLength, groupLength, serviceLength;
    /**
     * Static, so every instance of this screen shares it and each onCreate replaces it. The four
     * request methods show it and their callbacks dismiss it.
     */
    private static Dialog mprProgressDialog;
    /**
     * Flat row list passed to the adapter. Each department header is followed by that department's
     * groups, in reply order, and the list is cleared before each load.
     */
    ArrayList<ApprovalListModels> approvalListModels = new ArrayList<>();
    /**
     * Filled alongside approvalListModels with the same Header and Group rows, split by kind.
     */
    ArrayList<ApprovalListModels> headersListModel = new ArrayList<>();
    ArrayList<ApprovalListModels> groupsListModel = new ArrayList<>();
    /**
     * depart and groups are set to 1 when a parsed department or group name is an empty string.
     * They start at 0 and no shown code sets them back.
     */
    int depart = 0, groups = 0, service = 0;
    /**
     * The whole load reply, stored only after every department has parsed without error, and
     * preview reads its Departments array. Until then it is an empty object, so preview's
     * getJSONArray throws and the request is skipped in the catch.
     */
    JSONObject approvalLisData = new JSONObject();
    /**
     * Also the load reply, but stored as soon as Status is 1, before parsing starts. Approve reads
     * the patient and tenant fields from it.
     */
    JSONObject generalapprovalData = new JSONObject();

    GeneralApprovalDetailAdapter resultApprovalAdapter;
    /**
     * refferedID holds the reply's ReferredBy and is sent by preview. result_message and
     * result_status hold the reply's Message and Status, which are echoed back unchanged by both
     * preview and approve.
     */
    String refferedID, result_message, result_status;
    /**
     * HTTP status of the most recent response. parseNetworkResponse writes it in every request
     * here before that request's onResponse reads it.
     */
    int statusCode;
    /**
     * Bean copy of the reply's header fields. TenantNo and TenantBranchNo are parsed to int here,
     * so non-numeric values throw and end the load in the catch.
     */
    GeneralApprovalGetSet GA_getSet = new GeneralApprovalGetSet();
    /**
     * Every group of every department, appended during parsing through the qualified field name,
     * because the parse loop declares a local list with the same name.
     */
    ArrayList<GeneralApprovalGetSet.DepartmentsBean.GroupsBean> groupBeanArray = new ArrayList<>();
    /**
     * Department tree built from the load reply. The adapter receives it, and approve serializes
     * it with Gson to build its Departments array. It is not cleared before a load.
     */
    ArrayList<GeneralApprovalGetSet.DepartmentsBean> departmentsBeanArray = new ArrayList<>();
    ArrayList<GeneralApprovalGetSet.DepartmentsBean.GroupsBean.ServicesBean.AnalyteComponentsBean> analytecomponentsBeanArray = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.result_approval);
        // Intent values are read first because getValuesFromJson, called at the end of onCreate,
        // sends TenantBranchno and subEncNo.
        getIntentValues();
        // Views are bound before the load request is queued, since its reply writes into them.
        initialize();
        // The dialog must exist before getValuesFromJson below calls show() on it, and before any
        // button calls a request method.
        mprProgressDialog = ProgressBarStyle.getInstance().createProgressDialog(GeneralApprovalDetailActivity.this);
        findViewById(R.id.edit_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the note editor. The note it saves is sent by both preview and approve.
                buttonClicked();
            }
        });
        findViewById(R.id.result_approval_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The unlock request is queued before finish(), so it is sent even though the
                // screen is closing. Its reply may arrive after the activity is gone, so the
                // progress dialog is closed with the screen.
                unlockPatient(subEncNo);
                mprProgressDialog.dismiss();
                finish();
            }
        });
        (findViewById(R.id.drawer_menu_layout)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens BaseActivity on top without finishing this screen, so no unlock request is
                // sent on this path.
                Intent i = new Intent(getApplicationContext(), BaseActivity.class);
                startActivity(i);
            }
        });
        (findViewById(R.id.preview_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The connectivity check runs before any JSON is built. When offline, only a
                // snackbar is shown.
                if (isNetworkConnected()) {
                    try {
                        // UserNo comes from the User preferences here, while approve takes it from
                        // the load reply.
                        SharedPreferences getdata = getSharedPreferences("User", MODE_PRIVATE);
                        JSONArray departmentsArray = new JSONArray();
                        // Throws JSONException while approvalLisData is still the initial empty
                        // object, that is, before a load has fully parsed. The catch below then
                        // skips the request.
                        departmentsArray = approvalLisData.getJSONArray("Departments");
                        JSONObject jsonObject = new JSONObject();
                        // Patient fields are read from the text views as displayed, which the load
                        // reply filled.
                        jsonObject.put("PatientName", patientName.getText().toString());
                        jsonObject.put("PatientID", patientId.getText().toString());
                        jsonObject.put("Age", age.getText().toString());
                        jsonObject.put("Gender", gender.getText().toString());
                        jsonObject.put("VisitID", visitId.getText().toString());
                        jsonObject.put("ReferredBy", refferedID);
                        // The current note text, including any edit saved from the note dialog.
                        jsonObject.put("DoctorComments", doctorsNote.getText().toString());
                        // tenantNo comes from the load reply and TenantBranchno from the intent.
                        // Integer.parseInt needs both to be numeric text, and the request carries
                        // them as numbers, while the load request sent strings.
                        jsonObject.put("TenantNo", Integer.parseInt(tenantNo));
                        jsonObject.put("TenantBranchNo", Integer.parseInt(TenantBranchno));
                        jsonObject.put("UserNo", Integer.parseInt(getdata.getString("UserNo", "")));
                        jsonObject.put("Departments", departmentsArray);
                        // result_status holds the load reply's Status. That Status was 1 whenever
                        // approvalLisData has been set, so preview always sends 1 here.
                        jsonObject.put("Status", Integer.parseInt(result_status));
                        jsonObject.put("Message", result_message);

                        // Queues the request. The log line after it runs as soon as the request is
                        // queued, not when the reply arrives.
                        previewGeneralApproval(jsonObject);
                        Log.i(TAG, "preview: " + jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    noInternetSnackbar();
                }
            }
        });
        (findViewById(R.id.approve_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isNetworkConnected()) {
                    try {
                        JSONArray departmentsArray = new JSONArray();
                        JSONObject jsonObject = new JSONObject();

                        // Departments are rebuilt from the parsed bean tree rather than the raw
                        // reply, so key names and values follow the bean classes as Gson
                        // serializes them.
                        String json = new Gson().toJson(departmentsBeanArray);
                        departmentsArray = new JSONArray(json);

                        // Identity and tenant fields come from the stored load reply, not the text
                        // views. While generalapprovalData is still the initial empty object,
                        // getString throws and the catch skips the request.
                        jsonObject.put("PatientName", generalapprovalData.getString("PatientName"));
                        jsonObject.put("PatientID", generalapprovalData.getString("PatientID"));
                        jsonObject.put("Age", generalapprovalData.getString("Age"));
                        jsonObject.put("Gender", generalapprovalData.getString("Gender"));
                        jsonObject.put("VisitID", generalapprovalData.getString("VisitID"));
                        jsonObject.put("ReferredBy", generalapprovalData.getString("ReferredBy"));
                        // Only the note is taken from the screen, so an edit made in the note
                        // dialog reaches the approval.
                        jsonObject.put("DoctorComments", doctorsNote.getText().toString());
                        // The reply's string values are parsed to int here. A reply without one of
                        // these keys makes getString throw before anything is sent.
                        jsonObject.put("TenantNo", Integer.parseInt(generalapprovalData.getString("TenantNo")));
                        jsonObject.put("TenantBranchNo", Integer.parseInt(generalapprovalData.getString("TenantBranchNo")));
                        jsonObject.put("UserNo", Integer.parseInt(generalapprovalData.getString("UserNo")));
                        jsonObject.put("Departments", departmentsArray);
                        jsonObject.put("Status", Integer.parseInt(result_status));
                        jsonObject.put("Message", result_message);

                        Log.i(TAG, "jsArray: " + jsonObject);

                        // On success, insertGeneralApproval shows the reply's message and then
                        // closes the screen after a delay, returning RESULT_OK.
                        insertGeneralApproval(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    noInternetSnackbar();
                }
            }
        });
        // Loading starts only after every listener is set. The progress dialog stays up until the
        // reply or the error arrives.
        getValuesFromJson(subEncNo);
    }

    @Override
    public void onBackPressed() {
        // Queues the unlock for this encounter before the activity finishes, the same order the
        // back icon uses.
        unlockPatient(subEncNo);
        mprProgressDialog.dismiss();
        // The base back handling finishes the activity after the unlock request is already queued.
        super.onBackPressed();
    }

    /**
     * Reads the launch extras. getExtras() must return non-null, so the screen has to be started
     * with extras. A missing key gives null, and JSONObject.put with a null value leaves that key
     * out of the load and unlock requests.
     */
    private void getIntentValues() {
        subNo = getIntent().getExtras().getString("subjectNo");
        pName = getIntent().getExtras().getString("patientName");
        pId = getIntent().getExtras().getString("patientId");
        pGender = getIntent().getExtras().getString("patientGender");
        pAge = getIntent().getExtras().getString("patientAge");
        subEncNo = getIntent().getExtras().getString("subjectEncounterNo");
        // The key must match the caller's key string exactly as spelled here.
        TenantBranchno = getIntent().getExtras().getString("TenenantBranchno");
    }

    /**
     * Shows a dialog prefilled with the current note and focuses its edit field, asking for the
     * soft keyboard. Submit copies non-empty text back to the doctorsNote view and closes the
     * dialog, while empty text keeps the dialog open and shows a snackbar. Cancelling leaves the
     * note unchanged.
     */
    public void buttonClicked() {
        try {
            final View dialogView = getLayoutInflater().inflate(R.layout.doctors_dialog, null);
            AlertDialog.Builder mbuilder = new AlertDialog.Builder(this);
            mbuilder.setView(dialogView);
            mbuilder.setCancelable(true);
            final AlertDialog dialog = mbuilder.create();
            // The transparent window background lets the dialog layout's own background show
            // instead of the default frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // Shown first so the edit field is in a visible window when focus and the keyboard are
            // requested.
            dialog.show();
            // Reads the same view as the doctorsNote field, so the dialog starts from the last
            // loaded or saved note.
            String docNote = ((TextView) findViewById(R.id.doctorsNote)).getText().toString();
            ((EditText) dialogView.findViewById(R.id.doctorsNoteEdit)).setText(docNote);
            dialogView.findViewById(R.id.doctorsNoteEdit).requestFocus();
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(dialogView.findViewById(R.id.doctorsNoteEdit), InputMethodManager.SHOW_IMPLICIT);

            dialogView.findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String docNote = ((EditText) dialogView.findViewById(R.id.doctorsNoteEdit)).getText().toString();
                    // Only an empty string is rejected. Text made only of spaces is accepted and
                    // saved.
                    if (docNote.length() == 0) {
                        snackBar("Please enter some Notes !");
                    } else {
                        ((TextView) findViewById(R.id.doctorsNote)).setText(docNote);
                        dialog.dismiss();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the header views. It must run after setContentView and before the load reply writes
     * into them.
     */
    private void initialize() {
        patientName = findViewById(R.id.patientName);
        patientId = findViewById(R.id.patientId);
        gender = findViewById(R.id.gender);
        age = findViewById(R.id.age);
        visitId = findViewById(R.id.visitId);
        doctorsNote = findViewById(R.id.doctorsNote);
    }

    /**
     * Posts the tenant, branch, encounter and user numbers, then parses the reply into three
     * forms: the header views with GA_getSet, the flat approvalListModels rows, and the
     * departmentsBeanArray tree. For any reply that reaches onResponse, the adapter is set
     * afterwards unless parsing threw.
     */
    private void getValuesFromJson(String subjectEncounterNo) {
        mprProgressDialog.show();
        RequestQueue queue = VolleyQueue.get(this);
        SharedPreferences getdata = getSharedPreferences("User", MODE_PRIVATE);
        SharedPreferences.Editor eddata = getdata.edit();
        // The token store is read later, when getHeaders below builds the request headers.
        final SharedPreferences sh = getSharedPreferences("GetToken", MODE_PRIVATE);
        JSONObject requestJson = new JSONObject();

        try {
            // TenantNo and UserNo are sent as the strings stored in preferences, not as numbers.
            requestJson.put("TenantNo", getdata.getString("TenantNo", ""));
            requestJson.put("TenantBranchNo", TenantBranchno);
            requestJson.put("SubjectEncounterNo", subjectEncounterNo);
            requestJson.put("UserNo", getdata.getString("UserNo", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only the flat list is cleared; the bean lists keep any earlier entries.
        approvalListModels.clear();
        JsonObjectRequest downloadRequest = new JsonObjectRequest(com.android.volley.Request.Method.POST,
                Constants.getGeneralApprovalServiceDetails, requestJson,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // The dialog is dismissed first, so it closes even when the parsing
                            // below throws.
                            mprProgressDialog.dismiss();
                            Log.i(TAG, "LoginFragment onResponse: " + response);
                            // statusCode was set by parseNetworkResponse for this response. Volley
                            // sends codes outside 200 to 299 to the error listener, so another 2xx
                            // code such as 201 falls into the Message snackbar branch.
                            if (statusCode == HttpURLConnection.HTTP_OK) {
                                // Compared as a string. getString also turns a numeric 1 in the
                                // JSON into "1", so both forms match.
                                if (response.getString("Status").equals("1")) {
                                    // Stored before parsing, so it is set even when a later step
                                    // throws. Approve reads it.
                                    generalapprovalData = response;

                                    patientName.setText(response.getString("PatientName"));
                                    patientId.setText(response.getString("PatientID"));
                                    age.setText(response.getString("Age"));
                                    gender.setText(response.getString("Gender"));
                                    visitId.setText(response.getString("VisitID"));
                                    // Kept in a field for the preview request, which has no view
                                    // to read it from.
                                    refferedID = response.getString("ReferredBy");
                                    doctorsNote.setText(response.getString("DoctorComments"));
                                    tenantNo = response.getString("TenantNo");
                                    tenantBranchNo = response.getString("TenantBranchNo");
                                    result_message = response.getString("Message");
                                    result_status = response.getString("Status");

                                    GA_getSet.setPatientName(response.getString("PatientName"));
                                    GA_getSet.setPatientID(response.getString("PatientID"));
                                    GA_getSet.setAge(response.getString("Age"));
                                    GA_getSet.setGender(response.getString("Gender"));
                                    GA_getSet.setReferredBy(response.getString("ReferredBy"));
                                    GA_getSet.setVisitID(response.getString("VisitID"));
                                    GA_getSet.setDoctorComments(response.getString("DoctorComments"));
                                    // parseInt throws NumberFormatException for non-numeric text.
                                    // The outer catch then skips the rest of the parse, including
                                    // setting the adapter.
                                    GA_getSet.setTenantNo(Integer.parseInt(response.getString("TenantNo")));
                                    GA_getSet.setTenantBranchNo(Integer.parseInt(response.getString("TenantBranchNo")));

                                    // getString returns the text "null" for a JSON null, so
                                    // parsing is skipped when the reply carries no departments,
                                    // and the adapter then shows the empty view.
                                    if (!response.getString("Departments").equals("null")) {
                                        JSONArray departmentsArray = new JSONArray(response.getString("Departments"));
                                        departmentLength = departmentsArray.length();
                                        // Example: for departments A with groups g1 and g2, and B
                                        // with group g3, approvalListModels becomes Header A,
                                        // Group g1, Group g2, Header B, Group g3, and
                                        // departmentsBeanArray gets two beans.
                                        for (int k = 0; k < departmentsArray.length(); k++) {
                                            JSONObject jsonObject = departmentsArray.getJSONObject(k);

                                            GeneralApprovalGetSet.DepartmentsBean departmentsBean = new GeneralApprovalGetSet.DepartmentsBean();

                                            departmentsBean.setDepartmentName(jsonObject.getString("DepartmentName"));
                                            // Header rows go into both lists in the same order, so
                                            // headersListModel lines up with the headers in
                                            // approvalListModels.
                                            headersListModel.add(new Header(jsonObject.getString("DepartmentName")));
                                            approvalListModels.add(new Header(jsonObject.getString("DepartmentName")));

                                            // An empty department name sets depart; no later
                                            // department resets it.
                                            if (jsonObject.getString("DepartmentName").equals("")) {
                                                depart = 1;
                                            }

                                            JSONArray gList = new JSONArray(jsonObject.getString("Groups"));
                                            Log.i("groupList", "getValuesFromJson: " + gList.length());

                                            groupLength = gList.length();
                                            // This local list hides the groupBeanArray field and
                                            // collects only this department's groups.
                                            ArrayList<GeneralApprovalGetSet.DepartmentsBean.GroupsBean> groupBeanArray = new ArrayList<>();
                                            for (int j = 0; j < gList.length(); j++) {
                                                JSONObject groupsObject = gList.getJSONObject(j);

                                                GeneralApprovalGetSet.DepartmentsBean.GroupsBean groupBean = new GeneralApprovalGetSet.DepartmentsBean.GroupsBean();

                                                groupBean.setGroupName(gList.getJSONObject(j).getString("GroupName"));
                                                // Boolean.parseBoolean gives true only for "true" in
                                                // any letter case. Any other text, including "null",
                                                // gives false.
                                                groupBean.setIsApprove(Boolean.parseBoolean(gList.getJSONObject(j).getString("IsApprove")));
                                                groupBean.setIsRecheck(Boolean.parseBoolean(gList.getJSONObject(j).getString("IsRecheck")));
                                                groupBean.setIsRecollect(Boolean.parseBoolean(gList.getJSONObject(j).getString("IsRecollect")));

                                                groupBeanArray.add(groupBean);
                                                // Passes the same list on each pass, so after the
                                                // loop the department holds all its groups. With no
                                                // groups, this call is never made.
                                                departmentsBean.setGroups(groupBeanArray);

                                                // Group rows keep the three flags as strings, while
                                                // the group bean stores them parsed to booleans.
                                                groupsListModel.add(new Group(groupsObject.getString("GroupName"), groupsObject.getString("IsApprove"), groupsObject.getString("IsRecheck"), groupsObject.getString("IsRecollect")));
                                                approvalListModels.add(new Group(groupsObject.getString("GroupName"), groupsObject.getString("IsApprove"), groupsObject.getString("IsRecheck"), groupsObject.getString("IsRecollect")));
                                                if (groupsObject.getString("GroupName").equals("")) {
                                                    groups = 1;
                                                }

                                                JSONArray services = new JSONArray(groupsObject.getString("Services"));

                                                serviceLength = services.length();
                                                // A fresh list for each group, shared by all of that
                                                // group's services.
                                                ArrayList<GeneralApprovalGetSet.DepartmentsBean.GroupsBean.ServicesBean> servicesBeanArray = new ArrayList<>();
                                                for (int s = 0; s < services.length(); s++) {
                                                    JSONObject servicesObject = services.getJSONObject(s);

                                                    GeneralApprovalGetSet.DepartmentsBean.GroupsBean.ServicesBean servicesBean = new GeneralApprovalGetSet.DepartmentsBean.GroupsBean.ServicesBean();

                                                    servicesBean.setAbnormalValue(servicesObject.getString("AbnormalValue"));
                                                    // Numeric service fields go through
                                                    // Integer.parseInt. An empty or non-numeric value
                                                    // throws and abandons the whole load in the outer
                                                    // catch.
                                                    servicesBean.setAnalyserNo(Integer.parseInt(servicesObject.getString("AnalyserNo")));
                                                    servicesBean.setAnalytecomponentNo(Integer.parseInt(servicesObject.getString("AnalytecomponentNo")));
                                                    servicesBean.setAnalyteNo(Integer.parseInt(servicesObject.getString("AnalyteNo")));
                                                    servicesBean.setAnalyteValues(servicesObject.getString("AnalyteValues"));
                                                    servicesBean.setClinicalHistory(servicesObject.getString("ClinicalHistory"));
                                                    servicesBean.setCriticalReferenceRange(servicesObject.getString("CriticalReferenceRange"));
                                                    servicesBean.setCRRangeFrom(servicesObject.getString("CRRangeFrom"));
                                                    servicesBean.setCRRangeTo(servicesObject.getString("CRRangeTo"));
                                                    servicesBean.setDefaultValue(servicesObject.getString("DefaultValue"));
                                                    servicesBean.setDepartmentNo(Integer.parseInt(servicesObject.getString("DepartmentNo")));
                                                    servicesBean.setDIResult(servicesObject.getString("DIResult"));
                                                    servicesBean.setGroupsNo(Integer.parseInt(servicesObject.getString("GroupsNo")));
                                                    servicesBean.setInterNotes(servicesObject.getString("InterNotes"));
                                                    servicesBean.setIsApprove(Boolean.parseBoolean(servicesObject.getString("IsApprove")));
                                                    servicesBean.setIsRecheck(Boolean.parseBoolean(servicesObject.getString("IsRecheck")));
                                                    servicesBean.setIsRecollect(Boolean.parseBoolean(servicesObject.getString("IsRecollect")));
                                                    servicesBean.setIsAutoApprove(Boolean.parseBoolean(servicesObject.getString("IsAutoApprove")));
                                                    servicesBean.setIsFormulas(Boolean.parseBoolean(servicesObject.getString("IsFormulas")));
                                                    servicesBean.setIsMandatory(Boolean.parseBoolean(servicesObject.getString("IsMandatory")));
                                                    servicesBean.setMasterInterNotesWithHtml(servicesObject.getString("MasterInterNotesWithHtml"));
                                                    servicesBean.setMethodName(servicesObject.getString("MethodName"));
                                                    servicesBean.setOrderDetailNo(Integer.parseInt(servicesObject.getString("OrderDetailNo")));
                                                    servicesBean.setOrderListNo(Integer.parseInt(servicesObject.getString("OrderListNo")));
                                                    servicesBean.setOrderNo(Integer.parseInt(servicesObject.getString("OrderNo")));
                                                    servicesBean.setOutsourceReportLink(servicesObject.getString("OutsourceReportLink"));
                                                    servicesBean.setProfileNo(Integer.parseInt(servicesObject.getString("ProfileNo")));
                                                    servicesBean.setRangeFrom(servicesObject.getString("RangeFrom"));
                                                    servicesBean.setRangeTo(servicesObject.getString("RangeTo"));
                                                    servicesBean.setReferenceRange(servicesObject.getString("ReferenceRange"));
                                                    servicesBean.setResultComments(servicesObject.getString("ResultComments"));
                                                    servicesBean.setResultFlag(servicesObject.getString("ResultFlag"));
                                                    servicesBean.setResultType(servicesObject.getString("ResultType"));
                                                    servicesBean.setSampleType(servicesObject.getString("SampleType"));
                                                    servicesBean.setServiceName(servicesObject.getString("ServiceName"));
                                                    servicesBean.setResult(servicesObject.getString("Result"));
                                                    servicesBean.setSubjectEncounterNo(Integer.parseInt(servicesObject.getString("SubjectEncounterNo")));
                                                    servicesBean.setSubjectNo(Integer.parseInt(servicesObject.getString("SubjectNo")));
                                                    servicesBean.setUnit(servicesObject.getString("Unit"));

                                                    JSONArray analyticArray = new JSONArray(servicesObject.getString("AnalyteComponents"));

                                                    // A fresh local list for each service, hiding the
                                                    // field of the same name, so the field is not filled
                                                    // here.
                                                    ArrayList<GeneralApprovalGetSet.DepartmentsBean.GroupsBean.ServicesBean.AnalyteComponentsBean> analytecomponentsBeanArray = new ArrayList<>();
                                                    for (int an = 0; an < analyticArray.length(); an++) {
                                                        JSONObject analyticsObject = analyticArray.getJSONObject(an);

                                                        GeneralApprovalGetSet.DepartmentsBean.GroupsBean.ServicesBean.AnalyteComponentsBean analyteComponentsBean = new GeneralApprovalGetSet.DepartmentsBean.GroupsBean.ServicesBean.AnalyteComponentsBean();

                                                        analyteComponentsBean.setAnalytecomponentNo(Integer.parseInt(analyticsObject.getString("AnalytecomponentNo")));
                                                        analyteComponentsBean.setAnalytecomponentName(analyticsObject.getString("AnalytecomponentName"));
                                                        analyteComponentsBean.setOrderDetailNo(Integer.parseInt(analyticsObject.getString("OrderDetailNo")));
                                                        analyteComponentsBean.setOrderNo(Integer.parseInt(analyticsObject.getString("OrderNo")));
                                                        analyteComponentsBean.setOrderListNo(Integer.parseInt(analyticsObject.getString("OrderListNo")));
                                                        analyteComponentsBean.setResult(analyticsObject.getString("Result"));
                                                        analyteComponentsBean.setResultComments(analyticsObject.getString("ResultComments"));
                                                        analyteComponentsBean.setDIResult(analyticsObject.getString("DIResult"));
                                                        analyteComponentsBean.setSampleType(analyticsObject.getString("SampleType"));
                                                        analyteComponentsBean.setUnit(analyticsObject.getString("Unit"));
                                                        analyteComponentsBean.setReferenceRange(analyticsObject.getString("ReferenceRange"));
                                                        analyteComponentsBean.setRangeFrom(analyticsObject.getString("RangeFrom"));
                                                        analyteComponentsBean.setRangeTo(analyticsObject.getString("RangeTo"));
                                                        analyteComponentsBean.setCriticalReferenceRange(analyticsObject.getString("CriticalReferenceRange"));
                                                        analyteComponentsBean.setCRRangeFrom(analyticsObject.getString("CRRangeFrom"));
                                                        analyteComponentsBean.setCRRangeTo(analyticsObject.getString("CRRangeTo"));
                                                        analyteComponentsBean.setResultFlag(analyticsObject.getString("ResultFlag"));
                                                        analyteComponentsBean.setResultType(analyticsObject.getString("ResultType"));
                                                        analyteComponentsBean.setAnalyteValues(analyticsObject.getString("AnalyteValues"));
                                                        analyteComponentsBean.setAbnormalValue(analyticsObject.getString("AbnormalValue"));
                                                        analyteComponentsBean.setDefaultValue(analyticsObject.getString("DefaultValue"));
                                                        analyteComponentsBean.setOutsourceReportLink(analyticsObject.getString("OutsourceReportLink"));
                                                        analyteComponentsBean.setMethodName(analyticsObject.getString("MethodName"));
                                                        analyteComponentsBean.setClinicalHistory(analyticsObject.getString("ClinicalHistory"));
                                                        analyteComponentsBean.setIsAutoApprove(Boolean.parseBoolean(analyticsObject.getString("IsAutoApprove")));
                                                        analyteComponentsBean.setIsFormulas(Boolean.parseBoolean(analyticsObject.getString("IsFormulas")));
                                                        // SubjectNo and AnalyserNo stay strings on the
                                                        // component bean, while the service bean parses them
                                                        // to int.
                                                        analyteComponentsBean.setSubjectNo(analyticsObject.getString("SubjectNo"));
                                                        analyteComponentsBean.setInterNotes(analyticsObject.getString("InterNotes"));
                                                        analyteComponentsBean.setAnalyserNo(analyticsObject.getString("AnalyserNo"));

                                                        analytecomponentsBeanArray.add(analyteComponentsBean);
                                                    }
                                                    servicesBean.setAnalyteComponents(analytecomponentsBeanArray);
                                                    servicesBeanArray.add(servicesBean);
                                                    // Set on every pass with the same list, so the group
                                                    // ends with all its services.
                                                    groupBean.setServices(servicesBeanArray);
                                                }
                                                // Repeats the assignment so a group with no services
                                                // still gets its empty list.
                                                groupBean.setServices(servicesBeanArray);
                                                // Reaches the field through the outer instance,
                                                // since the local groupBeanArray hides it.
                                                GeneralApprovalDetailActivity.this.groupBeanArray.add(groupBean);
                                            }
                                            // A department is added only after all its groups
                                            // parse. An exception stops the parse but leaves
                                            // earlier departments in the list.
                                            departmentsBeanArray.add(departmentsBean);
                                        }
                                    }
                                    // Set only after every department parsed, which preview's
                                    // getJSONArray depends on.
                                    approvalLisData = response;
                                } else
                                    snackBar(response.getString("Message"));
                            } else
                                snackBar(response.getString("Message"));
                            // Runs after success and after both failure branches, so a rejected
                            // load shows the empty view.
                            setResultApprovalAdapter(approvalListModels, departmentsBeanArray);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mprProgressDialog.dismiss();
                try {
                    // networkResponse is null when no HTTP reply came back, as on a timeout or a
                    // lost connection. The resulting exception lands in the catch and nothing is
                    // shown to the user.
                    Log.i(TAG, "onErrorResponse: " + new String(error.networkResponse.data, "UTF-8"));
                    JSONObject errorJson = new JSONObject(new String(error.networkResponse.data, "UTF-8"));
                    // Only an error body with an "error" key produces a snackbar. Any other body
                    // throws in getString and is only logged.
                    snackBar(errorJson.getString("error"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }) {
            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                // The bearer token is read when Volley builds the headers, not when the request
                // object is created.
                headers.put("Authorization", "Bearer " + sh.getString("access_token", ""));
                headers.put("Accept", "application/json");
                return headers;
            }

            @Override
            public Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                // Runs before onResponse for this request and records its status in the shared
                // field. All four requests here write that same field.
                statusCode = response.statusCode;
                Log.i(TAG, "parseNetworkResponse: " + statusCode);
                return super.parseNetworkResponse(response);
            }

            // Overrides the JsonObjectRequest default, so the Content-Type header carries no
            // charset parameter.
            public String getBodyContentType() {
                return "application/json";
            }

        };
        // 50000 ms is the initial timeout for each attempt. Volley's default retry count and
        // backoff multiplier apply on top of it.
        downloadRequest.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(downloadRequest);
    }

    /**
     * Posts the same tenant, branch, user and encounter numbers as the load, sent to the unlock
     * endpoint. A Status of 1 is silent, while any other Status, a non-OK HTTP code or an error
     * body becomes a snackbar. No retry policy is set, so Volley's default timeout applies instead
     * of the load's longer one.
     */
    private void unlockPatient(String subEncNo) {
        mprProgressDialog.show();
        RequestQueue queue = VolleyQueue.get(this);
        SharedPreferences getdata = getSharedPreferences("User", MODE_PRIVATE);
        SharedPreferences.Editor eddata = getdata.edit();
        final SharedPreferences sh = getSharedPreferences("GetToken", MODE_PRIVATE);
        JSONObject requestJson = new JSONObject();

        try {
            requestJson.put("TenantNo", getdata.getString("TenantNo", ""));
            requestJson.put("TenantBranchNo", TenantBranchno);
            requestJson.put("UserNo", getdata.getString("UserNo", ""));
            requestJson.put("SubjectEncounterNo", subEncNo);
        } catch (Exception e) {
            e.printStackTrace();
            // A failure while building the body is shown as a snackbar, but the request is still
            // sent with whatever fields were already added.
            snackBar(e.toString());
        }
        JsonObjectRequest downloadRequest = new JsonObjectRequest(com.android.volley.Request.Method.POST,
                Constants.unLockPatient, requestJson,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            mprProgressDialog.dismiss();
                            Log.i(TAG, "LoginFragment onResponse: " + response);
                            if (statusCode == HttpURLConnection.HTTP_OK) {
                                // Success needs no feedback. Only a Status other than 1 shows the
                                // reply's Message.
                                if (!response.getString("Status").equals("1"))
                                    snackBar(response.getString("Message"));
                            } else
                                snackBar(response.getString("Message"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mprProgressDialog.dismiss();
                try {
                    Log.i(TAG, "onErrorResponse: " + new String(error.networkResponse.data, "UTF-8"));
                    JSONObject errorJson = new JSONObject(new String(error.networkResponse.data, "UTF-8"));
                    snackBar(errorJson.getString("error"));
                } catch (Exception e) {
                    e.printStackTrace();
                    // Unlike the load, a missing network response here shows the exception text in
                    // a snackbar.
                    snackBar(e.toString());
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + sh.getString("access_token", ""));
                headers.put("Accept", "application/json");
                return headers;
            }

            @Override
            public Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                statusCode = response.statusCode;
                Log.i(TAG, "parseNetworkResponse: " + statusCode);
                return super.parseNetworkResponse(response);
            }

            public String getBodyContentType() {
                return "application/json";
            }

        };
        queue.add(downloadRequest);
    }

    /**
     * Posts the body built by the approve button. Status 1 shows the message and schedules
     * finishAfterDelay. Any other Status or HTTP code shows the message and keeps the screen open
     * for another try.
     */
    private void insertGeneralApproval(JSONObject requestJson) {
        mprProgressDialog.show();
        RequestQueue queue = VolleyQueue.get(this);
        final SharedPreferences sh = getSharedPreferences("GetToken", MODE_PRIVATE);

        JsonObjectRequest downloadRequest = new JsonObjectRequest(com.android.volley.Request.Method.POST,
                Constants.getInsertGeneralApprovalService, requestJson,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            mprProgressDialog.dismiss();
                            Log.i(TAG, "LoginFragment onResponse: " + response);
                            if (statusCode == HttpURLConnection.HTTP_OK) {
                                if (response.getString("Status").equals("1")) {
                                    snackBar(response.getString("Message"));
                                    // The delay leaves the success snackbar on screen before the
                                    // activity closes.
                                    finishAfterDelay();
                                } else
                                    snackBar(response.getString("Message"));
                            } else
                                snackBar(response.getString("Message"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mprProgressDialog.dismiss();
                try {
                    Log.i(TAG, "onErrorResponse: " + new String(error.networkResponse.data, "UTF-8"));
                    JSONObject errorJson = new JSONObject(new String(error.networkResponse.data, "UTF-8"));
                    snackBar(errorJson.getString("error"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }) {
            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + sh.getString("access_token", ""));
                headers.put("Accept", "application/json");
                return headers;
            }

            @Override
            public Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                statusCode = response.statusCode;
                Log.i(TAG, "parseNetworkResponse: " + statusCode);
                return super.parseNetworkResponse(response);
            }

            public String getBodyContentType() {
                return "application/json";
            }
        };
        queue.add(downloadRequest);
    }

    /**
     * After 2000 ms, returns RESULT_OK with the data Uri "Approval" to the caller and finishes. No
     * unlock request is sent on this path.
     */
    private void finishAfterDelay() {
        // new Handler() binds to the looper of the calling thread, here the thread running
        // onResponse.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                Intent returnIntent = new Intent ();
                // The caller receives this Uri as the result data, with the text Approval.
                returnIntent.setData(Uri.parse("Approval"));
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
            }
        }, 2000);
    }

    /**
     * Posts the preview body and opens PreviewClass with the three PreviewText fields and a fixed
     * title. Both Status branches behave the same: a non-empty m_StringValue opens the preview and
     * an empty one shows a snackbar.
     */
    private void previewGeneralApproval(JSONObject requestJson) {
        mprProgressDialog.show();
        RequestQueue queue = VolleyQueue.get(this);
        final SharedPreferences sh = getSharedPreferences("GetToken", MODE_PRIVATE);
        JsonObjectRequest downloadRequest = new JsonObjectRequest(com.android.volley.Request.Method.POST,
                Constants.getGeneralApprovalPreview, requestJson,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            mprProgressDialog.dismiss();
                            Log.i(TAG, "LoginFragment onResponse: " + response);
                            if (statusCode == HttpURLConnection.HTTP_OK) {
                                // PreviewText is read before the Status check. A reply without it
                                // throws, and the catch shows the exception text whatever the
                                // Status.
                                JSONObject textJson = response.getJSONObject("PreviewText");
                                if (response.getString("Status").equals("1")) {
                                    if (!textJson.getString("m_StringValue").equals(""))
                                        startActivity(new Intent(GeneralApprovalDetailActivity.this, PreviewClass.class)
                                                .putExtra("m_MaxCapacity", textJson.getString("m_MaxCapacity"))
                                                .putExtra("m_StringValue", textJson.getString("m_StringValue"))
                                                .putExtra("Capacity", textJson.getString("Capacity"))
                                                .putExtra("title", "General Approval Preview"));
                                    else
                                        snackBar("No Preview available to show");
                                } else {
                                    if (!textJson.getString("m_StringValue").equals(""))
                                        startActivity(new Intent(GeneralApprovalDetailActivity.this, PreviewClass.class)
                                                .putExtra("m_MaxCapacity", textJson.getString("m_MaxCapacity"))
                                                .putExtra("m_StringValue", textJson.getString("m_StringValue"))
                                                .putExtra("Capacity", textJson.getString("Capacity"))
                                                .putExtra("title", "General Approval Preview"));
                                    else
                                        snackBar("No Preview available to show");
                                }
                            } else
                                snackBar(response.getString("Message"));
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Unlike the load, a parse failure here is shown to the user as the
                            // exception text.
                            snackBar(e.toString());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mprProgressDialog.dismiss();
                try {
                    Log.i(TAG, "onErrorResponse: " + new String(error.networkResponse.data, "UTF-8"));
                    JSONObject errorJson = new JSONObject(new String(error.networkResponse.data, "UTF-8"));
                    snackBar(errorJson.getString("error"));
                } catch (Exception e) {
                    e.printStackTrace();
                    snackBar(e.toString());
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + sh.getString("access_token", ""));
                headers.put("Accept", "application/json");
                return headers;
            }

            @Override
            public Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                statusCode = response.statusCode;
                Log.i(TAG, "parseNetworkResponse: " + statusCode);
                return super.parseNetworkResponse(response);
            }

            public String getBodyContentType() {
                return "application/json";
            }

        };
        queue.add(downloadRequest);
    }

    /**
     * groups is the flat header and group list, and departmentsList is the department tree. The empty
     * view follows the department count, not the row count.
     */
    public void setResultApprovalAdapter(ArrayList<ApprovalListModels> groups, ArrayList<GeneralApprovalGetSet.DepartmentsBean> departmentsList) {
        try {
            RecyclerView recyclerView = findViewById(R.id.result_approval_list);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
            // Scroll gestures on the list are not dispatched as nested scrolls to an enclosing
            // scrolling parent.
            ViewCompat.setNestedScrollingEnabled(recyclerView, false);
            RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
            if (itemAnimator instanceof DefaultItemAnimator) {
                ((DefaultItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
            }

            // A new adapter is built on each call, replacing any earlier one on the list.
            resultApprovalAdapter = new GeneralApprovalDetailAdapter(this, groups, departmentsList);

            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setAdapter(resultApprovalAdapter);
            // Passes the department count. A reply with departments but no groups still shows the
            // list, and 0 departments shows the no_data view.
            showNoData(departmentsList.size());
        } catch (Exception e) {
            snackBar(e.toString());
        }
    }

    /**
     * Switches between the list and the no_data view, so exactly one of the two is visible after
     * each call.
     */
    private void showNoData(int size) {
        if (size == 0) {
            findViewById(R.id.result_approval_list).setVisibility(View.GONE);
            findViewById(R.id.no_data).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.result_approval_list).setVisibility(View.VISIBLE);
            findViewById(R.id.no_data).setVisibility(View.GONE);
        }
    }

    private void snackBar(String message) {
        // Anchored to android.R.id.content, the root of this activity's layout, so it can be shown
        // from any callback that runs while the screen exists.
        Snackbar snack = android.support.design.widget.Snackbar.make(findViewById(android.R.id.content), message, android.support.design.widget.Snackbar.LENGTH_SHORT);
        snack.show();
    }

    private void noInternetSnackbar() {
        // Longer, and coloured with colorBookmark, which sets the offline message apart from the
        // ordinary snackbar.
        Snackbar snack = Snackbar.make(findViewById(android.R.id.content), "No Internet Connection", Snackbar.LENGTH_LONG);
        View view = snack.getView();
        view.setBackgroundColor(getResources().getColor(R.color.colorBookmark));
        snack.show();
    }

    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network. A network that is
        // still connecting also counts as connected here.
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.isConnectedOrConnecting();
    }
}
