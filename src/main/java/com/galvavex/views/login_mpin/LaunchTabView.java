/*
 * Collects a user name and mobile number, rejects blank input and posts both as JSON to
 * Constants.forgetPassword through the app's shared Volley queue. A reply counts as success only
 * when the HTTP status captured in parseNetworkResponse is 200 and its Status field is "1". On
 * success the names and the returned UserNo go to shared preferences, and OTPReceiveActivity opens
 * with a Pass_Type taken from the selected tab. Any other reply, or the "error" field of an error
 * body, is shown in a snackbar.
 */
package com.galvavex.views.login_mpin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.galvavex.R;
import com.galvavex.commons.Constants;
import com.galvavex.commons.VolleyQueue;

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * Sign-in entry: a Password tab and an MPIN tab, the user name and mobile number. "Send OTP" asks
 * the server for an OTP and opens OTPReceiveActivity in the chosen tab's mode.
 */
public class LaunchTabView extends AppCompatActivity {
    private static final String TAG = "LaunchTabView";
    TabLayout tabs;
    EditText userName, mobileNumber;
    /**
     * Written by parseNetworkResponse on Volley's network thread and read in onResponse, which
     * Volley delivers afterwards on the main thread, so it holds the status of the reply being
     * handled.
     */
    int statusCode;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch_tab_view);
        tabs = findViewById(R.id.tabs);
        // Tab order matters: onResponse maps position 1 to "MPIN" and any other position to
        // "Password".
        tabs.addTab(tabs.newTab().setText("Password"));
        tabs.addTab(tabs.newTab().setText("MPIN"));
        userName = findViewById(R.id.userName);
        mobileNumber = findViewById(R.id.mobileNumber);
        Button sendOtp = findViewById(R.id.btn_send_otp);
        sendOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values are trimmed, so input of only spaces counts as empty. The name is
                // checked first, so with both fields empty only "Enter User Name" shows.
                String name = userName.getText().toString().trim();
                String mobile = mobileNumber.getText().toString().trim();
                if (name.length() == 0) {
                    snackBar("Enter User Name");
                } else if (mobile.length() == 0) {
                    snackBar("Enter Mobile Number");
                } else {
                    sendOtp(name, mobile);
                }
            }
        });
    }

    private void sendOtp(final String name, final String mobile) {
        if (isNetworkConnected()) {
            RequestQueue requestQueue = VolleyQueue.get(LaunchTabView.this);
            // The token is read inside getHeaders when Volley builds the request. With no stored
            // access_token the header becomes "Bearer " with nothing after it.
            final SharedPreferences pfrToken = getSharedPreferences("GetToken", Context.MODE_PRIVATE);
            JSONObject input = new JSONObject();
            try {
                input.put("UserName", name);
                input.put("Mobile", mobile);
            } catch (Exception e) {
                e.printStackTrace();
            }
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Constants.forgetPassword, input, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject data) {
                    try {
                        Log.i(TAG, "onResponse: " + data);
                        // Both checks are needed: a 200 reply whose Status is "0" goes to the else
                        // branch and shows its Message. A missing Status or Message field throws
                        // JSONException, which the catch below only logs.
                        if (statusCode == HttpURLConnection.HTTP_OK && data.getString("Status").equals("1")) {
                            // Each preference write uses apply, and all three are issued before
                            // startActivity.
                            getSharedPreferences("Forgot", MODE_PRIVATE).edit()
                                    .putString("username_forgot", name).putString("mobile_forgot", mobile).apply();
                            getSharedPreferences("User", MODE_PRIVATE).edit().putString("UserNo", data.getString("UserNo")).apply();
                            getSharedPreferences("Sample", MODE_PRIVATE).edit().putString("keys", name).apply();
                            String passType = tabs.getSelectedTabPosition() == 1 ? "MPIN" : "Password";
                            startActivity(new Intent(LaunchTabView.this, OTPReceiveActivity.class).putExtra("Pass_Type", passType));
                        } else {
                            snackBar(data.getString("Message"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        // The error body is decoded as UTF-8 JSON and its "error" field is shown.
                        // When Volley has no response to attach, or the body is not such JSON, the
                        // exception is caught and only logged, so no message appears.
                        String json = new String(error.networkResponse.data, "UTF-8");
                        Log.i(TAG, "onErrorResponse: " + json);
                        snackBar(new JSONObject(json).getString("error"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Authorization", "Bearer " + pfrToken.getString("access_token", ""));
                    headers.put("Accept", "application/json");
                    return headers;
                }

                @Override
                public Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                    // Volley calls this before it delivers the parsed reply. Saving the status
                    // here is how onResponse can test the HTTP code, which the listener does not
                    // receive.
                    statusCode = response.statusCode;
                    return super.parseNetworkResponse(response);
                }

                @Override
                public String getBodyContentType() {
                    return "application/json";
                }
            };
            requestQueue.add(jsonObjectRequest);
        } else {
            Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), "No Internet Connection", Snackbar.LENGTH_LONG);
            snackbar.getView().setBackgroundColor(getResources().getColor(R.color.colorBookmark));
            snackbar.show();
        }
    }

    private void snackBar(String msg) {
        Snackbar.make(findViewById(android.R.id.content), msg, Snackbar.LENGTH_SHORT).show();
    }

    public boolean isNetworkConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Counts a network that is still connecting as online. getActiveNetworkInfo returns null
        // when there is no active network, which counts as offline.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }
}
