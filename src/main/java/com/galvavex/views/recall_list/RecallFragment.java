/*
 * Shows a server-fetched list of recall patients, filtered by a date type, an optional date range
 * and search text. onViewCreated wires the host screen's views and runs initialize, which seeds
 * today's dates and writes the range into the "RecallFiltersSelected" preferences. It then makes
 * the first getRecallPatients call. That method POSTs the filter through Volley and refills
 * patientListModels from the reply, and setAdapters shows the result. The filter dialog, search
 * text changes, swipe-to-refresh and a return from the details screen all trigger a fresh fetch.
 * Static fields carry the chosen filter across fragment instances, while the date range travels
 * through shared preferences.
 */
package com.galvavex.views.recall_list;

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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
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
 * The fragment itself is registered as the search view's query listener, so every text change in
 * that box reaches onQueryTextChange.
 */
public class RecallFragment extends Fragment implements AdapterView.OnItemSelectedListener,SearchView.OnQueryTextListener {

    SearchView editsearch;
    ImageView searchIcon;
    RecyclerView recyclerView;
    SwipeRefreshLayout mSwipeRefreshLayout;
    PatientListAdapter recallListAdapter;
    RecyclerTouchListener rowTouchListener;
    DatePickerDialog fromDatePicker, toDatePicker;
    /**
     * One calendar is shared by both date pickers, and each pick overwrites its year, month and
     * day, so it always holds the last date picked in either picker.
     */
    final Calendar myCalendar = Calendar.getInstance();
    private static final String TAG = "RecallFragment";
    String datepick = "false";
    /**
     * Read once when the instance is built, so both pickers open on the day this fragment was
     * created, not on the last date picked.
     */
    int mYear = myCalendar.get(Calendar.YEAR);
    int mMonth = myCalendar.get(Calendar.MONTH);
    int mDay = myCalendar.get(Calendar.DAY_OF_MONTH);
    /**
     * Static and replaced on every onViewCreated; responses to requests whose progress flag is not
     * "n" dismiss it.
     */
    private static Dialog mprProgressDialog;
    /**
     * Written by parseNetworkResponse on Volley's worker thread before onResponse runs on the main
     * thread. It is one field for every request, so it holds the code of whichever response was
     * parsed last.
     */
    int statusCode;
    /**
     * spinnerItem follows the live spinner choice, while patientDateTypes is the committed choice
     * and is sent as DateType. customdatesFrom/To hold dd-MM-yyyy text, and customdatesFroms/Tos
     * hold the same dates as MM-dd-yyyy. CustomSpinner is "Custom" only while that item is
     * selected. Being static, they outlive the fragment, and initialize reads them back.
     */
    public static String spinnerItem = "Today", patientDateTypes = "Today",customdatesFrom="",customdatesTo="",CustomSpinner="",customdatesFroms="",customdatesTos="";
    /**
     * spinnerPositions tracks the live spinner index; patientDateTypePositions is the index
     * committed on submit and used to preselect the spinner when the dialog reopens.
     */
    public static int spinnerPositions,patientDateTypePositions;

    /**
     * editsearchSearch is reset to "" on a spinner pick and on a row click. EditSearch holds the
     * latest query text and is sent as SearchText. It stays null until the first text change, and
     * JSONObject.put with a null value leaves the key out.
     */
    public static String editsearchSearch;
    static String EditSearch;

    /**
     * dataFromStr/dateToStr and fromdatess/todatess are dd-MM-yyyy display strings.
     * dateFrom/dateTo are MM-dd-yyyy strings that are stored, compared on submit and sent to the
     * server.
     */
    String dataFromStr, dateToStr, dateFrom, dateTo,todatess,fromdatess;
    /**
     * The single list that every adapter wraps; responses clear and refill it in place, so an
     * existing adapter sees new rows after notifyDataSetChanged.
     */
    ArrayList<PatientListModels> patientListModels = new ArrayList<PatientListModels>();

    ArrayList<String> selectedIds = new ArrayList<String>();
    SimpleDateFormat format;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passing false leaves attaching the inflated view to the fragment manager.
        return inflater.inflate(R.layout.fragment_recall, container, false);
    }

    /**
     * Most views are looked up on the host activity, not on the fragment's view, so they belong to
     * the surrounding layout. Everything sits in one try, so a missing view stops the remaining
     * setup and only prints a stack trace.
     */
    @Override
    public void onViewCreated(android.view.View view, @Nullable android.os.Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        try
        {
            TextView header =  getActivity().findViewById(R.id.headerTitle);
            header.setText("Recall");
            // Keeps the soft keyboard closed when the screen opens, even though a search box is
            // present.
            getActivity().getWindow().setSoftInputMode
                    (WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            // Hides host toolbar controls that other screens use and this screen does not.
            CheckBox recallCheckbox = getActivity().findViewById(R.id.recallCheckbox);
            recallCheckbox.setVisibility(View.INVISIBLE);
            ImageView notiication = getActivity().findViewById(R.id.notiication);
            notiication.setVisibility(View.GONE);
            // Replaced by initialize with the search view found in this fragment's own layout.
            editsearch = getActivity().findViewById(R.id.simpleSearchView);
            editsearch.setOnQueryTextListener(this);
            mSwipeRefreshLayout = getActivity().findViewById(R.id.recallswipeRefreshLayout);
            mprProgressDialog = ProgressBarStyle.getInstance().createProgressDialog(getActivity());
            LinearLayout searchLayout =  getActivity().findViewById(R.id.searchLayout);
            searchLayout.setVisibility(View.GONE);
            LinearLayout homeLayout =  getActivity().findViewById(R.id.homelayout);
            homeLayout.setVisibility(View.VISIBLE);
            // The home button starts BaseActivity as a new activity instead of popping this
            // fragment.
            homeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Intent intent = new Intent(getContext(), BaseActivity.class);
                    startActivity(intent);
                }
            });
            LinearLayout homeMsgLayout =  getActivity().findViewById(R.id.home_msglayout);
            homeMsgLayout.setVisibility(View.VISIBLE);
            // Swaps the content_frame fragment for a MessagingActivity instance. No back-stack
            // entry is added, so Back does not return to this list.
            homeMsgLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MessagingActivity messagingFragment = new MessagingActivity();
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.content_frame, messagingFragment);
                    fragmentTransaction.commit();
                }
            });
            // Must run before the first fetch, because the request reads the
            // "pateintFrom"/"pateintTo" preferences that initialize writes.
            initialize(view);
            SharedPreferences SpLogin = getActivity().getSharedPreferences("User", Context.MODE_PRIVATE);
            String branch = SpLogin.getString("TenantBranchNo","");
            // way 0 builds the adapter and RecyclerView on the response; progress "y" lets that
            // response dismiss the progress dialog.
            getRecallPatients(SpLogin.getString("TenantBranchNo",""),0,"","y");
            getActivity().getSharedPreferences("User", Context.MODE_PRIVATE).getString("TenantBranchNo","");
            // A pull-to-refresh rebuilds the list with way 0 but passes "n", so its response
            // leaves the progress dialog alone.
            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Without a network the spinner is stopped here, as no request is sent.
                    if (isNetworkConnected())
                    {
                        SharedPreferences SpLogin = getActivity().getSharedPreferences("User", Context.MODE_PRIVATE);
                        String branch = SpLogin.getString("TenantBranchNo","");
                        getRecallPatients(SpLogin.getString("TenantBranchNo",""),0,"","n");
                    }
                    else
                    {
                        mSwipeRefreshLayout.setRefreshing(false);
                        noInternetSnackbar();
                    }
                }
            });
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Seeds every date field with today in two formats, for example the fifth of March as 05-03-…
     * for display and 03-05-… for storage. It then writes either the custom range or today's range
     * to the filter preferences. patientDateTypes is left untouched, so a committed date type
     * still reaches the next request.
     */
    private void initialize(View view)
    {
        // The floating button lives in the host layout and opens the filter dialog.
        FloatingActionButton fab = getActivity().findViewById(R.id.recall_fab);
        fab.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buttonClicked();
            }
        });
        editsearch = view.findViewById(R.id.simpleSearchView);

        Date date = new Date();
        SimpleDateFormat dateformat = new SimpleDateFormat("dd-MM-yyyy");
        String todayDisplay = dateformat.format(date);
        String todate = dateformat.format(date);
        dataFromStr = todayDisplay;
        dateToStr = todayDisplay;
        SimpleDateFormat dateformat2 = new SimpleDateFormat("MM-dd-yyyy");
        String todayStored = dateformat2.format(date);
        dateFrom = todayStored;
        dateTo = todayStored;
        fromdatess = todayDisplay;
        todatess = todate;
        // customdatesFrom is empty only until some date is first set in this process; seeding it
        // keeps the custom fields from being blank.
        if(customdatesFrom.equalsIgnoreCase("")){
            customdatesFrom = todayDisplay;
            customdatesTo = todate;


        }
         // When the last spinner pick was Custom, the stored range becomes the MM-dd-yyyy custom
         // dates from earlier picks. Otherwise it resets to today with type "Today".
         if(CustomSpinner.equalsIgnoreCase("Custom")) {
             SharedPreferences filterPreferences = getActivity().getSharedPreferences("RecallFiltersSelected", Context.MODE_PRIVATE);
             SharedPreferences.Editor editor = filterPreferences.edit();
             editor.putString("pateintFrom", customdatesFroms);
             editor.putString("pateintTo", customdatesTos);
             editor.putString("patientDateType", "Custom");
             editor.apply();

        }else{
             SharedPreferences filterPreferences = getActivity().getSharedPreferences("RecallFiltersSelected", Context.MODE_PRIVATE);
             SharedPreferences.Editor editor = filterPreferences.edit();
             editor.putString("pateintFrom", dateFrom);
             editor.putString("pateintTo", dateTo);
             editor.putString("patientDateType","Today");
             editor.apply();


         }
        editsearch.setOnQueryTextListener(this);
    }

    /**
     * Builds and shows the filter dialog. It holds a spinner of date types, two date rows that
     * appear only for Custom, and a submit button that checks the range, saves it and fetches
     * again.
     */
    public void buttonClicked()
    {
        final View alertLayout = getLayoutInflater().inflate(R.layout.filter_dialog, null);
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

        alert.setView(alertLayout);
        alert.setCancelable(true);

        SharedPreferences filterPreferences = getActivity().getSharedPreferences("RecallFiltersSelected", Context.MODE_PRIVATE);
        String selectedDateFrom = filterPreferences.getString("pateintFrom", dataFromStr);
        String selectedDateTo = filterPreferences.getString("pateintTo", dateToStr);
        if (selectedDateFrom.equals(""))
        {
            selectedDateFrom = dataFromStr;
        }
        if (selectedDateTo.equals(""))
        {
            selectedDateTo = dateToStr;
        }

        ((TextView)alertLayout.findViewById(R.id.dateFromValue)).setText(dataFromStr);
        ((TextView)alertLayout.findViewById(R.id.dateTovalue)).setText(dateToStr);
        // The date rows stay hidden until the spinner selects Custom.
        alertLayout.findViewById(R.id.dateFrom).setVisibility(View.GONE);
        alertLayout.findViewById(R.id.dateTo).setVisibility(View.GONE);
        ((TextView)alertLayout.findViewById(R.id.dateFromValue)).setTextColor(ContextCompat.getColor(getActivity(), R.color.secondaryTextColor));
        ((TextView)alertLayout.findViewById(R.id.dateTovalue)).setTextColor(ContextCompat.getColor(getActivity(), R.color.secondaryTextColor));


        // A transparent window background leaves only the inflated layout visible.
        final AlertDialog dialog = alert.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        // Each pick writes the same day into the display fields (dataFromStr, customdatesFrom,
        // fromdatess) and the stored fields (dateFrom, customdatesFroms), then shows it in the
        // dialog.
        fromDatePicker = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                Date conversionDate = myCalendar.getTime();
                SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
                String fromdate = format.format(conversionDate);

                dataFromStr = fromdate;
                customdatesFrom = fromdate;
                fromdatess = fromdate;

                // Month comes first here because submit parses dateFrom with this same pattern and
                // the server receives it as stored.
                SimpleDateFormat conversionFormat = new SimpleDateFormat("MM-dd-yyyy");
                String convertedDate = conversionFormat.format(conversionDate);
                dateFrom = convertedDate;
                customdatesFroms = convertedDate;
                ((TextView)alertLayout.findViewById(R.id.dateFromValue)).setText(fromdate);

                ((TextView)alertLayout.findViewById(R.id.dateFromValue)).setTextColor(ContextCompat.getColor(getActivity(), R.color.secondaryTextColor));
                ((TextView)alertLayout.findViewById(R.id.dateTovalue)).setTextColor(ContextCompat.getColor(getActivity(), R.color.secondaryTextColor));
            }
        }, mYear, mMonth, mDay);
        // Mirror of the from-picker for the end of the range, writing dateToStr, customdatesTo,
        // todatess, dateTo and customdatesTos.
        toDatePicker = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth)
            {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                Date conversionDate = myCalendar.getTime();
                SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
                String todate = format.format(conversionDate);

                dateToStr = todate;
                customdatesTo = todate;
                todatess = todate;

                SimpleDateFormat conversionFormat = new SimpleDateFormat("MM-dd-yyyy");
                String convertedDate = conversionFormat.format(conversionDate);
                dateTo = convertedDate;
                customdatesTos = convertedDate;
                ((TextView)alertLayout.findViewById(R.id.dateTovalue)).setText(todate);

                ((TextView)alertLayout.findViewById(R.id.dateFromValue)).setTextColor(ContextCompat.getColor(getActivity(), R.color.secondaryTextColor));
                ((TextView)alertLayout.findViewById(R.id.dateTovalue)).setTextColor(ContextCompat.getColor(getActivity(), R.color.secondaryTextColor));
            }
        }, mYear, mMonth, mDay);
        alertLayout.findViewById(R.id.dateFrom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The limit is set on each click, so "now" is measured at click time and no future
                // day can be picked.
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

        ImageView close = alertLayout.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                dialog.dismiss();
            }
        });

        // Records the pick at once in static fields and in the "patientDateType" preference.
        // Closing the dialog without submitting still leaves that preference changed.
        Spinner spinner = alertLayout.findViewById(R.id.spinner);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                String selectedItem = parent.getItemAtPosition(position).toString();
                // Picking Custom restores the last picked display dates. Moving away from Custom
                // only hides the rows; dateFrom and dateTo keep any picked values, and submit
                // stores them whatever the type.
                if(selectedItem.equals("Custom"))
                {
                    CustomSpinner = "Custom";
                    alertLayout.findViewById(R.id.dateFrom).setVisibility(View.VISIBLE);
                    alertLayout.findViewById(R.id.dateTo).setVisibility(View.VISIBLE);
                    ((TextView)alertLayout.findViewById(R.id.dateFromValue)).setText(fromdatess);
                    ((TextView)alertLayout.findViewById(R.id.dateTovalue)).setText(todatess);

                }
                else
                {
                    CustomSpinner = "";
                    alertLayout.findViewById(R.id.dateFrom).setVisibility(View.GONE);
                    alertLayout.findViewById(R.id.dateTo).setVisibility(View.GONE);
                }
                // Only the live choice; patientDateTypes and patientDateTypePositions take it on
                // submit.
                spinnerItem = selectedItem;
                spinnerPositions = position;
                editsearchSearch ="";
                SharedPreferences filterPreferences = getActivity().getSharedPreferences("RecallFiltersSelected", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = filterPreferences.edit();
                editor.putString("patientDateType", spinnerItem);
                editor.apply();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Compares the stored MM-dd-yyyy strings as dates. Equal days pass. A range such as 03-10
        // to 03-05 of one year gives d1 after d2, so the dialog closes with a snackbar and no
        // fetch.
        Button submit = alertLayout.findViewById(R.id.patientListSubmit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // dateFrom and dateTo are stored as MM-dd-yyyy
                SimpleDateFormat f = new SimpleDateFormat("MM-dd-yyyy");
                Date d1 = null;
                Date d2 = null;
                try
                {
                    d1 = f.parse(dateFrom);
                    d2 = f.parse(dateTo);
                }
                catch (ParseException e)
                {
                    e.printStackTrace();
                }

                    // True only when d1 is strictly after d2.
                    if(!d1.before(d2) && !d1.equals(d2) ) {
                        // The type is committed even for a rejected range, so later fetches send
                        // it and the dialog reopens on it.
                        patientDateTypes = spinnerItem;
                        patientDateTypePositions = spinnerPositions;
                        dialog.dismiss();
                        Log.i("ASD","False");
                        snackBar("From-date should not be greater than to-date");
                    }else{

                        patientDateTypes = spinnerItem;
                        patientDateTypePositions = spinnerPositions;

                        // Saves the range, the type the spinner listener stored and the position,
                        // then fetches with a fresh adapter (way 0) and progress "y".
                        SharedPreferences filterPreferences = getActivity().getSharedPreferences("RecallFiltersSelected", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = filterPreferences.edit();
                        String selectedDateFrom = ((TextView) alertLayout.findViewById(R.id.dateFromValue)).getText().toString();
                        String selectedDateTo = ((TextView) alertLayout.findViewById(R.id.dateTovalue)).getText().toString();
                        String selectedDateType = filterPreferences.getString("patientDateType", "");
                        editor.putString("pateintFrom", dateFrom);
                        editor.putString("pateintTo", dateTo);
                        editor.putString("patientDateType", selectedDateType);
                        editor.putInt("patientDateTypePosition", patientDateTypePositions);
                        editor.apply();
                        SharedPreferences SpLogin = getActivity().getSharedPreferences("User", Context.MODE_PRIVATE);
                        String branch = SpLogin.getString("TenantBranchNo", "");
                        getRecallPatients(SpLogin.getString("TenantBranchNo", ""), 0, "", "y");
                        dialog.dismiss();
                    }

            }
        });
        // Items come from the filter_list array resource, and the committed position preselects
        // the last submitted choice.
        List<String> list = Arrays.asList(getResources().getStringArray(R.array.filter_list));

        // Initializing an ArrayAdapter
        ArrayAdapter spinnerArrayAdapter = new ArrayAdapter<String>(
                getActivity(), android.R.layout.simple_spinner_item, list);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
        spinner.setAdapter(spinnerArrayAdapter);
        spinner.setSelection(patientDateTypePositions, true);
    }
    /**
     * Sends the filter to the recall list endpoint and refills patientListModels. way 0 rebuilds
     * the adapter and RecyclerView, and any other value only notifies the current adapter.
     * progress "n" keeps the response from dismissing the progress dialog. Without a network it
     * only shows a snackbar.
     */
    private void getRecallPatients(final String branchNo, final int way, final String status, final String progress)
        {
            if (isNetworkConnected())
            {
                if (progress.equalsIgnoreCase("n")){
                }
                else{

                }
                final RequestQueue mRequestQueue = VolleyQueue.get(getActivity());
                SharedPreferences SpLogin = getActivity().getSharedPreferences("User", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = SpLogin.edit();
                final SharedPreferences SpToken = getActivity().getSharedPreferences("GetToken", Context.MODE_PRIVATE);
                SharedPreferences filterPreferences = getActivity().getSharedPreferences("RecallFiltersSelected", Context.MODE_PRIVATE);
                // Tenant, branch and user come from the "User" preferences, DateType and
                // SearchText from static fields, and the range from the filter preferences. The
                // range falls back to dateFrom/dateTo when a key was never written.
                JSONObject obj = new JSONObject();
                try
                {
                    obj.put("TenantNo",SpLogin.getString("TenantNo", ""));
                    obj.put("TenantBranchNo", SpLogin.getString("TenantBranchNo", ""));
                    obj.put("UserNo",SpLogin.getString("UserNo", ""));
                    obj.put("DateType", patientDateTypes);
                    obj.put("SearchText", EditSearch);
                    obj.put("FromDate", filterPreferences.getString("pateintFrom", dateFrom));
                    obj.put("Todate", filterPreferences.getString("pateintTo", dateTo));

                } catch (Exception ex) {ex.printStackTrace();
                }
                // A POST with a JSON body; Volley runs the listeners below on the main thread.
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Constants.getRecallPatientList,obj,
                        new Response.Listener<JSONObject>(){
                            @Override
                            public void onResponse(JSONObject response)
                            {
                                try
                                {
                                    // The list is cleared when the answer arrives, so the rows
                                    // shown stay until the adapter is told of the change below.
                                    patientListModels.clear();
                                    mSwipeRefreshLayout.setRefreshing(false);
                                    if (!progress.equalsIgnoreCase("n")){
                                        mprProgressDialog.dismiss();
                                    }
                                    Log.i(TAG, "LoginFragment onResponse: " + response);

                                    // statusCode was set by parseNetworkResponse for this
                                    // delivery. Volley sends statuses outside 200–299 to the error
                                    // listener, so the else branch only sees other 2xx codes.
                                    if (statusCode == HttpURLConnection.HTTP_OK)
                                    {
                                        // Status "1" marks success. PatientListDetails is read as
                                        // a string and parsed again, which works whether the array
                                        // arrives inline or as JSON text.
                                        if (response.getString("Status").equals("1"))
                                        {
                                            JSONArray jsonArray = new JSONArray(response.getString("PatientListDetails"));
                                            patientListModels.clear();
                                            for (int i = 0; i < jsonArray.length(); i++)
                                            {
                                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                                // Constructor order is name, id, age, gender,
                                                // subject number, encounter number and visit id. A
                                                // missing key throws, which jumps to the catch,
                                                // skips the adapter update and leaves the rows added
                                                // so far in the list.
                                                patientListModels.add(new PatientListModels(jsonObject.getString("PatientName"),
                                                        jsonObject.getString("PatientId"),jsonObject.getString("Age"),
                                                        jsonObject.getString("Gender"),jsonObject.getString("SubjectNo"),
                                                        jsonObject.getString("SubjectEncounterNo"),jsonObject.getString("VisitId")));
                                            }
                                        }
                                    }else{
                                        snackBar(response.getString("Message"));

                                    }
                                        // way 0 replaces the adapter through setAdapters, which
                                        // also toggles the no-data view. Any other value only
                                        // notifies the existing adapter, so the no-data view keeps
                                        // its previous state.
                                        if(way==0){
                                            recallListAdapter = new PatientListAdapter(getActivity(),patientListModels);
                                            setAdapters(patientListModels);
                                            recallListAdapter.notifyDataSetChanged();
                                        }else{
                                            recallListAdapter.notifyDataSetChanged();
                                        }

                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Stops the pull-to-refresh spinner whatever the failure was.
                        mSwipeRefreshLayout.setRefreshing(false);
                        try {
                            // networkResponse is null when no HTTP response came back.
                            if (error.networkResponse == null) { snackBar("Could not reach the server. Please try again."); return; }
                            // The error body is decoded as UTF-8 and is expected to be a JSON
                            // object with an "error" field. A body that does not parse is caught
                            // and shows nothing.
                            String reponseBody = new String (error.networkResponse.data, "UTF-8");
                            Log.i(TAG, "onErrorResponse: " + reponseBody);
                            JSONObject jsonObject = new JSONObject(reponseBody);
                            snackBar(jsonObject.getString("error"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                {
                    @Override
                    public Map<String, String> getHeaders() {
                        Map<String, String> headers = new HashMap<>();
                        {
                            // Sends the stored access token as a bearer token with each request.
                            headers.put("Authorization", "Bearer " + SpToken.getString("access_token",""));
                            headers.put("Accept", "application/json");
                        }
                        return headers;
                    }
                    @Override
                    public Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                        // Runs on a Volley worker thread before the response is delivered, which
                        // is how onResponse can read the status code.
                        statusCode = response.statusCode;
                        Log.i(TAG, "parseNetworkResponse: " + statusCode);
                        return super.parseNetworkResponse(response);
                    }
                    @Override
                    public String getBodyContentType() {
                        return "application/json";
                    }
                };

                mRequestQueue.add(jsonObjectRequest);
            }
            else
            {
                noInternetSnackbar();
            }
    }

    /**
     * Looks up the list view on the activity and installs a new adapter on recallLists. The
     * previous row touch listener is removed before a new one is added, so repeated calls keep
     * only one click handler.
     */
    private void setAdapters(ArrayList<PatientListModels> recallLists)
    {
        recyclerView = getActivity().findViewById(R.id.recall_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recallListAdapter = new PatientListAdapter(getActivity(),recallLists);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(recallListAdapter);
        recyclerView.removeOnItemTouchListener(rowTouchListener);
        recyclerView.addOnItemTouchListener(rowTouchListener = new RecyclerTouchListener(getActivity(),
                recyclerView, new ClickListener()
        {

            @Override
            public void onClick(View view, final int position)
            {
                // Opens the details screen for the tapped row with request code 40, indexing
                // patientListModels by row position; onActivityResult refetches when it returns.
                startActivityForResult(new Intent(getActivity(), RecallDetailsActivity.class)
                                .putExtra("patientName", patientListModels.get(position).getPatientName())
                                .putExtra("patientId", patientListModels.get(position).getPatientId())
                                .putExtra("patientGender", patientListModels.get(position).getPatientGender())
                                .putExtra("patientAge", patientListModels.get(position).getPatientAge())
                                .putExtra("subjectEncounterNo", patientListModels.get(position).getSubjectEncounterNo())
                                .putExtra("subjectNo", patientListModels.get(position).getSubjectNo())
                                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                        , 40);
                editsearchSearch ="";
            }

            @Override
            public void onLongClick(View view, int position)
            {
            }
        }));
        recyclerView.getAdapter().notifyDataSetChanged();
        // Uses the list size after the refill to choose between the list and the no-data text.
        showNoData(patientListModels.size());
    }

    /**
     * A count of zero hides the list and shows the no_data text; any other count does the
     * opposite.
     */
    private void showNoData(int count)
    {
        if (count == 0)
        {
            final RecyclerView recallList = getActivity().findViewById(R.id.recall_list);
            recallList.setVisibility(View.GONE);
            TextView noData = getActivity().findViewById(R.id.no_data);
            noData.setVisibility(View.VISIBLE);
        }
        else
        {
            final RecyclerView recallList = getActivity().findViewById(R.id.recall_list);
            recallList.setVisibility(View.VISIBLE);
            TextView noData = getActivity().findViewById(R.id.no_data);
            noData.setVisibility(View.GONE);
        }
    }
    /**
     * Any result for request 40, whatever its result code, refetches with way 1, which only
     * notifies the adapter already holding the shared list.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 40)
        {
            SharedPreferences SpLogin = getActivity().getSharedPreferences("User", Context.MODE_PRIVATE);
            String branch = SpLogin.getString("TenantBranchNo","");
            getRecallPatients(SpLogin.getString("TenantBranchNo",""),1,"","y");
        }
    }

    /**
     * A short snackbar anchored to the activity's root content view.
     */
    private void snackBar(String message)
    {
        Snackbar.make(getActivity().findViewById(android.R.id.content), message, Snackbar.LENGTH_SHORT).show();
    }

    /**
     * Returning false leaves submit handling to the SearchView; the fetch already happens on each
     * text change.
     */
    @Override
    public boolean onQueryTextSubmit(String s) {
        return false;
    }

    /**
     * Every keystroke stores the text and starts a full fetch with way 0 and progress "n", so each
     * response rebuilds the adapter.
     */
    @Override
    public boolean onQueryTextChange(String s) {

        EditSearch = s;
        SharedPreferences SpLogin = getActivity().getSharedPreferences("User", Context.MODE_PRIVATE);
        String branch = SpLogin.getString("TenantBranchNo", "");
        getRecallPatients(SpLogin.getString("TenantBranchNo", ""), 0, "", "n");
    return false;
    }

    /**
     * A long snackbar with the colorBookmark background, used wherever the network check fails.
     */
    private void noInternetSnackbar()
    {
        Snackbar snack = Snackbar.make(getActivity().findViewById(android.R.id.content), "No Internet Connection", Snackbar.LENGTH_LONG);
        View viewSnack = snack.getView();
        viewSnack.setBackgroundColor(getResources().getColor(R.color.colorBookmark));
        snack.show();
    }

    /**
     * Counts a network that is still connecting as connected, and returns false when there is no
     * active network.
     */
    public boolean isNetworkConnected()
    {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * Runs each time the fragment comes to the front, including after the details screen. It
     * empties and unfocuses the search box. EditSearch is changed only through onQueryTextChange.
     */
    @Override
    public void onResume() {
        super.onResume();
        editsearch.setQuery("", false);
       editsearch.clearFocus();
        Log.d("onResume", "onResume");
    }

    /**
     * Required by the AdapterView listener interface. The dialog spinner is given its own
     * anonymous listener instead.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
