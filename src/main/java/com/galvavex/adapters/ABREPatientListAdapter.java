/*
 * Binds a list of PatientListModels to RecyclerView rows, each showing the patient's name, age and
 * gender in one text and the visit id in another. The list passed in is held by reference and
 * drives both the row count and the binding.
 */
package com.galvavex.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvavex.R;
import com.galvavex.modals.PatientListModels;

import java.util.ArrayList;

public class ABREPatientListAdapter extends RecyclerView.Adapter<ABREPatientListAdapter.MyViewHolder> {

    Activity activity;
    ArrayList<PatientListModels> patientListModels;
    View itemView;


    public ABREPatientListAdapter(Activity activity, ArrayList<PatientListModels> patientListModels) {
        this.activity = activity;
        this.patientListModels = patientListModels;
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // itemView is overwritten on each inflation, so the field only refers to the row created
        // most recently.
        itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_abre_patient_list, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        try {
            PatientListModels patientListDetails = patientListModels.get(position);
            // Name, age and gender are joined as, for example, name "N", age 30 and gender "M"
            // giving "N 30/M".
            holder.patientName.setText(patientListDetails.getPatientName() + " " + patientListDetails.getPatientAge() + "/" + patientListDetails.getPatientGender());
            holder.visitId.setText(patientListDetails.getVisitId());

        } catch (Exception e) {
            // A failure while binding is printed, and the row keeps whatever text it showed from
            // its earlier binding.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return patientListModels.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {


        TextView patientName, visitId;

        public MyViewHolder(View itemView) {
            super(itemView);

            patientName = itemView.findViewById(R.id.patientName);
            visitId = itemView.findViewById(R.id.visitId);
        }
    }
}
