/*
 * Shows a searchable, date-filtered list of patients for one branch, loaded from a server with
 * Volley inside a support Fragment. When the view is created, the fragment reads the branch number
 * from the "User" preferences and queues a patient-list request and a branch request. It also
 * wires swipe-to-refresh, the search view and a floating button that opens a date filter dialog.
 * The dialog writes the chosen date type and range to the "ROARPatientFiltersSelected" preferences
 * and to static fields, and getpatientList reads these back each time it builds a request. Both
 * requests record the HTTP status in the shared statusCode field from parseNetworkResponse, and
 * their listeners check it afterwards. Tapping a row saves that patient to the "RoarData"
 * preferences and starts the detail screen with request code 30; its return triggers a refetch
 * that only notifies the existing adapters.
 */
package com.galvavex.views.roar_list;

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
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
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
import com.galvavex.adapters.PatientListAdapter;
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
 * Both listener interfaces are implemented, but the class's own item-selected callbacks stay empty
 * because initialize gives the branch spinner an anonymous listener; the query-text callbacks
 * drive the search refetches.
 */
public class ROARPatientList extends Fragment implements
        AdapterView.OnItemSelectedListener, SearchView.OnQueryTextListener {

    /**
     * Static, so it is shared by every instance and replaced with a new dialog each time
     * onViewCreated runs; getpatientList dismisses it only when its progress argument is not "n".
     */
    private static Dialog mprProgressDialog;
    private static final String TAG = "ROARPatientList";

    /**
     * Branch number sent with each list request; it starts from the "User" preferences (empty if
     * never stored) and changes only when a different branch is picked in the spinner.
     */
    String TenantBranchno;
    /**
     * Written by both requests' parseNetworkResponse and read by their listeners; because the
     * field is shared, it holds the status of whichever response was parsed last.
     */
    int statusCode;
    SwipeRefreshLayout roarpatient_swipeRefreshLayout;
    /**
     * Shared by both date pickers; each onDateSet overwrites year, month and day, so it always
     * holds the most recently picked date.
     */
    final Calendar myCalendar = Calendar.getInstance();
    SimpleDateFormat format;
    String spinnerpick = "false";
    /**
     * Index of the date-type entry; set from the "spinnerValue" argument in onCreate and again on
     * each selection in the filter dialog.
     */
    public static int spinnerPositions;
    public static String spinnerPositionsText;
    /**
     * Date-type position confirmed by the last submit; buttonClicked uses it to preselect the
     * dialog spinner when the dialog opens again.
     */
    public static int patientDateTypePositions;
    /**
     * Last entry picked in the dialog spinner; submit copies it into patientDateTypes, which is
     * the value the request sends.
     */
    public static String spinnerItem = "Today";
    /**
     * The custom range in two forms: customdatesFrom/To hold dd-MM-yyyy for display and
     * customdatesFroms/Tos hold MM-dd-yyyy as stored in preferences; being static, they outlive
     * this instance.
     */
    public static String customdatesFrom = "", customdatesTo = "", customdatesFroms = "", customdatesTos = "";
    /**
     * dateFrom and dateTo are MM-dd-yyyy (sent and compared on submit), the others dd-MM-yyyy for
     * labels; day 9 of month 2 becomes "02-09-yyyy" in the first form and "09-02-yyyy" in the
     * second.
     */
    String dateTo, dateFrom, dateToStr, dateFromStr, fromdatess, todatess;
    /**
     * Filled by getBranchDetails and shared by reference with CustomAdapter, so a spinner position
     * is also an index into this list.
     */
    ArrayList<BranchModel> branchLists = new ArrayList<>();
    Spinner spinner;
    CustomAdapter customAdapter;
    /**
     * Holds "Custom" while Custom is the dialog's selection and is empty otherwise; initialize
     * checks it to decide which range and type to write to preferences.
     */
    public static String CustomSpinner = "";
    /**
     * Date type sent as DateType; it stays null until a dialog submit assigns it.
     */
    public static String patientDateTypes;
    PatientListAdapter roarPatientListAdapter;
    /**
     * Kept so setAdapters can remove the previous touch listener before adding a new one;
     * otherwise each rebuild would stack one more click handler on the list.
     */
    RecyclerTouchListener rowTouchListener;
    /**
     * Latest search text, sent as SearchText; static, and null until the first text change.
     */
    static String EditSearch;
    /**
     * mYear, mMonth and mDay capture the date when the fragment is constructed and are the
     * starting date of both pickers; mMonth is 0-based like Calendar.MONTH.
     */
    int mYear = myCalendar.get(Calendar.YEAR);
    int mMonth = myCalendar.get(Calendar.MONTH);
    int mDay = myCalendar.get(Calendar.DAY_OF_MONTH);
    String datepick = "false";
    DatePickerDialog.OnDateSetListener date;
    DatePickerDialog fromDatePicker;
    DatePickerDialog toDatePicker;

    ArrayList<PatientListModels> patientListModels = new ArrayList<>();

    /**
     * Index of the branch that matches the stored branch number, found in getBranchDetails; it
     * keeps its previous value (0 at first) when nothing matches.
     */
    int SpinnerPosition;
    /**
     * Static; reset to empty when a date type is picked in the dialog and when a row is opened.
     */
    public static String editsearchSearch;
    SearchView editsearch;
    ImageView searchIcon;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching to the container; the fragment manager attaches it and then
        // calls onViewCreated, where all wiring happens.
        return inflater.inflate(R.layout.fragment_roar_patient_list, container, false);
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional; without any, the static position keeps whatever an earlier
        // instance left.
        if (this.getArguments() != null) {

            String spinnerValue = this.getArguments().getString("spinnerValue");
            String spinnerValueText = this.getArguments().getString("spinnerValueText");
            // A missing "spinnerValue" resets the position to 0; both branches mark spinnerpick as
            // "true".
            if (spinnerValue == null) {
                spinnerPositions = 0;
                spinnerpick = "true";
            } else {
                // Integer.parseInt throws NumberFormatException for a non-numeric value, and
                // nothing here catches it.
                spinnerPositions = Integer.parseInt(spinnerValue);
                spinnerPositionsText = spinnerValueText;
                spinnerpick = "true";
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // One try covers the whole setup, so an exception at any step (for example a view the host
        // activity does not have) skips every later step, leaving only a stack trace.
        try {
            TextView tv = getActivity().findViewById(R.id.headerTitle);
            tv.setText("ROAR Patient List");
            // Keeps the soft keyboard hidden when this screen's window gains focus.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            LinearLayout searchLayout = getActivity().findViewById(R.id.searchLayout);
            searchLayout.setVisibility(View.GONE);
            // A new progress dialog is created for each created view and stored in the static
            // field.
            mprProgressDialog = ProgressBarStyle.getInstance().createProgressDialog(getActivity());

            LinearLayout searchImageImageVIew = getActivity().findViewById(R.id.searchLayout);
            searchImageImageVIew.setVisibility(View.GONE);

            LinearLayout homeMsgLayout = getActivity().findViewById(R.id.home_msglayout);
            homeMsgLayout.setVisibility(View.VISIBLE);

            LinearLayout homeLayout = getActivity().findViewById(R.id.homelayout);
            homeLayout.setVisibility(View.VISIBLE);
            homeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts BaseActivity as a new activity with no intent flags, so this screen
                    // stays on the back stack below it.
                    Intent intent = new Intent(getContext(), BaseActivity.class);
                    startActivity(intent);
                }
            });
            homeMsgLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Replaces the content frame without adding to the back stack, so pressing
                    // Back does not return to this list.
                    MessagingActivity fragment = new MessagingActivity();
                    FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.content_frame, fragment);
                    fragmentTransaction.commit();
                }
            });
            editsearch = getActivity().findViewById(R.id.simpleSearchView);
            editsearch.setOnQueryTextListener(this);
            roarpatient_swipeRefreshLayout = getActivity().findViewById(R.id.roarpatient_swipeRefreshLayout);
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("User", Context.MODE_PRIVATE);
            sharedPreferences.getString("TenantBranchNo", "");
            // Empty when nothing was stored; that empty value is then sent as the branch until the
            // spinner picks a real one.
            TenantBranchno = sharedPreferences.getString("TenantBranchNo", "");
            // Way 0 builds a new adapter on reply and "y" lets the reply dismiss the progress
            // dialog; the list and branch requests run side by side and can finish in either
            // order.
            getpatientList(TenantBranchno, 0, "", "y");
            // Argument 0 makes the reply create the spinner adapter and select the stored branch
            // instead of only notifying.
            getBranchDetails(0);
            hideKeyboard(view);

            // Refresh refetches with "n", so the progress dialog is left alone, and way 0 rebuilds
            // the adapter; offline, the indicator must be stopped here because no request will
            // stop it.
            roarpatient_swipeRefreshLayout.setOnRefreshListener(
                    new SwipeRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh() {
                            if (isNetworkConnected()) {
                                getpatientList(TenantBranchno, 0, "", "n");

                            } else {
                                roarpatient_swipeRefreshLayout.setRefreshing(false);
                                noInternetSnackbar();
                            }
                        }
                    }
            );
            // Runs after both requests are queued; Volley posts replies to the main thread, so
            // they cannot arrive before this call assigns the spinner that getBranchDetails' reply
            // uses.
            initialize(view);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * HIDE_NOT_ALWAYS leaves the keyboard open if the user opened it explicitly; any failure, such
     * as a detached fragment, is only printed.
     */
    protected void hideKeyboard(View view) {
        try {
            InputMethodManager in = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            in.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wires the floating button, the branch spinner and the search view, sets every date field to
     * today in both formats and writes a starting filter to preferences, always at date-type
     * position 0.
     */
    private void initialize(View view) {
        FloatingActionButton fab = getActivity().findViewById(R.id.fab_roar_list);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonClicked();
            }
        });

        spinner = getActivity().findViewById(R.id.spinner);
        spinner.setOnItemSelectedListener(this);
        editsearch = view.findViewById(R.id.simpleSearchView);
        Date date = new Date();//get the current date
        // dd-MM-yyyy is used for labels only; the MM-dd-yyyy values below are what the server
        // receives and what submit parses.
        String dateString = new SimpleDateFormat("dd-MM-yyyy").format(date); // formating according to my need
        format = new SimpleDateFormat("MM-dd-yyyy");// formating according to my need
        dateFrom = new SimpleDateFormat("MM-dd-yyyy").format(date); // formating according to my need
        dateTo = new SimpleDateFormat("MM-dd-yyyy").format(date);
        dateFromStr = dateString;
        dateToStr = dateString;
        fromdatess = dateString;
        todatess = dateString;

        // Filled only while empty, in both forms, so a Custom submitted without picking dates keeps
        // the today shown in the dialog; because the fields are static, a custom date chosen
        // earlier survives into new instances.
        if (customdatesFrom.equalsIgnoreCase("")) {

            customdatesFrom = dateString;
            customdatesTo = dateString;
            customdatesFroms = dateFrom;
            customdatesTos = dateTo;
        }

        // After a Custom selection, the stored custom range in MM-dd-yyyy is written back under
        // type "Custom"; any other case resets the filter to today–today under "Today".
        if (CustomSpinner.equalsIgnoreCase("Custom")) {
            SharedPreferences.Editor editor = getActivity().getSharedPreferences("ROARPatientFiltersSelected", Context.MODE_PRIVATE).edit();
            editor.putString("pateintFrom", customdatesFroms);
            editor.putString("pateintTo", customdatesTos);
            editor.putString("patientDateType", "Custom");
            editor.putInt("patientDateTypePosition", 0);
            editor.apply();
        } else {
            SharedPreferences.Editor editor = getActivity().getSharedPreferences("ROARPatientFiltersSelected", Context.MODE_PRIVATE).edit();
            editor.putString("pateintFrom", dateFrom);
            editor.putString("pateintTo", dateTo);
            editor.putString("patientDateType", "Today");
            editor.putInt("patientDateTypePosition", 0);
            editor.apply();
        }

        // This listener replaces the one set above; setSelection in getBranchDetails also fires
        // it, and a refetch happens only when the picked branch differs from TenantBranchno, so
        // selecting the branch already in use sends nothing.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Indexes branchLists directly, because CustomAdapter.getItem returns null; a
                // branch whose number is null is ignored.
                String tenantBranchNumber = branchLists.get(position).getTenantBranchNumber();
                if (tenantBranchNumber != null) {
                    if (!TenantBranchno.equalsIgnoreCase(tenantBranchNumber)) {
                        TenantBranchno = tenantBranchNumber;
                        getpatientList(TenantBranchno, 0, "", "y");
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }

        });
        // Targets the search view in this fragment's own layout, while onViewCreated had set the
        // one found through the activity.
        editsearch.setOnQueryTextListener(this);
    }

    /**
     * Builds the filter dialog: date labels come from preferences, date rows stay hidden until
     * Custom is picked, both pickers are capped at the current time, and submit stores the range
     * and refetches. Any exception is swallowed by the empty catch.
     */
    public void buttonClicked() {
        try {

            LayoutInflater inflater = getLayoutInflater();
            final View alertLayout = inflater.inflate(R.layout.filter_dialog, null);
            final Spinner spinner = alertLayout.findViewById(R.id.spinner);
            final AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

            alert.setView(alertLayout);
            alert.setCancelable(true);
            final SharedPreferences filterSharedPreferences = getActivity().getSharedPreferences("ROARPatientFiltersSelected", Context.MODE_PRIVATE);
            // Stored values are in MM-dd-yyyy, while the fallback used when nothing is stored is
            // the dd-MM-yyyy display string.
            String selectedDateFrom = filterSharedPreferences.getString("pateintFrom", dateFromStr);
            String selectedDateTo = filterSharedPreferences.getString("pateintTo", dateToStr);
            ((TextView) alertLayout.findViewById(R.id.dateFromValue)).setText(selectedDateFrom);
            ((TextView) alertLayout.findViewById(R.id.dateTovalue)).setText(selectedDateTo);
            alertLayout.findViewById(R.id.dateFrom).setVisibility(View.GONE);
            alertLayout.findViewById(R.id.dateTo).setVisibility(View.GONE);
            ((TextView) alertLayout.findViewById(R.id.dateFromValue)).setTextColor(ContextCompat.getColor(getActivity(), R.color.secondaryTextColor));
            ((TextView) alertLayout.findViewById(R.id.dateTovalue)).setTextColor(ContextCompat.getColor(getActivity(), R.color.secondaryTextColor));
            // make and show the alert
            final AlertDialog dialog = alert.create();
            // A transparent window background leaves only the inflated layout's own drawing
            // visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Shown before the pickers and listeners exist; this works because clicks are handled
            // on the main thread only after this method returns.
            dialog.show();
            // Picking a from-date updates every from-date field in both formats, including the
            // static custom ones, and the label; the picker starts at mYear/mMonth/mDay, not at
            // the last pick.
            fromDatePicker = new DatePickerDialog(getActivity(),
                    new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            // DatePicker months are 0-based like Calendar.MONTH, so monthOfYear is
                            // passed through unchanged.
                            myCalendar.set(Calendar.YEAR, year);
                            myCalendar.set(Calendar.MONTH, monthOfYear);
                            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                            Date date = myCalendar.getTime();
                            String dateString = new SimpleDateFormat("dd-MM-yyyy").format(date); // formating according to my need
                            dateFromStr = dateString;
                            customdatesFrom = dateString;
                            fromdatess = dateString;
                            dateFrom = new SimpleDateFormat("MM-dd-yyyy").format(date); // formating according to my need
                            customdatesFroms = dateFrom;
                            ((TextView) alertLayout.findViewById(R.id.dateFromValue)).setText(dateFromStr);
                            ((TextView) alertLayout.findViewById(R.id.dateFromValue)).setTextColor(ContextCompat.getColor(getActivity(), R.color.secondaryTextColor));
                            ((TextView) alertLayout.findViewById(R.id.dateTovalue)).setTextColor(ContextCompat.getColor(getActivity(), R.color.secondaryTextColor));


                        }

                    }, mYear, mMonth, mDay);

            // Mirrors fromDatePicker for the to-date and writes dateTo in MM-dd-yyyy.
            toDatePicker = new DatePickerDialog(getActivity(),
                    new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            myCalendar.set(Calendar.YEAR, year);
                            myCalendar.set(Calendar.MONTH, monthOfYear);
                            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                            Date date = myCalendar.getTime();
                            String dateString = new SimpleDateFormat("dd-MM-yyyy").format(date); // formating according to my need
                            dateToStr = dateString;
                            customdatesTo = dateString;
                            todatess = dateString;
                            dateTo = new SimpleDateFormat("MM-dd-yyyy").format(date); // formating according to my need
                            customdatesTos = dateTo;
                            ((TextView) alertLayout.findViewById(R.id.dateTovalue)).setText(dateToStr);
                            ((TextView) alertLayout.findViewById(R.id.dateFromValue)).setTextColor(ContextCompat.getColor(getActivity(), R.color.secondaryTextColor));
                            ((TextView) alertLayout.findViewById(R.id.dateTovalue)).setTextColor(ContextCompat.getColor(getActivity(), R.color.secondaryTextColor));

                        }
                    }, mYear, mMonth, mDay);

            alertLayout.findViewById(R.id.dateFrom).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The maximum date is reset to the current time on each click, so future dates
                    // cannot be chosen; there is no minimum, so a to-date before the from-date is
                    // possible and submit rejects it.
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
            // Closing saves no range, but a date type picked in the spinner was already written to
            // preferences, and picked dates stay in the fields.
            alertLayout.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Each selection writes the type and position to preferences at once; this also fires
            // for the setSelection at the end of buttonClicked when the dialog opens.
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    String item = parent.getItemAtPosition(position).toString();
                    // Only the exact text "Custom" shows the date rows and fills the labels with
                    // the last picked display dates.
                    if (item.equals("Custom")) {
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
                    SharedPreferences.Editor editor = getActivity().getSharedPreferences("ROARPatientFiltersSelected", Context.MODE_PRIVATE).edit();
                    editor.putString("patientDateType", item);
                    editor.putInt("patientDateTypePosition", position);
                    editor.apply();
                    spinnerItem = item;
                    spinnerPositions = position;
                    editsearchSearch = "";
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            // Parses both MM-dd-yyyy fields; a range whose from-date is on or before the to-date
            // is saved and refetched, otherwise the dialog closes with an error message.
            Button patientListSubmit = alertLayout.findViewById(R.id.patientListSubmit);
            patientListSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // dateFrom and dateTo are stored as MM-dd-yyyy
                    SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy");
                    Date parsedFrom = null;
                    Date parsedTo = null;
                    try {
                        parsedFrom = sdf.parse(dateFrom);
                        parsedTo = sdf.parse(dateTo);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // Equal dates pass, so a one-day range is accepted; with from on day 10 and to
                    // on day 9 of the same month, before and equals are both false and the else
                    // branch runs.
                    if (parsedFrom.before(parsedTo) || parsedFrom.equals(parsedTo)) {
                        patientDateTypes = spinnerItem;
                        patientDateTypePositions = spinnerPositions;
                        SharedPreferences filterSharedPreferences = getActivity().getSharedPreferences("ROARPatientFiltersSelected", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = filterSharedPreferences.edit();
                        ((TextView) alertLayout.findViewById(R.id.dateFromValue)).getText().toString();
                        ((TextView) alertLayout.findViewById(R.id.dateTovalue)).getText().toString();
                        // Reads back the type the spinner listener already stored, so it is saved
                        // again unchanged.
                        String savedDateType = filterSharedPreferences.getString("patientDateType", "");
                        filterSharedPreferences.getInt("patientDateTypePosition", 0);

                        // For every date type, not only Custom, the stored range comes from
                        // dateFrom and dateTo, which hold today or the last picked dates.
                        editor.putString("pateintFrom", dateFrom);
                        editor.putString("pateintTo", dateTo);
                        editor.putString("patientDateType", savedDateType);
                        editor.putInt("patientDateTypePosition", patientDateTypePositions);
                        editor.apply();
                        getActivity().getSharedPreferences("User", Context.MODE_PRIVATE);
                        // Way 0 rebuilds the adapter, and "y" lets the reply dismiss the progress
                        // dialog.
                        getpatientList(TenantBranchno, 0, "", "y");
                        dialog.dismiss();
                    } else {
                        // Copies the type and position even on rejection, so the next dialog opens
                        // on the rejected type.
                        patientDateTypes = spinnerItem;
                        patientDateTypePositions = spinnerPositions;
                        dialog.dismiss();
                        Log.i("ASD", "False");
                        snackBar("From-date should not be greater than to-date");

                    }
                }
            });

            int patient_Position = filterSharedPreferences.getInt("patientDateTypePosition", 0);
            // Entries come from the filter_list resource, which must contain the exact string
            // "Custom" for the date rows to appear.
            List<String> categories = Arrays.asList(getResources().getStringArray(R.array.filter_list));
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, categories);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
            spinner.setAdapter(dataAdapter);
            // Preselects the last submitted type, which fires the listener above and rewrites the
            // preferences.
            spinner.setSelection(ROARPatientList.patientDateTypePositions, true);

        } catch (Exception e) {
        }
    }

    /**
     * Posts tenant, branch, user, date type, search text and range with a Bearer token. A reply
     * with way 0 rebuilds the adapter through setAdapters, any other way only notifies it, and
     * progress "n" leaves the progress dialog open.
     */
    private void getpatientList(String tenantBranchNo, final int way, String empQuery, String progress) {

        if (isNetworkConnected()) {
            RequestQueue requestQueue;
            requestQueue = VolleyQueue.get(getActivity());
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("User", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            final SharedPreferences sharedPreferencesToken = getActivity().getSharedPreferences("GetToken", Context.MODE_PRIVATE);
            SharedPreferences filterSharedPreferences = getActivity().getSharedPreferences("ROARPatientFiltersSelected", Context.MODE_PRIVATE);
            JSONObject getPatientListObject = new JSONObject();
            try {
                getPatientListObject.put("TenantNo", sharedPreferences.getString("TenantNo", ""));
                getPatientListObject.put("TenantBranchNo", tenantBranchNo);
                getPatientListObject.put("UserNo", (sharedPreferences.getString("UserNo", "")));
                getPatientListObject.put("DateType", patientDateTypes);
                getPatientListObject.put("SearchText", EditSearch);
                // The range falls back to the in-memory MM-dd-yyyy fields when the preference is
                // absent.
                getPatientListObject.put("FromDate", (filterSharedPreferences.getString("pateintFrom", dateFrom)));
                getPatientListObject.put("Todate", (filterSharedPreferences.getString("pateintTo", dateTo)));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // JsonObjectRequest sends the object as the JSON body of a POST to
            // Constants.getROARPatientList.
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Constants.getROARPatientList, getPatientListObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // Emptied when the answer arrives, so the bound adapter keeps its rows until
                        // it is notified below.
                        patientListModels.clear();
                        // The refresh indicator is stopped on every reply, whatever it contains.
                        roarpatient_swipeRefreshLayout.setRefreshing(false);
                        if (!progress.equalsIgnoreCase("n")) {
                            mprProgressDialog.dismiss();
                        }

                        Log.i(TAG, "LoginFragment onResponse: " + response);
                        // statusCode was set in parseNetworkResponse before this listener runs; a
                        // Status other than "1" leaves the list empty without a message.
                        if (statusCode == HttpURLConnection.HTTP_OK) {
                            if (response.getString("Status").equals("1")) {
                                // PatientListDetails is read as text and re-parsed, which works
                                // whether the server sends an array or an array encoded as a
                                // string.
                                JSONArray getPatientDetailsArray = new JSONArray(response.getString("PatientListDetails"));
                                patientListModels.clear();
                                for (int i = 0; i < getPatientDetailsArray.length(); i++) {
                                    JSONObject jsonObject = getPatientDetailsArray.getJSONObject(i);
                                    // getString throws when a key is missing; the catch then ends
                                    // the loop, keeping only the rows added so far and skipping
                                    // the adapter update below.
                                    patientListModels.add(new PatientListModels(
                                            jsonObject.getString("PatientName"),
                                            jsonObject.getString("PatientId"),
                                            jsonObject.getString("Age"),
                                            jsonObject.getString("Gender"),
                                            jsonObject.getString("SubjectNo"),
                                            jsonObject.getString("SubjectEncounterNo"),
                                            jsonObject.getString("VisitId")
                                    ));
                                }
                            }

                        } else {
                            snackBar(response.getString("Message"));
                        }
                        // The adapter is refreshed even after an error status, so the list reflects
                        // the clear above.
                        if (way == 0) {
                            setAdapters(patientListModels);
                            roarPatientListAdapter.notifyDataSetChanged();
                        } else {
                            // This path needs roarPatientListAdapter to exist, meaning an earlier
                            // reply with way 0 must already have built it.
                            roarPatientListAdapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    roarpatient_swipeRefreshLayout.setRefreshing(false);
                    try {
                        // networkResponse is null on a timeout or with no connection.
                        if (error.networkResponse == null) {
                            snackBar("Could not reach the server. Please try again.");
                            return;
                        }
                        String body;
                        // parse the response body with the appropriate encoding
                        body = new String(error.networkResponse.data, "UTF-8");
                        Log.i(TAG, "onErrorResponse: " + body);
                        // The error body is expected to be JSON with an "error" key; any other
                        // body throws and is only printed.
                        JSONObject jsonObject = new JSONObject(body);
                        snackBar(jsonObject.getString("error"));

                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    // The token is read from the "GetToken" preferences each time the request is
                    // sent; without one, the header is "Bearer " followed by nothing.
                    Map<String, String> params = new HashMap<>();
                    params.put("Authorization", "Bearer " + sharedPreferencesToken.getString("access_token", ""));
                    params.put("Accept", "application/json");
                    return params;
                }

                @Override
                public Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                    // Runs before Volley hands the parsed result to the listeners, which is how
                    // onResponse learns the status code.
                    statusCode = response.statusCode;
                    Log.i(TAG, "parseNetworkResponse: " + statusCode);
                    return super.parseNetworkResponse(response);
                }

                @Override
                public String getBodyContentType() {
                    // Overrides the default JSON content type, which includes a charset, with the
                    // plain media type.
                    return "application/json";
                }
            };
            requestQueue.add(jsonObjectRequest);
        } else {
            // Offline, only a message is shown; callers such as swipe-to-refresh must stop their
            // own indicators.
            noInternetSnackbar();
        }
    }

    /**
     * Creates a new adapter and replaces the row touch listener on every call.
     */
    private void setAdapters(final ArrayList<PatientListModels> patientListModels) {
        // The list is looked up through the activity each time, so it must be in the activity's
        // current view tree.
        RecyclerView roar_patient_list = getActivity().findViewById(R.id.roar_patient_list);

        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        RecyclerView.ItemAnimator animator = roar_patient_list.getItemAnimator();

        // Disabling change animations keeps rows from cross-fading on every notifyDataSetChanged.
        if (animator instanceof DefaultItemAnimator) {
            ((DefaultItemAnimator) animator).setSupportsChangeAnimations(false);
        }
        // The adapter gets the same list object that the response listener clears and refills, so
        // later notifies show those changes.
        roarPatientListAdapter = new PatientListAdapter(getActivity(), patientListModels);
        // Removing the previous listener first keeps exactly one click handler on the list across
        // rebuilds.
        roar_patient_list.removeOnItemTouchListener(rowTouchListener);
        roar_patient_list.addOnItemTouchListener(rowTouchListener = new RecyclerTouchListener(getActivity(), roar_patient_list, new ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                // Position indexes the shared patientListModels list; the tapped patient and the
                // current branch are saved for the detail activity before it starts.
                SharedPreferences.Editor editor = getActivity().getSharedPreferences("RoarData", Context.MODE_PRIVATE).edit();
                editor.putString("RpatientName", patientListModels.get(position).getPatientName());
                editor.putString("RpatientId", patientListModels.get(position).getPatientId());
                editor.putString("RpatientGender", patientListModels.get(position).getPatientGender());
                editor.putString("RpatientAge", patientListModels.get(position).getPatientAge());
                editor.putString("RsubjectEncounterNo", patientListModels.get(position).getSubjectEncounterNo());
                editor.putString("RTenenantBranchno", TenantBranchno);
                editor.putString("RsubjectNo", patientListModels.get(position).getSubjectNo());
                editor.apply();
                // SINGLE_TOP with CLEAR_TOP reuses a detail activity already in the task instead
                // of stacking another; code 30 is what onActivityResult checks.
                Intent intent = new Intent(getActivity(), ROARPatientDetail.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(intent, 30);
                editsearchSearch = "";
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
        roar_patient_list.setLayoutManager(linearLayoutManager);
        roar_patient_list.setAdapter(roarPatientListAdapter);
        // The empty-state view is set only here, after a rebuild.
        showNoData(patientListModels.size());

    }

    /**
     * Zero rows hides the list and shows the no_data text, any other count does the reverse; it
     * runs only from setAdapters, so way-1 refreshes leave it as it was.
     */
    private void showNoData(int size) {
        if (size == 0) {
            RecyclerView roar_patient_list = getActivity().findViewById(R.id.roar_patient_list);
            roar_patient_list.setVisibility(View.GONE);
            TextView no_data = getActivity().findViewById(R.id.no_data);
            no_data.setVisibility(View.VISIBLE);
        } else {
            RecyclerView roar_patient_list = getActivity().findViewById(R.id.roar_patient_list);
            roar_patient_list.setVisibility(View.VISIBLE);
            TextView no_data = getActivity().findViewById(R.id.no_data);
            no_data.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code from the detail screen triggers the refresh: way 1 only notifies the
        // existing list adapter, "n" leaves the progress dialog alone, and the branches are
        // reloaded with notify only.
        if (requestCode == 30) {
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("User", Context.MODE_PRIVATE);
            sharedPreferences.getString("TenantBranchNo", "");
            getpatientList(TenantBranchno, 1, "", "n");
            getBranchDetails(1);
        }
    }

    /**
     * Posts the tenant number and refills branchLists. A padapter of 0 creates the spinner adapter
     * and selects the stored branch; other values only notify the adapter that already exists.
     */
    private void getBranchDetails(int padapter) {

        if (isNetworkConnected()) {
            RequestQueue requestQueue;
            requestQueue = VolleyQueue.get(getActivity());
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("User", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            final SharedPreferences sharedPreferencesToken = getActivity().getSharedPreferences("GetToken", Context.MODE_PRIVATE);
            JSONObject getBranchListObject = new JSONObject();
            try {
                getBranchListObject.put("TenantNo", (sharedPreferences.getString("TenantNo", "")));
            } catch (Exception e) {
                e.printStackTrace();
            }
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Constants.getPatientListBranchDetails, getBranchListObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        roarpatient_swipeRefreshLayout.setRefreshing(false);
                        Log.i(TAG, "getPatientListBranchDetails onResponse: " + response);
                        if (statusCode == HttpURLConnection.HTTP_OK) {
                            if (response.getString("Status").equals("1")) {
                                JSONArray getBranch = new JSONArray(response.getString("TenantBranchDetails"));
                                // Cleared only when Status is "1", so a failed reply keeps the
                                // previous branches.
                                branchLists.clear();
                                for (int i = 0; i < getBranch.length(); i++) {
                                    JSONObject jsonObject = getBranch.getJSONObject(i);
                                    branchLists.add(new BranchModel(
                                            jsonObject.getString("TenantBranchName"),
                                            jsonObject.getString("TenantBranchNo")));

                                }
                                if (padapter == 0) {
                                    customAdapter = new CustomAdapter(getActivity(), branchLists);
                                    spinner.setAdapter(customAdapter);
                                    // The Integer round trip normalizes the stored number, so
                                    // "007" becomes "7" and matches a branch listed as "7"; an
                                    // empty or non-numeric value throws, and the catch leaves the
                                    // adapter set with no selection.
                                    int TenantBranchnumber = Integer.valueOf(getActivity().getSharedPreferences("User", Context.MODE_PRIVATE).getString("TenantBranchNo", ""));
                                    String stringvalue = String.valueOf(TenantBranchnumber);
                                    // If several branches match, the last one wins.
                                    for (int i = 0; i < branchLists.size(); i++) {
                                        if (stringvalue.equals(branchLists.get(i).getTenantBranchNumber())) {
                                            SpinnerPosition = i;
                                        }
                                    }
                                    // Fires the branch listener set in initialize, which refetches
                                    // only when this branch differs from TenantBranchno.
                                    spinner.setSelection(SpinnerPosition, true);

                                } else {
                                    // This path needs customAdapter from an earlier reply with
                                    // padapter 0.
                                    customAdapter.notifyDataSetChanged();
                                }
                                Log.i(TAG, "branches List: " + branchLists.size());
                            }

                        } else {
                            snackBar(response.getString("Message"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Any failure while reading or parsing the error body lands in the catch and
                    // is only printed, so no message is shown.
                    try {
                        String body;
                        // parse the response body with the appropriate encoding
                        body = new String(error.networkResponse.data, "UTF-8");
                        Log.i(TAG, "onErrorResponse: " + body);
                        JSONObject jsonObject = new JSONObject(body);
                        snackBar(jsonObject.getString("error"));

                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> params = new HashMap<>();
                    params.put("Authorization", "Bearer " + sharedPreferencesToken.getString("access_token", ""));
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
            requestQueue.add(jsonObjectRequest);
        } else {
            noInternetSnackbar();
        }
    }

    //Spinner branch adapter
    class CustomAdapter extends BaseAdapter {
        Activity context;
        ArrayList<BranchModel> branchModels = new ArrayList<>();
        ArrayList<String> preferredNotifications = new ArrayList<>();
        private LayoutInflater lInflater;

        /**
         * Keeps a reference to the caller's list rather than a copy, so branches added in
         * getBranchDetails appear after notifyDataSetChanged.
         */
        public CustomAdapter(Activity context, ArrayList<BranchModel> branchModels) {
            super();
            this.context = context;
            this.branchModels = branchModels;
            lInflater = LayoutInflater.from(this.context);
            lInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        @Override
        public int getCount() {
            // A null list reports zero rows instead of throwing.
            if (branchModels != null) {
                return branchModels.size(); // total number of elements in the list
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int i) {
            // Always null, so parent.getItemAtPosition yields nothing useful; callers must index
            // branchLists themselves.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            // A new row is inflated on every call without reuse; BaseAdapter's getDropDownView
            // calls getView, so the dropdown rows come from here too.
            @SuppressLint("ViewHolder") View rowview = lInflater.inflate(R.layout.spinner_branch_details, viewGroup, false);
            final BranchModel branchModel = branchModels.get(i);
            TextView branchNameText = rowview
                    .findViewById(R.id.spinnerBranches);
            branchNameText.setText(branchModel.getTenantBranchName());
            final SharedPreferences.Editor editor = context.getSharedPreferences("BranchesSelected", Context.MODE_PRIVATE).edit();
            // Every touch event on the name, not only a completed tap, saves that branch number
            // under "patientBranch" in the "BranchesSelected" preferences.
            branchNameText.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    Log.i("sjdbfvoksd", "onClick: " + branchModel.getTenantBranchNumber());
                    editor.putString("patientBranch", branchModel.getTenantBranchNumber());
                    editor.apply();
                    // Returning false lets the touch go on to the spinner's own selection
                    // handling.
                    return false;
                }
            });
            return rowview;
        }
    }


    @Override
    public boolean onQueryTextSubmit(String s) {
        // Returning false keeps SearchView's default submit handling; the search itself already
        // runs on each text change.
        return false;
    }

    /**
     * Refetches on every text change, including clearing, in the branch chosen in the spinner.
     */
    @Override
    public boolean onQueryTextChange(String s) {

        // Stored before the request is built, because getpatientList reads the static field, not
        // the argument.
        EditSearch = s;
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("User", Context.MODE_PRIVATE);
        sharedPreferences.getString("TenantBranchNo", "");
        // Each keystroke queues its own request with way 0; replies can arrive in any order, and
        // the last one delivered decides the list shown.
        getpatientList(TenantBranchno, 0, "", "n");
        return false;
    }

    /**
     * Empty, since initialize gives the spinner an anonymous listener in place of this one.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    private void snackBar(String message) {
        // Anchored to the activity's content view, so it needs the fragment to be attached.
        Snackbar.make(getActivity().findViewById(android.R.id.content),
                message, Snackbar.LENGTH_SHORT).show();
    }

    private void noInternetSnackbar() {
        Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "No Internet Connection",
                Snackbar.LENGTH_LONG);

        // Uses the bookmark color as background to set this message apart from ordinary snackbars.
        snackbar.getView().setBackgroundColor(getResources().getColor(R.color.colorBookmark));
        snackbar.show();
    }


    // Check network connectivity
    public boolean isNetworkConnected() {
        // No active network gives null and false; a network that is still connecting counts as
        // connected.
        ConnectivityManager cm =
                (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the query without submitting; when text was present, SearchView reports the
        // change to onQueryTextChange, which refetches with an empty search.
        editsearch.setQuery("", false);
        editsearch.clearFocus();
        Log.d("onResume", "onResume");
    }

}
