/*
 * Shows AbreSublistDetails items in a RecyclerView, one row per item, each row showing only its
 * service name. The abreListModels list passed to the constructor is held by reference and drives
 * both the row count and the binding, so changes to that list appear only after the adapter is
 * notified.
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
import com.galvavex.views.abre_list.AbreSublistDetails;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ABREListAdapter extends RecyclerView.Adapter<ABREListAdapter.MyViewHolder> {

    String TAG = "roar";
    Activity activity;
    ArrayList<PatientListModels> patientListModels;
    ArrayList<AbreSublistDetails> abreListModels = new ArrayList<AbreSublistDetails>();
    int statusCode;
    JSONArray jsonArray = new JSONArray();
    JSONObject jsonnew = new JSONObject();


    /**
     * Only activity, jsonArray and abreListModels are kept; the list argument is not stored, and
     * abreListModels replaces the empty list the field starts with.
     */
    public ABREListAdapter(final Activity activity, ArrayList<AbreSublistDetails> list, JSONArray jsonArray, ArrayList<AbreSublistDetails> abreListModels) {
        this.activity = activity;
        this.jsonArray = jsonArray;
        this.abreListModels = abreListModels;
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.abresublistdetails, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        try {

            // Any exception while fetching or binding, such as a position past the list's end, is
            // printed, and the recycled row keeps the text from its previous binding.
            final AbreSublistDetails abreSublistDetails = abreListModels.get(position);
            holder.serviceName.setText(abreSublistDetails.getServiceName());

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public int getItemCount() {
        // The count reads the same list as onBindViewHolder, so every position passed to binding
        // falls within it.
        return abreListModels.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView serviceName;

        public MyViewHolder(final View itemView) {
            super(itemView);

            serviceName = itemView.findViewById(R.id.abre_sublistss);
        }
    }
}
