/*
 * Lets a user review one patient encounter's services and post an approve, recheck or recollect
 * decision for all of them at once. onCreate reads the patient stored under "RoarData", fetches
 * that encounter's service list, and turns each entry into a PatientListModels row shown in a
 * RecyclerView. The three header checkboxes write the same flags into every row. The approve
 * button serialises all rows with the tenant and user numbers into one JSON body and posts it; on
 * success the screen returns RESULT_OK after a pause. Leaving by either back path posts an unlock
 * request for the encounter. Every request shares one progress dialog and the statusCode field,
 * which parseNetworkResponse writes and the response listeners read.
 */
package com.galvavex.views.roar_list;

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
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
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
import com.galvavex.adapters.ROARPatientDetailAdapter;
import com.galvavex.commons.Constants;
import com.galvavex.commons.ProgressBarStyle;
import com.galvavex.commons.VolleyQueue;
import com.galvavex.modals.PatientListModels;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ROARPatientDetail extends AppCompatActivity implements View.OnClickListener {
    TextView patientName, patientId, gender, age, visitId;
    private static final String TAG = "ABREPatientDetail";
    String pName, pId, pGender, pAge, subEncNo, subNo;
    JSONObject serviceObjVal;
    /**
     * Rows for the current encounter. The list is cleared before each fetch and filled from its
     * reply, then handed to the adapter; onClick and the approve button both read it later.
     */
    ArrayList<PatientListModels> patientListModels = new ArrayList<>();
    /**
     * TenantBranchno is loaded from preferences and sent in every request body; serviceDetails
     * keeps the raw ServiceDetails text of the last successful fetch.
     */
    String TenantBranchno, serviceDetails;
    Dialog mprProgressDialog;
    /**
     * One field serves every request and holds the HTTP code of the response parsed most recently;
     * each listener reads it right after its own response is parsed.
     */
    int statusCode;
    CheckBox chkApprove, chkRecheck, chkReCollect;
    /**
     * Null until the first successful fetch builds it, which is why onClick checks it before
     * notifying.
     */
    ROARPatientDetailAdapter roarPatientDetailAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.roar_patient_detail);

        // Created once and shared by every request below; each request shows it and its
        // listeners dismiss it.
        mprProgressDialog = ProgressBarStyle.getInstance().createProgressDialog(ROARPatientDetail.this);

        // Must run before the fetch below, because that request body includes TenantBranchno,
        // which this call loads.
        getStoredPatientValues();

        SharedPreferences sharedPreferences = getSharedPreferences("RoarData", MODE_PRIVATE);
        // Reads the same key that getStoredPatientValues reads into a local that shadows the
        // field; the back and approve listeners below capture this local value.
        String subEncNo = sharedPreferences.getString("RsubjectEncounterNo", "");

        // The reply is delivered after onCreate returns, so initialize() below has already bound
        // the views and checkboxes that the reply fills.
        getROARServiceDetails(subEncNo);

        initialize();


        ImageView back = findViewById(R.id.roar_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // The unlock is only queued, and finish() follows at once without waiting for its
                // reply.
                unlockPatient(subEncNo);
                finish();

            }
        });


        LinearLayout homeLayout = findViewById(R.id.drawer_menu_layout);

        homeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts BaseActivity with no flags, leaving this screen on the back stack.
                Intent intent = new Intent(getApplicationContext(), BaseActivity.class);
                startActivity(intent);
            }
        });

        Button btnApprove = findViewById(R.id.approve_roar);
        btnApprove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checked first so that no body is built when no network is active; the user sees
                // a long snackbar instead.
                if (isNetworkConnected()) {

                    JSONArray jsonArray = new JSONArray();
                    JSONObject mainObject = new JSONObject();

                    SharedPreferences sharedPreferences = getSharedPreferences("User", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    SharedPreferences preferences = getSharedPreferences("GetToken", MODE_PRIVATE);
                    SharedPreferences sharedPreferences1 = getSharedPreferences("PatientFiltersSelected", MODE_PRIVATE);

                    try {
                        // TenantNo and UserNo come from the "User" preferences and default to
                        // empty strings when missing.
                        mainObject.put("TenantNo", sharedPreferences.getString("TenantNo", ""));
                        mainObject.put("TenantBranchNo", TenantBranchno);
                        mainObject.put("SubjectEncounterNo", subEncNo);
                        mainObject.put("UserNo", sharedPreferences.getString("UserNo", ""));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Each row becomes one element of Services: two rows give a Services array of
                    // length 2. Because the same array is put again on every pass, the final body
                    // holds every element. With no rows, Services is never put, so the body
                    // carries only the four header fields.
                    for (int i = 0; i < patientListModels.size(); i++) {
                        final PatientListModels approvalModel = patientListModels.get(i);
                        //Array items
                        JSONObject serviceObject = new JSONObject();

                        try {
                            serviceObject.put("ServiceNo", approvalModel.getServieNo());
                            serviceObject.put("ServiceName", approvalModel.getServiceName());
                            serviceObject.put("OrderDetailNo", approvalModel.getOrderDetailNo());
                            serviceObject.put("SubjectEncounterNo", approvalModel.getSubjectEncounterNo());
                            serviceObject.put("OrderNo", approvalModel.getOrderNo());
                            serviceObject.put("OrderListNo", approvalModel.getOrderListNo());
                            // These flags hold the server's strings until onClick overwrites them
                            // with "true" or "false".
                            serviceObject.put("IsApprove", approvalModel.getIsApprove());
                            serviceObject.put("IsReCheck", approvalModel.getIsReCheck());
                            serviceObject.put("IsReCollect", approvalModel.getIsReCollect());
                            jsonArray.put(serviceObject);
                            mainObject.put("Services", jsonArray);
                        } catch (Exception e) {

                        }
                    }
                    Log.i(TAG, "jpsArray: " + mainObject);
                    // The outcome is reported through insertGeneralApproval's listeners, not here.
                    insertGeneralApproval(mainObject);
                } else {
                    noInternetSnackbar();
                }
            }
        });
    }

    /**
     * Posts the approval body to the insert endpoint with a bearer token. A 200 reply with Status
     * "1" shows the server message and then closes the screen through finishAfterDelay; any other
     * reply only shows the message.
     */
    private void insertGeneralApproval(JSONObject mainObject) {
        mprProgressDialog.show();
        RequestQueue requestQueue = VolleyQueue.get(ROARPatientDetail.this);
        SharedPreferences preferences = getSharedPreferences("GetToken", MODE_PRIVATE);
        // The access token is read when Volley asks for headers, not when the request is built.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Constants.getInsertROARServiceDetails, mainObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {

                    mprProgressDialog.dismiss();
                    Log.i(TAG, "LoginFragment onResponse: " + response);

                    // parseNetworkResponse wrote this reply's code just before the listener was
                    // called, because parsing comes before delivery.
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
                // networkResponse is null on timeouts and no-connection errors, so there is no
                // body to read.
                if (error.networkResponse == null) {
                    snackBar("Could not reach the server. Please try again.");
                    return;
                }
                try {

                    Log.i(TAG, "onErrorResponse: " + new String(error.networkResponse.data,
                            "UTF-8"));

                    // The error body is expected to be JSON with an "error" field. If it is not,
                    // the exception is caught and logged, and no snackbar appears.
                    JSONObject errorJson = new JSONObject(new String(error.networkResponse.data,
                            "UTF-8"));

                    snackBar(errorJson.getString("error"));


                } catch (Exception ex) {
                    ex.printStackTrace();

                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Authorization", "Bearer " + preferences.getString("access_token", ""));
                params.put("Accept", "application/json");
                return params;
            }

            @Override
            public Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                statusCode = response.statusCode;
                Log.i(TAG, "parseNetworkResponse: " + statusCode);
                return super.parseNetworkResponse(response);
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };
        //processing,sending the connection request

        requestQueue.add(jsonObjectRequest);
    }

    @Override
    public void onBackPressed() {
        // Uses the field filled by getStoredPatientValues from the same preference key as the
        // local in onCreate, so the system back key and the back icon unlock the same encounter.
        unlockPatient(subEncNo);
        super.onBackPressed();
    }

    //reading patient details from shared preferences
    private void getStoredPatientValues() {

        // Every key defaults to an empty string, so a missing patient gives empty request fields
        // rather than nulls.
        SharedPreferences sharedPreferences = getSharedPreferences("RoarData", MODE_PRIVATE);

        pName = sharedPreferences.getString("RpatientName", "");
        pId = sharedPreferences.getString("RpatientId", "");
        pGender = sharedPreferences.getString("RpatientGender", "");
        pAge = sharedPreferences.getString("RpatientAge", "");
        subEncNo = sharedPreferences.getString("RsubjectEncounterNo", "");
        subNo = sharedPreferences.getString("RsubjectNo", "");
        TenantBranchno = sharedPreferences.getString("RTenenantBranchno", "");
    }

    /**
     * Binds the header views and sends all three checkboxes to this activity's onClick; it must
     * run before a reply sets text on these views or a tap reaches onClick.
     */
    private void initialize() {

        patientName = findViewById(R.id.patientName);
        patientId = findViewById(R.id.patientId);
        gender = findViewById(R.id.gender);
        age = findViewById(R.id.age);
        visitId = findViewById(R.id.visitId);
        chkApprove = findViewById(R.id.approve);
        chkRecheck = findViewById(R.id.recheck);
        chkReCollect = findViewById(R.id.recollect);
        chkApprove.setOnClickListener(this);
        chkRecheck.setOnClickListener(this);
        chkReCollect.setOnClickListener(this);
    }

    //getting patient details from server
    private void getROARServiceDetails(String subEncNo) {

        mprProgressDialog.show();


        RequestQueue requestQueue = VolleyQueue.get(ROARPatientDetail.this);

        SharedPreferences sharedPreferences = getSharedPreferences("User", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        SharedPreferences preferences = getSharedPreferences("GetToken", MODE_PRIVATE);
        SharedPreferences sharedPreferences1 = getSharedPreferences("PatientFiltersSelected", MODE_PRIVATE);

        JSONObject requestObject = new JSONObject();

        try {
            // Same four identity fields as the approval body, without Services.
            requestObject.put("TenantNo", sharedPreferences.getString("TenantNo", ""));
            requestObject.put("TenantBranchNo", TenantBranchno);
            requestObject.put("SubjectEncounterNo", subEncNo);
            requestObject.put("UserNo", sharedPreferences.getString("UserNo", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared before sending, so the reply's rows replace the previous ones rather than adding
        // to them.
        patientListModels.clear();

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Constants.getROARServiceDetails, requestObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {

                    mprProgressDialog.dismiss();
                    Log.i(TAG, "LoginFragment onResponse: " + response);

                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        if (response.getString("Status").equals("1")) {

                            // A missing key throws JSONException, which the catch only logs; views
                            // set before that key keep their new text, and no rows are added.
                            patientName.setText(response.getString("PatientName"));
                            patientId.setText(response.getString("PatientID"));
                            age.setText(response.getString("Age"));
                            gender.setText(response.getString("Gender"));
                            visitId.setText(response.getString("VisitID"));
                            serviceDetails = response.getString("ServiceDetails");


                            // ServiceDetails is read as text and parsed into an array. org.json's
                            // getString turns a nested array into its text, so this works whether
                            // the server sends an array or a JSON string.
                            JSONArray array = new JSONArray(response.getString("ServiceDetails"));

                            for (int ii = 0; ii < array.length(); ii++) {
                                JSONObject jsonObject = array.getJSONObject(ii);
                                // Every value is copied as text, including the three flags; the
                                // two empty strings fill constructor slots that this reply does
                                // not supply.
                                patientListModels.add(new PatientListModels(jsonObject.getString("ServiceName"),
                                        jsonObject.getString("SubjectEncounterNo"), jsonObject.getString("OrderDetailNo"),
                                        jsonObject.getString("OrderNo"), jsonObject.getString("OrderListNo"), "", "",
                                        jsonObject.getString("ServiceNo"),jsonObject.getString("IsApprove"),
                                        jsonObject.getString("IsReCheck"),jsonObject.getString("IsReCollect")));
                            }
                            Log.i("obj", "approvalListModels: " + patientListModels.size());
                            // A new adapter is built on each successful fetch, and it replaces the
                            // one onClick notifies.
                            setAdapters(patientListModels);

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

                    Log.i(TAG, "onErrorResponse: " + new String(error.networkResponse.data,
                            "UTF-8"));

                    JSONObject errorJson = new JSONObject(new String(error.networkResponse.data,
                            "UTF-8"));
                    snackBar(errorJson.getString("error"));

                } catch (Exception ex) {
                    ex.printStackTrace();

                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Authorization", "Bearer " + preferences.getString("access_token", ""));
                params.put("Accept", "application/json");
                return params;
            }

            @Override
            public Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                statusCode = response.statusCode;
                Log.i(TAG, "parseNetworkResponse: " + statusCode);
                return super.parseNetworkResponse(response);
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };
        //processing,sending the connection request
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Same endpoint, headers and reply handling as insertGeneralApproval, for a body that is
     * already built.
     */
    private void insertROAR(JSONObject requestObject) {

        mprProgressDialog.show();
        RequestQueue requestQueue = VolleyQueue.get(ROARPatientDetail.this);
        SharedPreferences preferences = getSharedPreferences("GetToken", MODE_PRIVATE);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Constants.getInsertROARServiceDetails, requestObject, new Response.Listener<JSONObject>() {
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

                    Log.i(TAG, "onErrorResponse: " + new String(error.networkResponse.data,
                            "UTF-8"));

                    JSONObject errorJson = new JSONObject(new String(error.networkResponse.data,
                            "UTF-8"));
                    snackBar(errorJson.getString("error"));

                } catch (Exception ex) {
                    ex.printStackTrace();

                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Authorization", "Bearer " + preferences.getString("access_token", ""));
                params.put("Accept", "application/json");
                return params;
            }

            @Override
            public Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                statusCode = response.statusCode;
                Log.i(TAG, "parseNetworkResponse: " + statusCode);
                return super.parseNetworkResponse(response);
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };
        //processing,sending the connection request
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * The delay of 2000 ms leaves the success snackbar visible before the screen closes.
     */
    private void finishAfterDelay() {

        // Runs from a Volley listener on the main thread, so this Handler posts back to the main
        // looper.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setData(Uri.parse("ROAR"));
                // The result carries RESULT_OK and the data URI "ROAR" for whichever activity
                // started this screen for a result.
                setResult(RESULT_OK, intent);
                finish();
            }
        }, 2000);
    }

    /**
     * Posts TenantNo, TenantBranchNo, UserNo and the given encounter number to the unlock
     * endpoint. A success reply shows nothing; a failure reply or an error shows a snackbar.
     */
    private void unlockPatient(String subEncNo) {


        // Shown even though the activity is finishing; the reply or the error dismisses it.
        mprProgressDialog.show();
        RequestQueue requestQueue = VolleyQueue.get(ROARPatientDetail.this);
        //preferances
        SharedPreferences sharedPreferences = getSharedPreferences("User", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        SharedPreferences preferences = getSharedPreferences("GetToken", MODE_PRIVATE);


        JSONObject requestObject = new JSONObject();

        try {

            requestObject.put("TenantNo", sharedPreferences.getString("TenantNo", ""));
            requestObject.put("TenantBranchNo", TenantBranchno);

            requestObject.put("UserNo", sharedPreferences.getString("UserNo", ""));
            requestObject.put("SubjectEncounterNo", subEncNo);
        } catch (Exception e) {
            e.printStackTrace();
        }


        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Constants.unLockPatient, requestObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {

                    mprProgressDialog.dismiss();
                    Log.i(TAG, "LoginFragment onResponse: " + response);

                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        // Success is silent, since the screen is already closing when this reply
                        // arrives.
                        if (response.getString("Status").equals("1")) {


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

                    Log.i(TAG, "onErrorResponse: " + new String(error.networkResponse.data,
                            "UTF-8"));

                    JSONObject errorJson = new JSONObject(new String(error.networkResponse.data,
                            "UTF-8"));
                    snackBar(errorJson.getString("error"));

                } catch (Exception ex) {
                    ex.printStackTrace();

                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Authorization", "Bearer " + preferences.getString("access_token", ""));
                params.put("Accept", "application/json");
                return params;
            }

            @Override
            public Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                statusCode = response.statusCode;
                Log.i(TAG, "parseNetworkResponse: " + statusCode);
                return super.parseNetworkResponse(response);
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };
        //processing,sending the connection request
        requestQueue.add(jsonObjectRequest);


    }

    /**
     * The argument is the same list as the field, so later changes onClick makes to the models
     * appear after notifyDataSetChanged without rebuilding the adapter.
     */
    private void setAdapters(ArrayList<PatientListModels> patientListModels) {

        RecyclerView recyclerView = findViewById(R.id.rore_detail_list);
        LinearLayoutManager layoutManager
                = new LinearLayoutManager(this);

        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        // Turns off the fade that DefaultItemAnimator plays when rows are reported as changed, so
        // the rows redraw in place when onClick refreshes them on every tap.
        if (animator instanceof DefaultItemAnimator) {
            ((DefaultItemAnimator) animator).setSupportsChangeAnimations(false);
        }
        roarPatientDetailAdapter = new ROARPatientDetailAdapter(ROARPatientDetail.this, patientListModels);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(roarPatientDetailAdapter);
    }

    private void snackBar(String message) {
        // Anchors on the activity's root content view and shows server messages exactly as
        // received, for a short time.
        Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_SHORT).show();
    }

    private void noInternetSnackbar() {
        Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), "No Internet Connection", Snackbar.LENGTH_LONG);
        View snackbarView = snackbar.getView();
        // The long duration and colored background set the offline notice apart from the ordinary
        // server messages.
        snackbarView.setBackgroundColor(getResources().getColor(R.color.colorBookmark));
        snackbar.show();
    }

    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();

        // True when an active network is connected or still connecting; whether the server can be
        // reached is left to the error listeners.
        return ni != null && ni.isConnectedOrConnecting();
    }

    @Override
    public void onClick(View v) {
        // Keeps at most one of the three header checkboxes ticked, and gives that choice to every
        // service; a second tap on the ticked one unticks it and clears it from every service.
        if (v == chkApprove) {
            // The tapped box has already toggled itself when onClick runs, so only the other two
            // need clearing.
            chkRecheck.setChecked(false);
            chkReCollect.setChecked(false);
        } else if (v == chkRecheck) {
            chkApprove.setChecked(false);
            chkReCollect.setChecked(false);
        } else if (v == chkReCollect) {
            chkApprove.setChecked(false);
            chkRecheck.setChecked(false);
        }
        for (PatientListModels model : patientListModels) {
            // Worked case: tapping Approve while Recheck is ticked leaves Approve ticked and the
            // others cleared, so every model gets "true", "false", "false". Tapping Approve again
            // gives "false" for all three.
            model.setIsApprove(String.valueOf(chkApprove.isChecked()));
            model.setIsReCheck(String.valueOf(chkRecheck.isChecked()));
            model.setIsReCollect(String.valueOf(chkReCollect.isChecked()));
        }
        if (roarPatientDetailAdapter != null) {
            roarPatientDetailAdapter.notifyDataSetChanged();
        }
    }
}
