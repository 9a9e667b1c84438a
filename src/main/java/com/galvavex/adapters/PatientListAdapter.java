/*
 * Shows one row per patient model with the name, age and gender joined in one text view and the
 * visit id in another. The adapter uses the caller's list as given, and both the count and each
 * row's data come from it.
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

public class PatientListAdapter extends RecyclerView.Adapter<PatientListAdapter.MyViewHolder> {

    ArrayList<PatientListModels> patientListModels;
    Activity activity;

    public PatientListAdapter(Activity activity, ArrayList<PatientListModels> patientListModels) {
        this.activity = activity;
        this.patientListModels = patientListModels;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_patient_list, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        try {
            PatientListModels obj = patientListModels.get(position);
            // Name "A", age "34" and gender "F" give "A 34/F"; a null part prints as "null".
            String name = obj.getPatientName() + " " + obj.getPatientAge() + "/" + obj.getPatientGender();
            holder.patientName.setText(name);
            holder.visitId.setText(obj.getVisitId());
        } catch (Exception e) {
            // An exception, such as a position outside the list, only prints a stack trace, and
            // the row keeps whatever text its holder showed before.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // A null list passed to the constructor makes this throw.
        return patientListModels.size();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView patientName, visitId;

        public MyViewHolder(View view) {
            super(view);
            patientName = view.findViewById(R.id.patientName);
            visitId = view.findViewById(R.id.visitId);
        }
    }
}
