/*
 * Shows one patient's visit: the header details, the services of the selected visit, a spinner of
 * the patient's other visits, and dialogs or downloads for the visit's documents and report. On
 * start, the intent extras give the encounter and subject numbers, and GetContacts queues a POST
 * to Constants.getVisitService. Its JSON response fills the header, three shared lists and the
 * tenant and encounter ids. The first load builds the adapters; choosing a visit in the spinner
 * refills the same lists in place and only notifies the adapters. The report menu then posts the
 * stored ids to Constants.getPrintPDF and either opens the returned URL or hands it to
 * DownloadManager, so it depends on a visit response having arrived first.
 */
package com.galvavex.views.patient_list;

import android.Manifest;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.galvavex.BaseActivity;
import com.galvavex.R;
import com.galvavex.adapters.DocumentsAdapter;
import com.galvavex.adapters.VisitListAdapter;
import com.galvavex.commons.Constants;
import com.galvavex.commons.ProgressBarStyle;
import com.galvavex.commons.VolleyQueue;
import com.galvavex.modals.PatientListModels;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Also acts as the spinner's selection listener, so picking a visit in the spinner reloads this
 * screen for that visit's encounter.
 */
public class PatientVisitDetailsActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    TextView patientName, patientId, gender, age;
    String pName, pId, pGender, pAge;
    /**
     * Rows for the selected visit's services. The same list object is handed to VisitListAdapter,
     * so the refill in getValuesFromJson reaches the adapter without passing a new list.
     */
    ArrayList<PatientListModels> patientListModels = new ArrayList<>();
    /**
     * Visits shown in the spinner. CustomAdapter keeps this exact reference, and onItemSelected
     * indexes it by spinner position.
     */
    ArrayList<PatientListModels> visitsListData = new ArrayList<>();
    /**
     * Documents of the loaded visit. It stays empty until a visit response with a Documents array
     * is parsed, which is what the documents button checks.
     */
    ArrayList<PatientListModels> documentsList = new ArrayList<>();
    VisitListAdapter visitListAdapter;
    Spinner spinner;
    CustomAdapter customAdapter;
    DocumentsAdapter documentsAdapter;
    /**
     * HTTP status of the most recent Volley response. Each parseNetworkResponse override writes it
     * before Volley calls the matching onResponse, which reads it.
     */
    int statusCode;
    private static final String TAG = "PatientVisitDetails";
    /**
     * Size of the copy buffer in downloadFile: 1024 * 1024 = 1,048,576 bytes per read.
     */
    private static final int MEGABYTE = 1024 * 1024;
    /**
     * Encounter and subject numbers taken from the intent; they are used for the first visit
     * request and to start the spinner on that visit.
     */
    String subEncNo, subNo;
    /**
     * Created by initialize for each instance of this screen; the report requests show it and
     * their listeners dismiss it.
     */
    private Dialog mprProgressDialog;
    /**
     * Set from ReportPath by the visit response and replaced by the URL from the print PDF
     * response. DownloadFileAsync reads whichever value was stored last.
     */
    String viewReportUrl;
    /**
     * Copied from the visit response. All three report requests send these fields as their body,
     * so they stay null until a visit has loaded.
     */
    String TenantBranchID, TenantID, EncounterID, Flag;
    Button viewReports;
    /**
     * Filled by the visit response. isViewReport decides whether the report button is visible.
     */
    String ReportURL, isViewReport;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visit_details);

        // Get intent of previous activity and initialize ids
        getIntentValues();
        // Must run before the visit load is started below, because the response writes into these
        // views, the spinner listener and the progress dialog.
        initialize();

        // setOnclick listener for back button
        ImageView backButton = findViewById(R.id.visitBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls the superclass handler directly, so the visitBack image behaves exactly
                // like the system back key.
                PatientVisitDetailsActivity.super.onBackPressed();
            }
        });

        // setOnclick listener for drawer menu layout
        LinearLayout drawerMenu = findViewById(R.id.drawer_menu_layout);
        drawerMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts BaseActivity as a new screen on top of this one, rather than opening a
                // drawer within this activity.
                Intent intent = new Intent(getApplicationContext(), BaseActivity.class);
                startActivity(intent);

            }
        });

        // Click listeners for view and download reports
        viewReports = findViewById(R.id.viewReports);
        // This local shadows the field assigned on the line above. The field is what the visit
        // response later shows or hides, and both refer to the same view.
        Button viewReports = findViewById(R.id.viewReports);
        viewReports.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                final PopupMenu p;
                // Anchors the popup to the report button, so the menu opens beside it.
                p = new PopupMenu(PatientVisitDetailsActivity.this, findViewById(R.id.viewReports));
                p.getMenuInflater().inflate(R.menu.download_menu, p.getMenu());
                p.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                    public boolean onMenuItemClick(MenuItem item) {
                        // Items are matched by their title text, so the titles in
                        // R.menu.download_menu must read exactly "View" and "Download" for either
                        // branch to run.
                        if (item.getTitle().equals("View")) {
                            fetchReportForView();
                        } else if (item.getTitle().equals("Download")) {
                            // Downloading needs write access to external storage. If it is
                            // missing, the check asks the system for it with request code 1, and
                            // nothing is downloaded on this tap.
                            if (isStoragePermissionGranted()) {
                                fetchReportForDownload();


                            } else {
                                isStoragePermissionGranted();

                            }

                        }
                        return true;
                    }
                });

                p.show();
            }
        });

        // setOnclick listener for view documents
        Button viewDocuments = findViewById(R.id.viewDocuments);
        // documentsList is filled only by a successful visit response, so a tap before that or on
        // a visit with no documents shows the snackbar instead of the dialog.
        viewDocuments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // if no documents to show
                if (documentsList.size() == 0)
                    snackBar("No documents to show");
                else
                    buttonClicked();
            }
        });

        // Load visit details using asyncTask
        (new GetContacts()).execute();
    }

    /**
     * Download path of the report menu: it asks the server for a printable report URL and passes
     * it to enqueueReportDownload. It sends the same request as fetchReportForView and differs
     * only in what happens to the URL.
     */
    private void fetchReportForDownload() {
        // Shown before queuing. Both listeners dismiss it as their first step, so it closes on
        // success, on a server message and on an error.
        mprProgressDialog.show();
        RequestQueue queue = VolleyQueue.get(getApplicationContext());
        SharedPreferences mPrefsUsers = getSharedPreferences("User", MODE_PRIVATE);
        SharedPreferences.Editor mPrefsEditors = mPrefsUsers.edit();
        SharedPreferences mPrefs = getSharedPreferences("GetToken", MODE_PRIVATE);


        JSONObject object = new JSONObject();
        try {

            // These ids come from the last visit response, not from the intent, so the report
            // always belongs to the visit currently on screen.
            object.put("TenantID", TenantID);
            object.put("TenantBranchID", TenantBranchID);
            object.put("EncounterID", EncounterID);
        } catch (Exception e) {
            e.printStackTrace();
        }

        final JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, Constants.getPrintPDF, object,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            mprProgressDialog.dismiss();
                            // statusCode was set by parseNetworkResponse for this response. Only
                            // 200 with Status "1" yields a URL; any other case shows the server's
                            // Message.
                            if (statusCode == HttpURLConnection.HTTP_OK) {
                                if (response.getString("Status").equals("1")) {

                                    viewReportUrl = response.getString("URL");
                                    // The URL is also kept in viewReportUrl, which
                                    // DownloadFileAsync reads.
                                    enqueueReportDownload(viewReportUrl);

                                } else {
                                    snackBar(response.getString("Message"));
                                }
                            } else
                                snackBar(response.getString("Message"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {

            public void onErrorResponse(VolleyError error) {
                try {
                    // Dismissed before the body is read. If networkResponse is null, as on a
                    // timeout or with no connection, the next line throws into the catch and the
                    // dialog has already closed.
                    mprProgressDialog.dismiss();
                    String body = new String(error.networkResponse.data, "UTF-8");

                    Log.i(TAG, "onErrorResponse: " + body);
                    JSONObject json = new JSONObject(body);
                    snackBar(json.getString("error"));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }) {
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                // Reads the bearer token from the GetToken preferences each time headers are
                // built. The loginType header is sent only by the report requests, not by the
                // visit request.
                params.put("Authorization", "Bearer " + mPrefs.getString("access_token", ""));
                params.put("Content-Type", "application/json");
                params.put("loginType", "LIS");
                return params;
            }

            // Records the HTTP code in the shared field and then defers to the normal JSON
            // parsing.
            public Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                statusCode = response.statusCode;
                Log.i(TAG, "parseNetworkResponse: " + statusCode);

                return super.parseNetworkResponse(response);
            }

            public String getBodyContentType() {
                return "application/json";
            }
        };
        // 35-second timeout with Volley's default retry count. A multiplier of 1.0 adds the
        // current timeout on each retry, so one retry waits 35000 + 35000 = 70000 ms.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(35000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(jsonObjReq);


    }

    /**
     * Hands the report URL to the system DownloadManager, which transfers the file in the
     * background and survives this screen closing.
     */
    private void enqueueReportDownload(String viewReportUrl) {

        DownloadManager.Request r = new DownloadManager.Request(Uri.parse(viewReportUrl));

        // Takes the file name from the URL path and its extension, for example a URL ending in
        // report.pdf gives report.pdf as the title and the saved name.
        String filename = URLUtil.guessFileName(viewReportUrl, null, MimeTypeMap.getFileExtensionFromUrl(viewReportUrl));

        r.setTitle(filename);

// Save the file in the public Downloads directory
        r.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);
// Notify user when download is completed
        r.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // Allows both Wi-Fi and mobile data, so the download is not held back waiting for Wi-Fi.
        r.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);

// Start download
        DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        // enqueue returns at once with an id. The toast on the next line appears when the request
        // is queued, and the finished transfer is reported by the system notification.
        dm.enqueue(r);
        Toast.makeText(PatientVisitDetailsActivity.this, "Download Successfull", Toast.LENGTH_LONG).show();
    }


    /**
     * View path of the report menu: it requests the same print PDF URL as fetchReportForDownload
     * and opens it through openReportUrl.
     */
    private void fetchReportForView() {
        mprProgressDialog.show();
        RequestQueue queue = VolleyQueue.get(getApplicationContext());
        SharedPreferences mPrefsUsers = getSharedPreferences("User", MODE_PRIVATE);
        SharedPreferences.Editor mPrefsEditors = mPrefsUsers.edit();
        SharedPreferences mPrefs = getSharedPreferences("GetToken", MODE_PRIVATE);


        JSONObject object = new JSONObject();
        try {

            object.put("TenantID", TenantID);
            object.put("TenantBranchID", TenantBranchID);
            object.put("EncounterID", EncounterID);
        } catch (Exception e) {
            e.printStackTrace();
        }

        final JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, Constants.getPrintPDF, object,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            mprProgressDialog.dismiss();
                            if (statusCode == HttpURLConnection.HTTP_OK) {
                                if (response.getString("Status").equals("1")) {

                                    viewReportUrl = response.getString("URL");
                                    // The URL is opened outside the app; see openReportUrl.
                                    openReportUrl(viewReportUrl);

                                } else {
                                    snackBar(response.getString("Message"));
                                }
                            } else
                                snackBar(response.getString("Message"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {

            public void onErrorResponse(VolleyError error) {
                try {
                    mprProgressDialog.dismiss();
                    // Error bodies are expected to be JSON with an error field; any other body, or
                    // no response at all, ends in the catch with only a stack trace.
                    String body = new String(error.networkResponse.data, "UTF-8");

                    Log.i(TAG, "onErrorResponse: " + body);
                    JSONObject json = new JSONObject(body);
                    snackBar(json.getString("error"));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }) {
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization", "Bearer " + mPrefs.getString("access_token", ""));
                params.put("Content-Type", "application/json");
                params.put("loginType", "LIS");
                return params;
            }

            public Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                statusCode = response.statusCode;
                Log.i(TAG, "parseNetworkResponse: " + statusCode);

                return super.parseNetworkResponse(response);
            }

            public String getBodyContentType() {
                return "application/json";
            }
        };
        // Same 35000 ms timeout and retry rule as the download request.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(35000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(jsonObjReq);


    }

    /**
     * ACTION_VIEW lets the system pick an app that handles the URL, such as a browser.
     * startActivity throws if no app can handle it.
     */
    private void openReportUrl(String viewReportUrl) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(viewReportUrl));
        startActivity(browserIntent);
    }

    // On back pressed Finish current activity
    @Override
    public void onBackPressed() {
        // Only defers to the default behaviour, which finishes this activity.
        super.onBackPressed();
    }


    /**
     * A third print PDF request that opens the URL itself. Unlike the menu paths, it shows no
     * progress dialog and keeps Volley's default retry policy.
     */
    private void viewReports() {
        RequestQueue queue = VolleyQueue.get(PatientVisitDetailsActivity.this);
        SharedPreferences mPrefsUsers = getSharedPreferences("User", MODE_PRIVATE);
        SharedPreferences.Editor mPrefsEditors = mPrefsUsers.edit();
        SharedPreferences mPrefs = getSharedPreferences("GetToken", MODE_PRIVATE);

        // Tenant id and branch id
        String tenantId = "TNT" + mPrefsUsers.getString("TenantNo", "");
        String tenantBranchId = "TNB" + mPrefsUsers.getString("TenantBranchNo", "");
        String visitNo = "VST" + subEncNo;

        JSONObject object = new JSONObject();
        try {
            object.put("TenantID", TenantID);
            object.put("TenantBranchID", TenantBranchID);
            object.put("EncounterID", EncounterID);
        } catch (Exception e) {
            e.printStackTrace();
        }

        final JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, Constants.getPrintPDF, object,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        try {

                            // Depends on parseNetworkResponse having written statusCode for this
                            // same response.
                            if (statusCode == HttpURLConnection.HTTP_OK) {
                                if (response.getString("Status").equals("1")) {

                                    viewReportUrl = response.getString("URL");
                                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(viewReportUrl));
                                    startActivity(browserIntent);

                                } else {
                                    snackBar(response.getString("Message"));
                                }
                            } else
                                snackBar(response.getString("Message"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            public void onErrorResponse(VolleyError error) {
                try {
                    String body = new String(error.networkResponse.data, "UTF-8");

                    Log.i(TAG, "onErrorResponse: " + body);
                    JSONObject json = new JSONObject(body);
                    snackBar(json.getString("error"));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }) {
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization", "Bearer " + mPrefs.getString("access_token", ""));
                params.put("Content-Type", "application/json");
                params.put("loginType", "LIS");
                return params;
            }

            public Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                statusCode = response.statusCode;
                Log.i(TAG, "parseNetworkResponse: " + statusCode);

                return super.parseNetworkResponse(response);
            }

            public String getBodyContentType() {
                return "application/json";
            }
        };
        // Queued without setRetryPolicy, so Volley's default timeout applies.
        queue.add(jsonObjReq);

    }

    // get Values from intent and assign values to variables
    private void getIntentValues() {
        // getExtras returns null when the launching intent has no extras, and these calls would
        // then throw. Callers must always pass this bundle.
        pName = getIntent().getExtras().getString("patientName");
        pId = getIntent().getExtras().getString("patientId");
        pGender = getIntent().getExtras().getString("patientGender");
        pAge = getIntent().getExtras().getString("patientAge");
        // Encounter and subject numbers that select which visit the first request loads.
        subEncNo = getIntent().getExtras().getString("EncounteredNo");
        subNo = getIntent().getExtras().getString("subjectNo");
    }

    // initialize views
    private void initialize() {
        patientName = findViewById(R.id.patientName);
        patientId = findViewById(R.id.patientId);
        gender = findViewById(R.id.gender);
        age = findViewById(R.id.age);

        spinner = findViewById(R.id.spinner);
        spinner.setOnItemSelectedListener(this);

        // Must exist before either report request runs, because both call show on it at once.
        mprProgressDialog = ProgressBarStyle.getInstance().createProgressDialog(PatientVisitDetailsActivity.this);
    }

    // on select of view documents button-open documents dialog
    public void buttonClicked() {
        // Builds the documents dialog from R.layout.documents_dialog and lists documentsList
        // inside it.
        LayoutInflater li = getLayoutInflater();
        View v = li.inflate(R.layout.documents_dialog, null);
        final AlertDialog.Builder builder = new AlertDialog.Builder(PatientVisitDetailsActivity.this);

        builder.setView(v);
        builder.setCancelable(true);

        final AlertDialog alert = builder.create();
        // A transparent window background lets the rounded or custom background from the layout
        // show instead of the default dialog frame.
        alert.getWindow().setBackgroundDrawable(new
                ColorDrawable(android.graphics.Color.TRANSPARENT));
        // The dialog is shown first and its RecyclerView is filled afterwards; the list still
        // renders because the adapter is attached before the next layout pass.
        alert.show();

        // setDocumentsList and click listener
        RecyclerView recyclerView = v.findViewById(R.id.documentsList);
        ViewCompat.setNestedScrollingEnabled(recyclerView, false);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);

        // DocumentsAdapter receives the encounter id of the loaded visit and the dialog instance
        // itself, along with the document rows.
        documentsAdapter = new DocumentsAdapter(PatientVisitDetailsActivity.this, documentsList, EncounterID, alert);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.animate();
        recyclerView.setAdapter(documentsAdapter);
    }

    // get values from services
    private void getValuesFromJson(String encounteredNo, String subNo, final String way) {

        // Loads one visit and refreshes the screen. way "1" builds new adapters and is used by the
        // first load; way "0" only notifies the existing adapters, so it needs setAdapters to have
        // run already.
        RequestQueue queue = VolleyQueue.get(PatientVisitDetailsActivity.this);


        SharedPreferences mPrefsUsers = getSharedPreferences("User", MODE_PRIVATE);
        SharedPreferences.Editor mPrefsEditors = mPrefsUsers.edit();
        SharedPreferences mPrefs = getSharedPreferences("GetToken", MODE_PRIVATE);


        JSONObject object = new JSONObject();
        try {
            // The tenant and branch numbers come from the User preferences saved elsewhere; the
            // encounter and subject numbers come from the caller.
            object.put("TenantNo", mPrefsUsers.getString("TenantNo", ""));
            object.put("TenantBranchNo", mPrefsUsers.getString("TenantBranchNo", ""));
            object.put("SubjectEncounterNo", encounteredNo);
            object.put("SubjectNo", subNo);

        } catch (Exception e) {
            e.printStackTrace();
        }

        final JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, Constants.getVisitService, object,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.i(TAG, "patientVisitResponse onResponse: " + response);
                        // Emptied when the answer arrives, so the response rebuilds each list from
                        // scratch instead of appending to the previous visit's rows.
                        patientListModels.clear();
                        visitsListData.clear();
                        documentsList.clear();

                        try {

                            // A 200 response with Status "1" fills the screen. Any other status
                            // only shows Message, leaves the lists empty, and the adapter step
                            // below then reports no data.
                            if (statusCode == HttpURLConnection.HTTP_OK) {
                                if (response.getString("Status").equals("1")) {
                                    patientName.setText(response.getString("PatientName"));
                                    patientId.setText(response.getString("PatientId"));
                                    age.setText(response.getString("Age"));
                                    gender.setText(response.getString("Gender"));

                                    viewReportUrl = response.getString("ReportPath");
                                    // The same ReportPath value is kept in two fields; the print
                                    // PDF responses later overwrite viewReportUrl but not
                                    // ReportURL.
                                    ReportURL = response.getString("ReportPath");
                                    TenantID = response.getString("TenantID");
                                    TenantBranchID = response.getString("TenantBranchID");
                                    EncounterID = response.getString("EncounterID");
                                    Flag = response.getString("Flag");
                                    isViewReport = response.getString("IsViewReport");

                                    Log.i("S", viewReportUrl);
                                    // show view reports button only if allowed
                                    if (isViewReport.equalsIgnoreCase("true")) {
                                        viewReports.setVisibility(View.VISIBLE);
                                    } else {
                                        viewReports.setVisibility(View.INVISIBLE);
                                    }

                                    // The server sends a JSON null here when a visit has no
                                    // services, and getString turns it into the text "null". In
                                    // that case the three arrays below are not read, so all lists
                                    // stay empty.
                                    if (response.getString("VisitServiceDetails").equals("null")) {
                                        snackBar("No details to show against " + response.getString("PatientName"));
                                    } else {
                                        // getString returns the JSON text of an array value, so
                                        // this parse works whether the server sends a real array
                                        // or an array encoded as a string.
                                        JSONArray servicesArray = new JSONArray(response.getString("VisitServiceDetails"));
                                        for (int i = 0; i < servicesArray.length(); i++) {
                                            JSONObject jsonObject = servicesArray.getJSONObject(i);
                                            // Service rows use the five-field PatientListModels
                                            // constructor; visits use three fields and documents
                                            // use two plus a flag, so the same model class carries
                                            // all three kinds of row.
                                            patientListModels.add(new PatientListModels(jsonObject.getString("DepartmentName"),
                                                    jsonObject.getString("ServiceName"), jsonObject.getString("SampleName"),
                                                    jsonObject.getString("BarcodeNo"), jsonObject.getString("RegisteredStatus")));
                                        }
                                        Log.i("obj", "approvalListModels: " + patientListModels.size());

                                        // PatientVisits holds all visits of the patient. It is
                                        // refilled on every load, so the spinner always lists the
                                        // same visits.
                                        JSONArray visitsArray = new JSONArray(response.getString("PatientVisits"));
                                        for (int i = 0; i < visitsArray.length(); i++) {
                                            JSONObject jsonObject = visitsArray.getJSONObject(i);
                                            Log.i(TAG, "visits: " + jsonObject.getString("VisitId"));
                                            visitsListData.add(new PatientListModels(jsonObject.getString("VisitId"),
                                                    jsonObject.getString("SubjectEncounterNo"), jsonObject.getString("SubjectNo")));
                                        }

                                        // Any missing key in these objects throws JSONException.
                                        // The catch below then skips the adapter step, leaving
                                        // whatever rows were already added.
                                        JSONArray documentsArray = new JSONArray(response.getString("Documents"));
                                        for (int i = 0; i < documentsArray.length(); i++) {
                                            JSONObject jsonObject = documentsArray.getJSONObject(i);
                                            documentsList.add(new PatientListModels(jsonObject.getString("DocumentType"),
                                                    jsonObject.getString("FileName"), true));
                                        }

                                    }

                                    Log.i(TAG, "visitsListData onResponse: " + visitsListData.size());

                                } else {
                                    snackBar(response.getString("Message"));
                                }
                            } else
                                snackBar(response.getString("Message"));

                            // Runs on every reply, including failures, so for example a Status of
                            // "0" ends with showNoData(0), which hides the list and closes the
                            // screen after 3 seconds.
                            if (!way.equals("0"))
                                setAdapters(patientListModels);
                            else {
                                // The adapters hold the same list objects that were just refilled,
                                // so notifying is enough to redraw them.
                                customAdapter.notifyDataSetChanged();
                                visitListAdapter.notifyDataSetChanged();
                                showNoData(patientListModels.size());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {

            public void onErrorResponse(VolleyError error) {
                try {
                    // With no response at all, networkResponse is null and this line throws into
                    // the catch, so no snackbar appears.
                    String body = new String(error.networkResponse.data, "UTF-8");

                    Log.i(TAG, "onErrorResponse: " + body);
                    JSONObject json = new JSONObject(body);
                    snackBar(json.getString("error"));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }) {
            // This request sends Accept instead of the loginType header used by the report
            // requests.
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization", "Bearer " + mPrefs.getString("access_token", ""));
                params.put("Accept", "application/json");
                return params;
            }

            // Stores the code that onResponse checks against 200.
            public Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                statusCode = response.statusCode;
                Log.i(TAG, "parseNetworkResponse: " + statusCode);

                return super.parseNetworkResponse(response);
            }

            public String getBodyContentType() {
                return "application/json";
            }
        };
        queue.add(jsonObjReq);

    }

    // snackbar common method
    private void snackBar(String text) {
        // Anchored to the activity's root content view, so it works from any screen state.
        Snackbar.make(findViewById(android.R.id.content), text, Snackbar.LENGTH_SHORT).show();
    }

    // snackbar for no internet
    private void noInternetSnackbar() {
        // Uses a longer duration and a colored background so it stands out from the ordinary
        // messages.
        Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), "No Internet Connection", Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        sbView.setBackgroundColor(getResources().getColor(R.color.colorBookmark));
        snackbar.show();
    }


    // checks for Internet
    public boolean isNetworkConnected() {
        // getActiveNetworkInfo returns null when there is no default network, which is treated as
        // offline.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.isConnectedOrConnecting();
    }

    // asynctask to load the visit details from the service
    private class GetContacts extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Only queues the Volley request from the worker thread. The network call and the listener
         * callbacks run on Volley's own threads and on the main thread, not inside this task.
         */
        @Override
        protected Void doInBackground(Void... params) {
            // request visit details for the encounter passed in the intent
            getValuesFromJson(subEncNo, subNo, "1");

            // Returns at once; the screen is filled later, when the response listener runs.
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }


    // clicklistener for spinner
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        try {
            // Uses the tapped visit's own encounter and subject numbers, and way "0" so the
            // existing adapters are reused. An index outside visitsListData lands in the catch.
            Log.i("position", "onItemSelected: " + visitsListData.get(position).getSubjectEncounterNo());
            // pass sub encounter no from selected value
            getValuesFromJson(visitsListData.get(position).getSubjectEncounterNo(), visitsListData.get(position).getSubjectNo(), "0");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // set model class values to adapter
    public void setAdapters(ArrayList<PatientListModels> patientListModels) {
        // Called once, on the first load. It creates both adapters over the shared lists and
        // attaches them, then updates the empty-state view.
        RecyclerView recyclerView = findViewById(R.id.visitList);
        ViewCompat.setNestedScrollingEnabled(recyclerView, false);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);

        // Receives the parameter list, which is the patientListModels field, so later refills of
        // that field show up after a notify.
        visitListAdapter = new VisitListAdapter(PatientVisitDetailsActivity.this, patientListModels);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.animate();
        recyclerView.setAdapter(visitListAdapter);

        // Setting the spinner adapter makes the spinner report its first selection, which goes
        // through onItemSelected and reloads with way "0", so it starts on the opened visit.
        customAdapter = new CustomAdapter(PatientVisitDetailsActivity.this, visitsListData);
        customAdapter.notifyDataSetChanged();
        spinner.setAdapter(customAdapter);
        for (int i = 0; i < visitsListData.size(); i++)
            if (visitsListData.get(i).getSubjectEncounterNo().equals(subEncNo)) spinner.setSelection(i);

        // A first load with no service rows closes the screen; see showNoData.
        showNoData(patientListModels.size());
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    // dismiss activity after 3 sec
    private void finishAfter3Sec() {
        // A Handler created with no looper binds to the calling thread; this is called from the
        // response listener on the main thread, so finish also runs there.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                finish();
            }
        }, 3000);
    }

    // show error msg if there is no data
    private void showNoData(int size) {
        // Zero rows hides the list, shows the no_data text and closes the activity after 3000 ms;
        // any positive count restores the list and hides the message.
        if (size == 0) {
            RecyclerView recyclerView = findViewById(R.id.visitList);
            recyclerView.setVisibility(View.GONE);

            TextView no_data = findViewById(R.id.no_data);
            no_data.setVisibility(View.VISIBLE);
            finishAfter3Sec();
        } else {
            RecyclerView recyclerView = findViewById(R.id.visitList);
            recyclerView.setVisibility(View.VISIBLE);

            TextView no_data = findViewById(R.id.no_data);
            no_data.setVisibility(View.GONE);
        }
    }

    // spinner adapter customized for current activity
    class CustomAdapter extends BaseAdapter {
        /**
         * Spinner adapter showing each visit's VisitId in white text. Its field is replaced in the
         * constructor by the activity's own visitsListData, so the two always share one list.
         */
        ArrayList<PatientListModels> visitsListData = new ArrayList<>();
        Context con;
        private LayoutInflater lInflater;

        public CustomAdapter(Context con, ArrayList<PatientListModels> visitsListData) {
            this.con = con;
            this.visitsListData = visitsListData;
            lInflater = LayoutInflater.from(con);
            // The inflater from the system service replaces the one assigned just above; both come
            // from the same context.
            lInflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // Guards against a null list, returning 0 rows instead of throwing.
            if (visitsListData != null)
                return visitsListData.size();
            else
                return 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns null and a fixed id of 0, so selection is handled by position only, as
            // onItemSelected does.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }


        @Override
        public View getView(int i, View convertView, ViewGroup parent) {

            // Inflates a fresh row on every call without reusing convertView, so each visible
            // spinner row is a new view.
            View row = lInflater.inflate(R.layout.spinner_simple, parent, false);
            PatientListModels visit = visitsListData.get(i);

            TextView label = row.findViewById(R.id.text1);
            label.setTextColor(con.getResources().getColor(R.color.white));
            // Shows only the visit id; the encounter and subject numbers stay in the model for
            // onItemSelected.
            label.setText(visit.getVisitId());

            return row;
        }

    }

    // Method to check STORAGE Permission
    public boolean isStoragePermissionGranted() {
        // Runtime permissions apply from API 23; below that, permissions are granted at install
        // time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v(TAG, "Permission is granted");

                return true;
            } else {

                Log.v(TAG, "Permission is revoked");
                // The request is asynchronous and this returns false at once, so the caller does
                // not wait for the user's answer.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation

            Log.v(TAG, "Permission is granted");
            return true;
        }
    }

    /**
     * Callback shape for a request lifecycle: started, completed, or ended with a VolleyError.
     */
    public interface PostCommentResponseListener {
        public void requestStarted();

        public void requestCompleted();

        public void requestEndedWithError(VolleyError error);
    }


    /**
     * Streams the URL's body into the given output file. It blocks, so it must run off the main
     * thread.
     */
    private static void downloadFile(String fileUrl, File outputFile) {
        try {

            URL url = new URL(fileUrl);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.connect();
            InputStream inputStream = urlConnection.getInputStream();
            FileOutputStream fileOutputStream = new FileOutputStream(outputFile);
            int totalSize = urlConnection.getContentLength();

            byte[] buffer = new byte[MEGABYTE];
            int bufferLength = 0;
            // read returns -1 at end of stream, which ends the loop; each chunk is at most
            // MEGABYTE bytes.
            while ((bufferLength = inputStream.read(buffer)) > 0) {
                fileOutputStream.write(buffer, 0, bufferLength);
            }
            fileOutputStream.close();
        } catch (FileNotFoundException e) {
            // File and network errors are swallowed here, so callers cannot tell a failed download
            // from a finished one.
            return;
        } catch (IOException e) {
            return;
        }
    }

    /**
     * Downloads the report at viewReportUrl to external storage as GalvaVex/<patient name>.pdf,
     * with the progress dialog shown while it runs.
     */
    class DownloadFileAsync extends AsyncTask {

        @Override
        protected void onPreExecute() {
            try {
                // onPreExecute runs on the main thread, so the dialog and snackbar can be shown
                // here directly.
                mprProgressDialog.show();
                Snackbar.make(findViewById(android.R.id.content), "Downloading...", Snackbar.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            try {
                // Checks connectivity first and skips the download when offline.
                if (isNetworkConnected()) {
                    // The file name is the patient name from the intent plus .pdf, so a second
                    // report for the same patient overwrites the first.
                    File reportFile = new File(Environment.getExternalStorageDirectory() + "/GalvaVex/" + pName + ".pdf");

                    // Creates the GalvaVex folder on first use; mkdirs also creates any missing
                    // parents.
                    if (!reportFile.getParentFile().exists())
                        reportFile.getParentFile().mkdirs();

                    downloadFile(viewReportUrl, reportFile);
                } else {
                    // doInBackground runs off the main thread, so the toast is posted to the main
                    // looper instead of being shown here.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(PatientVisitDetailsActivity.this, "No internet Connection", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {

            super.onPostExecute(o);
            try {
                // onPostExecute runs on the main thread after doInBackground returns, whichever
                // branch it took.
                mprProgressDialog.dismiss();
                Snackbar.make(findViewById(android.R.id.content), "Downloaded Successfully", Snackbar.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

}
