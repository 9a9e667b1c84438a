/*
 * Shows a screen of pending-report counts and links each count card to its list screen. When the
 * view is created, the code sets up the shared activity header, wires click listeners on views
 * that belong to the host activity, and sends one POST request for the counts. The reply fills
 * five TextViews. The status code is recorded in parseNetworkResponse and checked later in the
 * success listener, so both steps share the statusCode field. A floating button sends the same
 * request again and also shows the server's message on success. Every card switch replaces the
 * fragment in the activity's content_frame container.
 */
package com.galvavex.views.home;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.galvavex.BaseActivity;
import com.galvavex.R;
import com.galvavex.commons.Constants;
import com.galvavex.commons.ProgressBarStyle;
import com.galvavex.commons.VolleyQueue;
import com.galvavex.views.abre_list.ABREPatientList;
import com.galvavex.views.general_approval.GeneralApprovalListFragment;
import com.galvavex.views.messages.MessagingActivity;
import com.galvavex.views.roar_list.ROARPatientList;

import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Fragment that holds the five count views and the request logic that fills them; most of the
 * widgets it changes live in the host activity's layout, not in its own view.
 */
public class PendingReports extends Fragment {
    private static final String TAG = "Pending Reports";
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * HTTP status of the latest reply; it is written by parseNetworkResponse and read in
     * onResponse, which runs after parsing for the same request.
     */
    int statusCode;
    /**
     * Flags copied as raw strings from a successful reply; nothing in this class reads them
     * afterwards.
     */
    String IsStat, IsAbnormal;
    /**
     * One label per card; each is set to the matching count string from the server, exactly as
     * received.
     */
    TextView generalApprovalCount, statsCount, roarCount, abreCount, abnormalCount;
    /**
     * Static, so one dialog is shared by every instance of this fragment; onViewCreated replaces
     * it each time, and both request methods show it and their callbacks dismiss it.
     */
    private static Dialog mprProgressDialog;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them; all
     * setup happens in the lifecycle methods instead.
     */
    public PendingReports() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pending_reports, container, false);
    }

    @SuppressLint("NewApi")
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {

            generalApprovalCount = view.findViewById(R.id.generalApprovalCount);
            statsCount = view.findViewById(R.id.statsCount);
            roarCount = view.findViewById(R.id.roarCount);
            abreCount = view.findViewById(R.id.abreCount);
            abnormalCount = view.findViewById(R.id.abnormalCount);
            // The dialog has to exist before getPendingDetails runs, because that method calls
            // show() on it right away.
            mprProgressDialog = ProgressBarStyle.getInstance().createProgressDialog(getActivity());
            // This first load never shows the success message; only the button refresh does.
            getPendingDetails();


            // The header, search bar, notification icon and recall checkbox belong to the
            // activity, so this screen adjusts the shared toolbar for itself.
            TextView headerTitle = getActivity().findViewById(R.id.headerTitle);
            headerTitle.setText("Pending");

            LinearLayout searchLayout = getActivity().findViewById(R.id.searchLayout);
            searchLayout.setVisibility(View.INVISIBLE);

            ImageView notification = getActivity().findViewById(R.id.notiication);
            notification.setVisibility(View.VISIBLE);

            CheckBox recallCheckbox = getActivity().findViewById(R.id.recallCheckbox);
            recallCheckbox.setVisibility(View.GONE);

            // The home link is hidden here, yet it still gets a listener that restarts
            // BaseActivity as a new activity.
            LinearLayout homelayout = getActivity().findViewById(R.id.homelayout);
            homelayout.setVisibility(View.INVISIBLE);

            homelayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getContext(), BaseActivity.class);
                    startActivity(intent);
                }
            });

            // The messages link and the notification icon both open MessagingActivity inside
            // content_frame by replacing this fragment.
            LinearLayout home_msglayout = getActivity().findViewById(R.id.home_msglayout);
            home_msglayout.setVisibility(View.VISIBLE);

            home_msglayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MessagingActivity messagingActivity = new MessagingActivity();
                    FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.content_frame, messagingActivity);
                    fragmentTransaction.commit();
                }
            });


            // The button refreshes with getPendingDetailsnew, which also shows the server's
            // Message after a successful reply.
            FloatingActionButton floatingActionButton = getActivity().findViewById(R.id.fab_home);
            floatingActionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getPendingDetailsnew();
                }
            });


            notification.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.content_frame, new MessagingActivity());
                    fragmentTransaction.commit();
                }
            });

            // The general-approval card opens the approval list with the abnormal and stat filters
            // both set to "false".
            LinearLayout approval_card = getActivity().findViewById(R.id.approval_card);
            approval_card.setVisibility(View.VISIBLE);

            approval_card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Checks the network before switching screens; offline, it dismisses the
                        // shared dialog and shows the no-connection bar.
                        if (isNetworkConnected()) {
                            Bundle arguments = new Bundle();
                            arguments.putString("abnormalvalue", "false");
                            arguments.putString("statValue", "false");
                            GeneralApprovalListFragment fragment = new GeneralApprovalListFragment();
                            fragment.setArguments(arguments);
                            // The date filter is set straight on the new fragment's fields, so the
                            // list opens on "Today" at spinner position 0.
                            fragment.patientDateTypes = "Today";
                            fragment.patientDateTypePositions = 0;
                            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                            fragmentTransaction.replace(R.id.content_frame, fragment);
                            fragmentTransaction.commit();
                        } else {
                            mprProgressDialog.dismiss();
                            noInternetSnackbar();
                        }
                    } catch (Exception e) {

                    }
                }
            });
            LinearLayout roar_card = getActivity().findViewById(R.id.roar_card);

            roar_card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // These are static fields on the list class, set before the instance is
                        // created, so every ROAR list opened afterwards starts on "Today".
                        ROARPatientList.patientDateTypes = "Today";
                        ROARPatientList.patientDateTypePositions = 0;
                        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.content_frame, new ROARPatientList());
                        fragmentTransaction.commit();
                    } catch (Exception e) {

                    }
                }
            });


            // The STAT card reuses the general approval list with statValue "true" and also passes
            // the spinner index and label as arguments.
            LinearLayout stats_card = getActivity().findViewById(R.id.stats_card);
            stats_card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (isNetworkConnected()) {
                            Bundle arguments = new Bundle();
                            arguments.putString("abnormalvalue", "false");
                            arguments.putString("statValue", "true");
                            arguments.putString("spinnerValue", "0");
                            arguments.putString("spinnerValueText", "Today");
                            GeneralApprovalListFragment fragment = new GeneralApprovalListFragment();
                            fragment.setArguments(arguments);
                            fragment.patientDateTypes = "Today";
                            fragment.patientDateTypePositions = 0;
                            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                            fragmentTransaction.replace(R.id.content_frame, fragment);
                            fragmentTransaction.commit();
                        } else {
                            // This offline path shows the bar but, unlike the approval card, does
                            // not dismiss the dialog.
                            noInternetSnackbar();
                        }
                    } catch (Exception e) {

                    }
                }
            });

            // The abnormal card sets abnormalvalue "true" and has no network check, so it always
            // switches screens.
            LinearLayout abnormal_card = getActivity().findViewById(R.id.abnormal_card);

            abnormal_card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Bundle arguments = new Bundle();
                        arguments.putString("abnormalvalue", "true");
                        arguments.putString("statValue", "false");
                        arguments.putString("spinnerValue", "0");
                        GeneralApprovalListFragment fragment = new GeneralApprovalListFragment();
                        fragment.setArguments(arguments);
                        fragment.patientDateTypes = "Today";
                        fragment.patientDateTypePositions = 0;
                        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.content_frame, fragment);
                        fragmentTransaction.commit();

                    } catch (Exception e) {

                    }
                }
            });

            LinearLayout abre_card = getActivity().findViewById(R.id.abre_card);
            abre_card.setVisibility(View.VISIBLE);

            abre_card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Same static date reset as the ROAR card, applied to the ABRE list.
                        ABREPatientList.patientDateTypes = "Today";
                        ABREPatientList.patientDateTypePositions = 0;
                        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.content_frame, new ABREPatientList());
                        fragmentTransaction.commit();
                    } catch (Exception e) {

                    }
                }
            });

            // Reads the saved last-login value and formats the current time as "dd-MM-yyyy
            // HH:mm:ss", for example 05-03-2024 14:07:09.
            SharedPreferences UserLoginFreePref = getActivity().getSharedPreferences("User", Context.MODE_PRIVATE);
            String lastLogin = UserLoginFreePref.getString("UserLastLogin", "");
            Date date = new Date();
            String defaultDateFormat = "dd-MM-yyyy HH:mm:ss";
            SimpleDateFormat dateFormat = new SimpleDateFormat(defaultDateFormat);

            String dateString = dateFormat.format(date);
            // Saves "PendingReport" under key "Fname" in the "Fragmentname" preferences to record
            // which screen is currently shown.
            SharedPreferences Pref = getActivity().getSharedPreferences("Fragmentname", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = Pref.edit();

            editor.putString("Fname", "PendingReport"); // Storing string
            // apply() writes to memory at once and to disk in the background, so this call does
            // not block the UI thread.
            editor.apply(); // commit changes

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Refresh triggered by the button: same request body, headers and count handling as
     * getPendingDetails, plus a snackbar with the server's Message on success.
     */
    private void getPendingDetailsnew() {
        if (isNetworkConnected()) {
            // The dialog stays on screen until the success or error callback dismisses it; without
            // a network nothing is sent and only the bar appears.
            mprProgressDialog.show();
            RequestQueue requestQueue = VolleyQueue.get(getActivity());
            SharedPreferences userDetails = getActivity().getSharedPreferences("User", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = userDetails.edit();
            // Declared final because the anonymous getHeaders override reads the token when Volley
            // builds the request.
            final SharedPreferences getToken = getActivity().getSharedPreferences("GetToken", Context.MODE_PRIVATE);
            JSONObject jsonObject = new JSONObject();
            try {
                // Missing preference values are sent as empty strings rather than left out of the
                // body.
                jsonObject.put("TenantNo", userDetails.getString("TenantNo", ""));
                jsonObject.put("TenantBranchNo", userDetails.getString("TenantBranchNo", ""));
                jsonObject.put("UserNo", userDetails.getString("UserNo", ""));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // POSTs the JSON body to Constants.homeDetails; Volley runs it off the main thread and
            // calls the listeners back on the main thread.
            JsonObjectRequest jsObjRequest = new JsonObjectRequest
                    (Request.Method.POST, Constants.homeDetails, jsonObject, new com.android.volley.Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                mprProgressDialog.dismiss();
                                Log.i(TAG, "LoginFragment onResponse: " + response);
                                // statusCode was set in parseNetworkResponse for this reply;
                                // Volley sends any 2xx status to this listener, so a 2xx other
                                // than 200 goes to the else branch and only shows Message.
                                if (statusCode == HttpURLConnection.HTTP_OK) {
                                    String responseStatus = response.getString("Status");
                                    // Only a Status of "1" updates the counts; any other value
                                    // shows the Message text and leaves the old numbers on screen.
                                    if (responseStatus.equals("1")) {
                                        String Message = response.getString("Message");
                                        snackBar(Message);
                                        String genApproval = response.getString("GeneralApprovalCount");
                                        String abreApproval = response.getString("ABRECount");
                                        String roarApproval = response.getString("ROARCount");
                                        String statApproval = response.getString("STATCount");
                                        String AbnormalCount = response.getString("AbnormalCount");
                                        IsAbnormal = response.getString("IsAbnormal");
                                        IsStat = response.getString("IsStat");
                                        // Counts are shown as strings, so a reply with
                                        // "ABRECount":"12" shows 12 on the ABRE card without
                                        // parsing.
                                        generalApprovalCount.setText(genApproval);
                                        abreCount.setText(abreApproval);
                                        roarCount.setText(roarApproval);
                                        statsCount.setText(statApproval);
                                        abnormalCount.setText(AbnormalCount);
                                    } else {
                                        String Message = response.getString("Message");
                                        snackBar(Message);
                                    }
                                } else {
                                    String message = response.getString("Message");
                                    snackBar(message);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, error -> {
                        try {
                            mprProgressDialog.dismiss();
                            String responseBody = new String(error.networkResponse.data, "UTF-8");
                            Log.i(TAG, "onErrorResponse: " + responseBody);
                            JSONObject errorJson = new JSONObject(responseBody);
                            String Message = errorJson.getString("error");
                            snackBar(Message);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }) {
                //This is for Headers If You Needed
                @Override
                public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
                    // Adds a bearer token from the "GetToken" preferences; if no token is stored,
                    // the header is sent as "Bearer " with nothing after it.
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("Authorization", "Bearer " + getToken.getString("access_token", ""));
                    params.put("Accept", "application/json");
                    return params;
                }

                @Override
                public com.android.volley.Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                    // Captures the status before the default parsing turns the body into a
                    // JSONObject, because the listener only receives the parsed object.
                    statusCode = response.statusCode;
                    Log.i(TAG, "parseNetworkResponse: " + statusCode);
                    return super.parseNetworkResponse(response);
                }

                @Override
                public String getBodyContentType() {
                    return "application/json";
                }
            };
            requestQueue.add(jsObjRequest);
        } else {
            noInternetSnackbar();
        }
    }

    /**
     * Initial load called from onViewCreated; it differs from getPendingDetailsnew only in that a
     * successful reply updates the counts silently.
     */
    private void getPendingDetails() {
        if (isNetworkConnected()) {
            mprProgressDialog.show();
            RequestQueue requestQueue = VolleyQueue.get(getActivity());
            SharedPreferences userDetails = getActivity().getSharedPreferences("User", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = userDetails.edit();
            final SharedPreferences getToken = getActivity().getSharedPreferences("GetToken", Context.MODE_PRIVATE);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("TenantNo", userDetails.getString("TenantNo", ""));
                jsonObject.put("TenantBranchNo", userDetails.getString("TenantBranchNo", ""));
                jsonObject.put("UserNo", userDetails.getString("UserNo", ""));
            } catch (Exception e) {
                e.printStackTrace();
            }
            JsonObjectRequest jsObjRequest = new JsonObjectRequest
                    (Request.Method.POST, Constants.homeDetails, jsonObject, new com.android.volley.Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                mprProgressDialog.dismiss();
                                Log.i(TAG, "LoginFragment onResponse: " + response);
                                // Same status-code handoff from parseNetworkResponse as in the
                                // refresh method.
                                if (statusCode == HttpURLConnection.HTTP_OK) {
                                    String responseStatus = response.getString("Status");
                                    // Status "1" fills all five labels; any other status leaves
                                    // the counts unchanged and shows Message.
                                    if (responseStatus.equals("1")) {
                                        String genApproval = response.getString("GeneralApprovalCount");
                                        String abreApproval = response.getString("ABRECount");
                                        String roarApproval = response.getString("ROARCount");
                                        String statApproval = response.getString("STATCount");
                                        String AbnormalCount = response.getString("AbnormalCount");
                                        IsAbnormal = response.getString("IsAbnormal");
                                        IsStat = response.getString("IsStat");
                                        generalApprovalCount.setText(genApproval);
                                        abreCount.setText(abreApproval);
                                        roarCount.setText(roarApproval);
                                        statsCount.setText(statApproval);
                                        abnormalCount.setText(AbnormalCount);
                                    } else {
                                        String Message = response.getString("Message");
                                        snackBar(Message);
                                    }
                                } else {
                                    String message = response.getString("Message");
                                    snackBar(message);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, error -> {
                        // Dismisses the dialog before reading the error body, so a failure while
                        // reading still closes it.
                        try {
                            mprProgressDialog.dismiss();
                            String responseBody = new String(error.networkResponse.data, "UTF-8");
                            Log.i(TAG, "onErrorResponse: " + responseBody);
                            JSONObject errorJson = new JSONObject(responseBody);
                            String Message = errorJson.getString("error");
                            snackBar(Message);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }) {
                //This is for Headers If You Needed
                @Override
                public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("Authorization", "Bearer " + getToken.getString("access_token", ""));
                    params.put("Accept", "application/json");
                    return params;
                }

                @Override
                public com.android.volley.Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                    // The parse step records the status here so that onResponse can tell 200 apart
                    // from other 2xx replies.
                    statusCode = response.statusCode;
                    Log.i(TAG, "parseNetworkResponse: " + statusCode);
                    return super.parseNetworkResponse(response);
                }

                @Override
                public String getBodyContentType() {
                    return "application/json";
                }
            };
            requestQueue.add(jsObjRequest);
        } else {
            noInternetSnackbar();
        }
    }

    /**
     * Short snackbar attached to the activity's root content view, so it shows whichever fragment
     * is in content_frame.
     */
    private void snackBar(String msg) {
        Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), msg, Snackbar.LENGTH_SHORT);
        snackbar.show();
    }

    /**
     * Longer snackbar for the offline case, with its background set to the colorBookmark resource.
     */
    private void noInternetSnackbar() {
        Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "No Internet Connection", Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        sbView.setBackgroundColor(getResources().getColor(R.color.colorBookmark));
        snackbar.show();
    }


    /**
     * Returns false when there is no active network; a connection that is still being set up
     * counts as connected.
     */
    public boolean isNetworkConnected() {
        ConnectivityManager cm =
                (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();
    }
}
