/*
 * Shows one patient's recallable services for a visit and sends the ticked ones to a recall
 * endpoint. getValuesFromJson posts the visit numbers and fills two lists from the answer:
 * services (patientListModels) and the patient's visits (visitsListData). The first load builds
 * the adapters, and later loads from the visit spinner refill the same list objects and redraw
 * them. Ticks are kept on each model and, as a comma-joined OrderListNo string, under "recallList"
 * in the "Selected Recalls" preferences. The recall button reads that string and passes it to
 * insertRecall, and every exit path clears it. The select-all state lives separately under
 * "allSelect" in "RecallSelect".
 */
package com.galvavex.views.recall_list;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecallDetailsActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    private static final String TAG = "RecallDetailsActivity";
    /**
     * Service rows for the current visit. The same list object is handed to RecallDetailsAdapter,
     * so clearing and refilling it in place is what the adapter shows after notifyDataSetChanged.
     */
    ArrayList<PatientListModels> patientListModels = new ArrayList<>();
    /**
     * Visit entries for the spinner, shared by reference with CustomAdapter in the same way as the
     * service list.
     */
    ArrayList<PatientListModels> visitsListData = new ArrayList<>();
    List<String> categories = new ArrayList<String>();
    TextView patientName, patientId, gender, age;
    Dialog mprProgressDialog;
    /**
     * Labels ticked since the most recent row bind, because onBindViewHolder replaces this list
     * each time. The select-all header is updated by comparing its size with the row count.
     */
    ArrayList<String> selectedStrings;
    /**
     * HTTP status of the last response, written in parseNetworkResponse before the listener runs
     * and read in onResponse. Both requests write this one field.
     */
    int statusCode;
    String pName, pId, pGender, pAge;
    RecallDetailsAdapter recallDetailsAdapter;
    Spinner spinner;
    CustomAdapter customAdapter;
    /**
     * Encounter and subject numbers of the visit now shown. They start from the intent, change
     * when the spinner selection changes, and are sent to both endpoints.
     */
    String subEncNo,subNo;
    /**
     * Static, so the adapter's callbacks and the select-all handler reach the same header views.
     * Both are looked up again before each use.
     */
    public static ImageView checkbtnImg;
    public static ImageView uncheckbtnImg;
    public static  TextView selecttxt;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recall_details);

        // Created before the first fetch because getValuesFromJson shows this dialog right away.
        mprProgressDialog = ProgressBarStyle.getInstance().createProgressDialog(this);

        // Reads the extras first, so subEncNo and subNo are set before the first request below
        // uses them.
        getIntentValues();

        initialize();

        ImageView visitBack = findViewById(R.id.visitBack);
        visitBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // The stored selection is emptied so the next time this screen opens, the recall
                // button does not send ticks left from this visit.
                SharedPreferences sharedPreferences = getSharedPreferences("Selected Recalls", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("recallList", "");
                editor.apply();
            }
        });

        LinearLayout homeLayout = findViewById(R.id.drawer_menu_layouts);
        homeLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), BaseActivity.class);
                startActivity(i);
            }
        });

        Button recallBtn = findViewById(R.id.recall_button);

        recallBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The network is checked first. An empty stored string means no row is ticked,
                // since checked and unChecked write "" when their list is empty.
                if (isNetworkConnected()) {
                    SharedPreferences sharedPreferences = RecallDetailsActivity.this.getSharedPreferences
                            ("Selected Recalls",
                                    MODE_PRIVATE);
                    if (!sharedPreferences.getString("recallList", "").equals("")) {
                        insertRecall(subEncNo, sharedPreferences.getString("recallList", ""));
                    } else {
                        snackBar("Select atleast one checkbox to Recall");
                    }

                } else {
                    noInternetSnackbar();
                }
            }
        });

        LinearLayout selectAll = findViewById(R.id.selectAll_Layout);
        selectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The toggle is driven by the stored "allSelect" flag rather than by the rows, so
                // a tap flips between ticking every row and clearing every row.
                SharedPreferences selectshare = getSharedPreferences("RecallSelect", MODE_PRIVATE);
                SharedPreferences.Editor editsel = selectshare.edit();
                boolean selectAll = selectshare.getBoolean("allSelect", false);
                if(selectAll) {

                    selecttxt.setText("Select All");
                    checkbtnImg = findViewById(R.id.selectAllimg);
                    checkbtnImg.setImageResource(R.drawable.uncheck);
                    editsel.putBoolean("allSelect",false);

                    // The model flags and the stored "recallList" change for every row, including
                    // rows off the screen that notifyDataSetChanged does not rebind.
                    for (int k = 0; k < patientListModels.size(); k++) {
                        patientListModels.get(k).setChecked(false);
                        recallDetailsAdapter.unChecked(k);
                    }
                }else {

                    selecttxt.setText("Unselect");
                    editsel.putBoolean("allSelect",true);
                    checkbtnImg = findViewById(R.id.selectAllimg);
                    checkbtnImg.setImageResource(R.drawable.check);

                    for (int k = 0; k < patientListModels.size(); k++) {
                        patientListModels.get(k).setChecked(true);
                        recallDetailsAdapter.checked(k);
                    }

                }

                editsel.apply();

                // Before the first response arrives, recallDetailsAdapter is still null and there
                // are no rows to redraw.
                if (recallDetailsAdapter != null) recallDetailsAdapter.notifyDataSetChanged();
            }
        });

        // "1" marks the first load, whose response builds the adapters. Later loads from the
        // spinner pass "0" and only refresh them.
        getValuesFromJson(subEncNo,subNo,"1");

        // Assigned after the fetch is queued. This is still in time because Volley delivers the
        // response on the main thread, after onCreate has returned.
        spinner = findViewById(R.id.spinner);
// Spinner click listener
        spinner.setOnItemSelectedListener(this);
    }

    @Override
    public void onBackPressed() {
        // Same clearing as the back arrow, so a system back press also leaves no stored selection
        // behind.
        SharedPreferences.Editor editor = getSharedPreferences("Selected Recalls", Context
                .MODE_PRIVATE).edit();
        editor.putString("recallList", "");
        editor.apply();
        super.onBackPressed();
    }

    private void initialize()
    {
        patientName = findViewById(R.id.patientName);
        patientId = findViewById(R.id.patientId);
        gender = findViewById(R.id.gender);
        age = findViewById(R.id.age);
        selecttxt = findViewById(R.id.selectAll);
    }

    private void getIntentValues()
    {
        // Every extra is read without a null check, so the caller must supply all six strings.
        pName = this.getIntent().getExtras().getString("patientName");
        pId = this.getIntent().getExtras().getString("patientId");
        pGender = this.getIntent().getExtras().getString("patientGender");
        pAge = this.getIntent().getExtras().getString("patientAge");
        subEncNo = this.getIntent().getExtras().getString("subjectEncounterNo");
        subNo = this.getIntent().getExtras().getString("subjectNo");
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The spinner fires this when its adapter is first set, so a second fetch follows the
        // initial one. The selected visit becomes the one loaded and recalled.
        subEncNo = visitsListData.get(position).getSubjectEncounterNo();
        subNo = visitsListData.get(position).getSubjectNo();
        getValuesFromJson(subEncNo,subNo,"0");
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    private void getValuesFromJson(String subjectEncounterNo, String subjectNo, final String way)
    {
        // Shown here and dismissed in whichever listener runs, success or error.
        mprProgressDialog.show();
        RequestQueue queue = VolleyQueue.get(this);
        // Tenant, branch and user numbers come from the "User" preferences and default to "" if
        // absent. The editor made on the next line is not used.
        SharedPreferences sharedPreferencesDetails = getSharedPreferences("User", MODE_PRIVATE);
        SharedPreferences.Editor sharedPreferencesEditor = sharedPreferencesDetails.edit();
        // Read lazily in getHeaders, so the token in storage when Volley builds the request is the
        // one sent.
        final SharedPreferences getToken = getSharedPreferences("GetToken", MODE_PRIVATE);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("TenantNo", sharedPreferencesDetails.getString("TenantNo",""));
            jsonObject.put("TenantBranchNo", sharedPreferencesDetails.getString("TenantBranchNo", ""));
            jsonObject.put("SubjectEncounterNo", subjectEncounterNo);
            jsonObject.put("SubjectNo", subjectNo);
            jsonObject.put("UserNo", sharedPreferencesDetails.getString("UserNo", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The body is sent as JSON to the recall-details endpoint, with a bearer token and JSON
        // content type set in the overrides below.
        String url = Constants.getRecallServiceDetails;

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // The dialog is dismissed first so it closes even if parsing below
                            // throws. The error path dismisses it as well.
                            mprProgressDialog.dismiss();
                            // Emptied when the answer arrives, so that the spinner and list never
                            // lay out rows that are gone.
                            patientListModels.clear();
                            visitsListData.clear();

                            Log.i(TAG, "LoginFragment onResponse: " + response);
                            // Data is filled in only for HTTP 200 with Status "1". Any other
                            // answer shows the server's Message, and the lists stay empty because
                            // they were cleared above.
                            if (statusCode==HttpURLConnection.HTTP_OK)
                            {
                                if (response.getString("Status").equals("1"))
                                {
                                    patientName.setText(response.getString("PatientName"));
                                    patientId.setText(response.getString("PatientId"));
                                    age.setText(response.getString("Age"));
                                    gender.setText(response.getString("Gender"));
                                    // VisitServiceDetails arrives as a string holding a JSON
                                    // array. Each element gives one row, its ServiceName as the
                                    // label and its OrderListNo as the value that gets recalled.
                                    JSONArray jsonArray = new JSONArray(response.getString("VisitServiceDetails"));
                                    for (int i =0; i<jsonArray.length(); i++)
                                    {

                                        JSONObject object = jsonArray.getJSONObject(i);
                                        patientListModels.add((new PatientListModels(
                                                object.getString("ServiceName"),
                                                object.getString("OrderListNo")
                                        )));

                                    }
                                    Log.i("obj", "approvalListModels: "+patientListModels.size());

                                    // PatientVisits is parsed the same way. Each visit keeps
                                    // VisitId for display and the two numbers needed to load that
                                    // visit.
                                    JSONArray visitArray = new JSONArray(response.getString("PatientVisits"));
                                    for(int i=0; i<visitArray.length(); i++)
                                    {
                                        JSONObject object = visitArray.getJSONObject(i);
                                        visitsListData.add(new PatientListModels(
                                                object.getString("VisitId"),
                                                object.getString("SubjectEncounterNo"),
                                                object.getString("SubjectNo")));
                                    }
                                }
                                else
                                {
                                    snackBar(response.getString("Message"));
                                }

                            }
                            else
                            {
                                snackBar(response.getString("Message"));
                            }

                            // The "0" branch relies on both adapters already existing, which holds
                            // once the "1" load has reached setAdapters. If reading "Message"
                            // above throws, the catch skips this step entirely.
                            if(!way.equals("0"))
                            {
                                setAdapters(patientListModels);
                            }
                            else {
                                // Notifying is enough here because the adapters hold these same
                                // list instances, which were just cleared and refilled.
                                recallDetailsAdapter.notifyDataSetChanged();
                                customAdapter.notifyDataSetChanged();

                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                mprProgressDialog.dismiss();
                // networkResponse is null when no HTTP response arrived, for example on a timeout.
                if (error.networkResponse == null) { snackBar("Could not reach the server. Please try again."); return; }
                // The error body is expected to be JSON with an "error" field. If it is not, the
                // parse throws and no message is shown.
                try {
                    Log.i(TAG, "onErrorResponse: " + new String(error.networkResponse.data, "UTF-8"));
                    JSONObject jsonObject = new JSONObject(new String(error.networkResponse.data, "UTF-8"));
                    snackBar(jsonObject.getString("error"));
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        })
        {
            @Override
            public Map<String, String> getHeaders() {

                Map<String,String> map = new HashMap<>();
                // Bearer token from the "GetToken" preferences, "" if none is stored.
                map.put("Authorization", "Bearer "+getToken.getString("access_token",""));
                map.put("Accept", "application/json");
                return map;
            }

            @Override
            public Response<JSONObject> parseNetworkResponse(NetworkResponse response)
            {
                // Runs before onResponse, which is why onResponse can test statusCode.
                statusCode = response.statusCode;
                Log.i(TAG, "parseNetworkResponse: "+statusCode);
                return super.parseNetworkResponse(response);
            }


            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };

        queue.add(jsonObjectRequest);
    }

    /**
     * Posts the comma-joined OrderListNo string for one encounter. On success it clears the
     * selection and closes the screen with a result.
     */
    private void insertRecall(String subjectEncounterNo, String orderListNos)
    {
        mprProgressDialog.show();
        RequestQueue queue = VolleyQueue.get(this);
        SharedPreferences sharedPreferencesDetails = getSharedPreferences("User", MODE_PRIVATE);
        SharedPreferences.Editor sharedPreferencesEditor = sharedPreferencesDetails.edit();
        final SharedPreferences getToken = getSharedPreferences("GetToken", MODE_PRIVATE);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("TenantNo", sharedPreferencesDetails.getString("TenantNo",""));
            jsonObject.put("TenantBranchNo", sharedPreferencesDetails.getString("TenantBranchNo", ""));
            jsonObject.put("UserNo", sharedPreferencesDetails.getString("UserNo", ""));
            jsonObject.put("SubjectEncounterNo", subjectEncounterNo);
            // Sent as one string such as "12,34" rather than as a JSON array.
            jsonObject.put("OrderListNos", orderListNos);

        } catch (Exception e) {
            e.printStackTrace();
        }

        String url = Constants.getInsertRecall;

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            mprProgressDialog.dismiss();

                            Log.i(TAG, "LoginFragment onResponse: " + response);
                            // The outcome checks match getValuesFromJson: HTTP 200 with Status "1"
                            // counts as success, and anything else only shows Message.
                            if (statusCode==HttpURLConnection.HTTP_OK)
                            {
                                if (response.getString("Status").equals("1"))
                                {
                                    snackBar(response.getString("Message"));

                                    // Cleared on success, so that a stored selection cannot be
                                    // sent a second time.
                                    SharedPreferences sharedPreferences = getSharedPreferences("Selected Recalls",
                                            MODE_PRIVATE);
                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    editor.putString("recallList", "");
                                    editor.apply();

                                    // Only the model flags are reset. The rows are not redrawn
                                    // because the screen closes shortly after.
                                    for (int k = 0; k < patientListModels.size(); k++) {
                                        patientListModels.get(k).setChecked(false);
                                    }

                                    // Delayed rather than immediate, so the success snackbar shown
                                    // above stays visible before the activity closes.
                                    finishAfterDelay();
                                }
                                else
                                {
                                    snackBar(response.getString("Message"));
                                }

                            }
                            else
                            {
                                snackBar(response.getString("Message"));
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                mprProgressDialog.dismiss();
                if (error.networkResponse == null) { snackBar("Could not reach the server. Please try again."); return; }
                try {
                    Log.i(TAG, "onErrorResponse: " + new String(error.networkResponse.data, "UTF-8"));
                    JSONObject jsonObject = new JSONObject(new String(error.networkResponse.data, "UTF-8"));
                    snackBar(jsonObject.getString("error"));
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        })
        {
            @Override
            public Map<String, String> getHeaders() {

                Map<String,String> map = new HashMap<>();
                map.put("Authorization", "Bearer "+getToken.getString("access_token",""));
                map.put("Accept", "application/json");
                return map;
            }

            @Override
            public Response<JSONObject> parseNetworkResponse(NetworkResponse response)
            {
                statusCode = response.statusCode;
                Log.i(TAG, "parseNetworkResponse: "+statusCode);
                return super.parseNetworkResponse(response);
            }


            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };

        queue.add(jsonObjectRequest);
    }

    /**
     * Posts a one-shot task to the main thread that ends the screen two seconds after a successful
     * recall.
     */
    private void finishAfterDelay()
    {
        (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {

                Intent intent = new Intent();
                intent.setData(Uri.parse("Recall"));
                // RESULT_OK with the data URI "Recall" is what the calling screen receives.
                setResult(Activity.RESULT_OK, intent);

                finish();
            }
        }, 2000);
    }

    /**
     * Builds both adapters on the first response. Setting the spinner adapter fires
     * onItemSelected, which starts a "0" reload for the selected visit.
     */
    private void setAdapters(ArrayList<PatientListModels> patientListModels)
    {
        RecyclerView recyclerView = findViewById(R.id.visitList);
        ViewCompat.setNestedScrollingEnabled(recyclerView, false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // The adapter takes the list by reference, so later refills of patientListModels reach it
        // without building a new adapter.
        recallDetailsAdapter = new RecallDetailsAdapter(RecallDetailsActivity.this, patientListModels);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.animate();
        recyclerView.setAdapter(recallDetailsAdapter);

        customAdapter = new CustomAdapter(RecallDetailsActivity.this, visitsListData);
        spinner.setAdapter(customAdapter);
        // Puts the spinner on the visit the screen opened with. If several entries share subEncNo,
        // the last one wins. With no match the spinner stays on position 0, and that visit is then
        // loaded.
        for (int i = 0; i < visitsListData.size(); i++)
            if (visitsListData.get(i).getSubjectEncounterNo().equals(subEncNo)) spinner.setSelection(i);


    }

    private void snackBar(String msg) {
        // Short snackbar on the activity's root content view, used for every server and validation
        // message.
        Snackbar.make(findViewById(android.R.id.content), msg, Snackbar.LENGTH_SHORT).show();
    }

    private void noInternetSnackbar() {
        // Long duration and a colored background set this message apart from the short server
        // messages.
        Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), "No Internet Connection", Snackbar
                .LENGTH_LONG);
        // Changing background color
        View sbView = snackbar.getView();
        sbView.setBackgroundColor(getResources().getColor(R.color.colorBookmark));
        snackbar.show();
    }

    /**
     * Also counts a network that is still connecting as available.
     */
    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.isConnectedOrConnecting();
    }

    /**
     * One checkbox row per service. Every tick change rewrites the stored "recallList" string from
     * selectedServices, which holds the ticked OrderListNos in the order they were ticked.
     */
    private class RecallDetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


        private static final int TYPE_HEADER = 0;
        private static final int TYPE_ITEM = 2;
        private static final int TYPE_GROUP = 1;
        View itemView = null;
        Activity activity;
        /**
         * OrderListNos currently ticked. The loop in checked and unChecked removes repeats, so
         * each number appears once.
         */
        ArrayList<String> selectedServices = new ArrayList<String>();

        private ArrayList<PatientListModels> patientListModels;

        public RecallDetailsAdapter(Activity activity,ArrayList<PatientListModels> patientListModels) {
            this.activity = activity;
            this.patientListModels = patientListModels;

        }

        // Create new views (invoked by the layout manager)
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view

           itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_recall_details, parent, false);


            return new MyViewHolder(itemView);

        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

            try {

                // Binding replays the model's flag through checked or unChecked. The stored string
                // therefore also follows any row that was ticked through the select-all loop.
                final PatientListModels model = patientListModels.get(position);

                final MyViewHolder viewHolder = (MyViewHolder) holder;

                viewHolder.recallCheck.setText(model.getServiceName());
                // A fresh list per bind, which the listener below fills through the activity
                // field.
                selectedStrings = new ArrayList<String>();


                // The listener left over from a recycled row is taken off first, so setting the
                // checkbox here does not fire it for the row it was bound to before.
                viewHolder.recallCheck.setOnCheckedChangeListener(null);
                // Set while the listener is detached, so restoring the state cannot trigger the
                // select-all header logic.
                if(model.isChecked())
                {
                    viewHolder.recallCheck.setChecked(true);
                    checked(position);
                } else {
                    viewHolder.recallCheck.setChecked(false);
                    unChecked(position);
                }

                viewHolder.recallCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                    {
                        // Kept on the model, so the row shows the tick again when it is rebound.
                        model.setChecked(isChecked);
                        if (isChecked)
                        {
                            checked(position);

                            // Once the ticks counted since the last bind reach the row count, the
                            // header switches to its ticked "Unselect" state.
                            selectedStrings.add(viewHolder.recallCheck.getText().toString());
                            if (patientListModels.size() == selectedStrings.size())
                            {
                                updateSelectAllHeader("unselect");
                            }

                        }
                        else
                        {
                            unChecked(position);

                            // Any untick that leaves fewer counted ticks than rows puts the header
                            // back to "Select All".
                            selectedStrings.remove(viewHolder.recallCheck.getText().toString());
                            if(patientListModels.size() != selectedStrings.size())
                            {
                                updateSelectAllHeader("select");
                            }
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Removes one row's OrderListNo, collapses repeats, and stores the result. When nothing is
         * left, the stored value is "", which the recall button reads as no selection.
         */
        private void unChecked(int position)
        {
            // remove(Object) takes out the first match. One call is enough because each previous
            // call left no repeats.
            selectedServices.remove(patientListModels.get(position).getOrderListNo());
            Log.d("Notifi length","onClick: "+ selectedServices.size());
            ArrayList<String> list = new ArrayList<>();
            // Walks selectedServices, keeping the first copy of each number in list and deleting
            // later copies from selectedServices itself.
            Iterator<String> iterator =selectedServices.iterator();
            String s;
            while (iterator.hasNext()){
                s=iterator.next();
                if(list.contains(s)){
                    iterator.remove();
                }else{
                    list.add(s);
                }
            }
            Log.i("ajhgisdasf", "getView: "+list.size());
            Log.i("list witylfaf", "list with comma: "+list.toString().replace(", ", ",").replaceAll("[\\[.\\]]",""));


            // list.toString() gives "[12, 34]". Replacing ", " gives "[12,34]", and the character
            // class then deletes every '[', ']' and '.', giving "12,34". An empty list gives "[]",
            // which becomes "".
            String commaList = list.toString().replace(", ", ",").replaceAll("[\\[.\\]]","");

            SharedPreferences.Editor editor = activity.getSharedPreferences("Selected Recalls", MODE_PRIVATE).edit();
            editor.putString("recallList", commaList);
            editor.apply();
        }

        /**
         * Adds one row's OrderListNo, then dedupes and stores it exactly as unChecked does. Adding
         * an already-ticked number leaves the string unchanged.
         */
        private void checked(int position)
        {
            // Appended at the end, so the stored string follows the order in which rows were
            // ticked.
            selectedServices.add(patientListModels.get(position).getOrderListNo());
            ArrayList<String> list = new ArrayList<>();
            Iterator<String> iterator =selectedServices.iterator();
            String s;
            while (iterator.hasNext()){
                s=iterator.next();
                if(list.contains(s)){
                    iterator.remove();
                }else{
                    list.add(s);
                }
            }
            Log.i("ajhgisdasf", "getView: "+list.size());
            Log.i("list witylfaf", "list with comma: "+list.toString().replace(", ", ",").replaceAll("[\\[.\\]]",""));


            // Same formatting as in unChecked. For example, ticking 12 and then 34 stores "12,34".
            String commaList = list.toString().replace(", ", ",").replaceAll("[\\[.\\]]","");

            SharedPreferences.Editor editor = activity.getSharedPreferences("Selected Recalls", MODE_PRIVATE).edit();
            editor.putString("recallList", commaList);
            editor.apply();
        }


        // get the size of the dataset(invoked by the layout manager)
        @Override
        public int getItemCount() {

            return patientListModels.size();
        }

        /**
         * Holds the row's single checkbox, which shows the service name and carries the tick.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {

            CheckBox recallCheck;

            public MyViewHolder(View itemView) {
                super(itemView);
                recallCheck = itemView.findViewById(R.id.recallCheck);

            }
        }
    }

    /**
     * Spinner adapter over the visit list, showing each VisitId in white text.
     */
    class CustomAdapter extends BaseAdapter {
        Context context;
        ArrayList<PatientListModels> visitsListData = new ArrayList<>();
        private LayoutInflater lInflater;

        public CustomAdapter(Context context, ArrayList<PatientListModels> visitsListData) {
            this.context = context;
            this.visitsListData = visitsListData;
            lInflater = LayoutInflater.from(context);
            lInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        @Override
        public int getCount() {
            // Covers a null list by reporting no entries.
            if(visitsListData!=null) {
                return visitsListData.size();
            } else
                {
                return 0;
            }
        }

        /**
         * Returns null and 0 because nothing reads items or ids back. onItemSelected indexes
         * visitsListData by position directly.
         */
        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        /**
         * Inflates a new row every time instead of reusing convertView. BaseAdapter sends dropdown
         * rows through here too, so both use this layout.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final View view;

                view = lInflater.inflate(R.layout.spinner_simple, parent, false);



            PatientListModels listModels = visitsListData.get(position);
            TextView visitIdText = view.findViewById(R.id.text1);
            // White text is set in code, so the layout's own color does not show.
            visitIdText.setTextColor(context.getResources().getColor(R.color.white));
            visitIdText.setText(listModels.getVisitId());



            return view;
        }
    }

    /**
     * Switches the select-all label and icon. Both callers pass string literals, which Java
     * interns, so == matches "select". Any other value, such as "unselect", shows the ticked
     * state.
     */
    private void updateSelectAllHeader(String type) {
        if (type == "select") {
            selecttxt.setText("Select All");
            checkbtnImg = findViewById(R.id.selectAllimg);
            checkbtnImg.setImageResource(R.drawable.uncheck);
        }else{
            selecttxt.setText("Unselect");
            checkbtnImg = findViewById(R.id.selectAllimg);
            checkbtnImg.setImageResource(R.drawable.check);
        }
    }
}
