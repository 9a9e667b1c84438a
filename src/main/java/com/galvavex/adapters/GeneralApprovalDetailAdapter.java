/*
 * Shows one row per department of a general approval result, each holding a "Department :" label,
 * the department name and a nested vertical list of that department's groups driven by
 * GeneralGroupSubAdapter. Both the row count and binding read departmentsBeanArray, so a position
 * indexes a department. buttonClicked is a separate entry point: it opens a notes dialog and, on
 * submit, writes the text into the matching services of one department and into shared
 * preferences. Errors while binding or building the dialog are caught and shown as a short
 * snackbar holding the exception text.
 */
package com.galvavex.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvavex.R;
import com.galvavex.commons.ProgressBarStyle;
import com.galvavex.modals.ApprovalListModels;
import com.galvavex.modals.GeneralApprovalGetSet;

import java.util.ArrayList;

public class GeneralApprovalDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Static, so one dialog slot is shared by every instance of this adapter; each new header
     * holder replaces it with a fresh progress dialog built for the activity.
     */
    private static Dialog mprProgressDialog;
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_GROUP = 1;
    private static final int TYPE_ITEM = 2;
    ArrayList<ApprovalListModels> approvalListModels = new ArrayList<>();
    View itemView;
    Activity activity;
    ArrayList<GeneralApprovalGetSet.DepartmentsBean> departmentsBeanArray;

    public GeneralApprovalDetailAdapter(Activity activity, ArrayList<ApprovalListModels> approvalListModels,
                                        ArrayList<GeneralApprovalGetSet.DepartmentsBean> departmentsBeanArray) {
        this.activity = activity;
        this.approvalListModels = approvalListModels;
        this.departmentsBeanArray = departmentsBeanArray;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row is inflated from row_header whatever viewType is passed, so each holder is a
        // MyHeaderHolder and the cast in onBindViewHolder holds.
        itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_header, parent, false);
        return new MyHeaderHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            try {
                // Any exception thrown while binding is caught below; its stack trace is printed
                // and its text shown in a snackbar, which can leave the row partly filled.
                MyHeaderHolder headerHolder = (MyHeaderHolder) holder;
                headerHolder.headerTitle.setText("Department :");
                headerHolder.headerValue.setText(departmentsBeanArray.get(position).getDepartmentName());

                // A new layout manager and a new GeneralGroupSubAdapter are made on every bind, so
                // a holder reused for this position shows the groups of the department now at it.
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
                headerHolder.recycler_groupView.setLayoutManager(linearLayoutManager);
                GeneralGroupSubAdapter recyclerViewAdapter = new GeneralGroupSubAdapter(activity, departmentsBeanArray.get(position).getGroups());
                headerHolder.recycler_groupView.setAdapter(recyclerViewAdapter);

            } catch (Exception e) {
                e.printStackTrace();
                snackBar(e.toString());
            }
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes each row its own view type, so RecyclerView only reuses a
        // holder for the position it was created for; onCreateViewHolder ignores the value.
        return position;
    }

    @Override
    public int getItemCount() {
        // The row count follows departmentsBeanArray, not approvalListModels.
        return departmentsBeanArray.size();
    }

    /**
     * Holds the views of a single result row: notes, edit and delta buttons, service name, unit,
     * range image, editable result and reference value. Exceptions during lookup go to the outer
     * snackBar.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView referenceValue, serviceName, result_unit;
        public ImageButton imageButton, graph, editimage;
        public ImageView rangeValue;
        EditText editResult;

        public MyViewHolder(View view) {
            super(view);
            try {
                imageButton = view.findViewById(R.id.Notes_Report);
                editimage = view.findViewById(R.id.Edit_Report);
                graph = view.findViewById(R.id.Delta_report);
                serviceName = view.findViewById(R.id.service_name);
                result_unit = view.findViewById(R.id.result_unit);
                rangeValue = view.findViewById(R.id.rangeValue);
                editResult = view.findViewById(R.id.editResult);
                referenceValue = view.findViewById(R.id.referenceValue);


            } catch (Exception e) {
                snackBar(e.toString());
            }
        }
    }

    /**
     * Header row with its title, the department name and the nested list that shows that
     * department's groups.
     */
    public class MyHeaderHolder extends RecyclerView.ViewHolder {
        RecyclerView recycler_groupView;
        TextView headerValue, headerTitle;

        public MyHeaderHolder(View view) {
            super(view);
            headerValue = view.findViewById(R.id.headerValue);
            headerTitle = view.findViewById(R.id.headerTitle);
            mprProgressDialog = ProgressBarStyle.getInstance().createProgressDialog(activity);
            recycler_groupView = view.findViewById(R.id.recycler_groupview);
        }
    }

    /**
     * The position indexes the department; the note goes on the service of that department whose
     * OrderDetailNo is the one of models, which also supplies the starting note text.
     */
    public void buttonClicked(ApprovalListModels models, final ArrayList<GeneralApprovalGetSet.DepartmentsBean> departmentsBeanArray, final int position) {
        try {
            // This private preferences file keeps only the last submitted note under InterNotes,
            // whatever service it was for; each submit overwrites it.
            SharedPreferences sharedPreferences = activity.getSharedPreferences("GeneralApprovalService",
                    Context.MODE_PRIVATE);
            final SharedPreferences.Editor edit = sharedPreferences.edit();
            final View alertLayout = activity.getLayoutInflater().inflate(R.layout.notes_dialog, null);
            final AlertDialog.Builder alert = new AlertDialog.Builder(activity);
            alert.setView(alertLayout);
            alert.setCancelable(true);
            final AlertDialog alertDialog = alert.create();
            // The dialog window exists once create() has run, so its background is made
            // transparent here, before show().
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            alertDialog.show();
            final EditText Notes = alertLayout.findViewById(R.id.inter_notes);
            // The box starts with the note already on models, so submitting without edits writes
            // the same text back.
            Notes.setText(models.getInterNotes());
            Button submit = alertLayout.findViewById(R.id.submit);
            submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String text = Notes.getText().toString();
                    // Every group of the chosen department is scanned, and each service whose
                    // OrderDetailNo, turned into a string, equals the one on models gets the note;
                    // for example a service numbered 42 matches "42". Several matches all get it,
                    // and with no match the services stay unchanged while the text is still saved
                    // to preferences.
                    for (GeneralApprovalGetSet.DepartmentsBean.GroupsBean group : departmentsBeanArray.get(position).getGroups()) {
                        for (GeneralApprovalGetSet.DepartmentsBean.GroupsBean.ServicesBean service : group.getServices()) {
                            if (String.valueOf(service.getOrderDetailNo()).equals(models.getOrderDetailNo())) {
                                service.setInterNotes(text);
                            }
                        }
                    }
                    edit.putString("InterNotes", text);
                    edit.apply();
                    alertDialog.dismiss();
                    // The soft keyboard is hidden using the submit button's window token after the
                    // dialog is dismissed.
                    InputMethodManager imm = (InputMethodManager)alert.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            });
        } catch (Exception e) {
            snackBar(e.toString());
        }
    }

    private void snackBar(String msg) {
        // Shows msg briefly over the activity's content view; every catch block in this adapter
        // reports through it.
        Snackbar.make(activity.findViewById(android.R.id.content), msg, Snackbar.LENGTH_SHORT).show();
    }
}
