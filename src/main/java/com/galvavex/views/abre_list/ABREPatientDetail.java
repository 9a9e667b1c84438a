/*
 * Shows one patient encounter's lab tests for approval, lets the user mark each test as approved,
 * recheck or recollect, previews a report, and submits the marks. On create it reads the encounter
 * identifiers from the starting intent and posts them to the service-details endpoint. That
 * response fills the header text views, the GetSet holder and serviceDetailsBeanArrayList, which
 * backs the row adapter. Checkbox changes in the rows write straight into that same list, so the
 * approve button later serializes exactly what the user marked. All four POST requests share the
 * statusCode field, the progress dialog and the bearer token from the GetToken preferences, and
 * leaving through back or the back icon first posts an unlock request for the encounter.
 */
package com.galvavex.views.abre_list;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.galvavex.BaseActivity;
import com.galvavex.R;
import com.galvavex.adapters.ABREListAdapter;
import com.galvavex.commons.Constants;
import com.galvavex.commons.ProgressBarStyle;
import com.galvavex.commons.VolleyQueue;
import com.galvavex.modals.GetSet;
import com.galvavex.modals.PatientListModels;
import com.galvavex.views.roar_list.PreviewClass;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ABREPatientDetail extends AppCompatActivity {

    private static final String TAG = "ABREPatientDetail";
    public static TextView selecttxt;
    /**
     * Taken from the intent extra and sent as TenantBranchNo in every request body, unlike
     * TenantNo, which is read from the User preferences.
     */
    String TenantBranchno;
    /**
     * result_status and result_message are only assigned when the detail response has Status "1",
     * so whenever rows are shown they hold "1" and that response's message.
     */
    String pName, pId, pAge, pGender, subEncNo, subNo, visitID, doctorComments, result_status, result_message;
    /**
     * Last body delivered to the detail request's listener. The preview button posts it unchanged,
     * row edit clicks pick their own entry out of its ServiceDetails array, and it stays null
     * until that response arrives.
     */
    JSONObject response;
    /**
     * Holds one entry per test from the detail response and is cleared each time a fetch request
     * is queued.
     */
    ArrayList<PatientListModels> patientListModels = new ArrayList<>();
    /**
     * Holds one entry per service across all tests, in the order the response lists them.
     */
    ArrayList<PatientListModels> patientsubList = new ArrayList<>();
    Dialog mprProgressDialog;
    /**
     * HTTP status of the most recently parsed response. Each request's parseNetworkResponse writes
     * it on Volley's worker thread before the listener reads it on the main thread, and because
     * all four requests share it, it holds the code of whichever response was parsed last.
     */
    int statusCode;
    TextView patientName, patientId, gender, age, visitId;
    ABREPatientDetailAdapter detailAdapter;
    boolean selectedData = false;
    /**
     * Reassigned for every test in the fetch loop, so afterwards it holds the services array of
     * the last test only.
     */
    JSONArray patientvisitListnew = new JSONArray();
    RecyclerView recyclerView;
    /**
     * Raw ServiceDetails array of the last successful fetch, in the same order as
     * serviceDetailsBeanArrayList.
     */
    JSONArray patientDetailServicesArray = new JSONArray();
    /**
     * Keeps the header values of the detail response; a row's edit icon reads them back to rebuild
     * a preview request for that one test.
     */
    GetSet getSet = new GetSet();
    /**
     * The model shared with the row adapter: rows toggle its flags, and the approve button
     * serializes it with Gson as the ServiceDetails of the insert request.
     */
    ArrayList<GetSet.ServiceDetailsBean> serviceDetailsBeanArrayList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.abre_patient_detail);
        // A single dialog is shown by every request method and dismissed in both listeners of each
        // request.
        mprProgressDialog = ProgressBarStyle.getInstance().createProgressDialog(ABREPatientDetail.this);
        ImageView back = findViewById(R.id.abre_back);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The unlock is queued before finish, so the encounter is released whenever the
                // user leaves through the back icon; only a failure of that call shows anything.
                unlockPatient(subEncNo);
                finish();
            }
        });
        LinearLayout homeBack = findViewById(R.id.drawer_menu_layouts);
        homeBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens BaseActivity without finishing this screen and without sending the unlock
                // that the back paths send.
                startActivity(new Intent(getApplicationContext(), BaseActivity.class));
            }
        });

        Button preview_button = findViewById(R.id.preview_button);
        preview_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When offline, no request is made and a snackbar is shown. Otherwise the whole
                // stored detail response is posted, which is null until getABREPatientList has
                // answered.
                if (isNetworkConnected()) {
                    previewABRE(response);
                } else {
                    noInternetSnackbar();
                }

            }
        });

        Button approve = findViewById(R.id.approve_button);
        // Builds the insert body from the User preferences, the intent's branch number and the
        // current marks in serviceDetailsBeanArrayList, then posts it.
        approve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNetworkConnected()) {

                    getSharedPreferences("AbreSelect", MODE_PRIVATE).edit();
                    JSONObject insertCall = null;
                    try {

                        SharedPreferences getPref = getApplicationContext().getSharedPreferences("User", MODE_PRIVATE);

                        insertCall = new JSONObject();
                        Gson gson = new Gson();
                        // Gson writes the beans with their current flag values, so the marks made
                        // through the row checkboxes travel in this array. Re-parsing the string
                        // gives an org.json array that can be put into the request.
                        String json = gson.toJson(serviceDetailsBeanArrayList);
                        JSONArray serviceDetails = new JSONArray(json);

                        insertCall.put("TenantNo", getSharedPreferences("User", MODE_PRIVATE).getString("TenantNo", ""));
                        insertCall.put("TenantBranchNo", TenantBranchno);
                        insertCall.put("SubjectEncounterNo", subEncNo);
                        insertCall.put("UserNo", getPref.getString("UserNo", ""));
                        insertCall.put("ServiceDetails", serviceDetails);
                        // Status and Message echo the detail response, so Status is sent as the
                        // string "1" here, while the row edit request sends it as the integer 1.
                        insertCall.put("Status", result_status);
                        insertCall.put("Message", result_message);

                        Log.i(TAG, "onClick: " + insertCall);
                        // Reading the first entry and its three keys throws JSONException when the
                        // list is empty or the serialized bean lacks one of those keys. The catch
                        // below then prints it, and insertABRE is not called.
                        JSONObject firstService = (JSONObject) insertCall.getJSONArray("ServiceDetails").get(0);


                        String isApproveStatus = firstService.getString("IsApprove");
                        String isReCheckStatus = firstService.getString("ReCheckStatus");
                        String isReCollectStatus = firstService.getString("ReCollectStatus");


                        Log.i(TAG, "ABRE Patient Detail : " + insertCall);

                        Log.i(TAG, "ABRE Patient Detail : " + insertCall);

                        // On a Status "1" answer the activity closes itself after a short delay.
                        insertABRE(insertCall);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    noInternetSnackbar();
                }

            }
        });

        // Both calls must run before the fetch: its listener writes into the header views bound by
        // initialize, and its body uses subEncNo and TenantBranchno from the intent. The click
        // listeners above only read these fields when tapped, so they can be registered earlier.
        initialize();
        getIntentValues();
        getABREPatientList(subEncNo);
    }

    @Override
    public void onBackPressed() {
        // Sends the same unlock as the back icon; the system back then finishes the activity
        // without waiting for the response.
        unlockPatient(subEncNo);
        super.onBackPressed();
    }

    /**
     * Binds the header views that the detail response fills. selecttxt is a static field, so it is
     * reached through the class rather than an instance.
     */
    private void initialize() {
        patientName = findViewById(R.id.patientName);
        patientId = findViewById(R.id.patientId);
        gender = findViewById(R.id.gender);
        age = findViewById(R.id.age);
        visitId = findViewById(R.id.visitId);


        selecttxt = findViewById(R.id.selectAll);


    }

    /**
     * Reads the identifiers passed by the starting activity. The intent must carry extras, and
     * each key is read exactly as spelled, including TenenantBranchno, so a missing key leaves
     * null in its field.
     */
    private void getIntentValues() {

        pName = getIntent().getExtras().getString("patientName");
        pId = getIntent().getExtras().getString("patientId");
        pGender = getIntent().getExtras().getString("patientGender");
        pAge = getIntent().getExtras().getString("patientAge");
        subEncNo = getIntent().getExtras().getString("subjectEncounterNo");
        subNo = getIntent().getExtras().getString("subjectNo");
        visitID = getIntent().getExtras().getString("patientVisitID");
        TenantBranchno = getIntent().getExtras().getString("TenenantBranchno");

    }

    /**
     * Posts tenant, branch, encounter and user numbers to the service-details endpoint. On Status
     * "1" it fills the header views, getSet and serviceDetailsBeanArrayList, then hands the list
     * to setAdapters. Any other Status, or a code other than 200, shows the response's Message
     * instead.
     */
    private void getABREPatientList(String subjectEncounterNo) {
        mprProgressDialog.show();
        RequestQueue queue = VolleyQueue.get(this);
        SharedPreferences getPref = getSharedPreferences("User", MODE_PRIVATE);
        SharedPreferences.Editor edit = getPref.edit();
        SharedPreferences getToken = getSharedPreferences("GetToken", MODE_PRIVATE);
        SharedPreferences preferences = getSharedPreferences("PatientFiltersSelected", Activity.MODE_PRIVATE);
        SharedPreferences getPrefs = getApplicationContext().getSharedPreferences("User", MODE_PRIVATE);
        JSONObject abreTest = new JSONObject();
        try {
            // TenantNo and UserNo come from the User preferences, with "" when absent. A failing
            // put is only printed, so the request is still sent with whatever was added before it.
            abreTest.put("TenantNo", getPref.getString("TenantNo", ""));
            abreTest.put("TenantBranchNo", TenantBranchno);
            abreTest.put("SubjectEncounterNo", subjectEncounterNo);
            abreTest.put("UserNo", getPrefs.getString("UserNo", ""));

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared when the request is queued, not when it answers.
        patientListModels.clear();
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, Constants.getABREServiceDetails, abreTest, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {

                    mprProgressDialog.dismiss();


                    // Stored before any status check, so even a failed response replaces the body
                    // used by the preview button and the row edits.
                    ABREPatientDetail.this.response = response;

                    Log.i(TAG, "LoginFragment onResponse: " + response);
                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        if (response.getString("Status").equals("1")) {

                            // A missing key throws at the first getString that needs it. The catch
                            // below prints it, leaving the header and list partly filled and no
                            // adapter set.
                            getSet.setMessage(response.getString("Message"));
                            getSet.setTenantNo(response.getString("TenantNo"));
                            getSet.setTenantBranchNo(response.getString("TenantBranchNo"));
                            getSet.setUserNo(response.getString("UserNo"));
                            getSet.setPatientName(response.getString("PatientName"));
                            getSet.setPatientID(response.getString("PatientID"));
                            getSet.setAge(response.getString("Age"));
                            getSet.setReferredBy(response.getString("ReferredBy"));
                            getSet.setGender(response.getString("Gender"));
                            getSet.setVisitID(response.getString("VisitID"));
                            getSet.setDoctorComments(response.getString("DoctorComments"));
                            getSet.setStatus(response.getString("Status"));

                            patientName.setText(response.getString("PatientName"));
                            patientId.setText(response.getString("PatientID"));
                            age.setText(response.getString("Age"));
                            gender.setText(response.getString("Gender"));
                            visitId.setText(response.getString("VisitID"));
                            doctorComments = response.getString("DoctorComments");
                            result_status = response.getString("Status");
                            result_message = response.getString("Message");


                            // getString returns a nested array in its text form, so re-parsing
                            // accepts ServiceDetails whether the server sends a JSON array or a
                            // string holding one. The same holds for Services below.
                            patientDetailServicesArray = new JSONArray(response.getString("ServiceDetails"));
                            // Cleared only after a successful Status, so the rows keep their old
                            // data if a later fetch fails.
                            serviceDetailsBeanArrayList.clear();

                            for (int i = 0; i < patientDetailServicesArray.length(); i++) {
                                JSONObject testJson = patientDetailServicesArray.getJSONObject(i);


                                patientListModels.add(new PatientListModels(testJson.getString("TestName"), testJson.getString("IsGroup"), testJson.getString("IsApprove"), testJson.getString("ReCheckStatus"), testJson.getString("ReCollectStatus"), ""));
                                GetSet.ServiceDetailsBean serviceDetailsBean = new GetSet.ServiceDetailsBean();
                                serviceDetailsBean.setTestName(testJson.getString("TestName"));
                                // Boolean.parseBoolean is true only for "true" in any letter case.
                                // A JSON true becomes "true" through getString and maps to true,
                                // while "1" or "yes" map to false.
                                serviceDetailsBean.setIsGroup(Boolean.parseBoolean(testJson.getString("IsGroup")));
                                serviceDetailsBean.setIsApprove(Boolean.parseBoolean(testJson.getString("IsApprove")));
                                serviceDetailsBean.setReCheckStatus(Boolean.parseBoolean(testJson.getString("ReCheckStatus")));
                                serviceDetailsBean.setReCollectStatus(Boolean.parseBoolean(testJson.getString("ReCollectStatus")));
                                JSONArray services = new JSONArray(testJson.getString("Services"));
                                patientvisitListnew = new JSONArray(testJson.getString("Services"));
                                ArrayList<GetSet.ServiceDetailsBean.ServicesBean> servicesList = new ArrayList<>();
                                // Each service of this test becomes a ServicesBean in servicesList
                                // and also a flat PatientListModels entry in patientsubList.
                                for (int j = 0; j < services.length(); j++) {
                                    JSONObject serviceJson = services.getJSONObject(j);
                                    GetSet.ServiceDetailsBean.ServicesBean servicesBean = new GetSet.ServiceDetailsBean.ServicesBean();

                                    servicesBean.setServiceNo(serviceJson.getString("ServiceNo"));
                                    servicesBean.setGroupName(serviceJson.getString("GroupName"));
                                    servicesBean.setServiceName(serviceJson.getString("ServiceName"));
                                    servicesBean.setOrderDeptNo(serviceJson.getString("OrderDeptNo"));
                                    servicesBean.setOrderDetailNo(serviceJson.getString("OrderDetailNo"));
                                    servicesBean.setSubjectEncounterNo(serviceJson.getString("SubjectEncounterNo"));
                                    servicesBean.setOrderNo(serviceJson.getString("OrderNo"));
                                    servicesBean.setOrderListNo(serviceJson.getString("OrderListNo"));
                                    servicesBean.setResult(serviceJson.getString("Result"));
                                    servicesBean.setGroupsNo(serviceJson.getString("GroupsNo"));
                                    servicesBean.setClinicalHistory(serviceJson.getString("ClinicalHistory"));
                                    servicesBean.setOrderTemplateresultNo(serviceJson.getString("OrderTemplateresultNo"));
                                    servicesBean.setAnalyteNo(serviceJson.getString("AnalyteNo"));

                                    servicesList.add(servicesBean);


                                    patientsubList.add(new PatientListModels(serviceJson.getString("AnalyteNo"), serviceJson.getString("ClinicalHistory"), serviceJson.getString("GroupName"), serviceJson.getString("GroupsNo"), serviceJson.getString("OrderDeptNo"), serviceJson.getString("OrderDetailNo"), serviceJson.getString("OrderListNo"), serviceJson.getString("OrderNo"), serviceJson.getString("OrderTemplateresultNo"), serviceJson.getString("Result"), serviceJson.getString("ServiceName"), serviceJson.getString("ServiceNo"), serviceJson.getString("SubjectEncounterNo")));
                                }

                                serviceDetailsBean.setServices(servicesList);


                                serviceDetailsBeanArrayList.add(serviceDetailsBean);

                            }

                            getSet.setServiceDetails(serviceDetailsBeanArrayList);


                            // Builds a new adapter over this same list object, so checkbox changes
                            // in the rows land in the list the approve button serializes.
                            setAdapters(serviceDetailsBeanArrayList);


                        } else {

                            snackBar(response.getString("Message"));
                        }
                    } else {
                        snackBar(response.getString("Message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mprProgressDialog.dismiss();
                // With no HTTP response at all, for example a timeout or no connection, there is
                // no body to read.
                if (error.networkResponse == null) {
                    snackBar("Could not reach the server. Please try again.");
                    return;
                }

                // A body, when present, is decoded as UTF-8 JSON and its error field is shown. A
                // body that is not JSON or lacks that key only prints the exception, so no message
                // appears.
                try {
                    Log.i(TAG, "onErrorResponse: " + new String(error.networkResponse.data, "UTF-8"));
                    JSONObject jsonObject = new JSONObject(new String(error.networkResponse.data, "UTF-8"));
                    snackBar(jsonObject.getString("error"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }) {
            // Sends the saved access token as a bearer token; with none saved the header is just
            // "Bearer ".
            public Map<String, String> getHeaders() {
                HashMap<String, String> params = new HashMap<>();
                params.put("Authorization", "Bearer " + getToken.getString("access_token", ""));
                params.put("Accept", "application/json");
                return params;
            }

            // Keeps the HTTP status code for the response listener
            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {

                statusCode = response.statusCode;
                Log.i(TAG, "parseNetworkResponse: " + statusCode);
                return super.parseNetworkResponse(response);
            }

            // Replaces the JsonRequest default content type, which carries a charset suffix, with
            // the bare type.
            public String getBodyContentType() {
                return "application/json";
            }
        };
        queue.add(request);
    }


    /**
     * Posts tenant, branch, user and encounter numbers to the unlock endpoint. Success is silent;
     * only a Status other than "1", a code other than 200 or a network error shows a snackbar.
     * Both callers finish the activity right after queuing it, so the listener may run after the
     * screen has closed.
     */
    private void unlockPatient(String subjectEncounterNo) {
        mprProgressDialog.show();
        RequestQueue queue = VolleyQueue.get(this);
        SharedPreferences getPref = getSharedPreferences("User", MODE_PRIVATE);
        SharedPreferences.Editor edit = getPref.edit();
        SharedPreferences getToken = getSharedPreferences("GetToken", MODE_PRIVATE);
        JSONObject abreTest = new JSONObject();
        try {
            abreTest.put("TenantNo", getPref.getString("TenantNo", ""));
            abreTest.put("TenantBranchNo", TenantBranchno);
            abreTest.put("UserNo", getPref.getString("UserNo", ""));
            abreTest.put("SubjectEncounterNo", subjectEncounterNo);

        } catch (Exception e) {
            e.printStackTrace();
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, Constants.unLockPatient, abreTest, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {

                    mprProgressDialog.dismiss();


                    Log.i(TAG, "LoginFragment onResponse: " + response);
                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        if (!response.getString("Status").equals("1")) {
                            snackBar(response.getString("Message"));
                        }
                    } else {
                        snackBar(response.getString("Message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mprProgressDialog.dismiss();
                if (error.networkResponse == null) {
                    snackBar("Could not reach the server. Please try again.");
                    return;
                }

                try {
                    Log.i(TAG, "onErrorResponse: " + new String(error.networkResponse.data, "UTF-8"));
                    JSONObject jsonObject = new JSONObject(new String(error.networkResponse.data, "UTF-8"));
                    snackBar(jsonObject.getString("error"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }) {
            public Map<String, String> getHeaders() {
                HashMap<String, String> params = new HashMap<>();
                params.put("Authorization", "Bearer " + getToken.getString("access_token", ""));
                params.put("Accept", "application/json");
                return params;
            }

            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {

                statusCode = response.statusCode;
                Log.i(TAG, "parseNetworkResponse: " + statusCode);
                return super.parseNetworkResponse(response);
            }

            public String getBodyContentType() {
                return "application/json";
            }
        };
        queue.add(request);
    }


    /**
     * Posts the body built by the approve button to the insert endpoint. Status "1" shows the
     * message and schedules finishAfterDelay, while every other outcome shows a message and keeps
     * the screen open for another try.
     */
    private void insertABRE(JSONObject abreTest) {
        mprProgressDialog.show();
        RequestQueue queue = VolleyQueue.get(this);

        SharedPreferences getToken = getSharedPreferences("GetToken", MODE_PRIVATE);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, Constants.getInsertABREServiceDetails, abreTest, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    mprProgressDialog.dismiss();
                    Log.i(TAG, "LoginFragment onResponse: " + response);
                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        if (response.getString("Status").equals("1")) {
                            snackBar(response.getString("Message"));
                            finishAfterDelay();
                        } else {
                            snackBar(response.getString("Message"));
                        }
                    } else {
                        snackBar(response.getString("Message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mprProgressDialog.dismiss();
                if (error.networkResponse == null) {
                    snackBar("Could not reach the server. Please try again.");
                    return;
                }

                try {
                    Log.i(TAG, "onErrorResponse: " + new String(error.networkResponse.data, "UTF-8"));
                    JSONObject jsonObject = new JSONObject(new String(error.networkResponse.data, "UTF-8"));
                    snackBar(jsonObject.getString("error"));
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        }) {

            public Map<String, String> getHeaders() {
                HashMap<String, String> params = new HashMap<>();
                params.put("Authorization", "Bearer " + getToken.getString("access_token", ""));
                params.put("Accept", "application/json");
                return params;
            }

            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {


                statusCode = response.statusCode;
                Log.i(TAG, "parseNetworkResponse: " + statusCode);
                return super.parseNetworkResponse(response);
            }

            public String getBodyContentType() {
                return "application/json";
            }
        };
        queue.add(request);
    }

    /**
     * After 2000 ms it sets RESULT_OK with a data Uri of "ABRE" and finishes, so a caller that
     * started this screen for a result can tell that an approval was saved. The delay leaves the
     * success snackbar visible in the meantime.
     */
    private void finishAfterDelay() {

        // Created from a Volley listener, which runs on the main thread, so the runnable is posted
        // to the main looper.
        final Handler handler = new Handler();

        Runnable r = new Runnable() {
            public void run() {
                Intent returnIntent = new Intent();
                returnIntent.setData(Uri.parse("ABRE"));
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
            }
        };

        handler.postDelayed(r, 2000);
    }

    /**
     * Posts the given body to the preview endpoint and, when a preview comes back, opens
     * PreviewClass with the three PreviewText fields and a fixed title. It is called with the
     * whole detail response from the preview button and with a one-test body from a row's edit
     * icon.
     */
    private void previewABRE(JSONObject requestBody) {
        mprProgressDialog.show();
        RequestQueue queue = VolleyQueue.get(this);

        SharedPreferences getToken = getSharedPreferences("GetToken", MODE_PRIVATE);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, Constants.getABREPreview, requestBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    mprProgressDialog.dismiss();
                    Log.i(TAG, "LoginFragment onResponse: " + response);
                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        // Status "1", and any status other than "0", open the preview; "0" shows
                        // the message instead. A code other than 200 shows nothing.
                        if (response.getString("Status").equals("1")) {
                            JSONObject previewText = response.getJSONObject("PreviewText");
                            startActivity(new Intent(ABREPatientDetail.this, PreviewClass.class).putExtra("m_MaxCapacity", previewText.getString("m_MaxCapacity")).putExtra("m_StringValue", previewText.getString("m_StringValue")).putExtra("Capacity", previewText.getString("Capacity")).putExtra("title", "ABRE Preview"));

                        } else {
                            if (response.getString("Status").equals("0")) {
                                if (response.getString("PreviewText") != null) {
                                    snackBar(response.getString("Message"));
                                } else {
                                    snackBar(response.getString("Message"));
                                    response.getJSONObject("PreviewText");
                                }
                            } else {
                                JSONObject previewText = response.getJSONObject("PreviewText");
                                startActivity(new Intent(ABREPatientDetail.this, PreviewClass.class).putExtra("m_MaxCapacity", previewText.getString("m_MaxCapacity")).putExtra("m_StringValue", previewText.getString("m_StringValue")).putExtra("Capacity", previewText.getString("Capacity")).putExtra("title", "ABRE Preview"));
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mprProgressDialog.dismiss();
                if (error.networkResponse == null) {
                    snackBar("Could not reach the server. Please try again.");
                    return;
                }

                try {
                    Log.i(TAG, "onErrorResponse: " + new String(error.networkResponse.data, "UTF-8"));
                    JSONObject jsonObject = new JSONObject(new String(error.networkResponse.data, "UTF-8"));
                    snackBar(jsonObject.getString("error"));
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        }) {

            public Map<String, String> getHeaders() {
                HashMap<String, String> params = new HashMap<>();
                params.put("Authorization", "Bearer " + getToken.getString("access_token", ""));
                params.put("Accept", "application/json");
                return params;
            }

            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {


                statusCode = response.statusCode;
                Log.i(TAG, "parseNetworkResponse: " + statusCode);
                return super.parseNetworkResponse(response);
            }

            public String getBodyContentType() {
                return "application/json";
            }
        };
        queue.add(request);
    }

    /**
     * Sets a vertical layout manager and a fresh adapter each time it is called.
     */
    private void setAdapters(ArrayList<GetSet.ServiceDetailsBean> serviceDetailsBeans) {

        recyclerView = findViewById(R.id.abre_detail_list);
        RecyclerView.LayoutManager mLayoutManagerdetails = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManagerdetails);

        // With change animations off, a changed row rebinds in place instead of cross-fading
        // between two holders.
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        if (animator instanceof DefaultItemAnimator) {
            ((DefaultItemAnimator) animator).setSupportsChangeAnimations(false);
        }
        detailAdapter = new ABREPatientDetailAdapter(this, serviceDetailsBeans);
        recyclerView.setAdapter(detailAdapter);
        detailAdapter.notifyDataSetChanged();
    }

    /**
     * One row per test, showing its name, three mutually exclusive decision checkboxes, an edit
     * icon that previews only that test, and a nested list of its services.
     */
    private class ABREPatientDetailAdapter extends RecyclerView.Adapter<ABREPatientDetailAdapter.MyViewHolder> {
        Activity activity;
        /**
         * The same list object the activity passes in, not a copy, so flag changes made here are
         * seen by the approve button.
         */
        ArrayList<GetSet.ServiceDetailsBean> serviceDetailsBeanArrayList;

        public ABREPatientDetailAdapter(Activity activity, ArrayList<GetSet.ServiceDetailsBean> serviceDetailsBeans) {
            this.activity = activity;
            this.serviceDetailsBeanArrayList = serviceDetailsBeans;
        }

        @Override
        public int getItemCount() {
            int count;
            // A null list shows zero rows.
            if (serviceDetailsBeanArrayList == null) {
                count = 0;
            } else {
                count = serviceDetailsBeanArrayList.size();
            }
            return count;
        }

        @Override
        public int getItemViewType(int position) {
            // Returning the position gives every row its own view type, so RecyclerView never
            // reuses a holder for a different position. The listeners, which capture position,
            // therefore stay matched to the right bean.
            return position;
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            ImageView edit, preview;
            TextView serviceName;
            CheckBox chkApprove, chkRecheck, chkReCollect;
            CheckBox abreCheck;
            RecyclerView servicesRecyclerView;

            public MyViewHolder(View view) {
                super(view);
                edit = view.findViewById(R.id.abre_edit);
                preview = view.findViewById(R.id.abre_preview);
                serviceName = view.findViewById(R.id.serviceName);
                abreCheck = view.findViewById(R.id.abreCheck);
                chkApprove = view.findViewById(R.id.approve);
                chkRecheck = view.findViewById(R.id.recheck);
                chkReCollect = view.findViewById(R.id.recollect);
                servicesRecyclerView = view.findViewById(R.id.abrelistss);
            }
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_abre_patient_detail, parent, false);
            return new MyViewHolder(view);
        }

        @SuppressLint("NewApi")
        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {

            try {
                holder.serviceName.setText(serviceDetailsBeanArrayList.get(position).getTestName());
                holder.edit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        SharedPreferences getPref = getSharedPreferences("User", MODE_PRIVATE);
                        SharedPreferences.Editor edit = getPref.edit();
                        SharedPreferences getToken = getSharedPreferences("GetToken", MODE_PRIVATE);
                        SharedPreferences preferences = getSharedPreferences("PatientFiltersSelected", Activity.MODE_PRIVATE);
                        JSONArray serviceDetails = new JSONArray();
                        JSONObject abreTest = new JSONObject();
                        try {
                            abreTest.put("TenantNo", getPref.getString("TenantNo", ""));
                            abreTest.put("TenantBranchNo", TenantBranchno);
                            abreTest.put("UserNo", getPref.getString("UserNo", ""));
                            abreTest.put("PatientName", getSet.getPatientName());
                            abreTest.put("PatientID", getSet.getPatientID());
                            abreTest.put("Age", getSet.getAge());
                            abreTest.put("Gender", getSet.getGender());
                            abreTest.put("ReferredBy", getSet.getReferredBy());
                            abreTest.put("VisitID", getSet.getVisitID());
                            abreTest.put("DoctorComments", getSet.getDoctorComments());
                            // Takes this row's entry from the stored response by position. This
                            // lines up with the adapter list because both were built from the same
                            // ServiceDetails array in order, so the preview covers only this test.
                            serviceDetails.put(response.getJSONArray("ServiceDetails").getJSONObject(position));
                            abreTest.put("ServiceDetails", serviceDetails);
                            // result_status is "1" whenever rows exist, so Status goes out as the
                            // integer 1 here.
                            abreTest.put("Status", Integer.parseInt(result_status));
                            abreTest.put("Message", result_message);
                            Log.i("AsData", String.valueOf(abreTest));

                            previewABRE(abreTest);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });


                // Checking one decision box unchecks the other two, and those unchecks fire their
                // own listeners, which set their flags false. After any tap at most one of the
                // three flags is true for the test; for example, tapping Recheck on an approved
                // row leaves approve false, recheck true and recollect false.
                holder.chkApprove.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            serviceDetailsBeanArrayList.get(position).setIsApprove(true);
                            holder.chkRecheck.setChecked(false);
                            holder.chkReCollect.setChecked(false);
                        } else {
                            serviceDetailsBeanArrayList.get(position).setIsApprove(false);
                        }
                    }
                });

                holder.chkRecheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            serviceDetailsBeanArrayList.get(position).setReCheckStatus(true);
                            holder.chkApprove.setChecked(false);
                            holder.chkReCollect.setChecked(false);
                        } else {
                            serviceDetailsBeanArrayList.get(position).setReCheckStatus(false);
                        }
                    }
                });

                holder.chkReCollect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            serviceDetailsBeanArrayList.get(position).setReCollectStatus(true);
                            holder.chkApprove.setChecked(false);
                            holder.chkRecheck.setChecked(false);

                        } else {
                            serviceDetailsBeanArrayList.get(position).setReCollectStatus(false);
                        }
                    }
                });

                // The listeners are attached before these calls, so restoring the boxes also
                // writes back into the bean: an approved bean checks Approve, whose listener
                // clears the other two flags. When IsApprove is false, the Approve box keeps
                // whatever state it had.
                if (serviceDetailsBeanArrayList.get(position).isIsApprove()) {
                    holder.chkApprove.setChecked(true);
                    holder.chkRecheck.setChecked(false);
                    holder.chkReCollect.setChecked(false);
                }
                // For a bean with ReCheckStatus true, checking Recheck unchecks Approve through
                // the recheck listener, whose own listener then sets IsApprove false.
                if (serviceDetailsBeanArrayList.get(position).isReCheckStatus()) {
                    holder.chkApprove.setChecked(false);
                    holder.chkRecheck.setChecked(true);
                    holder.chkReCollect.setChecked(false);
                } else {
                    holder.chkRecheck.setChecked(false);
                }
                if (serviceDetailsBeanArrayList.get(position).isReCollectStatus()) {
                    holder.chkApprove.setChecked(false);
                    holder.chkRecheck.setChecked(false);
                    holder.chkReCollect.setChecked(true);
                } else {
                    holder.chkReCollect.setChecked(false);
                }


                // Each bind gives the nested list a new vertical layout manager.
                RecyclerView.LayoutManager mLayoutManagerdetails = new LinearLayoutManager(ABREPatientDetail.this, LinearLayoutManager.VERTICAL, false);
                holder.servicesRecyclerView.setLayoutManager(mLayoutManagerdetails);

                // The new ArrayList copies this test's services, so the nested adapter holds its
                // own list rather than the bean's.
                ABREListAdapter patientSubListAdapter = new ABREListAdapter(activity, null, null, new ArrayList<AbreSublistDetails>(serviceDetailsBeanArrayList.get(position).getServices()));
                holder.servicesRecyclerView.setAdapter(patientSubListAdapter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * A short snackbar on the activity's content view; server messages and request failures are
     * shown through it.
     */
    private void snackBar(String message) {
        Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_SHORT).show();
    }

    /**
     * A long snackbar with the colorBookmark background, shown instead of sending the preview or
     * approve request when there is no connection.
     */
    private void noInternetSnackbar() {

        Snackbar snackbar = Snackbar
                .make(findViewById(android.R.id.content), "No Internet Connection", Snackbar.LENGTH_LONG);

        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(getResources().getColor(R.color.colorBookmark));

        snackbar.show();
    }

    /**
     * True when an active network exists and is connected or connecting. Only the preview and
     * approve buttons check it; the initial fetch and the unlock are sent regardless.
     */
    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.isConnectedOrConnecting();
    }

}
