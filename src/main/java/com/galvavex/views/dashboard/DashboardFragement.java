/*
 * Renders a dashboard of billing amounts, a pie chart of per-status counts and a line chart of
 * abnormal-service counts, all filled from one authenticated JSON POST. onViewCreated wires the
 * host activity's toolbar and floating menu, seeds today's dates, sends the request and draws the
 * line chart from two static lists that an earlier reply filled. A successful reply fills those
 * lists and, while isInit is false, detaches and reattaches the fragment so the rebuilt view draws
 * them. A filter dialog picks a date type and an optional custom range, stores them in static
 * fields and shared preferences, and refetches. Static fields carry the chosen filter across these
 * view rebuilds.
 */
package com.galvavex.views.dashboard;

import android.annotation.SuppressLint;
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
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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
import com.galvavex.commons.Constants;
import com.galvavex.commons.ProgressBarStyle;
import com.galvavex.commons.VolleyQueue;
import com.galvavex.modals.PatientListModels;
import com.galvavex.views.messages.MessagingActivity;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.LineGraphSeries;
import com.razerdp.widget.animatedpieview.AnimatedPieView;

import io.github.yavski.fabspeeddial.FabSpeedDial;
import io.github.yavski.fabspeeddial.SimpleMenuListenerAdapter;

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
import java.util.Random;

import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.listener.LineChartOnValueSelectListener;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PieChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.SliceValue;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;
import lecho.lib.hellocharts.view.PieChartView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The OnItemSelectedListener methods here have empty bodies; the filter dialog's spinner handling
 * lives in the anonymous listener set in buttonClicked.
 */
public class DashboardFragement extends Fragment implements AdapterView.OnItemSelectedListener {

    /**
     * Eight amount labels, found in initialize and written with a currency sign prefix when a
     * successful reply arrives.
     */
    TextView collectedAmount, dueCollectedAmount, discountAmount, billAmount, netAmount, dueAmount, refundedAmount, canceledAmount;
    /**
     * Sent as DateType in the request body. Only the dialog's Submit changes it, and being static
     * it survives view rebuilds.
     */
    public static String patientDateTypes = "Today";
    FabSpeedDial fabSpeedDial;
    /**
     * Two static date pairs in two formats. customdatesFroms and customdatesTos hold MM-dd-yyyy
     * strings sent to the server and start empty, so requests carry empty dates until a pick or
     * Submit sets them. customdatesFrom and customdatesTo hold dd-MM-yyyy strings. CustomSpinner
     * is "Custom" while that item is selected in the dialog and empty otherwise, and initialize
     * reads it to choose which dates to save.
     */
    public static String customdatesFroms = "", customdatesTos = "", customdatesFrom = "", customdatesTo = "", CustomSpinner = "";
    Spinner spinner;
    private static final String TAG = "DashboardFragement";
    /**
     * HTTP status of the latest reply, written by parseNetworkResponse before Volley hands the
     * parsed object to onResponse, which checks it.
     */
    int statusCode;
    /**
     * Together with spinnerItem, records the dialog's latest selection; Submit copies both into
     * patientDateTypes and patientDateTypePositions.
     */
    public static int spinnerPositions;
    private final Random random = new Random();
    /**
     * Parallel static lists: entry i of listCounts is the count string for entry i of serviceName.
     * onResponse appends to both, DrawGraph reads and then clears both, and a spinner selection
     * also clears them. Because they are static they outlive the view, which is how a reply's data
     * reaches the chart drawn after the rebuild.
     */
    private static ArrayList<String> listCounts = new ArrayList<>();
    private static ArrayList<String> serviceName = new ArrayList<>();
    public static String spinnerItem = "Today";
    LineGraphSeries<DataPoint> series2s;
    private AnimatedPieView mAnimatedPieView;
    DatePickerDialog fromDatePicker, toDatePicker;
    SimpleDateFormat format;
    ArrayList<PatientListModels> patientListModels = new ArrayList<>();
    /**
     * Static and replaced each time onViewCreated runs; onResponse dismisses whichever dialog was
     * created last.
     */
    private static Dialog mprProgressDialog;
    /**
     * dateFrom and dateTo hold MM-dd-yyyy strings that Submit parses; dateFromStr, dateToStr,
     * fromdatess and todatess hold dd-MM-yyyy strings for display.
     */
    String dateToStr, dateFromStr, dateFrom, dateTo, fromdatess, todatess;
    PieChartView pieChartView;
    GraphView graph;
    LineChartView lineChartView;

    /**
     * Both date pickers write the chosen day into this one calendar. Each sets year, month and
     * day, so a pick in one picker doesn't carry into the other's date; the time of day stays as
     * it was at creation.
     */
    final Calendar myCalendar = Calendar.getInstance();
    int i = 0;
    String datepick = "false";
    /**
     * Captured once when the fragment instance is built. They seed both pickers' initial date, so
     * a dialog opened on a later day still starts on the creation day.
     */
    int mYear = myCalendar.get(Calendar.YEAR);
    int mMonth = myCalendar.get(Calendar.MONTH);
    int mDay = myCalendar.get(Calendar.DAY_OF_MONTH);

    String[] service;
    /**
     * Cleared by Submit before a refetch and set by the first successful reply after that; while
     * it is false, a successful reply rebuilds the view by detaching and reattaching the fragment.
     */
    boolean isInit = false;
    /**
     * Index restored into the dialog's spinner when the dialog opens; written only by Submit.
     */
    public static int patientDateTypePositions;

    /**
     * Inflates the dashboard layout and keeps the line chart view, which DrawGraph needs; the
     * other views are found later in initialize from the returned root.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View dashbaored = inflater.inflate(R.layout.fragment_dashboard, container, false);
        lineChartView = dashbaored.findViewById(R.id.chart_dashboard);
        return dashbaored;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Any exception in the setup below, including an unparseable count in DrawGraph, is
        // printed and swallowed, leaving the rest of the setup undone.
        try {

            // The toolbar title, notification icon, search and home layouts belong to the host
            // activity, so they are found through getActivity rather than the fragment's view.
            TextView toolbarHeader = getActivity().findViewById(R.id.headerTitle);
            toolbarHeader.setText("Dashboard");
            ImageView notification = getActivity().findViewById(R.id.notiication);
            notification.setVisibility(View.GONE);

            mprProgressDialog = ProgressBarStyle.getInstance().createProgressDialog(getActivity());

            LinearLayout mSearchLayout = getActivity().findViewById(R.id.searchLayout);
            mSearchLayout.setVisibility(View.GONE);
            LinearLayout home = getActivity().findViewById(R.id.homelayout);
            home.setVisibility(View.VISIBLE);
            // Each tap starts BaseActivity as a new activity.
            home.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent home = new Intent(getContext(), BaseActivity.class);
                    startActivity(home);
                }
            });
            LinearLayout homeMsgLayout = getActivity().findViewById(R.id.home_msglayout);
            homeMsgLayout.setVisibility(View.VISIBLE);
            // Replaces the activity's content frame, and with it this fragment, with the messaging
            // screen; the transaction isn't added to the back stack.
            homeMsgLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MessagingActivity messagingFragment = new MessagingActivity();
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.content_frame, messagingFragment);
                    fragmentTransaction.commit();
                }
            });
            // initialize must run first: it finds the labels the reply writes to and seeds the
            // date fields Submit reads. getDashboardList is asynchronous, so the DrawGraph call
            // after it draws what the static lists already hold from an earlier reply, not this
            // request's data.
            initialize(view);
            getDashboardList();
            DrawGraph();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Plots listCounts against serviceName as one line: point j sits at x = j with y = count j,
     * and the x-axis label at j names the service. Example: counts ["4","9"] and names ["A","B"]
     * give points (0,4) and (1,9) labelled A and B. Both lists are cleared at the end, so each
     * reply's entries are drawn once. Empty lists give a line with no points.
     */
    private void DrawGraph() {

        // counts of the abnormal services, plotted as the Y values
        String[] axisData = listCounts.toArray(new String[listCounts.size()]);
        // Each count string must be a decimal integer; otherwise Integer.parseInt throws and the
        // exception reaches onViewCreated's catch before the chart is set.
        int[] counts = new int[axisData.length];

        for (int a = 0; a < counts.length; a++) {
            counts[a] = Integer.parseInt(axisData[a]);
        }
        //arry spot to get customized chart X title values

        String[] xaxisData = serviceName.toArray(new String[serviceName.size()]);

        // array to create the points in the line chart
        List<PointValue> yAxisValues = new ArrayList<>();

        // array list to hold the data of axisX values in the X axis
        List<AxisValue> axisValues = new ArrayList<>();

        // create line chart object
        Line line = new Line(yAxisValues);

        // adding chart X Titles
        for (int a = 0; a < xaxisData.length; a++) {
            // a always equals the list's current size here, so this indexed add appends.
            axisValues.add(a, new AxisValue(a).setLabel(xaxisData[a]));
        }

        // adding y axis values to the each points in the Y axis
        for (int j = 0; j < counts.length; ++j) {
            yAxisValues.add(new PointValue(j, counts[j]));
        }

        List<Line> finalLines = new ArrayList<>();

        finalLines.add(line);

        LineChartData data = new LineChartData();
        data.setLines(finalLines);
        // The data object is attached before its axes are set; the axes and styles below are
        // applied to the same object afterwards.
        lineChartView.setLineChartData(data);

        //----------------------------------------------- Adding X Axis-----------------------------------
        Axis axisx = new Axis();
        axisx.setValues(axisValues);
        data.setAxisXBottom(axisx);

        // ------------------------------------------------ Adding Y axis -----------------------------------------

        Axis axisy = new Axis();
        data.setAxisYLeft(axisy);

        //----------------- Setting some properties for the chart -----------------
        data.setValueLabelTextSize(5);
        axisx.setMaxLabelChars(10);
        axisx.setHasTiltedLabels(true);
        axisx.setName("Service Code");
        axisy.setName("Count");
        axisy.setTextSize(7);
        axisx.setTextSize(7);
        axisx.setTextColor(Color.parseColor("#000000"));
        axisy.setTextColor(Color.parseColor("#000000"));
        // Zooming works only along x, so a long row of services can be stretched while the counts
        // keep their vertical scale.
        lineChartView.setZoomEnabled(true);
        lineChartView.setZoomType(ZoomType.HORIZONTAL);
        lineChartView.setZoomLevel(0f, 0f, 0f);
        line.setColor(Color.parseColor("#035295"));

        // With viewport calculation on, the chart fits the maximum viewport to the data. One unit
        // is then added to the top so the highest point isn't drawn on the top edge, and the
        // current viewport is set to the same range. Example: a largest count of 9 gives a top of
        // 10.
        lineChartView.setViewportCalculationEnabled(true);
        Viewport viewport = new Viewport(lineChartView.getMaximumViewport());
        viewport.top = viewport.top + 1;
        lineChartView.setMaximumViewport(viewport);
        lineChartView.setCurrentViewport(viewport);

        // Clearing after drawing makes the next reply's entries start at index 0 instead of
        // appending after these.
        listCounts.clear();
        serviceName.clear();
    }

    /**
     * Registers the floating menu, fills the date fields with today in both formats, finds the
     * amount and pie views, and writes an initial filter into the "DashFiltersSelected"
     * preferences.
     */
    private void initialize(View view) {
        fabSpeedDial = getActivity().findViewById(R.id.dashboard_fab);
        fabSpeedDial.setMenuListener(new SimpleMenuListenerAdapter() {

            @Override
            public boolean onMenuItemSelected(MenuItem menuItem) {

                // Menu items are matched by their title text, with case ignored.
                if (menuItem.toString().equalsIgnoreCase("Filter")) {
                    buttonClicked();
                } else if (menuItem.toString().equalsIgnoreCase("Refresh")) {
                    // Detaching and then reattaching with immediate commits destroys and rebuilds
                    // this fragment's view, rerunning onCreateView and onViewCreated, which send a
                    // new request with the current static filter. isInit keeps its value because
                    // the same instance is reattached.
                    getFragmentManager().beginTransaction().detach(DashboardFragement.this).commitNowAllowingStateLoss();
                    getFragmentManager().beginTransaction().attach(DashboardFragement.this).commitNowAllowingStateLoss();
                }
                return false;
            }
        });


        Date date = new Date();
        // The field format is set to MM-dd-yyyy here, but the local declared next shadows it, so
        // every format(...) call below in this method yields dd-MM-yyyy and only formats yields
        // MM-dd-yyyy. Example: day 5 of month 3 gives "05-03-<year>" from format and
        // "03-05-<year>" from formats.
        format = new SimpleDateFormat("MM-dd-yyyy");
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
        SimpleDateFormat formats = new SimpleDateFormat("MM-dd-yyyy");
        dateFromStr = format.format(date);
        dateToStr = format.format(date);
        dateFrom = formats.format(date);
        dateTo = formats.format(date);
        fromdatess = format.format(date);
        todatess = format.format(date);

        billAmount = view.findViewById(R.id.billAmount);
        discountAmount = view.findViewById(R.id.discountAmount);
        netAmount = view.findViewById(R.id.netAmount);
        collectedAmount = view.findViewById(R.id.collectedAmount);
        dueAmount = view.findViewById(R.id.dueAmount);
        dueCollectedAmount = view.findViewById(R.id.dueCollectedAmount);
        refundedAmount = view.findViewById(R.id.refundedAmount);
        canceledAmount = view.findViewById(R.id.cancelAmount);
        pieChartView = view.findViewById(R.id.pie);

        spinner = getActivity().findViewById(R.id.spinner);

        // customdatesFrom is static, so it is set to today only while it is still empty; after a
        // pick it keeps the picked date.
        if (customdatesFrom.equalsIgnoreCase("")) {
            customdatesFrom = format.format(date);
            customdatesTo = format.format(date);
        }

        // When Custom was last selected, this saves the static server-format custom dates, which
        // stay empty if no date was ever picked; otherwise it saves today in MM-dd-yyyy as type
        // Today. Both branches store position 0.
        if (CustomSpinner.equalsIgnoreCase("Custom")) {
            SharedPreferences.Editor filter = getActivity().getSharedPreferences("DashFiltersSelected", Context.MODE_PRIVATE).edit();
            filter.putString("pateintFrom", customdatesFroms);
            filter.putString("pateintTo", customdatesTos);
            filter.putString("patientDateType", "Custom"); // Name
            filter.putInt("patientDateTypePosition", 0); // Position
            filter.apply();
        } else {
            SharedPreferences.Editor filter = getActivity().getSharedPreferences("DashFiltersSelected", Context.MODE_PRIVATE).edit();
            filter.putString("pateintFrom", dateFrom);
            filter.putString("pateintTo", dateTo);
            filter.putString("patientDateType", "Today"); // Name
            filter.putInt("patientDateTypePosition", 0); // Position
            filter.apply();

        }

    }

    /**
     * Builds and shows the filter dialog: a date-type spinner, two date rows shown only for
     * Custom, two date pickers, a close icon and a Submit button. The dialog's state passes
     * through fields, statics and the "DashFiltersSelected" preferences; Submit validates the
     * range and refetches.
     */
    @SuppressLint("ResourceAsColor")
    public void buttonClicked() {
        LayoutInflater inflater = getLayoutInflater();
        View alertLayout = inflater.inflate(R.layout.filter_dialog, null);
        // From here the spinner field points at the dialog's spinner, replacing the activity
        // spinner that initialize found.
        spinner = alertLayout.findViewById(R.id.spinner);
        spinner.setOnItemSelectedListener(this);
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

        // this is set the view from XML inside AlertDialog
        alert.setView(alertLayout);
        // allow cancel of AlertDialog on click of back button and outside touch
        alert.setCancelable(true);

        Date date = new Date();
        format = new SimpleDateFormat("MM-dd-yyyy");
        // As in initialize, this local shadows the field, so the dialog opens showing today in
        // dd-MM-yyyy whatever range was saved before.
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
        dateFromStr = format.format(date);
        dateToStr = format.format(date);

        final SharedPreferences sharedpreferences = getActivity().getSharedPreferences("DashFiltersSelected", Context.MODE_PRIVATE);
        String patientsDateFrom = sharedpreferences.getString("pateintFrom", dateFromStr);
        String patientsDateTo = sharedpreferences.getString("pateintTo", dateToStr);

        TextView dateTo = alertLayout.findViewById(R.id.dateTovalue);
        dateTo.setText(dateToStr);
        TextView dateFrom = alertLayout.findViewById(R.id.dateFromValue);
        dateFrom.setText(dateFromStr);

        // The date rows start hidden; the spinner listener shows them when Custom is selected.
        LinearLayout fromUi = alertLayout.findViewById(R.id.dateFrom);
        fromUi.setVisibility(View.GONE);

        LinearLayout toUi = alertLayout.findViewById(R.id.dateTo);
        toUi.setVisibility(View.GONE);

        dateFrom.setTextColor(ContextCompat.getColor(getActivity(), R.color.secondaryTextColor));
        dateTo.setTextColor(ContextCompat.getColor(getActivity(), R.color.secondaryTextColor));

        final AlertDialog dialog = alert.create();
        // A transparent window background lets only the inflated layout's own drawing show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        // A picked from-date is stored in both formats: the MM-dd-yyyy copy goes to the dateFrom
        // field, which Submit validates, and to customdatesFroms for the request. The dd-MM-yyyy
        // copy is kept for display and for refilling the row when Custom is selected again.
        fromDatePicker = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, month);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                Date date = myCalendar.getTime();
                SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
                SimpleDateFormat formats = new SimpleDateFormat("MM-dd-yyyy");
                String datesFrom = format.format(date);
                String datesFromServer = formats.format(date);
                // The qualifier is required: inside buttonClicked the plain name dateFrom means
                // the captured TextView local, which shadows the String field.
                DashboardFragement.this.dateFrom = datesFromServer;
                dateFromStr = datesFrom;
                fromdatess = datesFrom;
                customdatesFroms = datesFromServer;
                customdatesFrom = datesFrom;

                TextView dateFrom = alertLayout.findViewById(R.id.dateFromValue);
                dateFrom.setText(datesFrom);

                dateFrom.setTextColor(ContextCompat.getColor(getActivity(), R.color.secondaryTextColor));
                TextView dateTo = alertLayout.findViewById(R.id.dateTovalue);
                dateTo.setTextColor(ContextCompat.getColor(getActivity(), R.color.secondaryTextColor));
            }

        }, mYear, mMonth, mDay);

        // Mirrors the from-picker for the to-date, with the same two-format split and the same
        // need for the qualifier on the dateTo field.
        toDatePicker = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, month);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                Date date = myCalendar.getTime();
                SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
                String datesTo = format.format(date);
                dateToStr = datesTo;
                customdatesTo = datesTo;
                todatess = datesTo;
                SimpleDateFormat formats = new SimpleDateFormat("MM-dd-yyyy");
                String datesToServer = formats.format(date);
                DashboardFragement.this.dateTo = datesToServer;
                customdatesTos = datesToServer;
                TextView dateTo = alertLayout.findViewById(R.id.dateTovalue);
                dateTo.setText(datesTo);
                TextView dateFrom = alertLayout.findViewById(R.id.dateFromValue);
                dateFrom.setTextColor(ContextCompat.getColor(getActivity(), R.color.secondaryTextColor));
                dateTo.setTextColor(ContextCompat.getColor(getActivity(), R.color.secondaryTextColor));
            }

        }, mYear, mMonth, mDay);


        LinearLayout dateFroms = alertLayout.findViewById(R.id.dateFrom);
        dateFroms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The cap is reset to the current time on every open, so no future day can be
                // chosen even if the dialog stays open past midnight.
                fromDatePicker.getDatePicker().setMaxDate(System.currentTimeMillis());
                fromDatePicker.show();
            }
        });

        LinearLayout dateTos = alertLayout.findViewById(R.id.dateTo);
        dateTos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                toDatePicker.getDatePicker().setMaxDate(System.currentTimeMillis());
                toDatePicker.show();

            }
        });

        ImageView closes = alertLayout.findViewById(R.id.close);
        closes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Replaces the listener registered above, so selections in the dialog run this code and
        // not the fragment's empty onItemSelected.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                String item = adapterView.getItemAtPosition(position).toString();
                // Custom shows the date rows filled with the last picked or initial dd-MM-yyyy
                // dates; any other item hides them and leaves the date fields as they were.
                if (item.equals("Custom")) {
                    CustomSpinner = "Custom";
                    LinearLayout fromUi = alertLayout.findViewById(R.id.dateFrom);
                    fromUi.setVisibility(View.VISIBLE);
                    LinearLayout toUi = alertLayout.findViewById(R.id.dateTo);
                    toUi.setVisibility(View.VISIBLE);
                    TextView dateFrom = alertLayout.findViewById(R.id.dateFromValue);
                    dateFrom.setText(fromdatess);
                    TextView dateTo = alertLayout.findViewById(R.id.dateTovalue);
                    dateTo.setText(todatess);
                } else {
                    CustomSpinner = "";
                    LinearLayout fromUi = alertLayout.findViewById(R.id.dateFrom);
                    fromUi.setVisibility(View.GONE);
                    LinearLayout toUi = alertLayout.findViewById(R.id.dateTo);
                    toUi.setVisibility(View.GONE);
                }

                // Type and position are saved on every selection, before Submit; Submit later
                // re-reads this saved type.
                SharedPreferences.Editor filter = getActivity().getSharedPreferences("DashFiltersSelected", Context.MODE_PRIVATE).edit();
                filter.putString("patientDateType", item); // Name
                filter.putInt("patientDateTypePosition", position); // Position
                filter.apply();
                // Clearing the static chart lists here drops any entries a reply added since the
                // last draw.
                listCounts.clear();
                serviceName.clear();
                // Held only in statics until Submit copies them, so closing the dialog without
                // Submit leaves the request filter unchanged.
                spinnerItem = item;
                spinnerPositions = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // after Submit button is IMPORTANT that you DISMISS the dialog in an event
        Button submit = alertLayout.findViewById(R.id.patientListSubmit);
        // Compares the dateFrom and dateTo fields, which hold today from initialize or the last
        // picked dates, both in MM-dd-yyyy.
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // dateFrom and dateTo hold MM-dd-yyyy strings
                SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy");
                Date d1 = null;
                Date d2 = null;

                try {
                    d1 = sdf.parse(DashboardFragement.this.dateFrom);
                    d2 = sdf.parse(DashboardFragement.this.dateTo);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // An equal from-date and to-date are accepted, so a single-day range passes. Only
                // an accepted range is saved and refetched, with the dates the dialog shows, picked
                // or not. A rejected range still updates the static date type and position before
                // the snackbar.
                if (d1.before(d2) || d1.equals(d2)) {
                    // These statics form the next request body in getDashboardList.
                    patientDateTypes = spinnerItem;
                    patientDateTypePositions = spinnerPositions;
                    customdatesFroms = DashboardFragement.this.dateFrom;
                    customdatesTos = DashboardFragement.this.dateTo;
                    final SharedPreferences sharedPreferences = getActivity().getSharedPreferences("DashFiltersSelected", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    // The saved from and to dates are the dialog's displayed dd-MM-yyyy text,
                    // while initialize writes MM-dd-yyyy strings under the same keys.
                    String pateintFrom = ((TextView) alertLayout.findViewById(R.id.dateFromValue)).getText().toString();
                    String pateintTo = ((TextView) alertLayout.findViewById(R.id.dateTovalue)).getText().toString();
                    String PatientDateType = sharedPreferences.getString("patientDateType", "");
                    int patientDateTypePosition = sharedPreferences.getInt("patientDateTypePosition", 0);
                    editor.putString("pateintFrom", pateintFrom);
                    editor.putString("pateintTo", pateintTo);
                    editor.putString("patientDateType", PatientDateType);
                    // The saved position comes from the static copied above; the saved type is the
                    // one the spinner listener already stored.
                    editor.putInt("patientDateTypePosition", patientDateTypePositions);
                    editor.apply();

                    // Resetting isInit makes the coming successful reply rebuild the view once, so
                    // DrawGraph draws that reply's service counts.
                    isInit = false;
                    getDashboardList();
                    dialog.dismiss();
                } else {
                    patientDateTypes = spinnerItem;
                    patientDateTypePositions = spinnerPositions;

                    dialog.dismiss();
                    Log.i("ASD", "False");
                    snackBar("From-date should not be greater than to-date");
                }
            }
        });

        // Looks up the same spinner the dialog already holds, to attach the filter_list items to
        // it.
        Spinner spinner = alertLayout.findViewById(R.id.spinner);
        // Application of the Array to the Spinner
        int savedPosition = sharedpreferences.getInt("patientDateTypePosition", 0);
        List<String> list = Arrays.asList(getResources().getStringArray(R.array.filter_list));

        ArrayAdapter spinnerArrayAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, list); // selected item will look like a spinner set from XML
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
        spinner.setAdapter(spinnerArrayAdapter);
        // Restores the position last applied by Submit, not the last one selected; the resulting
        // selection can run the listener above, which saves type and position again.
        spinner.setSelection(patientDateTypePositions, true);
    }


    /**
     * Parses a dd-MM-yyyy string into epoch milliseconds in the default time zone and returns 0
     * when parsing fails. SimpleDateFormat is lenient by default, so an out-of-range day rolls
     * into the next month instead of failing.
     */
    public Long longDate(String dates) {

        Long dateInLong = 0L;
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        try {

            Date date = sdf.parse(dates);
            dateInLong = date.getTime();
            System.out.println("Date         = " + date);
            System.out.println("Date in Long = " + dateInLong);
            return dateInLong;

        } catch (android.net.ParseException e) {

            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Reached only after a caught exception, still holding the initial 0.
        return dateInLong;
    }

    /**
     * Required by the interface; buttonClicked registers this fragment and then replaces it with
     * its own listener before the adapter is set.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Null or empty text gives black. A missing leading '#' is added, so "035295" and "#035295"
     * give the same color. Color.parseColor throws IllegalArgumentException for text it can't
     * parse.
     */
    private int getColor(String color) {
        if (TextUtils.isEmpty(color)) {
            return Color.BLACK;
        } else {
            if (!color.startsWith("#")) {
                color = "#" + color;
            }
            return Color.parseColor(color);
        }
    }

    /**
     * Fully opaque; each channel ranges from 0 to 254 because nextInt's bound is exclusive.
     */
    private int randomColor() {
        return Color.argb(255,
                random.nextInt(255),
                random.nextInt(255),
                random.nextInt(255));
    }


    /**
     * Builds one POST to the dashboard endpoint and fills the amounts, the abnormal-service lists
     * and the pie chart from the reply. The body carries the static filter fields, so a filter
     * chosen in the dialog survives when the view is recreated.
     */
    private void getDashboardList() {
        // Tenant, branch and user numbers come from the "User" preferences and the bearer token
        // from "GetToken".
        RequestQueue queue = VolleyQueue.get(getActivity());
        final SharedPreferences defaultPrefs = getActivity().getSharedPreferences("User", getActivity().MODE_PRIVATE);
        SharedPreferences.Editor editor = defaultPrefs.edit();

        final SharedPreferences defaultPrefstokens = getActivity().getSharedPreferences("GetToken", getActivity().MODE_PRIVATE);

        final SharedPreferences defaultPrefsDashPatients = getActivity().getSharedPreferences("DashFiltersSelected", getActivity().MODE_PRIVATE);


        JSONObject main = new JSONObject();
        try {
            main.put("TenantNo", defaultPrefs.getString("TenantNo", ""));
            main.put("TenantBranchNo", defaultPrefs.getString("TenantBranchNo", ""));
            main.put("UserNo", defaultPrefs.getString("UserNo", ""));
            // Before any Submit, these static values are "Today" with empty FromDate and Todate
            // strings.
            main.put("DateType", patientDateTypes);
            main.put("FromDate", customdatesFroms); //mm-dd-yyyy
            main.put("Todate", customdatesTos);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Volley sends the JSON body as a POST and runs the listeners on the main thread.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                Constants.getDashboard, main, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The progress dialog is dismissed for every delivered reply, before any
                    // checks.
                    mprProgressDialog.dismiss();
                    Log.i(TAG, "LoginFragment onResponse: " + response);
                    // Volley delivers only 2xx replies here, so this separates HTTP 200 from other
                    // 2xx codes, which show the reply's Message.
                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        String Status = response.getString("Status");
                        // "1" marks success; any other Status shows the reply's Message.
                        if (Status.equals("1")) {

                            // Each amount is shown as the server sends it, after a currency sign
                            // and a space. getString throws if a key is missing, which ends the
                            // handler through the catch below.
                            billAmount.setText("\u20B9 " + response.getString("BillAmount"));
                            discountAmount.setText("\u20B9 " + response.getString("DiscountAmount"));
                            netAmount.setText("\u20B9 " + response.getString("NetAmount"));
                            collectedAmount.setText("\u20B9 " + response.getString("CollectedAmount"));
                            dueAmount.setText("\u20B9 " + response.getString("DueAmount"));
                            dueCollectedAmount.setText("\u20B9 " + response.getString("DueCollectedAmount"));
                            refundedAmount.setText("\u20B9 " + response.getString("RefundedAmount"));
                            canceledAmount.setText("\u20B9 " + response.getString("CancelAmount"));

                            // Entries are appended: entries from replies that weren't drawn yet
                            // stay ahead of these until a draw or a spinner selection clears the
                            // lists.
                            JSONArray jArray = response.getJSONArray("AbnormalServiceDetails");
                            if (jArray != null) {
                                for (int i = 0; i < jArray.length(); i++) {
                                    JSONObject object = jArray.getJSONObject(i);

                                    listCounts.add(object.getString("Count"));
                                    serviceName.add(object.getString("ServiceName"));
                                }
                            }


                            // Passes fourteen status counts in the order of onGraphSet's
                            // parameters.
                            onGraphSet(response.getString("RegisteredCount"), response.getString("SampleCollectedCount"), response.getString("ResultEnteredCount"), response.getString("PartiallyResultEnteredCount"), response.getString("ApprovedCount"),
                                    response.getString("PartiallyApprovedCount"), response.getString("RecallCount"), response.getString("ReCheckCount"), response.getString("ReCollectedCount"),
                                    response.getString("SampleReceived"), response.getString("ResultValidate"), response.getString("BranchReceived"), response.getString("Cancelled"), response.getString("Others"));


                            // Detaching and reattaching rerun onViewCreated, whose DrawGraph draws
                            // the lists just filled and whose getDashboardList sends one more
                            // request. Setting isInit first stops that reply from rebuilding the
                            // view again.
                            if (!isInit) {
                                isInit = true;
                                getFragmentManager().beginTransaction().detach(DashboardFragement.this).commitNowAllowingStateLoss();
                                getFragmentManager().beginTransaction().attach(DashboardFragement.this).commitNowAllowingStateLoss();
                            }
                        } else {
                            String message = response.getString("Message");
                            snackBar(message);
                        }
                    } else {
                        String message = response.getString("Message");
                        snackBar(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    // networkResponse is null when no HTTP reply was received, such as on a
                    // timeout or with no connection; reading its data then throws, the catch only
                    // prints it, and no snackbar appears.
                    Log.i(TAG, "onErrorResponse: " + new String(error.networkResponse.data, "UTF-8"));
                    JSONObject errorBody = new JSONObject(new String(error.networkResponse.data, "UTF-8"));
                    // Shows the "error" field of a JSON error body; a body that isn't JSON throws
                    // JSONException, which the catch below prints.
                    String message = errorBody.getString("error");
                    snackBar(message);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {

                // Every request carries the stored access token as a bearer credential and asks
                // for a JSON reply.
                Map<String, String> params = new HashMap<>();
                String Acesstoken = "Bearer " + defaultPrefstokens.getString("access_token", "");
                params.put("Authorization", Acesstoken);
                params.put("Accept", "application/json");
                return params;
            }

            @Override
            public Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                // Runs on Volley's worker thread before delivery. Storing the code in a field is
                // how onResponse learns it, since the parsed JSONObject doesn't carry it.
                statusCode = response.statusCode;
                Log.i(TAG, "parseNetworkResponse: " + statusCode);
                return super.parseNetworkResponse(response);
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };
        // Queued asynchronously; this method returns before any reply arrives.
        queue.add(jsonObjReq);

    }

    /**
     * Turns fourteen count strings into pie slices, one for each nonzero count, each with a fixed
     * color and a label of name and count. Example: Registered "3" and Approved "1" with every
     * other count "0" give two slices, three quarters and one quarter of the pie. If every count
     * is zero the chart gets no slices.
     */
    private void onGraphSet(String registeredCount, String sampleCollectedCount, String resultEnteredCount, String partiallyResultEnteredCount, String approvedCount, String partiallyApprovedCount,
                            String recallCount, String reCheckCount, String reCollectedCount, String sampleReceived, String resultValidate, String branchReceived, String cancelled, String others) {

        // Looked up again from the current view, because detaching and reattaching replace the
        // view that initialize searched.
        pieChartView = getView().findViewById(R.id.pie);
        pieChartView.setChartRotationEnabled(false);
        List<SliceValue> sliceValues = new ArrayList<>();

        if (Integer.parseInt(String.valueOf(registeredCount)) != 0) {
            // The slice weight is the count itself, so slices are in proportion to the counts. A
            // zero count adds no slice. A non-numeric count throws NumberFormatException, which
            // ends this method and leaves the chart unset.
            SliceValue sliceValue = new SliceValue(Integer.parseInt(String.valueOf(registeredCount)), Color.parseColor("#227e8e")).setLabel("Registered : " + registeredCount);
            sliceValues.add(sliceValue);
        }
        if (Integer.parseInt(String.valueOf(sampleCollectedCount)) != 0) {
            SliceValue sliceValue1 = new SliceValue(Integer.parseInt(sampleCollectedCount), Color.parseColor("#945bef")).setLabel("SampleCollected : " + sampleCollectedCount);
            sliceValues.add(sliceValue1);
        }
        if (Integer.parseInt(String.valueOf(resultEnteredCount)) != 0) {
            SliceValue sliceValue2 = new SliceValue(Integer.parseInt(resultEnteredCount), Color.parseColor("#af50a3")).setLabel("ResultEntered : " + resultEnteredCount);
            sliceValues.add(sliceValue2);
        }
        if (Integer.parseInt(String.valueOf(partiallyResultEnteredCount)) != 0) {
            SliceValue sliceValue3 = new SliceValue(Integer.parseInt(partiallyResultEnteredCount), Color.parseColor("#af3d56")).setLabel("PartiallyResult : " + partiallyResultEnteredCount);
            sliceValues.add(sliceValue3);
        }
        if (Integer.parseInt(String.valueOf(approvedCount)) != 0) {
            SliceValue sliceValue4 = new SliceValue(Integer.parseInt(approvedCount), Color.parseColor("#754174")).setLabel("Approved : " + approvedCount);
            sliceValues.add(sliceValue4);
        }
        if (Integer.parseInt(String.valueOf(partiallyApprovedCount)) != 0) {
            SliceValue sliceValue5 = new SliceValue(Integer.parseInt(partiallyApprovedCount), Color.parseColor("#850252")).setLabel("partiallyApproved : " + partiallyApprovedCount);
            sliceValues.add(sliceValue5);
        }
        if (Integer.parseInt(String.valueOf(recallCount)) != 0) {
            SliceValue sliceValue6 = new SliceValue(Integer.parseInt(recallCount), Color.parseColor("#FF4000")).setLabel("Recalled : " + recallCount);
            sliceValues.add(sliceValue6);
        }
        if (Integer.parseInt(String.valueOf(reCheckCount)) != 0) {
            SliceValue sliceValue7 = new SliceValue(Integer.parseInt(reCheckCount), Color.parseColor("#688A08")).setLabel("ReChecked : " + reCheckCount);
            sliceValues.add(sliceValue7);
        }
        if (Integer.parseInt(String.valueOf(reCollectedCount)) != 0) {
            SliceValue sliceValue8 = new SliceValue(Integer.parseInt(reCollectedCount), Color.parseColor("#cc6699")).setLabel("ReCollected : " + reCollectedCount);
            sliceValues.add(sliceValue8);
        }
        if (Integer.parseInt(String.valueOf(sampleReceived)) != 0) {
            SliceValue sliceValue9 = new SliceValue(Integer.parseInt(sampleReceived), Color.parseColor("#A52A2A")).setLabel("SampleReceived : " + sampleReceived);
            sliceValues.add(sliceValue9);
        }
        if (Integer.parseInt(String.valueOf(resultValidate)) != 0) {
            SliceValue sliceValue10 = new SliceValue(Integer.parseInt(resultValidate), Color.parseColor("#66CDAA")).setLabel("ResultValidate : " + resultValidate);
            sliceValues.add(sliceValue10);
        }
        if (Integer.parseInt(String.valueOf(branchReceived)) != 0) {
            SliceValue sliceValue11 = new SliceValue(Integer.parseInt(branchReceived), Color.parseColor("#BC8F8F")).setLabel("BranchReceived : " + branchReceived);
            sliceValues.add(sliceValue11);
        }
        if (Integer.parseInt(String.valueOf(cancelled)) != 0) {
            SliceValue sliceValue12 = new SliceValue(Integer.parseInt(cancelled), Color.parseColor("#BA55D3")).setLabel("Cancelled : " + cancelled);
            sliceValues.add(sliceValue12);
        }
        if (Integer.parseInt(String.valueOf(others)) != 0) {
            SliceValue sliceValue13 = new SliceValue(Integer.parseInt(others), Color.parseColor("#2F4F4F")).setLabel("Others : " + others);
            sliceValues.add(sliceValue13);
        }

        PieChartData pieChartData = new PieChartData(sliceValues);
        // Turns on slice labels so each slice shows its name and count text.
        pieChartData.setHasLabels(true).setValueLabelTextSize(7);

        pieChartView.setPieChartData(pieChartData);

    }

    /**
     * A short snackbar on the activity's content view, so it shows whichever layout fills the
     * screen.
     */
    private void snackBar(String value) {
        Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), value, Snackbar.LENGTH_SHORT);
        snackbar.show();
    }

    /**
     * A long snackbar with the colorBookmark background.
     */
    private void noInternetSnackbar() {
        Snackbar mSnackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "No Internet Connection", Snackbar.LENGTH_LONG);
        mSnackbar.getView().setBackgroundColor(getResources().getColor(R.color.colorBookmark));
        mSnackbar.show();
    }

    /**
     * True when an active network exists and is connected or connecting; a null active network
     * gives false.
     */
    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(getActivity().CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.isConnectedOrConnecting();
    }

    /**
     * Logs the selected point's value on selection and a fixed text on deselection.
     */
    private class ValueTouchListener implements LineChartOnValueSelectListener {

        @Override
        public void onValueSelected(int lineIndex, int pointIndex, PointValue value) {
            Log.d("Selected", String.valueOf(value));
        }

        @Override
        public void onValueDeselected() {
            Log.d("Selected", "Selected");
        }
    }
}
