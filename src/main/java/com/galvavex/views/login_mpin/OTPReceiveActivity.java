/*
 * Lets a user finish a password or MPIN reset by collecting an OTP, a new secret and its
 * confirmation, and posting them to Constants.otp. Depending on the returned IsMPIN flag, it then
 * routes to CreateMpinActivity or BaseActivity. The OTP field can also be filled from a local
 * broadcast with action "otp", which is registered only while the activity is resumed. A resend
 * link posts the username and mobile saved under the "Forgot" preferences to
 * Constants.forgetPassword. Both requests carry the bearer token from "GetToken" and share the
 * statusCode field, which parseNetworkResponse sets before the response listener reads it.
 */
package com.galvavex.views.login_mpin;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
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
import com.galvavex.commons.Constants;
import com.galvavex.commons.VolleyQueue;
import com.galvavex.interfaces.OtpListener;
import com.galvavex.libs.OtpView;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class OTPReceiveActivity extends AppCompatActivity {
    String confirmValue;
    EditText confirmpass;
    EditText newpass;
    EditText otp;
    String otpValue;
    OtpView otpView;
    String passValue;
    /**
     * Copied from the Pass_Type intent extra. A value of "MPIN" in any case switches both inputs
     * to a 4-digit numeric form, and the value is sent to the server as PassWordType.
     */
    String PasswordType;
    TextView resend_otp;
    Button submitOtp;
    String username_forgot;
    String mobile_forgot;
    private static final String TAG = "OTP Activity";
    /**
     * Set by each request's parseNetworkResponse and then read by the matching onResponse. It
     * decides between the success handling and just showing the server's Message.
     */
    int statusCode;
    ImageView back;

    /**
     * Copies the "message" extra of a local broadcast into the OTP field. The action check is
     * case-insensitive, and the IntentFilter built in onResume already limits delivery to action
     * "otp".
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("otp")){
                final String message = intent.getStringExtra("message");
                Log.i(TAG, "onReceive: OTP received");
                otp.setText(message);
            }

        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.otp_view_activity);
        // The permission request runs asynchronously and its result is not awaited, so setup
        // continues whether or not SMS access is granted.
        checkAndRequestPermissions();
        initialize();
        onclick();
        LinearLayout linearLayout = findViewById(R.id.optLayout);
        // Touching the layout background hides the soft keyboard. Returning true consumes the
        // touch so no other handler receives it.
        linearLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final InputMethodManager keyboard =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                keyboard.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                return true;
            }
        });

    }
    /**
     * Gathers every SMS permission not yet granted and asks for all of them in one dialog with
     * request code 1. It returns true only when all three are already granted. For example, with
     * only READ_SMS missing, the dialog asks for READ_SMS alone and false is returned.
     */
    private  boolean checkAndRequestPermissions() {
        int permissionSendSms = ContextCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS);
        int permissionReceiveSms = ContextCompat.checkSelfPermission(this, Manifest.permission.RECEIVE_SMS);
        int permissionReadSms = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_SMS);

        List<String> listPermissionsNeeded = new ArrayList<String>();

        if (permissionReceiveSms != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.RECEIVE_SMS);
        }
        if (permissionReadSms != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_SMS);
        }
        if (permissionSendSms != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.SEND_SMS);
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 1);
            return false;
        }
        return true;
    }

    @Override
    public void onResume() {
        // Registering here and unregistering in onPause means an OTP broadcast is applied only
        // while this screen is in the foreground.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("otp"));

        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume so the receiver does not outlive the visible
        // screen.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);

    }

    private void initialize(){
        submitOtp=findViewById(R.id.btn_verify_otp);

        otp=findViewById(R.id.inputOtp);
        newpass=findViewById(R.id.inputPass);
        confirmpass=findViewById(R.id.inputConfirmPass);

        resend_otp=findViewById(R.id.resend_otpbtn);

        // The OtpView's listener only logs, so the code that is submitted always comes from the
        // otp EditText, whether typed or filled by the broadcast.
        otpView = new OtpView(this);
        back=findViewById(R.id.otp_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        PasswordType=getIntent().getStringExtra("Pass_Type");

        otpView.setListener(new OtpListener() {
            @Override
            public void onOtpEntered(String otpcode) {
                Log.i(TAG, "onOtpEntered");
            }
        });

        // MPIN mode limits both fields to digits and caps them at 4 characters. Any other type
        // gets text input with no length cap. Both modes mask what is typed. The hints follow the
        // mode.
        if (PasswordType.equalsIgnoreCase("MPIN")){
            newpass.setHint("Enter MPIN");
            confirmpass.setHint("Enter Confirm MPIN");
            newpass.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
            confirmpass.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
            newpass.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
            confirmpass.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
        }else {
            newpass.setHint("Enter Password");
            confirmpass.setHint("Enter Confirm Password");
            newpass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            confirmpass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        }
        // Username and mobile are read once, when the screen is set up. Missing keys give empty
        // strings, which the resend request sends as they are.
        SharedPreferences spf_usermane = getSharedPreferences("Forgot", MODE_PRIVATE);
        username_forgot= spf_usermane.getString("username_forgot","");
        mobile_forgot= spf_usermane.getString("mobile_forgot","");

        resend_otp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check only asks whether a network is active. An unreachable server still
                // ends in the error listener.
                if (isNetworkConnected()) {
                    final RequestQueue requestQueue = VolleyQueue.get(OTPReceiveActivity.this);
                    SharedPreferences sfpUser = getSharedPreferences("User", MODE_PRIVATE);
                    // On a successful resend the returned UserNo is stored through this editor.
                    // enterOTP later reads it as the UserNo to verify against.
                    final SharedPreferences.Editor editor_user = sfpUser.edit();
                    SharedPreferences pfrToken = getSharedPreferences("GetToken", Context.MODE_PRIVATE);
                    String android_id = Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID);
                    JSONObject input = new JSONObject();
                    try {
                        input.put("UserName", username_forgot);
                        input.put("Mobile", mobile_forgot);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Constants.forgetPassword, input, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject data) {
                            try {
                                Log.i(TAG, "mpin onResponse: "+data);
                                // statusCode was set by parseNetworkResponse just before this
                                // listener runs. On 200 the form is cleared whether Status is "1"
                                // or not, and only Status "1" stores UserNo.
                                if (statusCode == HttpURLConnection.HTTP_OK) {
                                    if (data.getString("Status").equals("1")) {
                                        editor_user.putString("UserNo", data.getString("UserNo"));
                                        editor_user.apply();
                                        snackBar(data.getString("Message"));
                                        otp.setText("");
                                        newpass.setText("");
                                        confirmpass.setText("");
                                    } else {
                                        snackBar(data.getString("Message"));
                                        otp.setText("");
                                        newpass.setText("");
                                        confirmpass.setText("");
                                    }
                                }else {
                                    snackBar(data.getString("Message"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (error.networkResponse == null) { snackBar("Could not reach the server. Please try again."); return; }
                            try {
                                // Decodes the server's error body as UTF-8 JSON and shows its
                                // "error" field. When the body is not JSON, the exception is
                                // caught and only its stack trace is printed, so no message is
                                // shown.
                                String json = new String(error.networkResponse.data, "UTF-8");
                                Log.i(TAG, "onErrorResponse: " + json);
                                JSONObject obj = new JSONObject(json);

                                snackBar(obj.getString("error"));
                            }catch (Exception e){ e.printStackTrace(); }

                        }
                    })
                    {
                        @Override
                        public Map<String, String> getHeaders() {
                            Map<String, String> headers = new HashMap<String, String>();
                            // The token is read when the request is sent, so a token stored after
                            // this screen opened is still used.
                            headers.put("Authorization", "Bearer " + pfrToken.getString("access_token", ""));
                            headers.put("Accept", "application/json");

                            return headers;
                        }
                        @Override
                        public Response<JSONObject> parseNetworkResponse(NetworkResponse response) {

                            // Records the status before handing the JSON parsing to the
                            // superclass, so onResponse can branch on it.
                            statusCode = response.statusCode;
                            Log.i(TAG, "parseNetworkResponse: " + statusCode);
                            return super.parseNetworkResponse(response);
                        }
                        @Override
                        public String getBodyContentType() {
                            // Replaces the default request content type with plain
                            // application/json.
                            return "application/json";
                        }
                    };
                    requestQueue.add(jsonObjectRequest);

                } else {
                    noInternetSnackbar();
                }

            }
        });
    }

    /**
     * Checks run in order: OTP, password, confirmation, then match. Only the first failure is
     * shown. For example, OTP "1234", password "1111" and confirm "1112" show the mismatch
     * message, and no request is sent.
     */
    private void onclick() {
        submitOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final InputMethodManager keyboard =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                keyboard.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                otpValue=otp.getText().toString();
                passValue=newpass.getText().toString();
                confirmValue=confirmpass.getText().toString();
                if (otpValue.length()==0){
                    snackBar("Enter received OTP");
                }else if (passValue.length()==0){
                    snackBar("Enter Password");
                }else if (confirmValue.length()==0){
                    snackBar("Enter Confirm Password");
                }else if (!passValue.equals(confirmValue)){
                    snackBar("Password and confirm password doesn't match");
                }else {
                    enterOTP(otpValue,passValue);
                }
            }
        });
    }

    /**
     * Posts UserNo from the "User" preferences, which a resend may have updated, together with the
     * OTP, the password type and the new secret. Headers, status capture and error handling follow
     * the same pattern as the resend request.
     */
    private void enterOTP(final String otpValue,final String passValue) {
        if (isNetworkConnected()) {
            final RequestQueue requestQueue = VolleyQueue.get(OTPReceiveActivity.this);
            SharedPreferences sfpUser = getSharedPreferences("User", MODE_PRIVATE);
            final SharedPreferences.Editor editor_user = sfpUser.edit();
            SharedPreferences pfrToken = getSharedPreferences("GetToken", Context.MODE_PRIVATE);
            JSONObject input = new JSONObject();
            try {
                input.put("UserNo", sfpUser.getString("UserNo",""));
                input.put("OTP", otpValue);
                input.put("PassWordType", PasswordType);
                input.put("PassWord", passValue);
            } catch (Exception e) {
                e.printStackTrace();
            }

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Constants.otp, input, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(final JSONObject data) {
                    try {
                        Log.i(TAG, "create mpin onResponse: "+data);
                        // Only a 200 response with Status "1" stores the identifiers and navigates
                        // away. Every other case just shows the server's Message and keeps the
                        // form.
                        if (statusCode == HttpURLConnection.HTTP_OK) {
                            if (data.getString("Status").equals("1")) {
                                // SplashScreen later checks TenantNo in these same "User"
                                // preferences to decide whether to skip the launch screens.
                                editor_user.putString("TenantNo", data.getString("TenantNo"));
                                editor_user.putString("TenantBranchNo", data.getString("TenantBranchNo"));
                                editor_user.putString("UserNo", data.getString("UserNo"));
                                editor_user.putString("IsMPIN", data.getString("IsMPIN"));
                                editor_user.apply();
                                getSharedPreferences("Sample", MODE_PRIVATE).edit().putString("keyspass", passValue).apply();
                                snackBar(data.getString("Message"));
                                // Only the exact string "false" leads to MPIN creation. Any other
                                // IsMPIN value, including "False", goes to BaseActivity.
                                if(data.getString("IsMPIN").equals("false")) {
                                    // Calling finish() before startActivity still launches the
                                    // next screen, because finishing only schedules this
                                    // activity's teardown. Back will then not return here.
                                    finish();
                                    startActivity(new Intent(OTPReceiveActivity.this, CreateMpinActivity.class));
                                }
                                else {
                                    finish();
                                    startActivity(new Intent(OTPReceiveActivity.this, BaseActivity.class));
                                }
                            } else {
                                snackBar(data.getString("Message"));
                            }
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
                    if (error.networkResponse == null) { snackBar("Could not reach the server. Please try again."); return; }
                    try {
                        String json = new String(error.networkResponse.data, "UTF-8");
                        Log.i(TAG, "onErrorResponse: " + json);
                        JSONObject obj = new JSONObject(json);

                        snackBar(obj.getString("error"));
                    }catch (Exception e){ e.printStackTrace(); }

                }
            })
            {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Authorization", "Bearer " + pfrToken.getString("access_token", ""));
                    headers.put("Accept", "application/json");

                    return headers;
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
            requestQueue.add(jsonObjectRequest);

        } else {
            noInternetSnackbar();
        }

    }
    /**
     * Shows the message with the short duration, attached to the activity's root content view.
     */
    private void snackBar(String msg) {
        Snackbar.make(findViewById(android.R.id.content), msg, Snackbar.LENGTH_SHORT).show();
    }
    /**
     * Uses the longer duration and the colorBookmark background so the offline notice looks
     * different from server messages.
     */
    private void noInternetSnackbar() {
        Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), "No Internet Connection", Snackbar.LENGTH_LONG);
        snackbar.getView().setBackgroundColor(getResources().getColor(R.color.colorBookmark));
        snackbar.show();
    }
    /**
     * Returns false when there is no active network. A network that is still connecting counts as
     * connected.
     */
    public boolean isNetworkConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }
}
