/*
 * Shows the analyte components of one service as rows with a name, result text, reference range
 * and a flag icon, and lets the user edit a result, write an internal note or open a delta graph.
 * Each row listener looks up its bean in the shared list by the bound position and hands it to a
 * dialog helper. The helpers write changes straight into that bean, so a later rebind shows them.
 * The result dialog also recomputes the flag icon from the reference range, and the notes dialog
 * also saves the note to shared preferences. Failures in binding, dialogs and holder setup show
 * the exception text in a short snackbar.
 */
package com.galvavex.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvavex.R;
import com.galvavex.modals.GeneralApprovalGetSet;
import com.galvavex.views.general_approval.DeltaGraphActivity;

import java.util.List;

public class GeneralServicesSubAnalystComponentAdapter extends RecyclerView.Adapter<GeneralServicesSubAnalystComponentAdapter.MyViewHolder> {
    Activity activity;
    View itemView;
    /**
     * Holds the text last submitted from any row's result dialog; one field serves every row and
     * each submit overwrites it.
     */
    String editedResult;
    /**
     * The constructor stores the caller's list reference, so setResult and setInterNotes calls
     * made here change the same bean objects the caller holds.
     */
    List<GeneralApprovalGetSet.DepartmentsBean.GroupsBean.ServicesBean.AnalyteComponentsBean> componentsBeanArray;

    public GeneralServicesSubAnalystComponentAdapter(Activity activity, List<GeneralApprovalGetSet.DepartmentsBean.GroupsBean.ServicesBean.AnalyteComponentsBean> componentsBeans) {
        this.activity = activity;
        this.componentsBeanArray = componentsBeans;

    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because the RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_result_approval_list_new, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final @NonNull MyViewHolder holder, final int position) {
        // An exception anywhere in binding, such as a null result type, skips the remaining steps,
        // so the row can keep text or listeners from the item it showed before; the exception text
        // appears in a snackbar.
        try {

            holder.serviceName.setText(componentsBeanArray.get(position).getAnalytecomponentName());

            // The bookmark flag is set only for numeric ("NU") results; rows of other types show
            // the white one, as after an edit.
            if (componentsBeanArray.get(position).getResultType().equalsIgnoreCase("NU")) {
                // An empty flag or "N" keeps the white icon, and any other flag value shows the
                // bookmark.
                if (componentsBeanArray.get(position).getResultFlag().equalsIgnoreCase("") ||
                        componentsBeanArray.get(position).getResultFlag().equalsIgnoreCase("N")) {
                    holder.rangeValue.setImageResource(R.drawable.bookmarkwhite);
                } else {
                    holder.rangeValue.setImageResource(R.drawable.bookmark);
                }
            } else {
                holder.rangeValue.setImageResource(R.drawable.bookmarkwhite);
            }
            // Joins result, DIResult and unit with single spaces, so result "4.1", an empty
            // DIResult and unit "mg/dL" give "4.1  mg/dL" with two spaces; a null part prints as
            // "null".
            holder.result_unit.setText(
                    componentsBeanArray.get(position).getResult() + " "
                            + componentsBeanArray.get(position).getDIResult() + " "
                            + componentsBeanArray.get(position).getUnit());
            holder.referenceValue.setText(componentsBeanArray.get(position).getReferenceRange());

            holder.imageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    buttonClicked(componentsBeanArray.get(position));
                }
            });
            holder.editimage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Formula-derived components cannot be edited and only show a message.
                    if (componentsBeanArray.get(position).isIsFormulas()) {
                        snackBar("Not editable");
                    } else {
                        clicked(componentsBeanArray.get(position).getResult(), holder, componentsBeanArray.get(position));
                    }

                }
            });
            //GOTO delta graph view onclick
            holder.graph.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The graph opens only for numeric results and gets the analyte, component and
                    // subject numbers under the extra keys exactly as spelled here.
                    if (componentsBeanArray.get(position).getResultType().equalsIgnoreCase("NU")){
                        activity.startActivity(new Intent(activity, DeltaGraphActivity.class)
                                .putExtra("analyteNo",componentsBeanArray.get(position).getAnalyteNo())
                                .putExtra("analayteComponentNo",componentsBeanArray.get(position).getAnalytecomponentNo())
                                .putExtra("subjectNo",componentsBeanArray.get(position).getSubjectNo())
                        );
                    }else {
                        snackBar("No Data Found");
                    }
                }
            });
        } catch (Exception e) {
            snackBar(e.toString());
        }
    }

    /**
     * Opens the edit dialog for one component; text is its current result, and submitting writes
     * the new result into the bean and refreshes this holder's result text and flag icon.
     */
    private void clicked(final String text, final MyViewHolder holder, final GeneralApprovalGetSet.DepartmentsBean.GroupsBean.ServicesBean.AnalyteComponentsBean componentBean) {
        try {
            //Gets dialog xml
            final View alertLayout = activity.getLayoutInflater().inflate(R.layout.edit_result, null);
            //Sets dialog xml to AlertDialog builder
            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setView(alertLayout);
            builder.setCancelable(true);

            final AlertDialog dialog = builder.create();
            // A transparent window background leaves only the inflated layout's own background
            // visible around the dialog.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
            ((EditText) alertLayout.findViewById(R.id.editResult)).setText(componentBean.getInterNotes());
            // Numeric results get a decimal number keyboard; without the signed flag, a minus sign
            // cannot be typed.
            if (componentBean.getResultType().toString().equalsIgnoreCase("NU")) {
                ((EditText) alertLayout.findViewById(R.id.editResult)).setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            } else {
                ((EditText) alertLayout.findViewById(R.id.editResult)).setInputType(InputType.TYPE_CLASS_TEXT);

            }

            //performs onClick on dialog submit button
            (alertLayout.findViewById(R.id.edit_resultsubmit)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog closes before the entry is checked, so an empty submit also
                    // closes it and the user must reopen it.
                    dialog.dismiss();
                    editedResult = ((EditText) alertLayout.findViewById(R.id.editResult)).getText().toString();
                    // An empty entry only warns; the stored result and the row stay as they were.
                    componentBean.getResultType().toString();
                    if (editedResult.equalsIgnoreCase("")) {
                        snackBar("Please Enter Result");
                        return;
                    } else if (!editedResult.equalsIgnoreCase("")) {
                        // The result is written into the bean before any range check, so it is
                        // kept even when the flag cannot be recomputed.
                        componentBean.setResult(editedResult);
                        if (componentBean.getResultType().toString().equalsIgnoreCase("NU")) {

                            // An empty reference range leaves the flag icon unchanged.
                            if (!(componentBean.getReferenceRange()).equalsIgnoreCase("")) {
                                // The range is read as "low-high", for example "3.5-5.0" gives 3.5
                                // and 5.0, and both ends count as in range. A range with no dash,
                                // or with a leading minus sign, or an input that is not a number,
                                // will not parse this way and leaves the flag as it was; the result
                                // is still saved.
                                try {
                                    String[] values = componentBean.getReferenceRange().split("-", 5);
                                    double lowerlimit = Double.parseDouble(String.valueOf(values[0]).trim());
                                    double upperlimit = Double.parseDouble(String.valueOf(values[1]).trim());
                                    double result = Double.parseDouble(editedResult.toString().trim());
                                    // With range "3.5-5.0", an entry of "5.0" gives the white icon
                                    // and "5.1" gives the bookmark.
                                    if (result >= lowerlimit && result <= upperlimit) {
                                        holder.rangeValue.setImageResource(R.drawable.bookmarkwhite);
                                    } else {
                                        holder.rangeValue.setImageResource(R.drawable.bookmark);
                                    }
                                } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            // Non-numeric results always show the white icon after an edit, as
                            // they do when bound.
                            holder.rangeValue.setImageResource(R.drawable.bookmarkwhite);
                        }
                    }
                    // Only this holder's text changes; the adapter is not notified, so the row
                    // shows the bean's new result again only when it is next bound.
                    holder.result_unit.setText(editedResult + " "
                            + componentBean.getDIResult() + " "
                            + componentBean.getUnit());

                }
            });
            ((EditText) alertLayout.findViewById(R.id.editResult)).setText(text);
        } catch (Exception e) {
            snackBar(e.toString());
        }
    }

    /**
     * Opens the notes dialog for one component, prefilled with its current note; submitting stores
     * the note on the bean and in shared preferences, then closes the dialog and hides the
     * keyboard.
     */
    private void buttonClicked(final GeneralApprovalGetSet.DepartmentsBean.GroupsBean.ServicesBean.AnalyteComponentsBean componentBean) {

        try {
            // Notes go to the private preferences file "GeneralApprovalService".
            SharedPreferences sharedPreferences = activity.getSharedPreferences("GeneralApprovalService", Context.MODE_PRIVATE);
            final SharedPreferences.Editor editor = sharedPreferences.edit();
            //Gets dialog xml
            final View alertLayout = activity.getLayoutInflater().inflate(R.layout.notes_dialog, null);
            //Sets dialog xml to AlertDialog builder
            final AlertDialog.Builder alert = new AlertDialog.Builder(activity);
            alert.setView(alertLayout);
            alert.setCancelable(true);

            final AlertDialog dialog = alert.create();
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
            ((EditText) alertLayout.findViewById(R.id.inter_notes)).setText(componentBean.getInterNotes());

            //performs onClick on dialog submit button
            (alertLayout.findViewById(R.id.submit)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String enterNotes = ((EditText) alertLayout.findViewById(R.id.inter_notes)).getText().toString();
                    componentBean.setInterNotes(enterNotes);
                    // Every row writes under the single key "InterNotes", so each save replaces
                    // the note saved from any earlier row.
                    editor.putString("InterNotes", enterNotes);
                    // apply() commits to disk in the background and does not report failure.
                    editor.apply();
                    dialog.dismiss();
                    // The keyboard is hidden through the submit button's window token, after the
                    // dialog has been dismissed.
                    InputMethodManager imm = (InputMethodManager) alert.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            });
        } catch (Exception e) {
            snackBar(e.toString());
        }
    }

    @Override
    public int getItemCount() {
        // A null list passed to the constructor makes this throw.
        return componentsBeanArray.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView serviceName, result_unit, referenceValue;
        public ImageButton imageButton, editimage, graph;
        EditText editResult;
        public ImageView rangeValue;
        RecyclerView recycler_analystservicesView;
        LinearLayout recycler_analystservicesLayout;

        public MyViewHolder(View view) {
            super(view);
            try {
                // findViewById returns null for any id missing from the row layout; binding then
                // fails on the first null view it uses.
                imageButton = view.findViewById(R.id.Notes_Report);
                editimage = view.findViewById(R.id.Edit_Report);
                graph = view.findViewById(R.id.Delta_report);

                serviceName = view.findViewById(R.id.service_name);
                result_unit = view.findViewById(R.id.result_unit);
                referenceValue = view.findViewById(R.id.referenceValue);
                rangeValue = view.findViewById(R.id.rangeValue);
                editResult = view.findViewById(R.id.editResult);
                recycler_analystservicesView = view.findViewById(R.id.analystserviceLists);
                recycler_analystservicesLayout = view.findViewById(R.id.analystserviceLayout);
            } catch (Exception e) {
                snackBar(e.toString());
            }

        }
    }

    private void snackBar(String msg) {
        // The snackbar is anchored to the activity's content view, so it appears over the whole
        // screen rather than the row.
        Snackbar snackbar = Snackbar.make(activity.findViewById(android.R.id.content), msg, Snackbar.LENGTH_SHORT);
        snackbar.show();
    }
}
