/*
 * Fills a list with twenty rows of the same notification layout and binds no data to them; tapping
 * a row only writes a log line.
 */
package com.galvavex.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galvavex.R;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.MyViewHolder> {

    /**
     * Holds only the most recently inflated row view; each onCreateViewHolder call overwrites it.
     */
    View itemView;
    Activity activity;

    public NotificationAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_notiifcation, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        try {

            // The listener goes on this holder's own row view.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.i("bf", "onClick: ");
                }
            });
        } catch (Exception e){
            // Binding failures only print a stack trace; the row still shows.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // The count is fixed, not taken from any data, so the list always has twenty rows.
        return 20;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public MyViewHolder(View view) {
            super(view);
        }

        @Override
        public void onClick(View view) {
            Log.i("af", "onClick: ");
        }
    }
}
