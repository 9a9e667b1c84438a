/*
 * Lists the services of a patient's orders. Each row has a name, a preview icon and three
 * checkboxes, approve, recheck and recollect, that act as one exclusive choice saved on the row's
 * model as the strings "true" and "false". Tapping the preview posts tenant, branch, encounter and
 * order numbers to the preview-PDF endpoint with a bearer token. When the reply has Status "1",
 * the returned URL opens in WebActivity. The HTTP status is stored in a field by
 * parseNetworkResponse, which Volley runs before it delivers onResponse, and onResponse reads it
 * there.
 */
package com.galvavex.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.galvavex.R;
import com.galvavex.WebActivity;
import com.galvavex.commons.Constants;
import com.galvavex.commons.ProgressBarStyle;
import com.galvavex.commons.VolleyQueue;
import com.galvavex.modals.PatientListModels;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ROARPatientDetailAdapter extends RecyclerView.Adapter<ROARPatientDetailAdapter.MyViewHolder> {

    ArrayList<PatientListModels> patientListModels;
    Activity activity;
    String TAG = "roar";
    /**
     * Replaced each time a holder is created, so every row shows and dismisses whichever dialog
     * this field holds at that moment.
     */
    Dialog mprProgressDialog;
    /**
     * Shared by all rows' requests; each response overwrites it before its own onResponse reads
     * it.
     */
    int statusCode;

    public ROARPatientDetailAdapter(Activity activity, ArrayList<PatientListModels> patientListModels) {
        this.activity = activity;
        this.patientListModels = patientListModels;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_roar_patient_detail, parent, false);
        mprProgressDialog = ProgressBarStyle.getInstance().createProgressDialog(activity);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        try {
            final PatientListModels obj = patientListModels.get(position);
            holder.previewIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Shown before the request is built; the response and error listeners each
                    // dismiss it.
                    mprProgressDialog.show();
                    // Every tap sends through the one app-wide request queue.
                    RequestQueue queue = VolleyQueue.get(activity);
                    // Tenant and branch numbers come from the "User" preferences and default to an
                    // empty string when absent.
                    SharedPreferences sharedPreferences = activity.getSharedPreferences("User", Context.MODE_PRIVATE);
                    final SharedPreferences getToken = activity.getSharedPreferences("GetToken", Context.MODE_PRIVATE);
                    JSONObject params = new JSONObject();
                    // A failed put only prints a trace, and the request is still sent with
                    // whatever fields were added.
                    try {
                        params.put("TenantNo", sharedPreferences.getString("TenantNo", ""));
                        params.put("TenantBranchNo", sharedPreferences.getString("TenantBranchNo", ""));
                        params.put("SubjectEncounterNo", obj.getSubjectEncounterNo());
                        params.put("OrderListNo", obj.getOrderListNo());
                        // Always asks for the provisional report.
                        params.put("IsProvisionalReport", 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Constants.getPreviewPDF, params, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                Log.i(TAG, "LoginFragment onResponse: " + response);

                                // Volley delivers onResponse only for 2xx codes, so a 2xx code
                                // other than 200 takes the else branch and shows the server's
                                // Message.
                                if (statusCode == HttpURLConnection.HTTP_OK) {
                                    mprProgressDialog.dismiss();
                                    if (response.getString("Status").equals("1")) {
                                        Intent intent = new Intent(activity, WebActivity.class);
                                        intent.putExtra("Url", response.getString("URL"));
                                        intent.putExtra("name", "ROAR Preview");
                                        activity.startActivity(intent);
                                    } else {
                                        mprProgressDialog.dismiss();
                                        snackBar(response.getString("Message"));
                                    }
                                } else {
                                    mprProgressDialog.dismiss();
                                    snackBar(response.getString("Message"));
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // The error body is read as JSON with an "error" field; when no
                            // response arrived, networkResponse is null, the exception is caught,
                            // and no message is shown.
                            mprProgressDialog.dismiss();

                            try {
                                Log.i(TAG, "onErrorResponse: " + new String(error.networkResponse.data, "UTF-8"));
                                JSONObject jObj = new JSONObject(new String(error.networkResponse.data, "UTF-8"));
                                snackBar(jObj.getString("error"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }) {

                        @Override
                        public Map<String, String> getHeaders() {
                            Map<String, String> headers = new HashMap<>();
                            // The token is read when Volley builds the headers, so it is the value
                            // stored at send time; a missing token sends "Bearer " alone.
                            headers.put("Authorization", "Bearer " + getToken.getString("access_token", ""));
                            headers.put("Accept", "application/json");
                            return headers;
                        }

                        @Override
                        public Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                            statusCode = response.statusCode;
                            Log.i(TAG, "parseNetworkResponse: " + statusCode);
                            // The parent class still parses the body into the JSONObject passed to
                            // onResponse.
                            return super.parseNetworkResponse(response);
                        }

                        @Override
                        public String getBodyContentType() {
                            return "application/json";
                        }
                    };
                    // Allows a 50-second initial timeout, with Volley's default retry count and
                    // backoff multiplier.
                    jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    queue.add(jsonObjectRequest);
                }
            });
            holder.serviceName.setText(obj.getServiceName());
            // Checking one box unchecks the other two, and those setChecked calls run their own
            // listeners, which write "false" into their flags; unchecking only clears that box's
            // flag, so all three can end up unchecked.
            holder.chkApprove.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        obj.setIsApprove("true");
                        holder.chkRecheck.setChecked(false);
                        holder.chkReCollect.setChecked(false);
                    } else {
                        obj.setIsApprove("false");
                    }
                }
            });
            holder.chkRecheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        obj.setIsReCheck("true");
                        holder.chkApprove.setChecked(false);
                        holder.chkReCollect.setChecked(false);
                    } else {
                        obj.setIsReCheck("false");
                    }
                }
            });
            holder.chkReCollect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        obj.setIsReCollect("true");
                        holder.chkApprove.setChecked(false);
                        holder.chkRecheck.setChecked(false);
                    } else {
                        obj.setIsReCollect("false");
                    }
                }
            });

            // The listeners are already attached, so these setChecked calls also run them and
            // write flags back into obj. When more than one flag is "true", the last in approve,
            // recheck, recollect order ends checked and the earlier ones are rewritten to "false".
            // A null flag throws, and the catch below skips the rest.
            if (obj.getIsApprove().equals("true")) {
                holder.chkApprove.setChecked(true);
                holder.chkRecheck.setChecked(false);
                holder.chkReCollect.setChecked(false);
            } else {
                holder.chkApprove.setChecked(false);
            }

            if (obj.getIsReCheck().equals("true")) {
                holder.chkApprove.setChecked(false);
                holder.chkRecheck.setChecked(true);
                holder.chkReCollect.setChecked(false);
            } else {
                holder.chkRecheck.setChecked(false);
            }

            if (obj.getIsReCollect().equals("true")) {
                holder.chkApprove.setChecked(false);
                holder.chkRecheck.setChecked(false);
                holder.chkReCollect.setChecked(true);
            } else {
                holder.chkReCollect.setChecked(false);
            }

        } catch (Exception e) {
            // Binding failures only print a trace, so the row may keep checkbox states from the
            // item it showed before.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // A null list passed to the constructor makes this throw.
        return patientListModels.size();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView previewIcon;
        TextView serviceName;
        CheckBox chkApprove, chkRecheck, chkReCollect;

        public MyViewHolder(View view) {
            super(view);
            previewIcon = view.findViewById(R.id.roar_preview);
            serviceName = view.findViewById(R.id.seviceName);
            chkApprove = view.findViewById(R.id.approve);
            chkRecheck = view.findViewById(R.id.recheck);
            chkReCollect = view.findViewById(R.id.recollect);
            chkReCollect = view.findViewById(R.id.recollect);
        }
    }


    private void snackBar(String msg) {
        // The snackbar is anchored to the activity's content view.
        Snackbar snackbar = Snackbar.make(activity.findViewById(android.R.id.content), msg, Snackbar.LENGTH_SHORT);
        snackbar.show();
    }

    private void noInternetSnackbar() {
        Snackbar snackbar = Snackbar.make(activity.findViewById(android.R.id.content), "No Internet Connection", Snackbar.LENGTH_LONG);
        View view = snackbar.getView();
        view.setBackgroundColor(activity.getResources().getColor(R.color.colorBookmark));
        snackbar.show();
    }

    /**
     * Returns false when there is no active network, and true when the active network is connected
     * or connecting.
     */
    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(activity.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    public static void refreshActivity(){
        Log.i("ASDASDASd", "ASdasdasdasd");
    }
    private class SwAWebClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return false;
        }
    }
}
