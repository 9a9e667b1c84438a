/*
 * Shows a searchable list of patients awaiting approval, filtered by branch and by date, and opens
 * a detail screen when a row is tapped. The data comes from Volley POST requests. onViewCreated
 * reads the user's branch from the "User" preferences and then sends the branch request
 * (getBranchDetails) and the patient request (getpatientList) together. After that, the branch
 * spinner, swipe refresh, search box, filter dialog submit and the return from the detail screen
 * each call getpatientList again. The filter state is kept in static fields and in the
 * "GeneralPatientFiltersSelected" preferences: the dialog writes the date type, its position and
 * the range there, and every patient request reads them back.
 */
package com.galvavex.views.general_approval;

import android.annotation.SuppressLint;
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
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.galvavex.BaseActivity;
import com.galvavex.R;
import com.galvavex.adapters.ApprovalPatientListAdapter;
import com.galvavex.commons.Constants;
import com.galvavex.commons.ProgressBarStyle;
import com.galvavex.commons.VolleyQueue;
import com.galvavex.interfaces.ClickListener;
import com.galvavex.libs.RecyclerTouchListener;
import com.galvavex.modals.BranchModel;
import com.galvavex.modals.PatientListModels;
import com.galvavex.views.messages.MessagingActivity;

import java.net.HttpURLConnection;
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
import org.json.JSONObject;

/**
 * Implements the spinner and search callbacks. The two item-selection methods are empty, and
 * initialize replaces this listener on the branch spinner with its own. Search text changes arrive
 * in onQueryTextChange.
 */
public class GeneralApprovalListFragment extends Fragment implements AdapterView.OnItemSelectedListener, SearchView.OnQueryTextListener {

    private static final String TAG = "General Approval";
    Spinner spinner;
    ArrayList<BranchModel> branchLists = new ArrayList<>();
    ArrayList<PatientListModels> patientListModels = new ArrayList<>();
    SwipeRefreshLayout approval_swipeRefreshLayout;
    SearchView editsearch;
    RecyclerView recyclerView;
    String TenantBranchno;
    CustomAdapter customAdapter;
    ApprovalPatientListAdapter approvalPatientListAdapter;
    RecyclerTouchListener rowTouchListener;
    int statusCode;
    /**
     * Static, so it is shared by every instance of this fragment; onViewCreated creates it anew
     * each time the view is built.
     */
    private static Dialog mprProgressDialog;
    /**
     * dateFrom and dateTo hold the range sent to the server, in MM-dd-yyyy form. Being static, a
     * picked range outlives this instance and is seen by the next one. CustomSpinner holds
     * "Custom" while that date type is picked in the filter dialog, and "" otherwise.
     */
    public static String dateFrom, dateTo, editsearchSearch, CustomSpinner = "";
    /**
     * The latest search box text, sent as SearchText; it is static, so the last query also carries
     * over to a new instance.
     */
    static String EditSearch;
    /**
     * Index of the user's own branch in the branch spinner, found in getBranchDetails; items is
     * not read here.
     */
    int SpinnerPosition, items = 0;
    /**
     * Shared by both date pickers. Each picker sets year, month and day before reading the time,
     * so a value left by the other picker never leaks into its result.
     */
    final Calendar myCalendar = Calendar.getInstance();
    DatePickerDialog fromDatePicker, toDatePicker;
    /**
     * The day both pickers open on, fixed when the fragment object is constructed rather than when
     * a picker is shown.
     */
    int mYear = myCalendar.get(Calendar.YEAR), mMonth = myCalendar.get(Calendar.MONTH), mDay = myCalendar.get(Calendar.DAY_OF_MONTH);
    /**
     * dateFromStr and dateToStr show the same days as dateFrom/dateTo, but in dd-MM-yyyy form for
     * labels; the seventh day of the third month is "03-07-…" in one form and "07-03-…" in the
     * other. customdatesFroms/customdatesTos are MM-dd-yyyy values written only by the pickers,
     * and initialize stores them as the range when Custom is active.
     */
    public static String dateFromStr, dateToStr, customdatesFrom = "", customdatesTo = "", customdatesFroms = "", customdatesTos = "";
    /**
     * Sent as request flags. onCreate overwrites them from the arguments whenever arguments exist,
     * and a missing key then yields null.
     */
    String IsAbnormal = "false", IsStat = "false";

    /**
     * spinnerItem and spinnerPositions follow the dialog's date spinner as it changes.
     * patientDateTypes and patientDateTypePositions take those values only when submit is pressed,
     * and patientDateTypes is the DateType every patient request sends.
     */
    public static String spinnerItem = "Today", patientDateTypes, spinnerPositionsText;
    public static int spinnerPositions, patientDateTypePositions;
    SimpleDateFormat format;
    /**
     * fromdatess and todatess are dd-MM-yyyy labels that refill the date rows when Custom is
     * picked; spinnerpick and datasubmit are only ever set to "true".
     */
    String spinnerpick = "false", datasubmit = "false", fromdatess, todatess;


    /**
     * The layout is inflated without attaching it, since the fragment manager attaches it. Most
     * views are later looked up through getActivity(), so they must be in the activity's hierarchy
     * by onViewCreated.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_approval_list, container, false);
    }

    /**
     * Reads the launch arguments: the abnormal and stat flags, and a starting date-type position
     * with its text.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            this.IsAbnormal = getArguments().getString("abnormalvalue");
            this.IsStat = getArguments().getString("statValue");

            // Without spinnerValue the static position resets to 0. Otherwise the value must parse
            // as an integer, or parseInt throws out of onCreate.
            if (getArguments().getString("spinnerValue") == null) {
                spinnerPositions = 0;
                spinnerpick = "true";

            } else {
                spinnerPositions = Integer.parseInt(getArguments().getString("spinnerValue"));
                spinnerPositionsText = getArguments().getString("spinnerValueText");
                spinnerpick = "true";
            }
        }
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            // Records "GeneralReport" under "Fname" in the "Fragmentname" preferences each time
            // the view is built.
            SharedPreferences sharedPreferencess = getActivity().getSharedPreferences("Fragmentname", Context.MODE_PRIVATE);
            SharedPreferences.Editor editEditor = sharedPreferencess.edit();
            editEditor.putString("Fname", "GeneralReport");
            editEditor.apply();


            TextView headerTitle = getActivity().findViewById(R.id.headerTitle);
            headerTitle.setText("Approval List");
            // Keeps the soft keyboard hidden when this screen appears.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            mprProgressDialog = ProgressBarStyle.getInstance().createProgressDialog(getActivity());

            // Hides the activity's search bar and shows its home button. Tapping home starts
            // BaseActivity as a new activity.
            LinearLayout searchLayout = getActivity().findViewById(R.id.searchLayout);
            searchLayout.setVisibility(View.GONE);
            LinearLayout homeLayout = getActivity().findViewById(R.id.homelayout);
            homeLayout.setVisibility(View.VISIBLE);

            homeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getContext(), BaseActivity.class);
                    startActivity(i);
                }
            });

            LinearLayout homeMsgLayout = getActivity().findViewById(R.id.home_msglayout);
            homeMsgLayout.setVisibility(View.VISIBLE);


            // Swaps the content frame to the messaging screen. Without addToBackStack, back does
            // not return to this list.
            homeMsgLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MessagingActivity messagesF = new MessagingActivity();
                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                    ft.replace(R.id.content_frame, messagesF);
                    ft.commit();
                }
            });
            // initialize assigns editsearch again from this fragment's own view and registers the
            // same listener there.
            editsearch = getActivity().findViewById(R.id.simpleSearchView);

            editsearch.setOnQueryTextListener(this);

            approval_swipeRefreshLayout = getActivity().findViewById(R.id.approval_swipeRefreshLayout);

            // Must run before the loads below, because it fills dateFrom/dateTo and the stored
            // filter that getpatientList reads.
            initialize(view);

            final SharedPreferences sharedPreferences = getActivity().getSharedPreferences("User", Context.MODE_PRIVATE);
            String branchNo = sharedPreferences.getString("TenantBranchNo", "");

            // TenantBranchno is the branch whose patients are listed. It starts as the user's own
            // branch and is changed by the branch spinner.
            TenantBranchno = sharedPreferences.getString("TenantBranchNo", "");


            // Both requests are in flight at once and may finish in either order; each clears the
            // refresh indicator when it replies.
            getBranchDetails(0);
            getpatientList(TenantBranchno, 0, "y");


            // A pull-to-refresh reloads with way 0, which builds a new adapter; offline it only
            // shows the no-connection snackbar.
            approval_swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    if (isNetworkConnected()) {
                        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("User", Context.MODE_PRIVATE);
                        String branchNo = sharedPreferences.getString("TenantBranchNo", "");
                        getpatientList(TenantBranchno, 0, "n");
                    } else
                        noInternetSnackbar();


                }
            });


        } catch (Exception e) {
            // Any failure during setup is printed, and the remaining setup steps are skipped.
            e.printStackTrace();
        }
    }

    /**
     * Wires the filter button and branch spinner, seeds today's dates in both string forms, and
     * writes the starting filter to preferences.
     */
    private void initialize(View view) {

        FloatingActionButton fabApprovalList = getActivity().findViewById(R.id.fabApprovalList);

        fabApprovalList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                buttonClicked();

            }
        });

        spinner = getActivity().findViewById(R.id.spinner);
        // A Spinner holds one item listener, so the anonymous listener set below replaces this
        // one.
        spinner.setOnItemSelectedListener(this);

        editsearch = view.findViewById(R.id.simpleSearchView);
        Date date = new Date();
        // Today in both forms: dd-MM-yyyy for labels, MM-dd-yyyy for requests and storage.
        String modifiedDate = new SimpleDateFormat("dd-MM-yyyy").format(date);
        format = new SimpleDateFormat("MM-dd-yyyy");
        dateFrom = dateTo = new SimpleDateFormat("MM-dd-yyyy").format(date);
        dateToStr = dateFromStr = modifiedDate;
        fromdatess = todatess = modifiedDate;

        // customdatesFrom is static, so only an instance that finds it empty seeds it with today;
        // later instances keep the day picked earlier.
        if (customdatesFrom.equalsIgnoreCase("")) {
            customdatesFrom = customdatesTo = modifiedDate;
        }

        // If Custom was left active by an earlier instance, its picked MM-dd-yyyy range becomes
        // the stored filter. Otherwise the stored filter resets to today with type "Today". Both
        // branches store position 0.
        if (CustomSpinner.equalsIgnoreCase("Custom")) {
            SharedPreferences sharedPreference = getActivity().getSharedPreferences("GeneralPatientFiltersSelected", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreference.edit();
            editor.putString("pateintFrom", customdatesFroms);
            editor.putString("pateintTo", customdatesTos);
            editor.putString("patientDateType", "Custom");
            editor.putInt("patientDateTypePosition", 0);
            editor.apply();
        } else {
            SharedPreferences sharedPreference = getActivity().getSharedPreferences("GeneralPatientFiltersSelected", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreference.edit();
            editor.putString("pateintFrom", dateFrom);
            editor.putString("pateintTo", dateTo);
            editor.putString("patientDateType", "Today");
            editor.putInt("patientDateTypePosition", 0);
            editor.apply();

        }

        // Reloads the patient list when a different branch is picked
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The programmatic setSelection in getBranchDetails also lands here. A request is
                // sent only when the picked branch number differs from TenantBranchno, so
                // reselecting the current branch sends nothing. The index works because
                // CustomAdapter is built over branchLists.
                String branchno = branchLists.get(position).getTenantBranchNumber();
                if (branchno != null && !TenantBranchno.equalsIgnoreCase(branchno)) {
                    TenantBranchno = branchno;
                    getpatientList(TenantBranchno, 0, "y");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        editsearch.setOnQueryTextListener(this);

    }

    /**
     * Builds a new filter dialog on each tap of the filter button. The range rows appear only when
     * Custom is chosen, the pickers write the static date fields, and submit checks the range and
     * then reloads the list.
     */
    @SuppressLint("NewApi")
    public void buttonClicked() {

        // inflate the layout of the popup window
        LayoutInflater inflater = getLayoutInflater();
        View alertLayout = inflater.inflate(R.layout.filter_dialog, null);
        final Spinner spinner = alertLayout.findViewById(R.id.spinner);
        // create the popup window
        final AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setView(alertLayout);
        alert.setCancelable(true);

        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("GeneralPatientFiltersSelected", Context.MODE_PRIVATE);
        // submit and initialize store dateFrom/dateTo, which are MM-dd-yyyy. The dd-MM-yyyy
        // defaults are used only when a key is missing, so these labels can show either form.
        String pateintFromto = sharedPreferences.getString("pateintFrom", dateFromStr);
        String pateintToto = sharedPreferences.getString("pateintTo", dateToStr);

        ((TextView) alertLayout.findViewById(R.id.dateFromValue)).setText(pateintFromto);
        ((TextView) alertLayout.findViewById(R.id.dateTovalue)).setText(pateintToto);

        ((TextView) alertLayout.findViewById(R.id.dateFromValue)).setTextColor(ContextCompat.getColor(getActivity(), R.color.secondaryTextColor));
        ((TextView) alertLayout.findViewById(R.id.dateTovalue)).setTextColor(ContextCompat.getColor(getActivity(), R.color.secondaryTextColor));

        // The range rows stay hidden until the dialog's spinner picks Custom.
        alertLayout.findViewById(R.id.dateFrom).setVisibility(View.GONE);
        alertLayout.findViewById(R.id.dateTo).setVisibility(View.GONE);

        final AlertDialog dialog = alert.create();

        // Makes the dialog window's own background transparent, so only the inflated layout draws
        // one.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.show();


        // Sets the from-day in both forms: the dd-MM-yyyy fields for the label and the MM-dd-yyyy
        // fields for the request. It does not compare the day with the to-day; that check runs
        // only on submit.
        fromDatePicker = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker picker, int yr, int month, int day) {

                myCalendar.set(Calendar.YEAR, yr);
                myCalendar.set(Calendar.MONTH, month);
                myCalendar.set(Calendar.DAY_OF_MONTH, day);

                Date date = myCalendar.getTime();
                String modifiedDate = new SimpleDateFormat("dd-MM-yyyy").format(date);
                dateFromStr = customdatesFrom = fromdatess = modifiedDate;
                customdatesFroms = dateFrom = new SimpleDateFormat("MM-dd-yyyy").format(date);
                ((TextView) alertLayout.findViewById(R.id.dateFromValue)).setText(dateFromStr);
                ((TextView) alertLayout.findViewById(R.id.dateFromValue)).setTextColor(ContextCompat.getColor(getActivity(), R.color.secondaryTextColor));
                ((TextView) alertLayout.findViewById(R.id.dateTovalue)).setTextColor(ContextCompat.getColor(getActivity(), R.color.secondaryTextColor));
            }
        }, mYear, mMonth, mDay);


        // Mirrors the from-picker for the end of the range.
        toDatePicker = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker picker, int yr, int month, int day) {

                myCalendar.set(Calendar.YEAR, yr);
                myCalendar.set(Calendar.MONTH, month);
                myCalendar.set(Calendar.DAY_OF_MONTH, day);
                Date date = myCalendar.getTime();

                String modifiedDate = new SimpleDateFormat("dd-MM-yyyy").format(date);
                dateToStr = customdatesTo = todatess = modifiedDate;
                customdatesTos = dateTo = new SimpleDateFormat("MM-dd-yyyy").format(date);

                ((TextView) alertLayout.findViewById(R.id.dateTovalue)).setText(dateToStr);
                ((TextView) alertLayout.findViewById(R.id.dateFromValue)).setTextColor(ContextCompat.getColor(getActivity(), R.color.secondaryTextColor));
                ((TextView) alertLayout.findViewById(R.id.dateTovalue)).setTextColor(ContextCompat.getColor(getActivity(), R.color.secondaryTextColor));
            }
        }, mYear, mMonth, mDay);


        alertLayout.findViewById(R.id.dateFrom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Capping the picker at now, each time before it is shown, keeps either end of the
                // range out of the future.
                fromDatePicker.getDatePicker().setMaxDate(System.currentTimeMillis());
                fromDatePicker.show();
            }
        });

        alertLayout.findViewById(R.id.dateTo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                toDatePicker.getDatePicker().setMaxDate(System.currentTimeMillis());
                toDatePicker.show();
            }
        });

        // Closes without storing a range. The date spinner's listener has already written its type
        // into preferences, though, and the next submit reads it from there.
        alertLayout.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();

            }
        });


        // Runs on each pick and also once for the initial selection the Spinner reports after
        // layout, including the one set at the end of this method.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String selectedItem = parent.getItemAtPosition(position).toString();

                // Matched by text, so the "Custom" entry in R.array.filter_list must read exactly
                // "Custom".
                if (selectedItem.equals("Custom")) {
                    CustomSpinner = "Custom";
                    alertLayout.findViewById(R.id.dateFrom).setVisibility(View.VISIBLE);
                    alertLayout.findViewById(R.id.dateTo).setVisibility(View.VISIBLE);
                    ((TextView) alertLayout.findViewById(R.id.dateFromValue)).setText(fromdatess);
                    ((TextView) alertLayout.findViewById(R.id.dateTovalue)).setText(todatess);

                } else {
                    CustomSpinner = "";
                    alertLayout.findViewById(R.id.dateFrom).setVisibility(View.GONE);
                    alertLayout.findViewById(R.id.dateTo).setVisibility(View.GONE);
                }

                // The type and position are written on selection, before submit, so closing the
                // dialog does not undo them.
                SharedPreferences sharedPreference = getActivity().getSharedPreferences("GeneralPatientFiltersSelected", Context.MODE_PRIVATE);
                SharedPreferences.Editor editr = sharedPreference.edit();
                editr.putString("patientDateType", selectedItem);
                editr.putInt("patientDateTypePosition", position);
                editr.apply();


                spinnerItem = selectedItem;
                spinnerPositions = position;

                editsearchSearch = "";
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        Button submitPatientList = alertLayout.findViewById(R.id.patientListSubmit);

        // Accepts the range only when the from-day is on or before the to-day; both default to
        // today, so an untouched range passes.
        submitPatientList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {

                    // dateFrom and dateTo are kept in MM-dd-yyyy form
                    SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy");
                    Date date1 = null;
                    Date date2 = null;
                    try {
                        date1 = sdf.parse(dateFrom);
                        date2 = sdf.parse(dateTo);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // If either string fails to parse, its date stays null. This call then throws,
                    // and the empty outer catch swallows it, so the dialog stays open and nothing
                    // loads.
                    if (date1.before(date2) || date1.equals(date2)) {
                        datasubmit = "true";
                        // From here on, the submitted type is the DateType of every patient
                        // request, whatever triggers it.
                        patientDateTypes = spinnerItem;
                        patientDateTypePositions = spinnerPositions;

                        SharedPreferences sharedPreference = getActivity().getSharedPreferences("GeneralPatientFiltersSelected", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreference.edit();

                        String pateintFromto = ((TextView) alertLayout.findViewById(R.id.dateFromValue)).getText().toString();
                        String pateintToto = ((TextView) alertLayout.findViewById(R.id.dateTovalue)).getText().toString();
                        String datetypes = sharedPreference.getString("patientDateType", "");
                        int datetypePosition = sharedPreference.getInt("patientDateTypePosition", 0);


                        // The range is stored in MM-dd-yyyy form, which getpatientList sends and
                        // this dialog shows next time. The type is taken from preferences, where
                        // the spinner listener put it.
                        editor.putString("pateintFrom", dateFrom);
                        editor.putString("pateintTo", dateTo);
                        editor.putString("patientDateType", datetypes);
                        editor.putInt("patientDateTypePosition", patientDateTypePositions);

                        editor.apply();

                        final SharedPreferences sharedPreferences = getActivity().getSharedPreferences("User", Context.MODE_PRIVATE);
                        // way 0 rebuilds the adapter and the empty-list view for the new filter.
                        getpatientList(TenantBranchno, 0, "y");

                        dialog.dismiss();
                    } else {
                        // A reversed range stores nothing and loads nothing, but the picked type
                        // still moves into patientDateTypes, so the next request from any trigger
                        // sends it.
                        dialog.dismiss();
                        patientDateTypes = spinnerItem;
                        patientDateTypePositions = spinnerPositions;
                        snackBar("From-date should not be greater than to-date");

                    }
                } catch (Exception e) {

                }
            }
        });

        SharedPreferences sharedPreference = getActivity().getSharedPreferences("GeneralPatientFiltersSelected", Context.MODE_PRIVATE);
        int datetypePosition = sharedPreference.getInt("patientDateTypePosition", 0);

        // Spinner positions follow the order of R.array.filter_list, and the stored position
        // indexes into it.
        List<String> items = Arrays.asList(getResources().getStringArray(R.array.filter_list));


        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, items);
        // Drop down layout style
        dataAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
        // attaching data adapter to spinner
        spinner.setAdapter(dataAdapter);


        // Reopens at the last submitted position. The resulting selection callback rewrites the
        // type in preferences and, for Custom, shows the range rows.
        spinner.setSelection(patientDateTypePositions, true);

    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    /**
     * Every text change sends its own request with the new text as SearchText. Replies are applied
     * in arrival order, and each one replaces the list.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        try {
            EditSearch = newText;
            final SharedPreferences sharedPreferences = getActivity().getSharedPreferences("User", Context.MODE_PRIVATE);

            String branchNo = sharedPreferences.getString("TenantBranchNo", "");
            getpatientList(TenantBranchno, 0, "n");

        } catch (Exception e) {

        }
        return false;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Posts the filter and fills patientListModels from the reply. With way 0 it builds a new
     * adapter and the empty view; any other value only notifies the existing adapter, which an
     * earlier way 0 load must have created.
     */
    private void getpatientList(final String tenantBranchNo, final int way, final String refresh) {
        try {

            if (isNetworkConnected()) {

                refresh.equalsIgnoreCase("n");

                // Requests go through the shared queue from VolleyQueue.get.
                final RequestQueue queue = VolleyQueue.get(getActivity());
                final SharedPreferences sharedPreferences = getActivity().getSharedPreferences("User", Context.MODE_PRIVATE);
                final SharedPreferences.Editor editor = sharedPreferences.edit();
                SharedPreferences getTokenSharedPreferences = getActivity().getSharedPreferences("GetToken", Context.MODE_PRIVATE);

                SharedPreferences sharedPreference = getActivity().getSharedPreferences("GeneralPatientFiltersSelected", Context.MODE_PRIVATE);
                final String dateType = sharedPreference.getString("patientDateType", "");

                JSONObject requestJson = new JSONObject();

                try {
                    requestJson.put("TenantNo", sharedPreferences.getString("TenantNo", ""));
                    requestJson.put("TenantBranchNo", tenantBranchNo);
                    requestJson.put("UserNo", sharedPreferences.getString("UserNo", ""));
                    // Android's JSONObject drops a key whose value is null. DateType is therefore
                    // left out until patientDateTypes is set, and SearchText until the search box
                    // first changes.
                    requestJson.put("DateType", patientDateTypes);
                    requestJson.put("SearchText", EditSearch);
                    // The stored range wins; the static MM-dd-yyyy dates are used only when
                    // nothing is stored, and initialize always stores a range.
                    requestJson.put("FromDate", sharedPreference.getString("pateintFrom", dateFrom));
                    requestJson.put("Todate", sharedPreference.getString("pateintTo", dateTo));
                    requestJson.put("IsAbnormal", IsAbnormal);
                    requestJson.put("IsStat", IsStat);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Constants.getGeneralApprovalPatientList, requestJson,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    // The list is emptied when the reply arrives, so until then the
                                    // adapter bound to this same list keeps its rows.
                                    patientListModels.clear();
                                    // Any reply that reaches this listener stops the
                                    // pull-to-refresh indicator.
                                    approval_swipeRefreshLayout.setRefreshing(false);
                                    refresh.equalsIgnoreCase("n");
                                    Log.i(TAG, "LoginFragment onResponse: " + response);
                                    // parseNetworkResponse has set statusCode for this reply. The
                                    // branch request writes the same field, so the value read is
                                    // from whichever reply was parsed last.
                                    if (statusCode == HttpURLConnection.HTTP_OK) {

                                        // Any other Status leaves the list empty, since it was
                                        // cleared above, and no message is shown; way 0 then shows
                                        // the no-data view.
                                        if (response.getString("Status").equals("1")) {

                                            JSONArray jsonArray = new JSONArray(response.getString("PatientListDetails"));
                                            // Cleared again: each reply replaces the rows, not
                                            // appends to them.
                                            patientListModels.clear();

                                            for (int i = 0; i < jsonArray.length(); i++) {

                                                JSONObject details = jsonArray.getJSONObject(i);
                                                // Each row needs all seven fields as strings. A
                                                // missing one throws, and the catch below then skips
                                                // the adapter update, leaving only the rows added so
                                                // far.
                                                patientListModels.add(new PatientListModels(details.getString("PatientName"), details.getString("PatientId"), details.getString("Age"), details.getString("Gender"), details.getString("SubjectNo"), details.getString("SubjectEncounterNo"), details.getString("VisitId")));

                                            }

                                        }
                                    } else {
                                        String message = response.getString("Message");
                                        snackBar(message);
                                    }
                                    // way 1 neither rebuilds the touch listener nor updates the
                                    // empty view, so those keep the state of the last way 0 load.
                                    if (way == 0) {
                                        setAdapters(patientListModels);
                                        approvalPatientListAdapter.notifyDataSetChanged();

                                    } else {
                                        approvalPatientListAdapter.notifyDataSetChanged();
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            Log.i(TAG, "onErrorResponse: " + new String(error.networkResponse.data, "UTF-8").toString());
                            JSONObject object = new JSONObject(new String(error.networkResponse.data, "UTF-8").toString());
                            snackBar(object.getString("error"));

                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    }
                }) {
                    @Override
                    public Map<String, String> getHeaders() {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("Authorization", "Bearer " + getTokenSharedPreferences.getString("access_token", ""));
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
                queue.add(jsonObjectRequest);

            } else {
                noInternetSnackbar();
            }

        } catch (Exception e) {

        }
    }

    /**
     * Builds a new adapter over the given list, sets it on the approval list, and attaches row
     * taps that open the detail screen.
     */
    private void setAdapters(final ArrayList<PatientListModels> patientListModels) {
        try {

            recyclerView = getActivity().findViewById(R.id.approval_list);
            LinearLayoutManager lm = new LinearLayoutManager(getActivity());

            approvalPatientListAdapter = new ApprovalPatientListAdapter(getActivity(), patientListModels);
            recyclerView.setLayoutManager(lm);
            recyclerView.setAdapter(approvalPatientListAdapter);

            approvalPatientListAdapter.notifyDataSetChanged();

            // The touch listener of an earlier load is removed first, so one tap starts one detail.
            recyclerView.removeOnItemTouchListener(rowTouchListener);
            recyclerView.addOnItemTouchListener(rowTouchListener = new RecyclerTouchListener(getActivity(), recyclerView, new ClickListener() {
                @Override
                public void onClick(View view, int position) {
                    // Passes the tapped row's fields, looked up by position in the list given to
                    // setAdapters, plus the current branch. Request code 20 is what
                    // onActivityResult checks.
                    startActivityForResult(new Intent(getActivity(), GeneralApprovalDetailActivity.class)
                            .putExtra("patientName", patientListModels.get(position).getPatientName())
                            .putExtra("patientId", patientListModels.get(position).getPatientId())
                            .putExtra("patientGender", patientListModels.get(position).getPatientGender())
                            .putExtra("patientAge", patientListModels.get(position).getPatientAge())
                            .putExtra("subjectEncounterNo", patientListModels.get(position).getSubjectEncounterNo())
                            .putExtra("TenenantBranchno", TenantBranchno)
                            .putExtra("subjectNo", patientListModels.get(position).getSubjectNo())
                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP), 20);

                    // editsearchSearch is cleared whenever a row is opened.
                    editsearchSearch = "";
                }

                @Override
                public void onLongClick(View view, int position) {

                }
            }));

            // A count of 0 hides the list and shows the no_data text; any other count reverses
            // that.
            showNoData(patientListModels.size());


        } catch (Exception e) {

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result code for request 20 reloads both lists with way 1, so the existing adapters
        // are only notified, and the patients shown stay those of TenantBranchno.
        if (requestCode == 20) {
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("User", Context.MODE_PRIVATE);

            sharedPreferences.getString("TenantBranchNo", "");
            getpatientList(TenantBranchno, 1, "n");
            getBranchDetails(1);

        }
    }

    /**
     * Switches between the list and the no-data text; called only from setAdapters.
     */
    private void showNoData(int size) {
        if (size == 0) {
            RecyclerView myList = getActivity().findViewById(R.id.approval_list);
            myList.setVisibility(View.GONE);
            final TextView textView = getActivity().findViewById(R.id.no_data);
            textView.setVisibility(View.VISIBLE);

        } else {
            RecyclerView myList = getActivity().findViewById(R.id.approval_list);
            myList.setVisibility(View.VISIBLE);
            final TextView textView = getActivity().findViewById(R.id.no_data);
            textView.setVisibility(View.GONE);
        }

    }

    /**
     * Fetches the tenant's branches into branchLists. way 0 builds the spinner adapter and selects
     * the user's branch; any other value only notifies the existing adapter.
     */
    private void getBranchDetails(final int way) {
        try {

            if (isNetworkConnected()) {

                final RequestQueue queue = VolleyQueue.get(getActivity());
                final SharedPreferences sharedPreferences = getActivity().getSharedPreferences("User", Context.MODE_PRIVATE);
                final SharedPreferences.Editor editor = sharedPreferences.edit();

                SharedPreferences getTokenSharedPreferences = getActivity().getSharedPreferences("GetToken", Context.MODE_PRIVATE);

                JSONObject requestJson = new JSONObject();

                try {
                    // The body carries only TenantNo, so the reply lists every branch of the
                    // tenant.
                    requestJson.put("TenantNo", sharedPreferences.getString("TenantNo", ""));

                } catch (Exception e) {
                    e.printStackTrace();
                }

                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Constants.getPatientListBranchDetails, requestJson,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    approval_swipeRefreshLayout.setRefreshing(false);
                                    Log.i(TAG, "getPatientListBranchDetails onResponse: " + response);
                                    // statusCode is shared with the patient request; see the note
                                    // in getpatientList.
                                    if (statusCode == HttpURLConnection.HTTP_OK) {

                                        if (response.getString("Status").equals("1")) {

                                            JSONArray jsonArray = new JSONArray(response.getString("TenantBranchDetails"));
                                            // Cleared only when Status is "1"; any other reply
                                            // keeps the earlier branches and shows its Message.
                                            branchLists.clear();

                                            for (int i = 0; i < jsonArray.length(); i++) {

                                                JSONObject details = jsonArray.getJSONObject(i);
                                                branchLists.add(new BranchModel(details.getString("TenantBranchName"), details.getString("TenantBranchNo")));

                                            }

                                        } else {
                                            String message = response.getString("Message");
                                            snackBar(message);

                                        }
                                    } else {
                                        String message = response.getString("Message");
                                        snackBar(message);
                                    }
                                    if (way == 0) {
                                        customAdapter = new CustomAdapter(getActivity(), branchLists);

                                        spinner.setAdapter(customAdapter);
                                        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("User", Context.MODE_PRIVATE);
                                        // Integer.valueOf normalizes the stored branch number, so
                                        // "07" becomes "7" before comparison. A non-numeric value
                                        // throws here and the catch below prints it, after the
                                        // adapter is set but before any selection is made.
                                        String branchNo = String.valueOf(Integer.valueOf(sharedPreferences.getString("TenantBranchNo", "")));
                                        // The last matching index wins; with no match,
                                        // SpinnerPosition keeps its earlier value, which is 0 at
                                        // first.
                                        for (int i = 0; i < branchLists.size(); i++) {
                                            if (branchNo.equals(branchLists.get(i).getTenantBranchNumber())) {
                                                SpinnerPosition = i;
                                            }
                                        }
                                        // The selection reaches the branch listener in initialize,
                                        // which reloads only when the branch differs from
                                        // TenantBranchno.
                                        spinner.setSelection(SpinnerPosition, true);
                                    } else {
                                        customAdapter.notifyDataSetChanged();
                                    }
                                    Log.i(TAG, "branches List: " + branchLists.size());

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            Log.i(TAG, "onErrorResponse: " + new String(error.networkResponse.data, "UTF-8").toString());
                            JSONObject object = new JSONObject(new String(error.networkResponse.data, "UTF-8").toString());
                            snackBar(object.getString("error"));

                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    }
                }) {
                    @Override
                    public Map<String, String> getHeaders() {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("Authorization", "Bearer " + getTokenSharedPreferences.getString("access_token", ""));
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
                queue.add(jsonObjectRequest);

            } else {
                noInternetSnackbar();
            }

        } catch (Exception e) {

        }
    }

    /**
     * A spinner adapter over the branch list. BaseAdapter's getDropDownView falls back to getView,
     * so dropdown rows are built by getView too.
     */
    class CustomAdapter extends BaseAdapter {

        ArrayList<BranchModel> branchModels = new ArrayList<>();
        ArrayList<String> preferredNotifications = new ArrayList<>();
        Activity context;
        private LayoutInflater lInflater;

        public CustomAdapter(Activity context, ArrayList<BranchModel> branchModels) {
            this.context = context;
            this.branchModels = branchModels;
            lInflater = LayoutInflater.from(this.context);
            lInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            if (branchModels != null) {
                return branchModels.size();
            } else
                return 0;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int i, View view, final ViewGroup viewGroup) {

            // A new row is inflated on each call; the view passed in is not reused.
            view = lInflater.inflate(R.layout.spinner_branch_details, viewGroup, false);
            final BranchModel obj = branchModels.get(i);
            TextView branchName = view.findViewById(R.id.spinnerBranches);
            branchName.setText(obj.getTenantBranchName());
            final SharedPreferences shared = context.getSharedPreferences("BranchesSelected",
                    Context.MODE_PRIVATE);
            final SharedPreferences.Editor editBranch = shared.edit();
            // Each touch event on the name stores that branch number under "patientBranch" in the
            // "BranchesSelected" preferences. Returning false lets the spinner go on handling the
            // touch and make its selection.
            branchName.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    Log.i("sjdbfvoksd", "onClick: " + obj.getTenantBranchNumber());
                    editBranch.putString("patientBranch", obj.getTenantBranchNumber());
                    editBranch.apply();
                    return false;
                }

            });


            return view;
        }
    }

    /**
     * A long snackbar over the activity's content view.
     */
    private void snackBar(String messages) {
        Snackbar.make(getActivity().findViewById(android.R.id.content), messages, Snackbar.LENGTH_LONG).show();
    }

    private void noInternetSnackbar() {
        // The same long snackbar with a fixed message, on the colorBookmark background.
        Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "No Internet Connection", Snackbar.LENGTH_LONG);
        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(getResources().getColor(R.color.colorBookmark));
        snackbar.show();
    }

    /**
     * A network that is still connecting counts as connected; no active network gives false.
     */
    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni == null) {
            return false;
        } else
            return ni.isConnectedOrConnecting();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Clears the query without submitting it. Going from a non-empty to an empty query passes
        // through onQueryTextChange, which reloads with an empty search text. clearFocus keeps the
        // keyboard down.
        editsearch.setQuery("", false);
        editsearch.clearFocus();
        Log.d("onResume", "onResume");
    }


}
