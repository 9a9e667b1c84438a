/*
 * Lists PatientListModels rows by service name, each with an edit icon that opens EditorActivity
 * for that row. The click passes the row's own subject encounter number and order list number,
 * plus an empty analyte template number, as extras.
 */
package com.galvavex.adapters;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvavex.R;
import com.galvavex.modals.PatientListModels;
import com.galvavex.views.abre_list.EditorActivity;

import java.util.ArrayList;

public class AnalytesListAdapter extends RecyclerView.Adapter<AnalytesListAdapter.MyViewHolder> {

    View itemView;
    Activity activity;
    ArrayList<PatientListModels> patientListModels;
    String subEncNo;


    /**
     * subEncNo is stored, but the click handler takes the encounter number from each row's model
     * instead.
     */
    public AnalytesListAdapter(Activity activity, ArrayList<PatientListModels> patientListModels,String subEncNo) {
        this.activity = activity;
        this.patientListModels = patientListModels;
        this.subEncNo=subEncNo;
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_analyte_list, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        try {
            // obj is effectively final, so the click listener can capture it; each bind installs a
            // new listener for this position's model, replacing the one from the row's earlier
            // binding.
            PatientListModels obj = patientListModels.get(position);
            holder.serviceName.setText(obj.getServiceName());

            holder.edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The extras use the keys SubjectEncounterNo, AnalyteTemplateNo and
                    // OrderListNo, and the receiving activity must read the same keys to get them.
                    activity.startActivity(new Intent(activity, EditorActivity.class)
                            .putExtra("SubjectEncounterNo",obj.getSubjectEncounterNo())
                            .putExtra("AnalyteTemplateNo","")
                            .putExtra("OrderListNo",obj.getOrderListNo())
                    );
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return patientListModels.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {


        TextView serviceName;
        ImageView edit;

        public MyViewHolder(View itemView) {
            super(itemView);

            serviceName = itemView.findViewById(R.id.serviceName);
            edit=itemView.findViewById(R.id.analyte_edit);
        }
    }
}
