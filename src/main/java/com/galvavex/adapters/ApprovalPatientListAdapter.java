/*
 * Shows approval rows for a list of PatientListModels, each with the patient's name, age and
 * gender in one text and the visit id in another. OnImageInterface declares a callback that
 * reports a row by its position, and the holder can act as a click listener that rebinds the whole
 * list.
 */
package com.galvavex.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvavex.R;
import com.galvavex.modals.PatientListModels;

import java.util.ArrayList;

public class ApprovalPatientListAdapter extends RecyclerView.Adapter<ApprovalPatientListAdapter.MyViewHolder> {

    Activity activity;
    /**
     * Starts null and is set by the constructor; getItemCount reads it directly, so the list
     * passed in must not be null.
     */
    ArrayList<PatientListModels> patientListModels = null;
    View itemView;

    OnImageInterface onImageInterface;

    /**
     * Callback contract for a click, identified by the clicked row's adapter position.
     */
    public interface OnImageInterface {
        void onImageClick(int position);
    }

    public ApprovalPatientListAdapter(Activity activity, ArrayList<PatientListModels> patientListModels) {
        this.activity = activity;
        this.patientListModels = patientListModels;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_general_approval_list, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        try {
            PatientListModels patientListDetails = patientListModels.get(position);
            // For example, name "N", age 40 and gender "F" give "N 40/F".
            String nameAgeGender = patientListDetails.getPatientName() + " " + patientListDetails.getPatientAge() + "/"+ patientListDetails.getPatientGender();
            holder.patientName.setText(nameAgeGender);
            holder.visitId.setText(patientListDetails.getVisitId());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    @Override
    public int getItemCount() {
        return patientListModels.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView patientName, visitId;
        public MyViewHolder(View itemView) {
            super(itemView);
            patientName = itemView.findViewById(R.id.approvalPatientName);
            visitId = itemView.findViewById(R.id.approvalVisitId);
        }

        /**
         * Logs the click and calls notifyDataSetChanged, which rebinds every visible row from the
         * current list.
         */
        @Override
        public void onClick(View view) {
            Log.i("af", "onClick: ");
            notifyDataSetChanged();
        }

    }
}
