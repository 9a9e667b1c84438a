/*
 * Binds the groups of one department: each row shows the group name when there is one, three
 * mutually exclusive check boxes for approve, recheck and recollect, and a nested list of the
 * group's services handed to GeneralServicesSubAdapter. The boxes are first set from the group's
 * flags, and only afterwards do listeners write user changes back into the same GroupsBean objects
 * the caller passed in. Ticking one box unticks the other two, and their own listeners then clear
 * the matching flags, so user input leaves at most one flag true. Exceptions while binding or
 * finding views are shown in a snackbar.
 */
package com.galvavex.adapters;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvavex.R;
import com.galvavex.modals.GeneralApprovalGetSet;

import java.util.List;

public class GeneralGroupSubAdapter extends RecyclerView.Adapter<GeneralGroupSubAdapter.MyViewHolder> {

    View itemView;
    Activity activity;
    /**
     * The caller's list of groups; the check-box listeners write the user's choices straight into
     * its GroupsBean objects.
     */
    List<GeneralApprovalGetSet.DepartmentsBean.GroupsBean> groupBeanArray;

    public GeneralGroupSubAdapter(Activity activity, List<GeneralApprovalGetSet.DepartmentsBean.GroupsBean> groupBeanArray) {
        this.activity = activity;
        this.groupBeanArray = groupBeanArray;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row is inflated from row_group; viewType is not used.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_group, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        try {
            // An empty or null group name hides the title and value; a name shows them again on a
            // recycled holder.
            if (TextUtils.isEmpty(groupBeanArray.get(position).getGroupName())) {
                holder.groupTitle.setVisibility(View.GONE);
                holder.groupValue.setVisibility(View.GONE);
                // A nameless group shows only its check boxes and services on a card lowered to
                // elevation 3; requestLayout makes the card measure again without the hidden text.
                holder.card_view.setCardElevation(3);
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) holder.card_view.getLayoutParams();
                holder.card_view.requestLayout();
            } else {
                holder.groupTitle.setVisibility(View.VISIBLE);
                holder.groupValue.setVisibility(View.VISIBLE);
                holder.groupTitle.setText("Group Name :");
                holder.groupValue.setText(groupBeanArray.get(position).getGroupName());
            }
            // The three flags are checked in order, so if several are true the last true one wins.
            // For example, approve and recollect both true leaves only Recollect ticked. The model
            // itself is not changed: the previous position's listeners are taken off first.
            holder.chkApprove.setOnCheckedChangeListener(null);
            // Listeners from an earlier bind still point at that bind's position, so they must all
            // be removed before any setChecked call below.
            holder.chkRecheck.setOnCheckedChangeListener(null);
            holder.chkReCollect.setOnCheckedChangeListener(null);
            if (groupBeanArray.get(position).isIsApprove()) {
                holder.chkApprove.setChecked(true);
                holder.chkRecheck.setChecked(false);
                holder.chkReCollect.setChecked(false);
            } else {
                holder.chkApprove.setChecked(false);
            }
            if (groupBeanArray.get(position).isIsRecheck()) {
                holder.chkApprove.setChecked(false);
                holder.chkRecheck.setChecked(true);
                holder.chkReCollect.setChecked(false);
            } else {
                holder.chkRecheck.setChecked(false);
            }
            if (groupBeanArray.get(position).isIsRecollect()) {
                holder.chkApprove.setChecked(false);
                holder.chkRecheck.setChecked(false);
                holder.chkReCollect.setChecked(true);
            } else {
                holder.chkReCollect.setChecked(false);
            }

            // The listeners are attached after the initial setChecked calls. This way, restoring
            // state does not fire them for this bind.
            holder.chkApprove.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // When the user ticks Approve, the flag is set, then unticking Recheck and
                    // Recollect runs their listeners, which clear isRecheck and isRecollect. For
                    // example, a group with isRecheck true ends with only isApprove true. A box
                    // that is already unticked fires nothing, since setChecked only notifies on a
                    // change. Unticking Approve clears only its own flag, so all three can end
                    // false.
                    if (isChecked) {
                        // position is the one given to this bind; the listeners are replaced on
                        // each bind, so they write to the group the row shows now.
                        groupBeanArray.get(position).setIsApprove(true);
                        groupBeanArray.get(position).setIsApprove(true);
                        holder.chkRecheck.setChecked(false);
                        holder.chkReCollect.setChecked(false);
                    } else {
                        groupBeanArray.get(position).setIsApprove(false);
                    }

                }
            });
            holder.chkRecheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        // Same pattern as Approve: ticking Recheck clears the other two flags
                        // through their listeners.
                        groupBeanArray.get(position).setIsRecheck(true);
                        holder.chkApprove.setChecked(false);
                        holder.chkReCollect.setChecked(false);
                    } else {
                        groupBeanArray.get(position).setIsRecheck(false);
                    }
                }
            });
            holder.chkReCollect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        // Ticking Recollect clears isApprove and isRecheck the same way.
                        groupBeanArray.get(position).setIsRecollect(true);
                        holder.chkApprove.setChecked(false);
                        holder.chkRecheck.setChecked(false);
                    } else {
                        groupBeanArray.get(position).setIsRecollect(false);
                    }
                }
            });

            // A new layout manager and GeneralServicesSubAdapter are made per bind over this
            // group's services, so the nested list follows whatever group the holder now shows.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL,false);
            holder.recycler_servicesView.setLayoutManager(linearLayoutManager);
            GeneralServicesSubAdapter servicesSubAdapter = new GeneralServicesSubAdapter(activity, groupBeanArray.get(position).getServices());
            holder.recycler_servicesView.setAdapter(servicesSubAdapter);

        } catch (Exception e) {
            // Any exception during binding leaves the row partly bound and shows its text in a
            // snackbar.
            snackBar(e.toString());
        }
    }


    /**
     * Shows msg briefly over the activity's content view; used by the binding and holder catch
     * blocks.
     */
    private void snackBar(String msg) {
        Snackbar.make(activity.findViewById(android.R.id.content), msg, Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public int getItemCount() {
        // One row per group of the department this adapter was built for.
        return groupBeanArray.size();
    }

    /**
     * Holds the group card, its name views, the three decision boxes and the nested services list;
     * params is prepared with match-parent width and wrap-content height.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        RecyclerView recycler_servicesView;
        TextView groupTitle, groupValue;
        LinearLayout.LayoutParams params;
        LinearLayout groupLayout;
        CardView card_view;
        public CheckBox chkApprove, chkRecheck, chkReCollect;

        public MyViewHolder(View view) {
            super(view);
            try {
                groupTitle = view.findViewById(R.id.groupTitle);
                card_view = view.findViewById(R.id.card_view);
                groupValue = view.findViewById(R.id.groupValue);
                groupLayout = view.findViewById(R.id.groupLayout);
                params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                chkApprove = view.findViewById(R.id.approve);
                chkRecheck = view.findViewById(R.id.recheck);
                chkReCollect = view.findViewById(R.id.recollect);
                recycler_servicesView = view.findViewById(R.id.recycler_servicesview);
            } catch (Exception e) {
                // Exceptions during lookup are reported through the adapter's snackBar, which uses
                // the outer activity.
                snackBar(e.toString());
            }
        }
    }
}
