/*
 * Shows a patient list for the chosen branch, fetched from a server with Volley, with a date-range
 * filter dialog, a branch spinner, a search box and pull-to-refresh. onViewCreated sets up the
 * host activity's header views and calls initialize to store today's range in the
 * "PatientFiltersSelected" preferences. It then fires the list, branch and token requests side by
 * side. Each list request sends the branch number, search text, static date type and stored from
 * and to dates, and its reply refills patientListModels in place before setAdapters rebuilds the
 * RecyclerView. Static fields keep the filter choice, custom dates and search text across
 * instances of the fragment, while statusCode carries each reply's HTTP code from
 * parseNetworkResponse to its listener. Tapping a row opens the visit details with request code
 * 10, and returning from that screen triggers a reload.
 */
package com.galvavex.views.patient_list;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.galvavex.BaseActivity;
import com.galvavex.R;
import com.galvavex.adapters.PatientListAdapter;
import com.galvavex.commons.Constants;
import com.galvavex.commons.ProgressBarStyle;
import com.galvavex.commons.VolleyQueue;
import com.galvavex.interfaces.ClickListener;
import com.galvavex.libs.RecyclerTouchListener;
import com.galvavex.modals.BranchModel;
import com.galvavex.modals.PatientListModels;
import com.galvavex.views.messages.MessagingActivity;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static android.content.Context.MODE_PRIVATE;

public class PatientListFragment extends Fragment implements AdapterView.OnItemSelectedListener, SearchView.OnQueryTextListener {
    private static final String TAG = "PatientList";
    /**
     * Holds the rows shown in the list. The same instance is handed to the adapter and to the
     * row-tap handler, so getpatientList clears and refills it in place rather than replacing it,
     * and tap positions always index the current contents.
     */
    ArrayList<PatientListModels> patientListModels = new ArrayList<>();
    /**
     * Static, so one progress dialog is shared by every instance. It is rebuilt in onViewCreated
     * for the current activity, and both the list and the branch requests show and dismiss it.
     */
    private static Dialog mprProgressDialog;
    SwipeRefreshLayout patient_swipeRefreshLayout;
    PatientListAdapter patientListAdapter;
    RecyclerTouchListener rowTouchListener;
    /**
     * Written by parseNetworkResponse on a Volley worker thread and read in onResponse on the main
     * thread. The list and branch requests share this one field.
     */
    int statusCode;
    /**
     * Branch number sent with every list request. It starts from the "User" preferences, where it
     * is an empty string when nothing is stored, and is replaced when the branch spinner picks a
     * different branch.
     */
    String TenantBranchno;
    SearchView editsearch;
    Spinner spinner;
    SimpleDateFormat format;
    /**
     * Sent as DateType in each list request. It changes only when the filter dialog's submit
     * button is pressed, and then takes the last spinner choice whether or not the range is
     * accepted.
     */
    public static String patientDateTypes = "Today";
    DatePickerDialog fromDatePicker, toDatePicker;
    /**
     * The date pickers always open on the day captured in mYear, mMonth and mDay when the fragment
     * was built. Picking a date moves myCalendar but never those three fields.
     */
    final Calendar myCalendar = Calendar.getInstance();
    int mYear = myCalendar.get(Calendar.YEAR);
    int mMonth = myCalendar.get(Calendar.MONTH);
    int mDay = myCalendar.get(Calendar.DAY_OF_MONTH);
    ImageView searchIcon;
    /**
     * Spinner index of the last submitted date type. buttonClicked reselects it each time the
     * dialog opens.
     */
    public static int patientDateTypePositions;
    /**
     * Current search text, sent as SearchText. It stays null until the search box first changes,
     * and org.json's put removes a key whose value is null, so requests made before any typing
     * carry no SearchText.
     */
    static String EditSearch;
    /**
     * Filled by getBranchDetails and shared with CustomAdapter. The branch listener indexes it by
     * spinner position.
     */
    ArrayList<BranchModel> branchLists = new ArrayList<>();
    CustomAdapter customAdapter;
    /**
     * Index of the user's own branch in branchLists. It keeps its previous value, 0 at first, when
     * no branch matches.
     */
    int SpinnerPosition;
    String customdates;
    /**
     * Holds "Custom" while that date type is chosen in the dialog and is empty otherwise.
     * initialize reads it to decide which range to store.
     */
    public static String CustomSpinner = "";
    /**
     * The last choice made in the dialog's spinner. It stays separate from the submitted
     * patientDateTypes and patientDateTypePositions until submit, or a refused range, copies it
     * over.
     */
    public static String spinnerItem = "Today";
    public static int spinnerPositions;
    public static String editsearchSearch;
    /**
     * Each date is kept in two forms. dateFrom and dateTo use MM-dd-yyyy for requests and
     * preferences, while dateFromStr and dateToStr use dd-MM-yyyy for display.
     */
    String dateFrom, dateFromStr, dateTo, dateToStr;
    /**
     * Display-form dates that are put back into the dialog's date rows when Custom is picked.
     */
    String todatess, fromdatess;
    /**
     * customdatesFroms and customdatesTos hold the custom range in MM-dd-yyyy, and customdatesFrom
     * and customdatesTo hold the same range in dd-MM-yyyy. Because they are static, they outlive
     * the fragment.
     */
    public static String customdatesFrom = "";
    public static String customdatesTos = "";
    public static String customdatesFroms = "";
    public static String customdatesTo = "";

    public PatientListFragment() {
        // Required empty public constructor
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflates the layout without attaching it. Most widgets used later are looked up on the
        // host activity rather than on this view.
        return inflater.inflate(R.layout.fragment_patient_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // All of the setup runs in one try block. If any lookup or call throws, the rest of the
        // setup is skipped and the exception is only printed.
        try {
            // These header, notification and layout views belong to the host activity, so this
            // fragment reconfigures the shared header each time its view is created.
            TextView headerTitle = getActivity().findViewById(R.id.headerTitle);
            headerTitle.setText("Patient List");
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            getActivity().findViewById(R.id.notiication).setVisibility(View.GONE);
            patient_swipeRefreshLayout = getActivity().findViewById(R.id.patient_swipeRefreshLayout);
            // The progress dialog must exist before getpatientList and getBranchDetails run, since
            // both show it.
            mprProgressDialog = ProgressBarStyle.getInstance().createProgressDialog(getActivity());

            LinearLayout linearSearch = getActivity().findViewById(R.id.searchLayout);
            linearSearch.setVisibility(View.GONE);

            LinearLayout linearLayoutHome = getActivity().findViewById(R.id.homelayout);
            linearLayoutHome.setVisibility(View.VISIBLE);
            // Starts BaseActivity as a new screen rather than changing fragments.
            linearLayoutHome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), BaseActivity.class);
                    startActivity(intent);
                }
            });


            LinearLayout homeMsgLayout = getActivity().findViewById(R.id.home_msglayout);
            homeMsgLayout.setVisibility(View.VISIBLE);
            // Puts a new MessagingActivity in content_frame in place of this fragment, without
            // adding the change to the back stack.
            homeMsgLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MessagingActivity fragment = new MessagingActivity();
                    FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.content_frame, fragment);
                    fragmentTransaction.commit();
                }
            });

            // First bound from the activity. initialize looks the search view up again in the
            // fragment's own view and overwrites this field.
            editsearch = getActivity().findViewById(R.id.simpleSearchView);
            editsearch.setOnQueryTextListener(this);


            // initialize must run before the first list request. It writes the from and to dates
            // that getpatientList reads back from preferences, and it binds the spinner that the
            // branch reply fills.
            initialize(view);
            SharedPreferences pref = getActivity().getSharedPreferences("User", MODE_PRIVATE);
            pref.getString("TenantBranchNo", "");
            TenantBranchno = pref.getString("TenantBranchNo", "");
            // The first load shows the progress dialog ("y"). The branch and token requests run
            // alongside it and neither waits for the other, so this request sends the access token
            // saved before, not the one newTokenGenerate is about to fetch.
            getpatientList(TenantBranchno, 0, "", "y");
            getBranchDetails(0);
            newTokenGenerate();


            // A pull reloads quietly with "n" and relies on the refresh spinner instead of the
            // progress dialog. When offline the spinner is stopped at once, because no reply will
            // arrive to stop it.
            patient_swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    if (isNetworkConnected()) {
                        getpatientList(TenantBranchno, 0, "", "n");
                    } else {
                        patient_swipeRefreshLayout.setRefreshing(false);
                        noInternetSnackbar();
                    }
                }
            });


        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Wires the filter button and the branch spinner, sets every date field to today, and seeds
     * the "PatientFiltersSelected" preferences that the list request reads.
     */
    private void initialize(View view) {
        FloatingActionButton fab = getActivity().findViewById(R.id.fab_patient_list);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonClicked();
            }
        });

        spinner = getActivity().findViewById(R.id.spinner);
        // This listener is replaced by the anonymous one set at the end of this method, since a
        // Spinner keeps only one item-selected listener.
        spinner.setOnItemSelectedListener(this);


        editsearch = view.findViewById(R.id.simpleSearchView);
        editsearch.setOnQueryTextListener(this);

        // Today is formatted twice: the seventh of January becomes "07-01-yyyy" for display and
        // "01-07-yyyy" for requests, so the two orders must not be mixed.
        Date c = Calendar.getInstance().getTime();
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
        SimpleDateFormat dfs = new SimpleDateFormat("MM-dd-yyyy");
        String formattedDate = df.format(c);
        String formattedDates = dfs.format(c);
        dateToStr = formattedDate;
        dateFromStr = formattedDate;
        dateTo = formattedDates;
        dateFrom = formattedDates;
        fromdatess = formattedDate;
        todatess = formattedDate;


        // The display-form custom range is seeded with today only on first use. Because these
        // fields are static, later instances keep what the user picked.
        if (customdatesFrom.equalsIgnoreCase("")) {
            customdatesFrom = formattedDate;
            customdatesTo = formattedDate;
        }


        // When Custom was the last choice, the stored range becomes the picked MM-dd-yyyy dates.
        // If no from date was ever picked, customdatesFroms is still empty and so is the stored
        // value. Both branches reset the stored position to 0.
        if (CustomSpinner.equalsIgnoreCase("Custom")) {

            SharedPreferences.Editor editor = getActivity().getSharedPreferences("PatientFiltersSelected", MODE_PRIVATE).edit();
            editor.putString("pateintFrom", customdatesFroms);
            editor.putString("pateintTo", customdatesTos);
            editor.putString("patientDateType", "Custom");
            editor.putInt("patientDateTypePosition", 0);
            editor.apply();

        } else {

            // Any other choice resets the stored range to today and the stored type to "Today".
            SharedPreferences.Editor editor = getActivity().getSharedPreferences("PatientFiltersSelected", MODE_PRIVATE).edit();
            editor.putString("pateintFrom", dateFrom);
            editor.putString("pateintTo", dateTo);
            editor.putString("patientDateType", "Today");
            editor.putInt("patientDateTypePosition", 0);
            editor.apply();
        }


        // Spinners also report their initial selection to this listener. A request is made only
        // when the chosen branch number differs from TenantBranchno, so reselecting the current
        // branch does not reload.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {


                // Reads branchLists directly because CustomAdapter.getItem returns null.
                String branchID = branchLists.get(position).getTenantBranchNumber();
                if (branchID != null) {
                    if (!TenantBranchno.equalsIgnoreCase(branchID)) {
                        TenantBranchno = branchID;
                        getpatientList(TenantBranchno, 0, "", "y");
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }


    /**
     * Builds and shows the filter dialog: a date-type spinner, two date rows that appear only for
     * Custom, and a submit button that checks the range, stores it and reloads.
     */
    public void buttonClicked() {

        LayoutInflater inflater = getLayoutInflater();
        final View alertLayout = inflater.inflate(R.layout.filter_dialog, null);
        // From here on the spinner field points at the dialog's spinner, not the activity's branch
        // spinner, so any later use of the field reaches this one.
        spinner = alertLayout.findViewById(R.id.spinner);
        spinner.setOnItemSelectedListener(this);

        final AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        // this is set the view from XML inside AlertDialog
        alert.setView(alertLayout);
        // allow cancel of AlertDialog on click of back button and outside touch
        alert.setCancelable(true);
        SharedPreferences patient = getActivity().getSharedPreferences("PatientFiltersSelected", MODE_PRIVATE);
        String patientFrom = patient.getString("pateintFrom", dateFromStr);
        String patientTo = patient.getString("pateintTo", dateToStr);
        ((TextView) alertLayout.findViewById(R.id.dateFromValue)).setText(dateFromStr);
        ((TextView) alertLayout.findViewById(R.id.dateTovalue)).setText(dateToStr);
        // The date rows start hidden and appear only when the spinner lands on Custom.
        alertLayout.findViewById(R.id.dateFrom).setVisibility(View.GONE);
        alertLayout.findViewById(R.id.dateTo).setVisibility(View.GONE);
        ((TextView) alertLayout.findViewById(R.id.dateFromValue)).setTextColor(ContextCompat.getColor(getActivity(), R.color.secondaryTextColor));
        ((TextView) alertLayout.findViewById(R.id.dateTovalue)).setTextColor(ContextCompat.getColor(getActivity(), R.color.secondaryTextColor));

        final AlertDialog dialog = alert.create();
        // The transparent window background lets the layout's own background show through.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();


        // Both pickers write into the shared myCalendar. A picked from date updates every from
        // field in both formats, and monthOfYear counts from zero, so monthOfYear 0 with
        // dayOfMonth 7 gives "07-01-yyyy" for display and "01-07-yyyy" for requests.
        fromDatePicker = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                Date c = myCalendar.getTime();
                SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
                SimpleDateFormat dfs = new SimpleDateFormat("MM-dd-yyyy");
                String formattedDate = df.format(c);
                String formattedDates = dfs.format(c);
                dateFromStr = formattedDate;
                customdatesFrom = formattedDate;
                fromdatess = formattedDate;
                dateFrom = formattedDates;
                customdatesFroms = formattedDates;


                ((TextView) alertLayout.findViewById(R.id.dateFromValue)).setText(dateFromStr);
                ((TextView) alertLayout.findViewById(R.id.dateFromValue)).setTextColor(ContextCompat.getColor(getActivity(), R.color.secondaryTextColor));
                ((TextView) alertLayout.findViewById(R.id.dateTovalue)).setTextColor(ContextCompat.getColor(getActivity(), R.color.secondaryTextColor));


            }
        }, mYear, mMonth, mDay);

        // Works like the from picker for the end of the range, and also sets the static custom
        // to-dates that initialize stores.
        toDatePicker = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                Date c = myCalendar.getTime();
                SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
                SimpleDateFormat dfs = new SimpleDateFormat("MM-dd-yyyy");
                String formattedDate = df.format(c);
                String formattedDates = dfs.format(c);
                dateToStr = formattedDate;
                customdatesTo = formattedDate;
                dateTo = formattedDates;
                customdatesTos = formattedDates;
                todatess = formattedDate;
                ((TextView) alertLayout.findViewById(R.id.dateTovalue)).setText(dateToStr);
                ((TextView) alertLayout.findViewById(R.id.dateFromValue)).setTextColor(ContextCompat.getColor(getActivity(), R.color.secondaryTextColor));
                ((TextView) alertLayout.findViewById(R.id.dateTovalue)).setTextColor(ContextCompat.getColor(getActivity(), R.color.secondaryTextColor));


            }
        }, mYear, mMonth, mDay);


        alertLayout.findViewById(R.id.dateFrom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Capping the picker at the current time keeps future days unselectable. The cap
                // is set again on every open.
                fromDatePicker.getDatePicker().setMaxDate(System.currentTimeMillis());
                fromDatePicker.show();
            }
        });

        alertLayout.findViewById(R.id.dateTo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toDatePicker.getDatePicker().setMaxDate(System.currentTimeMillis());
                toDatePicker.show();
            }
        });


        ImageView closeButton = alertLayout.findViewById(R.id.close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                dialog.dismiss();


            }
        });


        // Every choice, including the one made by setSelection at the end of this method, shows or
        // hides the custom date rows and stores the type and position right away, before submit is
        // pressed.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String selectedItemText = (String) parent.getItemAtPosition(position);
                // Custom fills the rows with the last display-form dates held in fromdatess and
                // todatess.
                if (selectedItemText.equals("Custom")) {
                    CustomSpinner = "Custom";
                    customdates = "yes";
                    alertLayout.findViewById(R.id.dateFrom).setVisibility(View.VISIBLE);
                    alertLayout.findViewById(R.id.dateTo).setVisibility(View.VISIBLE);
                    ((TextView) alertLayout.findViewById(R.id.dateFromValue)).setText(fromdatess);
                    ((TextView) alertLayout.findViewById(R.id.dateTovalue)).setText(todatess);

                } else {
                    customdates = "no";
                    CustomSpinner = "";
                    alertLayout.findViewById(R.id.dateFrom).setVisibility(View.GONE);
                    alertLayout.findViewById(R.id.dateTo).setVisibility(View.GONE);
                }

                spinnerItem = selectedItemText;
                spinnerPositions = position;
                editsearchSearch = "";


                // The choice is written now, and submit later reads patientDateType back from
                // these preferences.
                SharedPreferences.Editor editor = getActivity().getSharedPreferences("PatientFiltersSelected", MODE_PRIVATE).edit();
                editor.putString("patientDateType", selectedItemText);
                editor.putInt("patientDateTypePosition", position);
                editor.apply();


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        Button patientListSubmit = alertLayout.findViewById(R.id.patientListSubmit);
        patientListSubmit.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {


                // dateFrom and dateTo are kept in MM-dd-yyyy form
                SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy");
                // Both dates are parsed from the MM-dd-yyyy fields. These still hold today unless
                // a date was picked in this dialog or an earlier one.
                Date strDate = null;
                Date endDate = null;

                try {
                    strDate = sdf.parse(dateFrom);
                    endDate = sdf.parse(dateTo);
                } catch (ParseException e) {
                    e.printStackTrace();
                }


                // Equal from and to dates count as valid, so a single day passes. Only a from date
                // later than the to date is refused.
                if (strDate.before(endDate) || strDate.equals(endDate)) {


                    patientDateTypes = spinnerItem;
                    patientDateTypePositions = spinnerPositions;
                    SharedPreferences patient = getActivity().getSharedPreferences("PatientFiltersSelected", MODE_PRIVATE);
                    SharedPreferences.Editor editor = patient.edit();
                    String patientFrom = ((TextView) alertLayout.findViewById(R.id.dateFromValue)).getText().toString();
                    String patientTo = ((TextView) alertLayout.findViewById(R.id.dateTovalue)).getText().toString();
                    // The type stored by the spinner listener is read and written back unchanged,
                    // while the position comes from the submitted spinner index.
                    String patientType = patient.getString("patientDateType", "");
                    int patientTypes = patient.getInt("patientDateTypePosition", 0);


                    // The range saved here is what the following getpatientList call sends as
                    // FromDate and Todate.
                    editor.putString("pateintFrom", dateFrom);
                    editor.putString("pateintTo", dateTo);
                    editor.putString("patientDateType", patientType);
                    editor.putInt("patientDateTypePosition", patientDateTypePositions);
                    editor.apply();
                    // Reloads with the progress dialog shown, then closes the filter dialog.
                    getpatientList(TenantBranchno, 0, "", "y");

                    dialog.dismiss();

                } else {


                    // A refused range still adopts the spinner's date type but neither saves the
                    // dates nor reloads. The next request therefore sends the new type with the
                    // previously stored range.
                    patientDateTypes = spinnerItem;
                    patientDateTypePositions = spinnerPositions;
                    dialog.dismiss();


                    Log.i("ASD", "False");
                    snackBar("From-date should not be greater than to-date");


                }


            }
        });


        SharedPreferences pateint = getActivity().getSharedPreferences("PatientFiltersSelected", MODE_PRIVATE);
        int date = pateint.getInt("patientDateTypePosition", 0);
        // The dialog's spinner lists the filter_list entries. Its adapter is set last, after every
        // listener is in place, so the selection below runs the listener above.
        String[] items = getResources().getStringArray(R.array.filter_list);

        List<String> asList = Arrays.asList(items);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, asList);
        adapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
        spinner.setAdapter(adapter);
        // Restores the last submitted index, which in turn shows or hides the custom rows.
        spinner.setSelection(patientDateTypePositions, true);


    }


    /**
     * Requests a new access token with a password grant, using the key pair stored in the "Sample"
     * preferences. It saves the token, its type and its expiry in the "GetToken" preferences,
     * which later requests read to build their Bearer headers.
     */
    private void newTokenGenerate() {

        if (isNetworkConnected()) {
            RequestQueue requestQueue = VolleyQueue.get(getActivity());
            final SharedPreferences.Editor editor = getActivity().getSharedPreferences("GetToken", MODE_PRIVATE).edit();
            SharedPreferences mSharedPreferences = getActivity().getSharedPreferences("Sample", MODE_PRIVATE);
            String key = mSharedPreferences.getString("keys", "");
            String keypass = mSharedPreferences.getString("keyspass", "");
            // form values must be URL-encoded so that '&', '=' or '+' in them survive
            try {
                key = URLEncoder.encode(key, "UTF-8");
                keypass = URLEncoder.encode(keypass, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // A key of "a&b" is sent as "UserName=a%26b", so the server still sees exactly three
            // fields.
            final String param = "grant_type=password&" + "UserName=" + key + "&Password=" + keypass;

            StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.tokenNew,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject object = new JSONObject(response);
                                // The three values are applied only after all of them are read. If
                                // any is missing, the JSONException is printed and nothing is
                                // saved.
                                editor.putString("access_token", object.getString("access_token"));
                                editor.putString("token_type", object.getString("token_type"));
                                editor.putString("expires_in", object.getString("expires_in"));
                                editor.apply();

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new com.android.volley.Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            try {
                                // The server's error body is read as JSON with an "error" field.
                                // Without a network response or that field, the exception is only
                                // printed and no message is shown.
                                String body = new String(error.networkResponse.data, "UTF-8");
                                JSONObject object = new JSONObject(body);
                                Log.i(TAG, "onErrorResponse: " + object.getString("error"));
                                snackBar(object.getString("error"));
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                        }
                    }) {

                @Override
                public String getBodyContentType() {
                    // The body is a form-encoded string, not JSON, so the content type and getBody
                    // are overridden together.
                    return "application/x-www-form-urlencoded";
                }

                @Override
                public byte[] getBody() {
                    return param.getBytes();
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("loginType", "LIS");
                    params.put("enabled", "true");
                    params.put("Accept", "application/json");
                    return params;
                }

                @Override
                protected String getParamsEncoding() {
                    return "utf-8";
                }
            };

            requestQueue.add(stringRequest);
        } else {
            noInternetSnackbar();
        }


    }

    /**
     * Posts the current filters for branchNo and refills patientListModels from the reply. An i of
     * 1 only notifies the existing adapter, while any other value rebuilds it through setAdapters.
     * A showProgress of "n" skips both showing and dismissing the progress dialog.
     */
    private void getpatientList(final String branchNo, int i, String refreshTimer, String showProgress) {

        if (isNetworkConnected()) {

            // Any value other than "n", ignoring case, shows the dialog.
            if (!showProgress.equalsIgnoreCase("n")) {
                mprProgressDialog.show();
            }

            RequestQueue requestQueue = VolleyQueue.get(getActivity());
            SharedPreferences userPrefs = getActivity().getSharedPreferences("User", MODE_PRIVATE);
            SharedPreferences.Editor user = userPrefs.edit();
            final SharedPreferences getToken = getActivity().getSharedPreferences("GetToken", MODE_PRIVATE);
            SharedPreferences patient = getActivity().getSharedPreferences("PatientFiltersSelected", MODE_PRIVATE);
            JSONObject jsonObject = new JSONObject();
            try {
                // TenantNo and UserNo fall back to empty strings when they are not stored.
                jsonObject.put("TenantNo", userPrefs.getString("TenantNo", ""));
                jsonObject.put("TenantBranchNo", branchNo);
                jsonObject.put("UserNo", userPrefs.getString("UserNo", ""));
                jsonObject.put("DateType", patientDateTypes);
                jsonObject.put("SearchText", EditSearch);
                // The dates come from preferences in MM-dd-yyyy form. The in-memory fields are
                // used only when nothing is stored.
                jsonObject.put("FromDate", patient.getString("pateintFrom", dateFrom));
                jsonObject.put("Todate", patient.getString("pateintTo", dateTo));
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Constants.getPatientList, jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // The list is cleared first, so a reply whose Status is not "1",
                                // or one with a non-200 code, leaves it empty and the rebuilt view
                                // shows the no-data text.
                                patientListModels.clear();
                                patient_swipeRefreshLayout.setRefreshing(false);
                                if (!showProgress.equalsIgnoreCase("n")) {
                                    mprProgressDialog.dismiss();
                                }
                                Log.i(TAG, "LoginFragment onResponse: " + response);

                                // statusCode was set by parseNetworkResponse before this listener
                                // ran.
                                if (statusCode == HttpURLConnection.HTTP_OK) {
                                    if (response.getString("Status").equals("1")) {

                                        // PatientListDetails is read as a string and parsed again
                                        // as an array. A row missing any of the seven fields
                                        // throws and jumps to the catch before the adapter is
                                        // refreshed.
                                        JSONArray getPatientListDetails = new JSONArray(response.getString("PatientListDetails"));
                                        patientListModels.clear();
                                        for (int b = 0; b < getPatientListDetails.length(); b++) {
                                            JSONObject patientFilterDetailsObject = getPatientListDetails.getJSONObject(b);
                                            PatientListModels patientFilterDetails = new PatientListModels(patientFilterDetailsObject.getString("PatientName"), patientFilterDetailsObject.getString("PatientId"), patientFilterDetailsObject.getString("Age"), patientFilterDetailsObject.getString("Gender"), patientFilterDetailsObject.getString("SubjectNo"), patientFilterDetailsObject.getString("SubjectEncounterNo"), patientFilterDetailsObject.getString("VisitId"));
                                            patientListModels.add(patientFilterDetails);
                                        }
                                    }
                                } else {
                                    snackBar(response.getString("Message"));
                                }
                                // Every caller in this class passes 0, so each reply rebuilds the
                                // adapter.
                                if (i == 1) {
                                    patientListAdapter.notifyDataSetChanged();
                                } else {
                                    setAdapters(patientListModels);
                                    patientListAdapter.notifyDataSetChanged();
                                }

                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            patient_swipeRefreshLayout.setRefreshing(false);
                            if (!showProgress.equalsIgnoreCase("n")) {
                                mprProgressDialog.dismiss();
                            }
                            try {
                                // A missing network response means a timeout or no connection, so
                                // a fixed message is shown instead of parsing a body.
                                if (error.networkResponse == null) { snackBar("Could not reach the server. Please try again."); return; }
                                String body = new String(error.networkResponse.data, "UTF-8");
                                Log.i(TAG, "onErrorResponse: " + body);
                                JSONObject object = new JSONObject(body);
                                snackBar(object.getString("error"));
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                        }
                    })

            {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> params = new HashMap<String, String>();
                    // The token is read each time headers are built, so a request sent after
                    // newTokenGenerate saves its reply carries the new token. When no token was
                    // saved, the value is an empty string.
                    params.put("Authorization", "Bearer " + getToken.getString("access_token", ""));
                    params.put("Accept", "application/json");
                    return params;
                }

                @Override
                protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                    // Runs on a Volley worker thread before the listener runs on the main thread.
                    // The code goes into the field shared with getBranchDetails, so the listener
                    // reads the most recent value written.
                    statusCode = response.statusCode;
                    Log.i(TAG, "parseNetworkResponse: " + statusCode);
                    return super.parseNetworkResponse(response);
                }

                public String getBodyContentType() {
                    // Matches the JSON body built above.
                    return "application/json";
                }
            };

            requestQueue.add(jsonObjectRequest);
        } else {
            noInternetSnackbar();
        }
    }

    /**
     * Binds patientListModels to the RecyclerView with a row-tap handler, then shows the list or
     * the no-data text depending on the list size.
     */
    private void setAdapters(final ArrayList<PatientListModels> patientListModels) {
        RecyclerView recyclerView = getActivity().findViewById(R.id.patient_list);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        // This adapter is replaced by the one created below, which is the one left on the view and
        // later notified by getpatientList.
        patientListAdapter = new PatientListAdapter(getActivity(), patientListModels);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(patientListAdapter);
        recyclerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // Removing the previous handler before adding a new one keeps a single tap handler however
        // often the list is rebuilt. On the first call the field is still null.
        recyclerView.removeOnItemTouchListener(rowTouchListener);
        recyclerView.addOnItemTouchListener(rowTouchListener = new RecyclerTouchListener(getActivity(), recyclerView, new ClickListener() {
            @Override
            public void onClick(View view, int position) {


                // Opens the visit details with request code 10. onActivityResult reloads the list
                // for that code whatever the result.
                startActivityForResult(new Intent(getActivity(), PatientVisitDetailsActivity.class)
                                .putExtra("patientName", patientListModels.get(position).getPatientName())
                                .putExtra("patientId", patientListModels.get(position).getPatientId())
                                .putExtra("patientGender", patientListModels.get(position).getPatientGender())
                                .putExtra("patientAge", patientListModels.get(position).getPatientAge())
                                .putExtra("EncounteredNo", patientListModels.get(position).getSubjectEncounterNo())
                                .putExtra("subjectNo", patientListModels.get(position).getSubjectNo())
                                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                        Intent.FLAG_ACTIVITY_SINGLE_TOP), 10
                        //Start Activity for Result
                );
                editsearchSearch = "";
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        // Change animations are turned off, so updated rows are redrawn in place without the
        // default fade.
        if (animator instanceof DefaultItemAnimator) {
            ((DefaultItemAnimator) animator).setSupportsChangeAnimations(false);
        }
        patientListAdapter = new PatientListAdapter(getActivity(), patientListModels);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(patientListAdapter);
        showNoData(patientListModels.size());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from the details screen reloads with the progress dialog, whether or not that
        // screen set a result.
        if (requestCode == 10) {
            getpatientList(TenantBranchno, 0, "", "y");
        }
    }


    /**
     * Loads the tenant's branches into branchLists. With way 0 it builds the spinner adapter and
     * selects the user's own branch; otherwise it only notifies the existing adapter.
     */
    private void getBranchDetails(int way) {

        if (isNetworkConnected()) {

            // This shows the same single progress dialog as the list request started alongside it,
            // so whichever reply arrives first dismisses it.
            mprProgressDialog.show();

            RequestQueue requestQueue = VolleyQueue.get(getActivity());
            SharedPreferences userPrefs = getActivity().getSharedPreferences("User", MODE_PRIVATE);
            SharedPreferences.Editor user = userPrefs.edit();
            final SharedPreferences getToken = getActivity().getSharedPreferences("GetToken", MODE_PRIVATE);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("TenantNo", userPrefs.getString("TenantNo", ""));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Constants.getPatientListBranchDetails, jsonObject,

                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            try {
                                Log.i(TAG, "getPatientListBranchDetails onResponse: " + response);
                                mprProgressDialog.dismiss();


                                if (statusCode == HttpURLConnection.HTTP_OK) {
                                    if (response.getString("Status").equals("1")) {

                                        JSONArray TenantBranchDetails = new JSONArray(response.getString("TenantBranchDetails"));
                                        // Cleared only after a successful Status, so a failed
                                        // reply leaves the previous branches in place.
                                        branchLists.clear();
                                        for (int b = 0; b < TenantBranchDetails.length(); b++) {
                                            JSONObject branchObject = TenantBranchDetails.getJSONObject(b);
                                            BranchModel branch = new BranchModel(branchObject.getString("TenantBranchName"), branchObject.getString("TenantBranchNo"));

                                            branchLists.add(branch);
                                        }

                                        if (way == 0) {
                                            customAdapter = new CustomAdapter(getActivity(), branchLists);
                                            spinner.setAdapter(customAdapter);
                                            Log.i(TAG, "branches List: " + branchLists.size());
                                            // Integer.valueOf normalises the stored number, so a
                                            // stored "007" matches a server value of "7". A stored
                                            // value that is not a number throws, and the catch
                                            // then skips the selection.
                                            String userBranchNo = String.valueOf(Integer.valueOf(getActivity().getSharedPreferences("User", MODE_PRIVATE).getString("TenantBranchNo", "")));
                                            // The last matching branch wins.
                                            for (int i = 0; i < branchLists.size(); i++) {
                                                String branchNumber = branchLists.get(i).getTenantBranchNumber();
                                                if (userBranchNo.equals(branchNumber)) {
                                                    SpinnerPosition = i;
                                                }
                                            }
                                            // Selecting a branch fires the branch listener, which
                                            // reloads only if this branch differs from
                                            // TenantBranchno.
                                            spinner.setSelection(SpinnerPosition, true);
                                        } else {
                                            // customAdapter must already exist from an earlier
                                            // call with way 0.
                                            customAdapter.notifyDataSetChanged();
                                        }


                                    }
                                } else {
                                    snackBar(response.getString("Message"));
                                }

                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            mprProgressDialog.dismiss();
                            try {
                                if (error.networkResponse == null) { snackBar("Could not reach the server. Please try again."); return; }
                                String body = new String(error.networkResponse.data, "UTF-8");
                                Log.i(TAG, "onErrorResponse: " + body);
                                JSONObject object = new JSONObject(body);
                                snackBar(object.getString("error"));
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                        }
                    })

            {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> params = new HashMap<String, String>();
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

            requestQueue.add(jsonObjectRequest);
        } else {
            noInternetSnackbar();
        }


    }

    /**
     * Spinner adapter over the shared branchLists that draws each branch name from
     * spinner_branch_details.
     */
    class CustomAdapter extends BaseAdapter {
        private LayoutInflater lInflater;
        ArrayList<BranchModel> branchModels = new ArrayList<>();
        ArrayList<String> preferredNotifications = new ArrayList<>();
        Activity context;

        public CustomAdapter(Activity context, ArrayList<BranchModel> branchModels) {
            this.context = context;
            this.branchModels = branchModels;
            lInflater = LayoutInflater.from(this.context);
            lInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        @Override
        public int getCount() {
            // A null list counts as empty.
            if (branchModels != null) {
                return branchModels.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns null, so callers look up items in branchLists by position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A new row is inflated on every call, without reusing convertView.
            View view = lInflater.inflate(R.layout.spinner_branch_details, parent, false);
            final BranchModel branch = branchModels.get(position);
            TextView title_text = view.findViewById(R.id.spinnerBranches);
            title_text.setText(branch.getTenantBranchName());

            // The branch number is staged in the "BranchesSelected" editor here but saved only
            // when the row's text is touched. The touch listener returns false, so the spinner
            // still handles the tap.
            final SharedPreferences.Editor editor = context.getSharedPreferences("BranchesSelected", MODE_PRIVATE).edit();
            editor.putString("patientBranch", branch.getTenantBranchNumber());
            title_text.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    Log.i("sjdbfvoksd", "onClick: " + branch.getTenantBranchNumber());
                    editor.apply();
                    return false;
                }
            });
            return view;
        }


    }

    /**
     * The dialog and branch spinners are given their own listeners, so this interface method has
     * nothing to do.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {


    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }


    /**
     * Zero rows hides the list and shows the no_data text; any other count does the reverse.
     */
    private void showNoData(int size) {
        if (size == 0) {
            RecyclerView patient_list = getActivity().findViewById(R.id.patient_list);
            patient_list.setVisibility(View.GONE);
            TextView no_data = getActivity().findViewById(R.id.no_data);
            no_data.setVisibility(View.VISIBLE);


        } else {
            RecyclerView patient_list = getActivity().findViewById(R.id.patient_list);
            patient_list.setVisibility(View.VISIBLE);
            TextView no_data = getActivity().findViewById(R.id.no_data);
            no_data.setVisibility(View.GONE);

        }
    }

    /**
     * Long offline notice tinted with colorBookmark, shown when a request or refresh is skipped
     * for lack of a network.
     */
    private void noInternetSnackbar() {
        Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "No Internet Connection", Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        sbView.setBackgroundColor(getResources().getColor(R.color.colorBookmark));
        snackbar.show();

    }

    /**
     * Short notice used for server messages and for the date-range check.
     */
    private void snackBar(String string) {
        Snackbar snackbar = Snackbar
                .make(getActivity().findViewById(android.R.id.content), string, Snackbar.LENGTH_SHORT);
        snackbar.show();
    }

    /**
     * Shows the same tinted offline notice as noInternetSnackbar.
     */
    private void noInternetSnack() {
        Snackbar snackbar = Snackbar
                .make(getActivity().findViewById(android.R.id.content), "No Internet Connection", Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        sbView.setBackgroundColor(getResources().getColor(R.color.colorBookmark));
        snackbar.show();
    }

    /**
     * A network that is still connecting counts as available, so a request may go out and end in
     * its error listener instead.
     */
    public boolean isNetworkConnected() {
        ConnectivityManager cm =
                (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();
    }

    /**
     * Submitting adds nothing, since every change already reloads. Returning false lets the
     * SearchView carry out its default action.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {

        return false;
    }

    /**
     * Every change to the text stores it and posts a quiet list request. Each reply clears and
     * refills the list, so whichever reply lands last decides what is shown.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        EditSearch = newText;
        getpatientList(TenantBranchno, 0, "", "n");

        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passing false clears the box without submitting it, whenever the fragment comes back to
        // the front.
        editsearch.setQuery("", false);
        editsearch.clearFocus();
        Log.d("onResume", "onResume");
    }
}
