/*
 * Binds each PatientListModels entry to one row_visit_list row, copying five of its text fields
 * into the row's views. The view holder looks the views up once per inflated row, so rebinding a
 * recycled row only sets text.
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

/**
 * Rows of a visit's services: department, service, sample type, barcode and status. The list is
 * held by reference, so callers refill it and notify the adapter.
 */
public class VisitListAdapter extends RecyclerView.Adapter<VisitListAdapter.MyViewHolder> {

    /**
     * Must not be null: getItemCount and binding read it without a check.
     */
    ArrayList<PatientListModels> patientListModels;
    Activity activity;

    public VisitListAdapter(Activity activity, ArrayList<PatientListModels> patientListModels) {
        this.activity = activity;
        this.patientListModels = patientListModels;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself; the parent is
        // still passed so the row's layout params are applied.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_visit_list, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // position comes from the RecyclerView and lies between 0 and getItemCount() - 1, so the
        // list must not shrink without the adapter being told.
        PatientListModels obj = patientListModels.get(position);
        holder.departmentName.setText(obj.getDepartmentName());
        holder.serviceName.setText(obj.getServiceName());
        holder.sampleName.setText(obj.getSampleType());
        holder.barcodeNo.setText(obj.getBarcode());
        holder.registeredStatus.setText(obj.getStatus());
    }

    @Override
    public int getItemCount() {
        return patientListModels.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView departmentName, serviceName, sampleName, barcodeNo, registeredStatus;

        public MyViewHolder(View view) {
            super(view);
            departmentName = view.findViewById(R.id.departmentName);
            serviceName = view.findViewById(R.id.serviceName);
            sampleName = view.findViewById(R.id.sampleName);
            barcodeNo = view.findViewById(R.id.barcodeNo);
            registeredStatus = view.findViewById(R.id.registeredStatus);
        }
    }
}
