/*
 * Feeds navigation drawer rows from a list of title strings, one row per string, each bound into
 * the drawer_items text view. The list passed to the constructor replaces the field's empty
 * starting list and is read directly for both the count and the binding.
 */
package com.galvavex.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvavex.R;

import java.util.ArrayList;

public class DrawerAdapter extends RecyclerView.Adapter<DrawerAdapter.DrawerHolder> {

    Activity activity;
    ArrayList<String> drawerList = new ArrayList<>();

    public DrawerAdapter(Activity activity,ArrayList<String> drawerList){
        this.activity = activity;
        this.drawerList= drawerList;
    }

    @Override
    public DrawerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_nav_drawer, parent, false);
        return new DrawerHolder(itemView);
    }

    @Override
    public void onBindViewHolder(DrawerHolder holder, int position) {
        // Unlike the other adapters here, binding has no try/catch, so an out-of-range position
        // throws; a null title shows as empty text.
        String title = drawerList.get(position);
        holder.title.setText(title);
    }


    @Override
    public int getItemCount() {
        return drawerList.size();
    }

    public class DrawerHolder extends RecyclerView.ViewHolder {

        public TextView title;

        public DrawerHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.drawer_items);
        }
    }
}
