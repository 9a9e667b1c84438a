/*
 * Loads and edits the signed-in user's profile inside the host activity. onViewCreated finds the
 * input fields in the activity's view tree, sets up the shared header's navigation and the gender
 * radio group, then calls getProfile. getProfile posts the stored tenant, branch and user numbers
 * with a bearer token and fills the fields from the JSON reply. The update button runs a chain of
 * checks that stops at the first bad field; when every check passes, updateProfile posts the
 * edited values with a one-letter gender code. Each request saves its HTTP status into one shared
 * field in parseNetworkResponse, and its response listener reads that field to choose a branch.
 */
package com.galvavex.views.profile;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.galvavex.BaseActivity;
import com.galvavex.R;
import com.galvavex.commons.Constants;
import com.galvavex.commons.ProgressBarStyle;
import com.galvavex.commons.VolleyQueue;
import com.galvavex.views.messages.MessagingActivity;
import com.scottyab.showhidepasswordedittext.ShowHidePasswordEditText;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Also serves as a key listener: a released back key is passed on to the host activity.
 */
public class UserProfileFragment extends Fragment implements View.OnKeyListener {
    /**
     * Written by parseNetworkResponse of whichever request was parsed last and read by that
     * request's onResponse; it stays 0 until the first response arrives.
     */
    int statusCode;
    /**
     * Static, so every instance of this fragment shares one dialog; onViewCreated creates it, and
     * it must exist before getProfile calls show on it.
     */
    private static Dialog mprProgressDialog;
    private final static String TAG = "Profile";
    private EditText name,age,emailEditText,mobile,specialization,gender,qualification;
    private Button updatebutton;
    private RadioGroup radioSexGroup;
    private RadioButton radiomale,radiofemale;
    RadioButton rb;
    ShowHidePasswordEditText mPin;
    String gendeR,gen;
    /**
     * Holds the label of the checked radio button; the empty string means no gender is chosen, and
     * the update handler then stops with a snackbar.
     */
    String genders = "";
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.user_profile_activity, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Any exception during setup, such as a call on a view that findViewById returned as null,
        // is printed, and the rest of the wiring is skipped.
        try {
            // Views are looked up through getActivity() rather than this fragment's own view, so
            // these IDs resolve anywhere in the activity, including header layouts that sit
            // outside this fragment's layout.
            name = getActivity().findViewById(R.id.name);
            age = getActivity().findViewById(R.id.age);
            emailEditText = getActivity().findViewById(R.id.emailEditText);
            mobile = getActivity().findViewById(R.id.mobile);
            mPin = getActivity().findViewById(R.id.Mpin);
            qualification = getActivity().findViewById(R.id.qualification);
            specialization = getActivity().findViewById(R.id.specialization);
            radiomale = getActivity().findViewById(R.id.radioButton);
            radiofemale = getActivity().findViewById(R.id.radioButton2);
            specialization = getActivity().findViewById(R.id.specialization);

            // Created before getProfile runs below, because getProfile shows this dialog straight
            // away.
            mprProgressDialog = ProgressBarStyle.getInstance().createProgressDialog(getActivity());
            // The header is shared with other screens, so this screen hides its search bar and
            // shows the home and message shortcuts.
            LinearLayout searchLayout = getActivity().findViewById(R.id.searchLayout);
            searchLayout.setVisibility(View.GONE);

            LinearLayout home = getActivity().findViewById(R.id.homelayout);
            home.setVisibility(View.VISIBLE);

            home.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Starts a new BaseActivity; this fragment and its activity stay below it on
                    // the task's back stack.
                    final Intent intent = new Intent(getContext(), BaseActivity.class);
                    startActivity(intent);
                }
            });

            LinearLayout home_msglayout = getActivity().findViewById(R.id.home_msglayout);
            home_msglayout.setVisibility(View.VISIBLE);

            home_msglayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MessagingActivity fragment = new MessagingActivity();
                    // Replaces whatever is in content_frame with the messaging fragment; no
                    // addToBackStack call is made, so back does not return to this profile.
                    FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.content_frame, fragment);
                    fragmentTransaction.commit();

                }
            });


            radioSexGroup = getActivity().findViewById(R.id.radioGroup);
            radioSexGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Runs for every change of checked button, including the calls to check from
                    // getProfile, so a loaded profile fills genders without a tap.
                    rb = group.findViewById(checkedId);
                    genders = rb.getText().toString();

                }
            });
            TextView header_title= getActivity().findViewById(R.id.headerTitle);
            header_title.setText("My Profile");
            // Called after the radio listener is registered, so the gender the server sends back
            // reaches genders through that listener.
            getProfile();
            age.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable editable) {



                }
            });

            getActivity().findViewById(R.id.updatebutton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Hides the soft keyboard first so that an error or a snackbar is not covered
                    // by it.
                    InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                    String nameText = name.getText().toString();
                    String ageText = age.getText().toString();
                    String genderText = genders;
                    String mail = emailEditText.getText().toString();
                    String mobileText = mobile.getText().toString();
                    String MPIN = mPin.getText().toString();
                    String qualifications = qualification.getText().toString();
                    String specialist = specialization.getText().toString();


                    // Each branch focuses the first bad field and shows an error on it, so only
                    // one problem is reported per tap. For example, the name "Ann 2" fails the
                    // letters-and-spaces pattern, and the age is not checked until it is fixed.
                    if (nameText.length() == 0) {
                        name.requestFocus();
                        name.setError("Enter User Name");
                    } else if (!nameText.matches("[a-zA-Z ]+")) {
                        name.requestFocus();
                        name.setError("Enter Valid User Name");
                    } else if (ageText.length() == 0) {
                        age.requestFocus();
                        age.setError("Enter Age");
                    } else if (!ageText.matches("[0-9]+")) {
                        age.requestFocus();
                        age.setError("Enter Valid Age");

                    } else if (mail.length() == 0) {
                        emailEditText.requestFocus();
                        emailEditText.setError("Enter Email Address");

                    } else if (!Patterns.EMAIL_ADDRESS.matcher(mail).matches()) {
                        emailEditText.requestFocus();
                        emailEditText.setError("Enter Valid Email Address");

                    } else if (mobileText.length() == 0) {
                        mobile.requestFocus();
                        mobile.setError("Enter Mobile Number");
                    } else if (mobileText.length() > 11) {
                        mobile.requestFocus();
                        mobile.setError("Minimum 10 characters are allowed");
                    }else if (!mobileText.matches("[0-9]+")) {
                        mobile.requestFocus();
                        mobile.setError("Enter only numeric characters");
                    } else if (MPIN.length() == 0) {
                        mPin.requestFocus();
                        mPin.setError("Enter MPIN");
                    } else if (MPIN.length() < 4) {
                        mPin.requestFocus();
                        mPin.setError("MPIN 4 numeric characters needed");
                    } else if (!MPIN.matches("[0-9]+")) {
                        mPin.requestFocus();
                        mPin.setError("Enter only numeric characters");
                    } else if (qualifications.length() == 0) {
                        qualification.requestFocus();
                        qualification.setError("Enter Qualification");
                    } else if (specialist.length() == 0) {
                        specialization.requestFocus();
                        specialization.setError("Enter Specialization");
                    } else if (genders.length() == 0) {
                        snackBar("Select Gender");
                    }
                    else if (genders.equalsIgnoreCase("Male")) {
                        updateProfile("M");
                    } else {
                        updateProfile("F");
                    }

                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the profile when a network is up, and shows the progress dialog until a success or
     * error callback dismisses it. With no network it only shows the offline snackbar.
     */
    private void getProfile() {
        if (isNetworkConnected()) {
            mprProgressDialog.show();
            RequestQueue requestQueue = VolleyQueue.get(getActivity());
            // The tenant, branch and user numbers come from the "User" preferences; a missing key
            // is sent as an empty string.
            SharedPreferences user = getActivity().getSharedPreferences("User", Context.MODE_PRIVATE);
            user.edit();
            final SharedPreferences getToken = getActivity().getSharedPreferences("GetToken", Context.MODE_PRIVATE);
            JSONObject jsonBody = new JSONObject();

            try {
                jsonBody.put("TenantNo", user.getString("TenantNo", ""));
                jsonBody.put("TenantBranchNo", user.getString("TenantBranchNo", ""));
                jsonBody.put("UserNo", user.getString("UserNo", ""));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // POST to the profile endpoint with the JSON body; Volley delivers both listeners on
            // the main thread.
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Constants.profile, jsonBody, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject json) {
                    try {

                        mprProgressDialog.dismiss();
                        // The profile response carries the MPIN, so only its arrival is logged.
                        Log.i(TAG, "LoginFragment onResponse received");
                        // statusCode was set in parseNetworkResponse before this callback runs. A
                        // success status other than 200, such as 202, takes the else branch and
                        // only shows the server's Message.
                        if (statusCode == HttpURLConnection.HTTP_OK) {
                            String Status = json.getString("Status");
                            // Status "1" fills every field from the reply; any other Status shows
                            // the server's Message and leaves the fields unchanged.
                            if (Status.equals("1")) {
                                name.setText(json.getString("UsersName"));
                                age.setText(json.getString("Age"));
                                qualification.setText(json.getString("Qualification"));
                                specialization.setText(json.getString("specialisation"));
                                mPin.setText(json.getString("MPIN"));
                                emailEditText.setText(json.getString("Email"));
                                mobile.setText(json.getString("MobileNo"));
                                // A Gender of "Male" in any case checks the first button; any
                                // other value checks the second. Either check fires the group
                                // listener, which sets genders.
                                if(json.getString("Gender").equalsIgnoreCase("Male")){
                                    radioSexGroup.check(R.id.radioButton);
                                }else{
                                    radioSexGroup.check(R.id.radioButton2);
                                }
                            } else {
                                snackBar(json.getString("Message"));
                            }

                        } else {
                            snackBar(json.getString("Message"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // The dialog is dismissed before the body is read, so it closes even if
                    // reading the body fails.
                    mprProgressDialog.dismiss();
                    try {
                        // The error body is decoded as UTF-8 JSON and its "error" value is shown.
                        // Any exception while reading or parsing it is only printed, and then no
                        // message is shown.
                        Log.i(TAG, "onErrorResponse: " + new String(error.networkResponse.data, "UTF-8"));
                        JSONObject json = new JSONObject(new String(error.networkResponse.data, "UTF-8"));
                        snackBar(json.getString("error") + "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    // The token comes from the "GetToken" preferences; if it is missing, the
                    // header is "Bearer " followed by nothing.
                    headers.put("Authorization", "Bearer " + getToken.getString("access_token", ""));
                    headers.put("Accept", "application/json");
                    return headers;
                }

                @Override
                /* To capture HTTP Status Code 200,202... */
                public Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                    // Runs on Volley's network thread before the listener is delivered; it keeps
                    // the status code, which the plain parse step does not pass on.
                    statusCode = response.statusCode;
                    Log.i(TAG, "parseNetworkResponse: " + statusCode);
                    return super.parseNetworkResponse(response);
                }

                @Override
                public String getBodyContentType() {
                    // Declares the body as plain "application/json" to match the Accept header and
                    // the JSON body.
                    return "application/json";
                }
            };
            requestQueue.add(jsonObjectRequest);
        } else {
            noInternetSnackbar();
        }
    }

    /**
     * Sends the edited profile. Unlike getProfile it shows no progress dialog. The body is read
     * again from the fields, which still hold the values the click handler has just validated.
     */
    private void updateProfile(String genderCode) {
        if (isNetworkConnected()) {
            RequestQueue requestQueue = VolleyQueue.get(getActivity());
            SharedPreferences user = getActivity().getSharedPreferences("User", Context.MODE_PRIVATE);
            user.edit();
            final SharedPreferences getToken = getActivity().getSharedPreferences("GetToken", Context.MODE_PRIVATE);
            JSONObject jsonBody = new JSONObject();

            try {
                jsonBody.put("TenantNo", user.getString("TenantNo", ""));
                jsonBody.put("TenantBranchNo", user.getString("TenantBranchNo", ""));
                jsonBody.put("UserNo", user.getString("UserNo", ""));
                jsonBody.put("UsersName", name.getText().toString());
                jsonBody.put("Age", age.getText().toString());
                // "M" or "F", as chosen by the update button's handler.
                jsonBody.put("Gender", genderCode);
                jsonBody.put("Qualification",qualification.getText().toString());
                jsonBody.put("specialisation", specialization.getText().toString());
                jsonBody.put("MPIN", mPin.getText().toString());
                jsonBody.put("MobileNo", mobile.getText().toString());
                jsonBody.put("Email", emailEditText.getText().toString());
                } catch (Exception e) {
                e.printStackTrace();
            }
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Constants.updateProfile, jsonBody, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject json) {
                        try {
                            Log.i(TAG, "LoginFragment onResponse received");
                            if (statusCode == HttpURLConnection.HTTP_OK) {
                                String Status = json.getString("Status");
                                // On success the Message is shown and BaseActivity is started,
                                // which leaves this screen.
                                if (Status.equals("1")) {
                                    snackBar(json.getString("Message"));
                                    Intent intent = new Intent(getActivity(), BaseActivity.class);
                                    startActivity(intent);
                                } else {
                                    snackBar(json.getString("Message"));
                                }

                            } else {
                                snackBar(json.getString("Message"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Same error handling as the profile fetch, except that there is no dialog
                        // to dismiss.
                        try {
                            Log.i(TAG, "onErrorResponse: " + new String(error.networkResponse.data, "UTF-8"));
                            JSONObject json = new JSONObject(new String(error.networkResponse.data, "UTF-8"));
                            snackBar(json.getString("error") + "");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        Map<String, String> headers = new HashMap<>();
                        headers.put("Authorization", "Bearer " + getToken.getString("access_token", ""));
                        headers.put("Accept", "application/json");
                        return headers;
                    }

                    @Override
                    /* To capture HTTP Status Code 200,202... */
                    public Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                        // Writes the same statusCode field that the profile fetch uses; the
                        // listener reads it after this parse.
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

    //Snackbar
    private void snackBar(String message) {
        // Anchored to the activity's content view, so the message appears whichever fragment fills
        // content_frame.
        Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), message, Snackbar.LENGTH_SHORT);
        snackbar.show();
    }
    private void noInternetSnackbar() {
        Snackbar snackbarr = Snackbar.make(getActivity().findViewById(android.R.id.content), "No Internet Connection", Snackbar.LENGTH_LONG);
        // A background colour from the app's resources marks the offline message apart from
        // ordinary server messages.
        snackbarr.getView().setBackgroundColor(getResources().getColor(R.color.colorBookmark));
        snackbarr.show();
    }
    /**
     * Returns true when an active network is connected or still connecting; no active network
     * (null) gives false.
     */
    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return (ni != null && ni.isConnectedOrConnecting());
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        // Only the release of the back key is consumed. Key-down events and all other keys return
        // false, so they keep their default handling.
        if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    onBackButtonPressed();
                    return true;
            }

        }
        return false;
    }

    public void onBackButtonPressed() {
        // Passes the back press to the host activity, which decides what back does.
        getActivity().onBackPressed();
    }


}
