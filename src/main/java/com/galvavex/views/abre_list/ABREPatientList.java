/*
 * Shows one tenant branch's patients in a RecyclerView, filtered by a branch spinner, a date
 * filter dialog and a search box, and opens a detail screen when a row is tapped. Two Volley POST
 * requests feed it: getpatientList refills patientListModels and getBranchDetails refills
 * branchLists. Each request sends the tenant number from the "User" preferences and a bearer token
 * from "GetToken". Filter choices travel through static fields, which outlive the fragment, and
 * through the "ABREPatientFiltersSelected" preferences, which getpatientList reads for the date
 * range. initialize must run before the first load so those preferences hold a range, and a
 * loadMode of 0 must come before any other value so an adapter exists to notify.
 */
package com.galvavex.views.abre_list;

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
import android.support.v4.app.FragmentManager;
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
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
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
import com.galvavex.adapters.ABREPatientListAdapter;
import com.galvavex.commons.Constants;
import com.galvavex.commons.ProgressBarStyle;
import com.galvavex.commons.VolleyQueue;
import com.galvavex.interfaces.ClickListener;
import com.galvavex.libs.RecyclerTouchListener;
import com.galvavex.modals.BranchModel;
import com.galvavex.modals.PatientListModels;
import com.galvavex.views.messages.MessagingActivity;

import java.net.HttpURLConnection;
import java.text.DateFormat;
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
 * Registered as item listener on both spinners and as query listener on the search view. Only the
 * query callbacks do work, because each spinner later gets its own anonymous listener.
 */
public class ABREPatientList extends Fragment implements AdapterView.OnItemSelectedListener,
        SearchView.OnQueryTextListener {
    private static final String TAG = "ABREPatientList";
    /**
     * Pending date-type label and position picked in the filter dialog. They become the applied
     * patientDateTypes and patientDateTypePositions only when Submit is pressed, and being static
     * they carry over to the next fragment instance in the same process.
     */
    public static String spinnerItem = "Today";
    public static int spinnerPositions;
    /**
     * Holds "Custom" while the dialog's date type is Custom and "" otherwise; initialize reads it
     * to decide whether to save the custom range or today.
     */
    public static String CustomSpinner = "";
    /**
     * The custom range is kept in two formats: names ending in s hold MM-dd-yyyy request dates,
     * the others hold dd-MM-yyyy display dates. For the fifth of March they read 03-05-yyyy and
     * 05-03-yyyy respectively.
     */
    public static String customdatesFroms = "";
    public static String customdatesFrom = "";
    public static String customdatesTos = "";
    public static String customdatesTo = "";
    public static SearchView editsearch;
    /**
     * Shared by both date pickers. Each onDateSet overwrites year, month and day before reading
     * the time, so one picker's earlier choice never leaks into the other's result.
     */
    final Calendar myCalendar = Calendar.getInstance();
    /**
     * Applied date type, sent as DateType in every patient request. It is assigned only inside the
     * filter dialog's Submit handler.
     */
    public static String patientDateTypes = "Today";
    /**
     * Position of the applied type in the filter_list array; the dialog restores its spinner from
     * it, and Submit saves it as patientDateTypePosition.
     */
    public static int patientDateTypePositions;
    public static String editsearchSearch;
    /**
     * Latest search text, sent as SearchText. It stays null until the search view first reports a
     * change, and org.json's put removes a key whose value is null, so early requests carry no
     * SearchText at all.
     */
    static String EditSearch;
    SwipeRefreshLayout abrepatient_swipeRefreshLayout;
    /**
     * Refilled in place by getBranchDetails; CustomAdapter and the branch spinner listener both
     * index into this same instance.
     */
    ArrayList<BranchModel> branchLists = new ArrayList<>();
    /**
     * One list instance for the fragment's life: responses clear and refill it in place, and the
     * adapter holds the same instance, which is why notifyDataSetChanged alone is enough to show
     * new rows.
     */
    ArrayList<PatientListModels> patientListModels = new ArrayList<>();
    ABREPatientListAdapter patientListAdapter;
    /**
     * Last row listener that setAdapters attached, kept so the next rebuild can remove it.
     */
    RecyclerTouchListener rowTouchListener;
    Spinner spinner;
    String datepick = "false";
    /**
     * Today's date at fragment construction. Both pickers open on these values, not on the last
     * date picked.
     */
    int mYear = myCalendar.get(Calendar.YEAR);
    int mMonth = myCalendar.get(Calendar.MONTH);
    int mDay = myCalendar.get(Calendar.DAY_OF_MONTH);
    /**
     * dateFrom and dateTo hold MM-dd-yyyy request dates and are the values Submit parses;
     * dateFromStr and dateToStr hold the same days as dd-MM-yyyy for display.
     */
    String dateTo, dateFrom, dateFromStr, dateToStr;
    /**
     * SpinnerPosition keeps its last match, so a branch reload that finds no saved branch
     * reselects the previous index, 0 at first. statusCode is written by parseNetworkResponse in
     * both requests and read by their listeners.
     */
    int SpinnerPosition, statusCode;
    DatePickerDialog fromDatePicker, toDatePicker;
    /**
     * Display dates put back into the dialog whenever Custom is chosen. They start at today and
     * follow each picker's choice.
     */
    String fromdatess, todatess;
    DatePickerDialog.OnDateSetListener date;
    CustomAdapter customAdapter;
    /**
     * Branch sent in every patient request. It starts from the saved TenantBranchNo and changes
     * only when the branch spinner picks a different number.
     */
    String TenantBranchno;
    /**
     * Created in onViewCreated and dismissed by the branch response and by patient responses whose
     * progess is not "n".
     */
    private static Dialog mprProgressDialog;
    ImageView searchIcon;
    SimpleDateFormat format;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_abre_patient_list, container, false);
    }

    /**
     * Asks the input method to hide the keyboard tied to this view's window. Any exception is
     * printed and swallowed.
     */
    protected void hideKeyboard(View view) {
        try {
            InputMethodManager imm = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are looked up through the activity, which searches the whole window, fragment
        // layout included. Any exception aborts the rest of setup and is only printed.
        try {

            TextView title = getActivity().findViewById(R.id.headerTitle);
            title.setText("ABRE Patient List");
            // Keeps the keyboard closed when the list appears, even though a SearchView is on
            // screen.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            editsearch = getActivity().findViewById(R.id.simpleSearchView);
            editsearch.setOnQueryTextListener(this);
            abrepatient_swipeRefreshLayout = getActivity().findViewById(R.id.abrepatient_swipeRefreshLayout);
            mprProgressDialog = ProgressBarStyle.getInstance().createProgressDialog(getActivity());

            LinearLayout searchLayout = getActivity().findViewById(R.id.searchLayout);
            // While this list is shown, the shared header hides its search layout and shows the
            // home and message buttons.
            searchLayout.setVisibility(View.GONE);
            LinearLayout homeMsgLayout = getActivity().findViewById(R.id.home_msglayout);
            homeMsgLayout.setVisibility(View.VISIBLE);
            LinearLayout homeLayout = getActivity().findViewById(R.id.homelayout);
            homeLayout.setVisibility(View.VISIBLE);

            LinearLayout homelayout = getActivity().findViewById(R.id.homelayout);
            // Tapping home starts BaseActivity with a plain intent and no flags.
            homelayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getContext(), BaseActivity.class);
                    startActivity(i);

                }
            });

            LinearLayout home_msglayout = getActivity().findViewById(R.id.home_msglayout);
            home_msglayout.setVisibility(View.VISIBLE);
            LinearLayout msgLayout = getActivity().findViewById(R.id.home_msglayout);
            // Tapping messages swaps content_frame to a MessagingActivity fragment. The
            // transaction is not added to the back stack, so Back does not return here through the
            // fragment manager.
            msgLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MessagingActivity messagingFragment = new MessagingActivity();
                    final FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.content_frame, messagingFragment);
                    fragmentTransaction.commit();

                }
            });

            // Must run before the loads below: it writes the date range into
            // ABREPatientFiltersSelected, which getpatientList reads, and it binds spinner, which
            // getBranchDetails fills.
            initialize(view);

            SharedPreferences userPrefs = getActivity().getSharedPreferences("User", Context.MODE_PRIVATE);
            userPrefs.getString("TenantBranchNo", "");

            // Read before the loads because the patient request sends it and the branch spinner
            // listener compares against it; that listener can fire only after the branch response
            // sets an adapter.
            TenantBranchno = userPrefs.getString("TenantBranchNo", "");
            // Initial load with loadMode == 0 builds the list adapter.
            getpatientList(TenantBranchno, 0, "","y");
            // loadMode == 0 builds the branch spinner adapter and selects the saved branch.
            getBranchDetails(0);

            hideKeyboard(view);


            // Pull-to-refresh reloads with loadMode 0 and progess "n", so the response leaves the
            // progress dialog alone. Both request listeners stop the refresh indicator.
            abrepatient_swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {

                    if (isNetworkConnected()) {
                        getpatientList(TenantBranchno, 0, "","n");

                    } else {
                        noInternetSnackbar();
                    }
                }
            });
        } catch (Exception e) {

            e.printStackTrace();
        }

    }


    /**
     * Wires the filter button and the branch spinner, seeds every date field with today in both
     * formats, and writes the starting range into ABREPatientFiltersSelected for getpatientList to
     * read.
     */
    private void initialize(View v) {

        FloatingActionButton fab = getActivity().findViewById(R.id.fab_abre_list);
        fab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                buttonClicked();
            }
        });
        spinner = getActivity().findViewById(R.id.spinner);
        // This listener is replaced at the end of initialize, since a spinner keeps only its last
        // item-selected listener.
        spinner.setOnItemSelectedListener(this);

        // Rebinds the search view from the fragment's own view; the static field keeps this
        // binding for onResume.
        editsearch = v.findViewById(R.id.simpleSearchView);
        editsearch.setOnQueryTextListener(this);

        Date todays = new Date();
        // Display strings use dd-MM-yyyy and request strings MM-dd-yyyy. The same day must be held
        // in both, because the dialog shows one format and Submit parses the other.
        String todayStr = new SimpleDateFormat("dd-MM-yyyy").format(todays);
        format = new SimpleDateFormat("MM-dd-yyyy");
        this.dateToStr = todayStr;
        this.dateFromStr = todayStr;
        dateTo = new SimpleDateFormat("MM-dd-yyyy").format(todays);
        dateFrom = dateTo;


        fromdatess = todayStr;
        todatess = todayStr;
        // The static custom range outlives the fragment, so it defaults to today, in both forms,
        // only on first use.
        if (customdatesFrom.equalsIgnoreCase("")) {
            customdatesFrom = todayStr;
            customdatesTo = todayStr;
            customdatesFroms = dateFrom;
            customdatesTos = dateTo;
        }
        // A prior Custom choice restores the stored custom range with type Custom; otherwise range
        // and type reset to today. Position is written as 0 in both cases, while the dialog
        // restores its spinner from the static patientDateTypePositions instead.
        if (CustomSpinner.equalsIgnoreCase("Custom")) {


            SharedPreferences.Editor editor = getActivity().getSharedPreferences("ABREPatientFiltersSelected", Context.MODE_PRIVATE).edit();
            editor.putString("pateintFrom", customdatesFroms);
            editor.putString("pateintTo", customdatesTos);
            editor.putString("patientDateType", "Custom");
            editor.putInt("patientDateTypePosition", 0);
            editor.apply();


        } else {
            SharedPreferences.Editor editor = getActivity().getSharedPreferences("ABREPatientFiltersSelected", Context.MODE_PRIVATE).edit();
            editor.putString("pateintFrom", dateFrom);
            editor.putString("pateintTo", dateTo);
            editor.putString("patientDateType", "Today");
            editor.putInt("patientDateTypePosition", 0);
            editor.apply();
        }


        // Fires on each selection, including the one getBranchDetails makes after filling the
        // adapter. It reloads only when the picked branch number differs, ignoring case, from
        // TenantBranchno, so selecting the saved branch sends no second request.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long l) {

                // Reads branchLists by position, so this depends on the list still matching what
                // the adapter displayed.
                String tenantBranchNo = branchLists.get(i).getTenantBranchNumber();


                if (tenantBranchNo != null) {


                    if (!TenantBranchno.equalsIgnoreCase(tenantBranchNo)) {

                        TenantBranchno = tenantBranchNo;
                        getpatientList(TenantBranchno, 0, "","y");
                    }

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }


    /**
     * Builds and shows the filter dialog: a date-type spinner, From and To rows that appear only
     * for Custom, a close button and Submit. Picker and spinner callbacks update fields and
     * statics as they go; only a valid Submit saves the range and reloads.
     */
    public void buttonClicked() {


        LayoutInflater inflater = getLayoutInflater();
        final View alertLayout = inflater.inflate(R.layout.filter_dialog, null);
        final Spinner dateTypeSpinner = alertLayout.findViewById(R.id.spinner);
        // Replaced by the anonymous listener set further down in this method.
        dateTypeSpinner.setOnItemSelectedListener(this);

        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        // this is set the view from XML inside AlertDialog
        alert.setView(alertLayout);
        alert.setCancelable(true);

        SharedPreferences filterPrefs = getActivity().getSharedPreferences("ABREPatientFiltersSelected", Context.MODE_PRIVATE);
        String pateintFrom = filterPrefs.getString("pateintFrom", dateFromStr);
        String pateintTo = filterPrefs.getString("pateintTo", dateToStr);

        if (pateintFrom.equals("")) {
            pateintFrom = dateFromStr;

        }
        if (pateintTo.equals("")) {
            pateintTo = dateToStr;
        }


        ((TextView) alertLayout.findViewById(R.id.dateFromValue)).setText(dateFromStr);
        ((TextView) alertLayout.findViewById(R.id.dateTovalue)).setText(dateToStr);

        // Date rows start hidden; the type spinner's listener shows them when Custom is selected.
        alertLayout.findViewById(R.id.dateFrom).setVisibility(View.GONE);
        alertLayout.findViewById(R.id.dateTo).setVisibility(View.GONE);

        ((TextView) alertLayout.findViewById(R.id.dateFromValue)).setTextColor(ContextCompat.getColor(getActivity(), R.color.secondaryTextColor));
        ((TextView) alertLayout.findViewById(R.id.dateTovalue)).setTextColor(ContextCompat.getColor(getActivity(), R.color.secondaryTextColor));

        // A transparent window background leaves only the inflated layout's own background
        // visible.
        final android.support.v7.app.AlertDialog dialog = alert.create();
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.show();

        // Pickers are created per dialog and open on mYear, mMonth and mDay. DatePicker months are
        // 0-based like Calendar.MONTH, so monthOfYear is passed through unchanged.
        fromDatePicker = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {


                // Setting all three fields makes the shared calendar hold exactly the picked day;
                // its time of day stays from when the fragment was built.
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                Date date = myCalendar.getTime();
                SimpleDateFormat displayFormat = new SimpleDateFormat("dd-MM-yyyy");
                String displayDate = displayFormat.format(date);
                // The From day is stored five ways: dateFromStr, customdatesFrom and fromdatess as
                // dd-MM-yyyy, and dateFrom and customdatesFroms as MM-dd-yyyy. Submit parses
                // dateFrom, so that copy decides validation.
                dateFromStr = displayDate;
                customdatesFrom = displayDate;

                fromdatess = displayDate;
                SimpleDateFormat requestFormat = new SimpleDateFormat("MM-dd-yyyy");
                String requestDate = requestFormat.format(date);
                dateFrom = requestDate;
                customdatesFroms = requestDate;

                ((TextView) alertLayout.findViewById(R.id.dateFromValue)).setText(dateFromStr);
                ((TextView) alertLayout.findViewById(R.id.dateFromValue)).setTextColor(ContextCompat.getColor(getActivity(), R.color.secondaryTextColor));
                ((TextView) alertLayout.findViewById(R.id.dateTovalue)).setTextColor(ContextCompat.getColor(getActivity(), R.color.secondaryTextColor));

            }
        }
                , mYear, mMonth, mDay);

        toDatePicker = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {

                // Mirrors the From picker for the To day; dateTo is the copy Submit parses and
                // saves.
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                Date date = myCalendar.getTime();
                SimpleDateFormat displayFormat = new SimpleDateFormat("dd-MM-yyyy");
                String displayDate = displayFormat.format(date);

                dateToStr = displayDate;
                customdatesTo = displayDate;

                todatess = displayDate;

                SimpleDateFormat requestFormat = new SimpleDateFormat("MM-dd-yyyy");
                String requestDate = requestFormat.format(date);
                dateTo = requestDate;
                customdatesTos = requestDate;

                ((TextView) alertLayout.findViewById(R.id.dateTovalue)).setText(dateToStr);
                ((TextView) alertLayout.findViewById(R.id.dateFromValue)).setTextColor(ContextCompat.getColor(getActivity(), R.color.secondaryTextColor));
                ((TextView) alertLayout.findViewById(R.id.dateTovalue)).setTextColor(ContextCompat.getColor(getActivity(), R.color.secondaryTextColor));
            }
        }
                , mYear, mMonth, mDay);


        alertLayout.findViewById(R.id.dateFrom).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Capping at the current time keeps future days out of the picker. The cap
                        // is set again on every open, so it follows the clock.
                        fromDatePicker.getDatePicker().setMaxDate(System.currentTimeMillis());
                        fromDatePicker.show();


                    }
                }
        );


        alertLayout.findViewById(R.id.dateTo).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        toDatePicker.getDatePicker().setMaxDate(System.currentTimeMillis());
                        toDatePicker.show();


                    }
                }

        );


        // Closing skips the saved range and the reload, but keeps whatever the pickers and type
        // spinner already wrote to fields, statics and the saved date type.
        alertLayout.findViewById(R.id.close).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {


                        dialog.dismiss();
                    }
                }
        );
        // Runs for each pick, including the restored position set at the end of this method. It
        // saves the label and position to preferences at once but leaves the applied
        // patientDateTypes alone until Submit.
        dateTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long l) {


                String selected = parent.getItemAtPosition(i).toString();
                // Only the exact label Custom shows the From and To rows; they are refilled from
                // fromdatess and todatess so earlier picks reappear.
                if (selected.equals("Custom")) {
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
                SharedPreferences.Editor editor = getActivity().getSharedPreferences("ABREPatientFiltersSelected", Context.MODE_PRIVATE).edit();
                editor.putString("patientDateType", selected);
                editor.putInt("patientDateTypePosition", i);
                editor.apply();

                editsearchSearch = "";
                spinnerItem = selected;
                spinnerPositions = i;


            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        alertLayout.findViewById(R.id.patientListSubmit).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {


                        // dateFrom and dateTo are stored as MM-dd-yyyy
                        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy");
                        // Parses the MM-dd-yyyy request dates; a parse failure is only printed.
                        Date fromDate = null; Date toDate = null;
                        try {
                            fromDate = sdf.parse(dateFrom);
                            toDate = sdf.parse(dateTo);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        // Accepts a From day earlier than or equal to To. With MM-dd dates
                        // 03-10-yyyy and 03-05-yyyy, From is after To, so the dialog closes with a
                        // message and no reload, yet the picked type still becomes the applied
                        // one.
                        if (!(fromDate.before(toDate)|| fromDate.equals(toDate))) {
                            patientDateTypes = spinnerItem;
                            patientDateTypePositions = spinnerPositions;
                            dialog.dismiss();
                            Log.i("ASD", "False");

                            snackBar("From-date should not be greater than to-date");
                        } else {
                            // Valid range: commits the pending type, recolours the shown dates,
                            // then saves the range, the type the spinner stored and the applied
                            // position before reloading.
                            patientDateTypes = spinnerItem;
                            patientDateTypePositions = spinnerPositions;

                            ((TextView) alertLayout.findViewById(R.id.dateFromValue)).setTextColor(ContextCompat.getColor(getActivity(), R.color.colorSearchBorder));
                            ((TextView) alertLayout.findViewById(R.id.dateTovalue)).setTextColor(ContextCompat.getColor(getActivity(), R.color.colorSearchBorder));

                            SharedPreferences filterPrefs = getActivity().getSharedPreferences("ABREPatientFiltersSelected", Context.MODE_PRIVATE);

                            SharedPreferences.Editor editor = filterPrefs.edit();
                            String shownFrom = ((TextView) alertLayout.findViewById(R.id.dateFromValue)).getText().toString();
                            String shownTo = ((TextView) alertLayout.findViewById(R.id.dateTovalue)).getText().toString();
                            // The saved type is copied from what the type spinner last wrote, not
                            // from patientDateTypes.
                            String savedDateType = filterPrefs.getString("patientDateType", "");
                            int savedDateTypePosition = filterPrefs.getInt("patientDateTypePosition", 0);


                            // These MM-dd-yyyy values are what getpatientList sends as FromDate
                            // and Todate.
                            editor.putString("pateintFrom", dateFrom);
                            editor.putString("pateintTo", dateTo);
                            editor.putString("patientDateType", savedDateType);
                            editor.putInt("patientDateTypePosition", patientDateTypePositions);

                            editor.apply();

                            SharedPreferences userPrefs = getActivity().getSharedPreferences("User", Context.MODE_PRIVATE);

                            // loadMode == 0, so the adapter is rebuilt with the new range.
                            getpatientList(TenantBranchno, 0, "","y");
                            dialog.dismiss();

                        }


                    }
                }
        );


        List<String> categories = Arrays.asList(getResources().getStringArray(R.array.filter_list));
        int patientpos = filterPrefs.getInt("patientDateTypePosition", 0);

        // The closed spinner uses simple_spinner_item while its open rows use simple_list_item_1.
        android.widget.ArrayAdapter<String> dataAdapter = new android.widget.ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, categories);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
        dateTypeSpinner.setAdapter(dataAdapter);
        // Selecting after the listener is attached lets that listener run for the restored
        // position, which shows the date rows again when Custom was applied and re-saves the type.
        dateTypeSpinner.setSelection(patientDateTypePositions, true);


        Log.i(TAG, "buttonClicked: " + dateTypeSpinner.getSelectedItem());

    }

    /**
     * Parses a dd-MM-yyyy string to epoch milliseconds in the default time zone; unparseable input
     * is printed and yields 0. SimpleDateFormat is lenient by default, so a day such as 32 rolls
     * into the next month instead of failing.
     */
    public Long longDate(String dateString) {
        DateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");

        Date date;
        long output = 0;
        try {

            date = sdf.parse(dateString);
            output = date.getTime();

            System.out.println("Date         = " + date);
            System.out.println("Date in Long = " + output);// prints Long part of date
        } catch (android.net.ParseException e) {
            e.printStackTrace();

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return output;

    }


    /**
     * Posts tenant, branch, user, the applied date type, search text and the saved range, then
     * refills patientListModels in place. loadMode 0 rebuilds the RecyclerView wiring; any other
     * value only notifies. progess "n" stops the response from dismissing the progress dialog;
     * swipe refresh and search typing pass it.
     */
    private void getpatientList(String tenantBranchNo, int loadMode, String selectedValue,String progess) {

        // When offline nothing is sent and only the snackbar shows.
        if (isNetworkConnected()) {
            progess.equalsIgnoreCase("n");

            RequestQueue requestQueue = VolleyQueue.get(getActivity());
            SharedPreferences userPreference = getActivity().getSharedPreferences("User", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = userPreference.edit();

            SharedPreferences accessToken = getActivity().getSharedPreferences("GetToken", Context.MODE_PRIVATE);

            SharedPreferences filterPrefs = getActivity().getSharedPreferences("ABREPatientFiltersSelected", Context.MODE_PRIVATE);
            JSONObject jsonBody = new JSONObject();
            try {
                jsonBody.put("TenantNo", userPreference.getString("TenantNo", ""));
                jsonBody.put("TenantBranchNo", tenantBranchNo);
                jsonBody.put("UserNo", userPreference.getString("UserNo", ""));
                jsonBody.put("DateType", patientDateTypes);
                jsonBody.put("SearchText", EditSearch);
                // FromDate and Todate prefer the saved range, written by initialize and Submit,
                // and fall back to the fields; both sources are MM-dd-yyyy.
                jsonBody.put("FromDate", filterPrefs.getString("pateintFrom", dateFrom));
                jsonBody.put("Todate", filterPrefs.getString("pateintTo", dateTo));
            } catch (Exception e) {
                e.printStackTrace();
            }
            JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.POST, Constants.getABREPatientList,
                    jsonBody,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // The list is emptied when the answer arrives, so the bound adapter
                                // keeps its rows until it is notified below.
                                patientListModels.clear();
                                if (!progess.equalsIgnoreCase("n")) {
                                    mprProgressDialog.dismiss();
                                }

                                Log.i(TAG, "LoginFragment onResponse: " + response);
                                // The refresh indicator is cleared on every response, whether or
                                // not a pull started it.
                                abrepatient_swipeRefreshLayout.setRefreshing(false);
                                // statusCode comes from parseNetworkResponse. A Status other than
                                // "1" leaves the list cleared, so the adapter shows no rows.
                                if (statusCode == HttpURLConnection.HTTP_OK) {
                                    if (response.getString("Status").equals("1")) {
                                        // The array is read as a string and reparsed, which works
                                        // whether the server sends the array or its JSON text.
                                        // Each element needs all seven keys; a missing one throws
                                        // mid-loop, and the catch then skips the adapter update
                                        // with the list partly filled.
                                        JSONArray patientArray = new JSONArray(response.getString("PatientListDetails"));
                                        patientListModels.clear();
                                        for (int i = 0; i < patientArray.length(); i++) {
                                            JSONObject patientJson = patientArray.getJSONObject(i);
                                            patientListModels.add(new PatientListModels(patientJson.getString("PatientName"), patientJson.getString("PatientId"), patientJson.getString("Age"), patientJson.getString("Gender"), patientJson.getString("SubjectNo"), patientJson.getString("SubjectEncounterNo"), patientJson.getString("VisitId")));
                                        }

                                    }
                                } else {
                                    // A non-200 reply shows the server's Message and still falls
                                    // through to the adapter update with the list empty.
                                    snackBar(response.getString("Message"));
                                }
                                // loadMode == 0 builds the adapter and RecyclerView wiring. Any
                                // other value only notifies, which needs setAdapters to have run
                                // once already.
                                if (loadMode == 0) {
                                    setAdapters(patientListModels);
                                    patientListAdapter.notifyDataSetChanged();
                                } else {
                                    patientListAdapter.notifyDataSetChanged();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            abrepatient_swipeRefreshLayout.setRefreshing(false);
                            try {
                                // networkResponse is null when no HTTP response arrived, for example
                                // on a timeout.
                                if (error.networkResponse == null) {
                                    snackBar("Could not reach the server. Please try again.");
                                    return;
                                }
                                // The body is expected to be JSON with an error field; if it is
                                // not, the exception is printed and no message appears.
                                Log.i(TAG, "onErrorResponse: " + new String(error.networkResponse.data, "UTF-8"));
                                JSONObject jsonObject = new JSONObject(new String(error.networkResponse.data, "UTF-8"));
                                snackBar(jsonObject.getString("error"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }) {

                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    // The token is read when Volley builds the headers for sending, not when the
                    // request is queued.
                    headers.put("Authorization", "Bearer " + accessToken.getString("access_token", ""));
                    headers.put("Accept", "application/json");
                    return headers;
                }

                @Override
                public Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                    // Runs on a Volley worker thread before the listener is called on the main
                    // thread, so statusCode is set by the time onResponse reads it; the branch
                    // request writes the same field.
                    statusCode = response.statusCode;
                    Log.i(TAG, "parseNetworkResponse: " + statusCode);
                    return super.parseNetworkResponse(response);
                }

                @Override
                public String getBodyContentType() {
                    // Replaces Volley's default JSON content type, which carries a charset, with
                    // the bare media type.
                    return "application/json";
                }
            };
            requestQueue.add(postRequest);

        } else {
            noInternetSnackbar();

        }
    }


    /**
     * Rebuilds the RecyclerView wiring: row click handler, animator setting, a new
     * ABREPatientListAdapter and a fresh layout manager, then toggles the empty view. Callers pass
     * the patientListModels field, so the adapter and click handler share the list later responses
     * refill.
     */
    private void setAdapters(final ArrayList<PatientListModels> patientListModels) {
        //get recyclerView object
        RecyclerView recyclerView = getActivity().findViewById(R.id.frag_abre_patient_list);
        //create layoutManager object
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        // Removing the previous listener before adding keeps one row listener on the view;
        // otherwise each rebuild would stack another and one tap would open the detail screen once
        // per rebuild.
        recyclerView.removeOnItemTouchListener(rowTouchListener);
        recyclerView.addOnItemTouchListener(rowTouchListener = new RecyclerTouchListener(getActivity(), recyclerView, new ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                // Request code 40 ties this launch to onActivityResult. CLEAR_TOP with SINGLE_TOP
                // reuses an ABREPatientDetail already in the task instead of stacking another. The
                // position indexes the shared list, so it reads the rows currently shown.
                startActivityForResult(new Intent(getActivity(), ABREPatientDetail.class)
                        .putExtra("patientName", patientListModels.get(position).getPatientName())
                        .putExtra("patientId", patientListModels.get(position).getPatientId())
                        .putExtra("patientGender", patientListModels.get(position).getPatientGender())
                        .putExtra("patientAge", patientListModels.get(position).getPatientAge())

                        .putExtra("patientVisitID", patientListModels.get(position).visitId)
                        .putExtra("subjectEncounterNo", patientListModels.get(position).getSubjectEncounterNo())

                        .putExtra("TenenantBranchno", TenantBranchno)
                        .putExtra("subjectNo", patientListModels.get(position).getSubjectNo())
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP), 40);
                editsearchSearch = "";
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
        // With change animations off, notifyDataSetChanged rebinds rows in place without a
        // crossfade.
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        if (animator instanceof DefaultItemAnimator) {
            ((DefaultItemAnimator) animator).setSupportsChangeAnimations(false);
        }

        patientListAdapter = new ABREPatientListAdapter(getActivity(), patientListModels);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(patientListAdapter);

        // Only this path updates the empty view, so loadMode 1 reloads keep whatever visibility
        // was set before.
        showNoData(patientListModels.size());
    }

    /**
     * A size of 0 hides the list and shows no_data; any other size does the reverse.
     */
    private void showNoData(int size) {
        if (size == 0) {
            getActivity().findViewById(R.id.frag_abre_patient_list).setVisibility(View.GONE);
            getActivity().findViewById(R.id.no_data).setVisibility(View.VISIBLE);
        } else {
            getActivity().findViewById(R.id.frag_abre_patient_list).setVisibility(View.VISIBLE);
            getActivity().findViewById(R.id.no_data).setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Coming back from the detail screen reloads patients and branches with loadMode == 1,
        // which only notifies the existing adapters.
        if (requestCode == 40) {
            // Only the request code is checked, so any result code, a cancel included, triggers
            // the reload.
            SharedPreferences userPrefs = getActivity().getSharedPreferences("User", Context.MODE_PRIVATE);
            userPrefs.getString("TenantBranchNo", "");
            getpatientList(TenantBranchno, 1, "","y");
            getBranchDetails(1);
        }
    }


    /**
     * loadMode == 0 creates the spinner adapter and selects the saved branch. Any other value only
     * notifies, which needs customAdapter to exist.
     */
    private void getBranchDetails(int loadMode) {

        // The request carries only TenantNo, so the listed branches do not depend on the current
        // branch or filters.
        if (isNetworkConnected()) {
            RequestQueue requestQueue = VolleyQueue.get(getActivity());
            SharedPreferences userPreference = getActivity().getSharedPreferences("User", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = userPreference.edit();

            SharedPreferences accessToken = getActivity().getSharedPreferences("GetToken", Context.MODE_PRIVATE);
            JSONObject jsonBody = new JSONObject();
            try {
                jsonBody.put("TenantNo", userPreference.getString("TenantNo", ""));

            } catch (Exception e) {
                e.printStackTrace();
            }

            JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.POST, Constants.getPatientListBranchDetails,
                    jsonBody,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {

                                Log.i(TAG, "getPatientListBranchDetails onResponse: " + response);
                                // Dismissed whatever the status; on the first load the progress
                                // dialog closes as soon as this response arrives, even if patients
                                // are still loading.
                                mprProgressDialog.dismiss();
                                if (statusCode == HttpURLConnection.HTTP_OK) {
                                    if (response.getString("Status").equals("1")) {
                                        JSONArray branchArray = new JSONArray(response.getString("TenantBranchDetails"));
                                        // Cleared only when Status is "1", so a failed reload
                                        // keeps the previous branches.
                                        branchLists.clear();
                                        for (int j = 0; j < branchArray.length(); j++) {
                                            JSONObject jsonObject = branchArray.getJSONObject(j);
                                            branchLists.add(new BranchModel(jsonObject.getString("TenantBranchName"), jsonObject.getString("TenantBranchNo")));
                                        }
                                        if (loadMode == 0) {
                                            customAdapter = new CustomAdapter(getActivity(), branchLists);
                                            spinner.setAdapter(customAdapter);
                                            Log.i(TAG, "branches List: " + branchLists.size());
                                            // Round-trips the saved branch through Integer so it
                                            // compares in plain form: a saved "007" becomes "7".
                                            // An empty or non-numeric value throws, and the catch
                                            // below skips the adapter set and the selection.
                                            String tenantBranchNumberNew = String.valueOf(Integer.valueOf(getActivity().getSharedPreferences("User", Context.MODE_PRIVATE).getString("TenantBranchNo", "")));
                                            // Scans every branch, so with duplicates the last
                                            // match wins; with no match SpinnerPosition keeps its
                                            // old value.
                                            for (int j = 0; j < branchLists.size(); j++) {
                                                if (tenantBranchNumberNew.equals(branchLists.get(j).getTenantBranchNumber())) {
                                                    SpinnerPosition = j;

                                                }
                                            }
                                            // The selection is animated and fires the branch
                                            // listener from initialize.
                                            spinner.setSelection(SpinnerPosition, true);

                                        } else {
                                            customAdapter.notifyDataSetChanged();
                                        }

                                    }
                                } else {
                                    snackBar(response.getString("Message"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            try {
                                // When no HTTP response arrived, networkResponse is null, reading
                                // its data throws, the catch prints it, and no message appears.
                                Log.i(TAG, "onErrorResponse: " + new String(error.networkResponse.data, "UTF-8"));
                                JSONObject jsonObject = new JSONObject(new String(error.networkResponse.data, "UTF-8"));
                                snackBar(jsonObject.getString("error"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }) {

                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Authorization", "Bearer " + accessToken.getString("access_token", ""));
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
            requestQueue.add(postRequest);
        } else {
            noInternetSnackbar();
        }
    }


    /**
     * Spinner adapter over the branch list it is given, showing each branch name. BaseAdapter's
     * getDropDownView falls back to getView, so open rows and the closed spinner share one layout
     * and touch handler. getItem and getItemId return null and 0, so callers index the list
     * directly, as the branch listener does.
     */
    class CustomAdapter extends BaseAdapter {
        ArrayList<BranchModel> branchModels = new ArrayList<>();
        Activity context;
        private LayoutInflater lInflater;
        ArrayList<String> preferredNotifications = new ArrayList<>();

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
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        /**
         * Inflates a new row on every call and never reuses convertView. Touching a row's text
         * saves that branch number as patientBranch in BranchesSelected; returning false passes
         * the touch on so the spinner still handles the pick.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            View rowView = lInflater.inflate(R.layout.spinner_branch_details, viewGroup, false);
            final BranchModel obj = branchModels.get(position);
            final TextView txtv = rowView.findViewById(R.id.spinnerBranches);
            txtv.setText(obj.getTenantBranchName());
            final SharedPreferences.Editor editor = context.getSharedPreferences("BranchesSelected", Context.MODE_PRIVATE).edit();
            txtv.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {

                    Log.i("sjdbfvoksd", "onClick: " + obj.getTenantBranchNumber());
                    editor.putString("patientBranch", obj.getTenantBranchNumber());
                    editor.apply();

                    return false;
                }

            });
            return rowView;
        }
    }

    /**
     * Anchored to the activity's root content view rather than this fragment's view, shown for
     * LENGTH_SHORT.
     */
    private void snackBar(String message) {
        Snackbar snackbar = Snackbar
                .make(getActivity().findViewById(android.R.id.content), message, Snackbar.LENGTH_SHORT);
        snackbar.show();
    }

    /**
     * Unlike snackBar, uses LENGTH_LONG and the colorBookmark background.
     */
    private void noInternetSnackbar() {
        Snackbar snackbar = Snackbar
                .make(getActivity().findViewById(android.R.id.content), "No Internet Connection", Snackbar.LENGTH_LONG);
        snackbar.getView().setBackgroundColor(getResources().getColor(R.color.colorBookmark));
        snackbar.show();
    }

    /**
     * True when an active network is connected or still connecting, so a request sent on true can
     * still fail and reach an error listener.
     */
    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.isConnectedOrConnecting();
    }

    /**
     * Left empty: both spinners get their own anonymous listeners after this one is attached, and
     * a spinner keeps only the last listener set.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Returning false leaves the SearchView's default submit handling in place; results already
     * follow each text change.
     */
    @Override
    public boolean onQueryTextSubmit(String s) {
        return false;
    }

    /**
     * Each change stores the query statically and reloads with loadMode 0, so every keystroke
     * sends a request and rebuilds the adapter. progess "n" leaves the progress dialog untouched.
     */
    @Override
    public boolean onQueryTextChange(String s) {
        EditSearch = s;
        SharedPreferences userPrefs = getActivity().getSharedPreferences("User", Context.MODE_PRIVATE);
        userPrefs.getString("TenantBranchNo", "");
        getpatientList(TenantBranchno, 0, "","n");
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing without submitting still fires onQueryTextChange when the field held text,
        // which reloads with an empty search. clearFocus keeps the keyboard from opening on
        // return.
        editsearch.setQuery("", false);
        editsearch.clearFocus();

        Log.d("onResume", "onResume");
    }
}
