/*
 * Hosts every top-level screen in one frame: drawer taps and a new intent both go through
 * showScreen, which builds a fresh fragment for a position and replaces whatever content_frame
 * held. Each fragment attached to the activity has its class name saved in the "Fragmentname"
 * preferences, and onBackPressed reads that name to choose between leaving and returning to
 * PendingReports. The drawer labels and showScreen's cases share one numbering, so the two lists
 * must change together.
 */
package com.galvavex;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galvavex.adapters.DrawerAdapter;
import com.galvavex.interfaces.ClickListener;
import com.galvavex.libs.RecyclerTouchListener;
import com.galvavex.views.abre_list.ABREPatientList;
import com.galvavex.views.dashboard.DashboardFragement;
import com.galvavex.views.general_approval.GeneralApprovalListFragment;
import com.galvavex.views.home.PendingReports;
import com.galvavex.views.messages.MessagingActivity;
import com.galvavex.views.patient_list.PatientListFragment;
import com.galvavex.views.profile.UserProfileFragment;
import com.galvavex.views.recall_list.RecallFragment;
import com.galvavex.views.roar_list.ROARPatientList;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The home activity: a header bar whose views the fragments set, a drawer listing every screen,
 * and content_frame, which shows PendingReports on start and whatever screen is picked after.
 * Back returns to PendingReports from any other screen and leaves from PendingReports.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Set in onCreate before any listener can fire; the toggle, drawer row taps and back handling
     * all open or close its START drawer.
     */
    DrawerLayout drawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        drawerLayout = findViewById(R.id.drawer_layout);
        findViewById(R.id.drawer_toggle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(GravityCompat.START);
            }
        });
        RecyclerView drawerList = findViewById(R.id.drawer_list);
        drawerList.setLayoutManager(new LinearLayoutManager(this));
        // The label order is the position numbering showScreen switches on: "Pending" is 0 and
        // falls to its default, and "My Profile" is 8.
        drawerList.setAdapter(new DrawerAdapter(this, new ArrayList<>(Arrays.asList("Pending", "Dashboard", "Patient List",
                "Approval List", "ABRE Patient List", "ROAR Patient List", "Recall", "Messages", "My Profile"))));
        drawerList.addOnItemTouchListener(new RecyclerTouchListener(this, drawerList, new ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // Closes the drawer first, then swaps the content; tapping the row of the screen
                // already shown still builds and shows a new instance.
                drawerLayout.closeDrawer(GravityCompat.START);
                showScreen(position);
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));
        // After recreation the fragment manager restores the last content fragment itself, so
        // Pending is loaded only on a fresh start; replacing here as well would throw the restored
        // screen away.
        if (savedInstanceState == null) {
            showScreen(0);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An intent delivered to this running instance always brings the content back to Pending,
        // whatever screen was open.
        showScreen(0);
    }

    /**
     * Shows the drawer entry at position, resetting a list's date filter to "Today" as the home
     * cards do.
     */
    void showScreen(int position) {
        Fragment fragment;
        // Position 0 and any number outside 1 to 8, such as -1, fall to default and show
        // PendingReports.
        switch (position) {
            case 1:
                // These filter fields are static, so the reset lands on the class before the
                // fragment is created and stays until something sets it again.
                DashboardFragement.patientDateTypes = "Today";
                DashboardFragement.patientDateTypePositions = 0;
                fragment = new DashboardFragement();
                break;
            case 2:
                PatientListFragment.patientDateTypes = "Today";
                PatientListFragment.patientDateTypePositions = 0;
                fragment = new PatientListFragment();
                break;
            case 3:
                // The approval list gets its two flags as the strings "false" in its arguments,
                // not as booleans.
                Bundle arguments = new Bundle();
                arguments.putString("abnormalvalue", "false");
                arguments.putString("statValue", "false");
                GeneralApprovalListFragment.patientDateTypes = "Today";
                GeneralApprovalListFragment.patientDateTypePositions = 0;
                fragment = new GeneralApprovalListFragment();
                fragment.setArguments(arguments);
                break;
            case 4:
                ABREPatientList.patientDateTypes = "Today";
                ABREPatientList.patientDateTypePositions = 0;
                fragment = new ABREPatientList();
                break;
            case 5:
                ROARPatientList.patientDateTypes = "Today";
                ROARPatientList.patientDateTypePositions = 0;
                fragment = new ROARPatientList();
                break;
            case 6:
                RecallFragment.patientDateTypes = "Today";
                RecallFragment.patientDateTypePositions = 0;
                fragment = new RecallFragment();
                break;
            case 7:
                fragment = new MessagingActivity();
                break;
            case 8:
                fragment = new UserProfileFragment();
                break;
            default:
                fragment = new PendingReports();
        }
        // Nothing is added to the back stack, so system back never pops a fragment here and
        // onBackPressed decides instead; commit() performs the swap later on the main thread, not
        // at once.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
    }

    /**
     * Names the screen now shown under "Fragmentname"/"Fname"; PendingReports then writes its own
     * "PendingReport" when its view is made.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // Runs for each fragment attached to this activity, so the value names the newest one;
        // apply() updates the in-memory preferences at once and writes to disk later, so
        // onBackPressed sees the name straight away.
        getSharedPreferences("Fragmentname", MODE_PRIVATE).edit().putString("Fname", fragment.getClass().getSimpleName()).apply();
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes the back press for itself and only closes.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
            return;
        }
        SharedPreferences pref = getSharedPreferences("Fragmentname", MODE_PRIVATE);
        // Only the exact value "PendingReport" lets system back leave; any other name, or the
        // empty default, shows Pending instead, e.g. back on PatientListFragment returns to
        // Pending.
        if (pref.getString("Fname", "").equals("PendingReport")) {
            super.onBackPressed();
        } else {
            showScreen(0);
        }
    }
}
