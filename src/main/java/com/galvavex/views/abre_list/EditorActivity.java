/*
 * Loads the ABRE service details for one encounter, picks out the test and service whose
 * OrderListNo matches the extra, and shows that service's result for editing. Save copies the
 * edited text into the service, wraps it alone in a copy of its test and posts it; a success
 * closes after two seconds. Every exit goes through close, which posts the encounter unlock before
 * finishing. All three calls share send, which shows the progress dialog, and statusCode, which
 * each request records before its listener runs.
 */
package com.galvavex.views.abre_list;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.galvavex.R;
import com.galvavex.commons.Constants;
import com.galvavex.commons.ProgressBarStyle;
import com.galvavex.commons.VolleyQueue;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Edits the result of one order line (extras SubjectEncounterNo and OrderListNo): loads it from the
 * encounter's ABRE service details and saves it back through the ABRE insert call.
 */
public class EditorActivity extends AppCompatActivity {

    private static final String TAG = "EditorActivity";
    String subEncNo, orderListNo;
    /** The test holding the order line, from the last load; save sends it back with the new result. */
    JSONObject test, service, response;
    /**
     * Set by parseNetworkResponse on Volley's worker thread before the listener is delivered, so
     * each listener sees the status of the most recently parsed response.
     */
    int statusCode;
    /**
     * Shown by send for every request; each success listener and the error listener dismiss it.
     */
    Dialog mprProgressDialog;
    EditText editorResult;
    TextView headerTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor);
        mprProgressDialog = ProgressBarStyle.getInstance().createProgressDialog(EditorActivity.this);
        subEncNo = getIntent().getStringExtra("SubjectEncounterNo");
        orderListNo = getIntent().getStringExtra("OrderListNo");
        headerTitle = findViewById(R.id.headerTitle);
        editorResult = findViewById(R.id.editorResult);
        findViewById(R.id.editor_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        findViewById(R.id.editorSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveResult();
            }
        });
        loadResult();
    }

    /**
     * Tenant, branch and user numbers come from the "User" preferences and are empty when absent;
     * each call builds a new object, so save can add fields without touching the unlock body.
     */
    private JSONObject userBody() throws Exception {
        SharedPreferences getPref = getSharedPreferences("User", MODE_PRIVATE);
        JSONObject body = new JSONObject();
        body.put("TenantNo", getPref.getString("TenantNo", ""));
        body.put("TenantBranchNo", getPref.getString("TenantBranchNo", ""));
        body.put("SubjectEncounterNo", subEncNo);
        body.put("UserNo", getPref.getString("UserNo", ""));
        return body;
    }

    private void loadResult() {
        try {
            send(Constants.getABREServiceDetails, userBody(), new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        mprProgressDialog.dismiss();
                        // A reply counts only when the HTTP status is 200 and its Status field is
                        // "1"; otherwise its Message is shown.
                        if (statusCode == HttpURLConnection.HTTP_OK && response.getString("Status").equals("1")) {
                            EditorActivity.this.response = response;
                            JSONArray tests = response.getJSONArray("ServiceDetails");
                            for (int i = 0; i < tests.length(); i++) {
                                JSONArray services = tests.getJSONObject(i).getJSONArray("Services");
                                for (int j = 0; j < services.length(); j++) {
                                    // The loops never stop on a match, so if OrderListNo occurs
                                    // twice the last one wins; with no match service stays null,
                                    // the setText line throws, and the catch leaves the fields
                                    // empty.
                                    if (services.getJSONObject(j).getString("OrderListNo").equals(orderListNo)) {
                                        test = tests.getJSONObject(i);
                                        service = services.getJSONObject(j);
                                    }
                                }
                            }
                            headerTitle.setText(service.getString("ServiceName"));
                            editorResult.setText(service.getString("Result"));
                        } else {
                            snackBar(response.getString("Message"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void saveResult() {
        try {
            // getJSONObject returned the stored object, so this edit also changes the copies
            // reachable from response and test; pressed before a load matched a service, service
            // is null and the throw is caught, so nothing is sent.
            service.put("Result", editorResult.getText().toString());
            // Copied through its text so replacing Services below leaves test intact; a test
            // holding three services is sent with only the edited one.
            JSONObject oneTest = new JSONObject(test.toString());
            oneTest.put("Services", new JSONArray().put(service));
            JSONObject body = userBody();
            body.put("ServiceDetails", new JSONArray().put(oneTest));
            // Status and Message are echoed back from the load reply.
            body.put("Status", response.getString("Status"));
            body.put("Message", response.getString("Message"));
            send(Constants.getInsertABREServiceDetails, body, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        mprProgressDialog.dismiss();
                        snackBar(response.getString("Message"));
                        if (statusCode == HttpURLConnection.HTTP_OK && response.getString("Status").equals("1")) {
                            // The two-second wait keeps the success message on screen before close
                            // finishes the activity.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    close();
                                }
                            }, 2000);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Releases the encounter's lock, as ABREPatientDetail does on leaving, and closes. */
    private void close() {
        try {
            // finish() runs right after queuing, not after the reply; the request carries on in
            // the shared queue, which is built on the application context.
            send(Constants.unLockPatient, userBody(), new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        mprProgressDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back skips the default finish so the unlock is always posted first.
        close();
    }

    private void send(String url, JSONObject body, Response.Listener<JSONObject> listener) {
        // The dialog is shown before the request is queued and stays until a listener dismisses
        // it.
        mprProgressDialog.show();
        RequestQueue queue = VolleyQueue.get(this);
        final SharedPreferences getToken = getSharedPreferences("GetToken", MODE_PRIVATE);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, body, listener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mprProgressDialog.dismiss();
                try {
                    // Volley leaves networkResponse null when no reply arrived, e.g. on a timeout;
                    // that throws here and is caught, after the dialog is already dismissed.
                    JSONObject jsonObject = new JSONObject(new String(error.networkResponse.data, "UTF-8"));
                    snackBar(jsonObject.getString("error"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }) {
            public Map<String, String> getHeaders() {
                HashMap<String, String> params = new HashMap<>();
                // The token is read from "GetToken" when Volley asks for headers; a missing token
                // sends "Bearer " alone.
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

            // Replaces Volley's default JSON content type, which names a charset, with a bare
            // "application/json".
            public String getBodyContentType() {
                return "application/json";
            }
        };
        queue.add(request);
    }

    private void snackBar(String message) {
        Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_SHORT).show();
    }
}
