/*
 * Shows one row per lab service for result approval, built from the list passed to the
 * constructor. A row whose service has analyte components becomes a grey header and holds a nested
 * list of those components. Each row has three buttons. The notes button edits the service's
 * internal notes. The edit button opens a dialog that rewrites the service's result and resets its
 * range bookmark. The graph button posts a delta-history request through Volley, fills the static
 * date and value lists from the reply, then starts DeltaGraphActivity. Errors are mostly reported
 * through a short Snackbar on the activity's content view.
 */
package com.galvavex.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.galvavex.R;
import com.galvavex.commons.Constants;
import com.galvavex.commons.VolleyQueue;
import com.galvavex.modals.GeneralApprovalGetSet;
import com.galvavex.modals.PatientListModels;
import com.galvavex.views.general_approval.DeltaGraphActivity;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lecho.lib.hellocharts.view.LineChartView;

import org.json.JSONArray;
import org.json.JSONObject;

public class GeneralServicesSubAdapter extends RecyclerView.Adapter<GeneralServicesSubAdapter.MyViewHolder> {
    ArrayList<PatientListModels> patientListModels = new ArrayList<>();
    /**
     * The constructor stores this list by reference without copying it, so edits made in the
     * dialogs change the same bean objects the caller holds.
     */
    List<GeneralApprovalGetSet.DepartmentsBean.GroupsBean.ServicesBean> servicesBeanArray;
    Activity activity;
    View itemView;
    LineChartView lineChartView;
    /**
     * Written by parseNetworkResponse and then read by onResponse for the same delta request.
     */
    int statusCode;
    /**
     * Holds the text from the most recent edit-dialog submit; each submit overwrites it.
     */
    String editedResult;
    /**
     * Static so the values outlive this adapter. The Intent that opens the graph carries no
     * extras, so these lists are the only data the request leaves behind. Each value pairs with
     * the date at the same index in resultDates.
     */
    public static ArrayList<String> resultValues = new ArrayList<>();
    public static ArrayList<String> resultDates = new ArrayList<>();

    /**
     * Only stores both arguments; rows are bound later, in onBindViewHolder.
     */
    public GeneralServicesSubAdapter(Activity activity, List<GeneralApprovalGetSet.DepartmentsBean.GroupsBean.ServicesBean> servicesBeanArray) {
        this.activity = activity;
        this.servicesBeanArray = servicesBeanArray;

    }

    /**
     * Caches every row view once per inflated layout, so rebinding a recycled row needs no further
     * lookups.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageButton imageButton;
        public ImageButton editimage;
        public ImageButton graph;
        public TextView serviceName;
        public TextView servicenameLabel;
        public TextView result_unit;
        public TextView referenceValue;
        public ImageView rangeValue;
        EditText editResult;
        RecyclerView recycler_analystservicesView;
        LinearLayout recycler_analystservicesLayout;
        LinearLayout editbox_btmId;
        LinearLayout result_layoutId;
        LinearLayout reference_layoutId;
        LinearLayout horizontalId;


        /**
         * findViewById returns null for an id the layout lacks rather than throwing. Any other
         * exception raised here is shown as a Snackbar, and the holder is still built.
         */
        public MyViewHolder(View view) {
            super(view);
            try {
                imageButton = view.findViewById(R.id.Notes_Report);
                editimage = view.findViewById(R.id.Edit_Report);
                graph = view.findViewById(R.id.Delta_report);
                serviceName = view.findViewById(R.id.service_name);
                servicenameLabel = view.findViewById(R.id.servicenameLabel);
                result_unit = view.findViewById(R.id.result_unit);
                referenceValue = view.findViewById(R.id.referenceValue);
                rangeValue = view.findViewById(R.id.rangeValue);
                editResult = view.findViewById(R.id.editResult);
                recycler_analystservicesView = view.findViewById(R.id.analystserviceLists);
                recycler_analystservicesLayout = view.findViewById(R.id.analystserviceLayout);
                editbox_btmId = view.findViewById(R.id.editbox_btm);
                result_layoutId = view.findViewById(R.id.result_layout);
                reference_layoutId = view.findViewById(R.id.reference_layout);
                horizontalId = view.findViewById(R.id.horizontal);

            } catch (Exception e) {
                snackBar(e.toString());
            }
        }


    }

    /**
     * Inflates with attachToRoot false, because RecyclerView attaches the row itself. Every holder
     * uses the same layout whatever the viewType.
     */
    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_result_approval_list, parent, false);
        return new MyViewHolder(view);
    }


    /**
     * Each listener captures the position given at bind time and reads the bean at that index when
     * clicked. The try covers the whole bind, so one bad bean shows a Snackbar and leaves that row
     * partly filled instead of crashing the list.
     */
    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
        try {

            holder.serviceName.setText(servicesBeanArray.get(position).getServiceName());
            // The bookmark flag is set only for numeric ("NU") results; other types show the white
            // one, as after an edit.
            if (servicesBeanArray.get(position).getResultType().equalsIgnoreCase("NU") == true) {
                // An empty flag or "N", in any case, gives the white bookmark. Any other flag,
                // such as "H", gives the plain bookmark.
                if (servicesBeanArray.get(position).getResultFlag().equalsIgnoreCase("") || servicesBeanArray.get(position).getResultFlag().equalsIgnoreCase("N") == true) {
                    holder.rangeValue.setImageResource(R.drawable.bookmarkwhite);
                } else {
                    holder.rangeValue.setImageResource(R.drawable.bookmark);
                }
            } else {
                holder.rangeValue.setImageResource(R.drawable.bookmarkwhite);
            }
            // Joins result, DIResult and unit with single spaces. For example "4.2", "" and
            // "mmol/L" show as "4.2  mmol/L", with two spaces where the middle part is empty.
            holder.result_unit.setText(servicesBeanArray.get(position).getResult() + " " + servicesBeanArray.get(position).getDIResult() + " " + servicesBeanArray.get(position).getUnit());
            holder.referenceValue.setText(servicesBeanArray.get(position).getReferenceRange());


            //result notes

            holder.imageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the notes dialog for the bean at this row's bound position.
                    buttonClicked(servicesBeanArray.get(position));
                }
            });

            //result editing

            holder.editimage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Results computed from formulas can't be edited; only a Snackbar appears and
                    // no dialog opens.
                    if (servicesBeanArray.get(position).isIsFormulas() == false) {

                        // Passes the current result so the dialog opens with it already in the
                        // field.
                        clicked(servicesBeanArray.get(position).getResult(), holder, servicesBeanArray.get(position));
                    } else {
                        snackBar("Not editable");
                    }
                }
            });


            //DeltaGraph
            holder.graph.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The three ids are sent as strings inside the JSON body.
                    String analyte_no = String.valueOf(servicesBeanArray.get(position).getAnalyteNo());
                    String analyte_component_no = String.valueOf(servicesBeanArray.get(position).getAnalytecomponentNo());
                    String subject_no = String.valueOf(servicesBeanArray.get(position).getSubjectNo());

                    // Only numeric results have a history to chart. Other types show "No Data
                    // Found" and send no request.
                    if (servicesBeanArray.get(position).getResultType().equalsIgnoreCase("NU") == true) {
                        DeltaChartService(analyte_no, analyte_component_no, subject_no);

                    } else {
                        snackBar("No Data Found");
                    }

                }
            });

            //AnalystComponent
            if (servicesBeanArray.get(position).getAnalyteComponents().size() != 0) {
                holder.recycler_analystservicesLayout.setVisibility(View.VISIBLE);
            } else {
                holder.recycler_analystservicesLayout.setVisibility(View.GONE);
            }


            //text

            if (servicesBeanArray.get(position).getAnalyteComponents().size() != 0) {
                holder.editbox_btmId.setVisibility(View.GONE);
                holder.servicenameLabel.setVisibility(View.GONE);
                holder.serviceName.setGravity(Gravity.CENTER);

                holder.serviceName.setTextSize(15);
                holder.serviceName.setTextColor(Color.parseColor("#ffffff"));
                holder.serviceName.setTypeface(holder.serviceName.getTypeface(), Typeface.BOLD);
                holder.result_layoutId.setVisibility(View.GONE);
                holder.reference_layoutId.setVisibility(View.GONE);


                GradientDrawable shape = new GradientDrawable();
                shape.setColor(Color.parseColor("#b7b7b7"));
                shape.setStroke(8, Color.parseColor("#000000"));
                // View.setBackground exists only from API 16 (Jelly Bean), so older devices use
                // the older setter.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    holder.horizontalId.setBackgroundDrawable(shape);
                } else {
                    holder.horizontalId.setBackground(shape);
                }
            } else {
                // A recycled holder gets back the layout's look of a service without components.
                holder.editbox_btmId.setVisibility(View.VISIBLE);
                holder.servicenameLabel.setVisibility(View.VISIBLE);
                holder.serviceName.setGravity(Gravity.TOP | Gravity.START);
                holder.serviceName.setTextSize(14);
                holder.serviceName.setTextColor(activity.getResources().getColor(R.color.primaryTextColor));
                holder.result_layoutId.setVisibility(View.VISIBLE);
                holder.reference_layoutId.setVisibility(View.VISIBLE);
                // Resource id 0 removes any header background left from an earlier bind.
                holder.horizontalId.setBackgroundResource(0);
            }
            //nested recyclerview

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
            holder.recycler_analystservicesView.setLayoutManager(linearLayoutManager);
            GeneralServicesSubAnalystComponentAdapter generalServicesSubAnalystComponentAdapter = new GeneralServicesSubAnalystComponentAdapter(activity, servicesBeanArray.get(position).getAnalyteComponents());
            holder.recycler_analystservicesView.setAdapter(generalServicesSubAnalystComponentAdapter);


        } catch (Exception e) {
            snackBar(e.toString());

        }


    }


    /**
     * Builds the delta-history request and queues it; the reply is handled asynchronously. Tenant,
     * branch and token are read from SharedPreferences written elsewhere, and the token goes into
     * the Authorization header. On a 200 reply whose Status is "1", the static lists are refilled
     * and the graph activity starts. Any other Status shows the server's Message.
     */
    private void DeltaChartService(String analyte_no, String analyte_component_no, String subject_no) {
        try {
            // Uses the shared queue from VolleyQueue rather than creating a new one for each
            // click.
            RequestQueue requestQueue = VolleyQueue.get(activity);
            SharedPreferences prefs = activity.getSharedPreferences("User", Context.MODE_PRIVATE);
            SharedPreferences DateString = activity.getSharedPreferences("DateArray", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();

            SharedPreferences gettoken = activity.getSharedPreferences("GetToken", Context.MODE_PRIVATE);
            SharedPreferences patientFiltersSelected = activity.getSharedPreferences("PatientFiltersSelected", Context.MODE_PRIVATE);

            //Adding Key-Value Pair
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("TenantNo", prefs.getString("TenantNo", ""));
                jsonObject.put("TenantBranchNo", prefs.getString("TenantBranchNo", ""));
                jsonObject.put("SubjectNo", subject_no);
                jsonObject.put("AnalyteNo", analyte_no);
                jsonObject.put("AnalayteComponentNo", analyte_component_no);
            } catch (Exception e) {
                e.printStackTrace();
            }

            patientListModels.clear();
            // JSON object Request
            JsonObjectRequest deltaRequest = new JsonObjectRequest(Request.Method.POST, Constants.getPathologyDeltaDetails, jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        Log.i("deltaResponse", "LoginFragment onResponse: " + response);
                        // Volley calls parseNetworkResponse on its worker thread before it
                        // delivers onResponse, so statusCode already holds this reply's code here.
                        // A success code other than 200 skips the block, and nothing is shown.
                        if (statusCode == HttpURLConnection.HTTP_OK) {
                            // "1" marks success. With any other value the server's Message is
                            // shown instead.
                            if (response.getString("Status").equals("1")) {
                                JSONArray deltaDetails = response.getJSONArray("DeltaDetails");

                                List<Integer> n_labmonth_num;
                                n_labmonth_num = new ArrayList<Integer>();
                                //Adding Values
                                n_labmonth_num.add(1);
                                n_labmonth_num.add(2);
                                n_labmonth_num.add(3);
                                n_labmonth_num.add(4);
                                n_labmonth_num.add(5);
                                n_labmonth_num.add(6);
                                n_labmonth_num.add(7);
                                n_labmonth_num.add(8);
                                n_labmonth_num.add(9);
                                n_labmonth_num.add(10);

                                if (deltaDetails != null) {
                                    resultDates.clear();
                                    resultValues.clear();
                                    // A reply with a single entry adds an extra "0" point before
                                    // it, so the chart gets two points. With three entries, each
                                    // list gets exactly three items. With zero entries, both lists
                                    // stay empty and the graph activity still starts.
                                    for (int i = 0; i < deltaDetails.length(); i++) {

                                        if (deltaDetails.length() == 1) {

                                            JSONObject jsonObject = deltaDetails.getJSONObject(i);
                                            String result_date = jsonObject.getString("ResultDate");
                                            // Only the text before the first space of ResultDate
                                            // is kept, which drops any time part that follows it.
                                            String[] split = result_date.split(" ");
                                            // resultDates and resultValues are static and are
                                            // cleared before each reply is added, so the graph
                                            // shows only this request's points; the two lists
                                            // grow in step, one date per value.
                                            resultDates.add("0");
                                            resultDates.add(split[0]);

                                            resultValues.add("0");
                                            resultValues.add(jsonObject.getString("ResultValue"));
                                        } else {
                                            JSONObject jsonObject = deltaDetails.getJSONObject(i);
                                            String result_date = jsonObject.getString("ResultDate");
                                            // Same date handling as the single-entry branch,
                                            // without the leading "0" point.
                                            String[] split = result_date.split(" ");

                                            resultDates.add(split[0]);

                                            resultValues.add(jsonObject.getString("ResultValue"));
                                        }


                                    }
                                    // Started once, after both lists are fully filled.
                                    activity.startActivity(new Intent(activity, DeltaGraphActivity.class));
                                }


                            } else {
                                // Status is not "1", so the server's own Message is shown as the
                                // Snackbar text.
                                snackBar(response.getString("Message"));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        snackBar(e.toString());
                    }


                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        // Decodes the error body as UTF-8 and logs it. On a timeout or a lost
                        // connection, networkResponse is null; the exception that follows is
                        // caught, so the user sees no message for a failed request.
                        Log.i(VolleyLog.TAG, "onErrorResponse: " + new String(error.networkResponse.data, "UTF-8"));
                        JSONObject response = new JSONObject(new String(error.networkResponse.data, "UTF-8"));


                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                }
            }) {

                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> params = new HashMap<String, String>();
                    // Sends the stored access token as a bearer credential on each request, and
                    // asks for a JSON reply.
                    params.put("Authorization", "Bearer " + gettoken.getString("access_token", ""));
                    params.put("Accept", "application/json");
                    return params;
                }

                @Override
                public Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                    // Records the HTTP status for onResponse, then keeps Volley's normal JSON
                    // parsing.
                    statusCode = response.statusCode;
                    Log.i(VolleyLog.TAG, "parseNetworkResponse: " + statusCode);
                    return super.parseNetworkResponse(response);
                }

                @Override
                public String getBodyContentType() {
                    // Overrides JsonObjectRequest's default content type with the bare JSON media
                    // type, without a charset parameter.
                    return "application/json";
                }
            };

            //Adding JsonObject Request to Request Queue
            requestQueue.add(deltaRequest);


        } catch (Exception e) {
            snackBar(e.toString());

        }
    }

    /**
     * Opens the result-edit dialog. On submit it stores the new text in the bean, recomputes the
     * row's bookmark and rewrites the row's result line in place. The list is not notified, so
     * only this holder's views change until the row is bound again.
     */
    private void clicked(String result, final MyViewHolder holder, GeneralApprovalGetSet.DepartmentsBean.GroupsBean.ServicesBean servicesBean) {
        View alertLayout = activity.getLayoutInflater().inflate(R.layout.edit_result, null);
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setView(alertLayout);
        alert.setCancelable(true);
        final AlertDialog dialog = alert.create();
        // A transparent window background leaves only the inflated layout's own drawing visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        ((EditText) alertLayout.findViewById(R.id.editResult)).setText(servicesBean.getInterNotes());

        int length = result.length();
        // Numeric results get a keypad that accepts digits and a decimal point but offers no minus
        // sign; other types get the normal text keyboard.
        if (servicesBean.getResultType().toString().equalsIgnoreCase("NU")) {
            ((EditText) alertLayout.findViewById(R.id.editResult)).setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(alertLayout.findViewById(R.id.editResult), InputMethodManager.SHOW_IMPLICIT);
        } else {
            ((EditText) alertLayout.findViewById(R.id.editResult)).setInputType(InputType.TYPE_CLASS_TEXT);
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(alertLayout.findViewById(R.id.editResult), InputMethodManager.SHOW_IMPLICIT);
        }
        // Tapping the field shows the cursor again.
        alertLayout.findViewById(R.id.editResult).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((EditText) alertLayout.findViewById(R.id.editResult)).setCursorVisible(true);

            }
        });
        alertLayout.findViewById(R.id.edit_resultsubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the input is checked, so an empty entry means reopening
                // the dialog to try again.
                dialog.dismiss();
                editedResult = ((EditText) alertLayout.findViewById(R.id.editResult)).getText().toString();
                // An empty entry only warns; the stored result and the row stay as they were.
                if (editedResult.equalsIgnoreCase("")) {
                    snackBar("Please Enter Result");
                    return;
                } else if (!editedResult.equalsIgnoreCase("")) {
                    // The bean's result changes even when the range check that follows fails.
                    servicesBean.setResult(editedResult);
                    if (servicesBean.getResultType().toString().equalsIgnoreCase("NU")) {
                        // A numeric result with an empty reference range leaves the bookmark
                        // unchanged.
                        if (!servicesBean.getReferenceRange().equalsIgnoreCase("")) {
                            // The reference range must look like "low-high", e.g. "3.5-5.0" gives
                            // 3.5 and 5.0, with both ends counting as in range. A negative low end,
                            // a range with no dash or an input that is not a number leaves the flag
                            // as it was; the result is still saved.
                            try {
                                // The limit of 5 caps the split at five parts; only the first two
                                // are read. For example, "3.5-5.0" splits into "3.5" and "5.0".
                                String[] parts = servicesBean.getReferenceRange().split("-", 5);
                                double fromReferenceRange = Double.parseDouble(String.valueOf((parts[0]).trim()));
                                double toReferenceRange = Double.parseDouble(String.valueOf(parts[1].trim()));
                                double editedValue = Double.parseDouble(editedResult.toString().trim());
                                // With the range 3.5-5.0, an entry of 6.1 fails the upper check
                                // and gets the plain bookmark. An entry of 5.0 passes and gets the
                                // white one.
                                if (editedValue >= fromReferenceRange && editedValue <= toReferenceRange) {
                                    holder.rangeValue.setImageResource(R.drawable.bookmarkwhite);

                                } else {
                                    holder.rangeValue.setImageResource(R.drawable.bookmark);

                                }
                            } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                                e.printStackTrace();
                            }
                        }


                    } else {
                        // Non-numeric results always get the white bookmark after an edit.
                        holder.rangeValue.setImageResource(R.drawable.bookmarkwhite);

                    }
                }

                // Reached only for non-empty input, because the empty case returns above. DIResult
                // and unit are re-read from the bean.
                holder.result_unit.setText(editedResult + " " + servicesBean.getDIResult() + " " + servicesBean.getUnit());

            }
        });
        ((EditText) alertLayout.findViewById(R.id.editResult)).setText(result);
        // Focus and the keyboard are requested after the text is set, so typing starts in the
        // result field.
        alertLayout.findViewById(R.id.editResult).requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(alertLayout.findViewById(R.id.editResult), InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Opens the notes dialog prefilled with the bean's internal notes. On submit it saves the text
     * to the bean and to SharedPreferences, then closes the dialog and hides the keyboard.
     */
    private void buttonClicked(GeneralApprovalGetSet.DepartmentsBean.GroupsBean.ServicesBean servicesBean) {
        try {
            // The notes go under one fixed key in this file, so each submit overwrites the notes
            // saved for any earlier service.
            SharedPreferences prefs = activity.getSharedPreferences("GeneralApprovalService", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            View alertLayout = activity.getLayoutInflater().inflate(R.layout.notes_dialog, null);
            AlertDialog.Builder alert = new AlertDialog.Builder(activity);
            alert.setView(alertLayout);
            alert.setCancelable(true);

            final AlertDialog dialog = alert.create();
            // A transparent window background leaves only the inflated layout's own drawing
            // visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();

            ((EditText) alertLayout.findViewById(R.id.inter_notes)).setText(servicesBean.getInterNotes());
            // Moves focus into the notes field and asks for the keyboard as soon as the dialog
            // appears.
            alertLayout.findViewById(R.id.inter_notes).requestFocus();
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(alertLayout.findViewById(R.id.inter_notes), InputMethodManager.SHOW_IMPLICIT);
            alertLayout.findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String notes = ((EditText) alertLayout.findViewById(R.id.inter_notes)).getText().toString();
                    servicesBean.setInterNotes(notes);
                    // apply() writes the preferences in the background, without blocking the
                    // click.
                    editor.putString("InterNotes", notes);
                    editor.apply();
                    dialog.dismiss();
                    // Uses the tapped button's window token to close the keyboard, which can still
                    // be showing after the dismiss.
                    InputMethodManager inputMethodManager = (InputMethodManager) alert.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            });

        } catch (Exception e) {
            snackBar(e.toString());

        }
    }


    /**
     * Attaches to the activity's root content view, so it works from any row or callback while the
     * activity's window exists.
     */
    private void snackBar(String msg) {
        Snackbar.make(activity.findViewById(android.R.id.content), msg, Snackbar.LENGTH_SHORT).show();
    }


    @Override
    public int getItemCount() {
        // One row per service bean, counting group headers, which hold their components in a
        // nested list.
        return servicesBeanArray.size();
    }


}
