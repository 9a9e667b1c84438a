/*
 * Tests the patient list reached from the drawer: its filter dialog, branch and search, refreshing
 * while the server is down, and the visit details screen with its reports and documents. Each test
 * signs in through Ui.signIn and clears the fragment's static search text first, so one test's
 * query cannot narrow the next list. Ui helpers read row texts, tap rows and pick popup items,
 * while filter drives the dialog's spinner and date pickers in the order a user would. Most checks
 * wait for the expected visit ids with StandIn.await.
 */
package com.galvavex.views.patient_list;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.galvavex.BaseActivity;
import com.galvavex.R;
import com.galvavex.StandIn;
import com.galvavex.WebActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import static com.galvavex.views.patient_list.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1100dp") // room for ten rows
public class PatientListTest {

    @Rule
    public StandIn standIn = new StandIn();

    private BaseActivity home;

    @Before
    public void setUp() {
        signIn();
        PatientListFragment.EditSearch = null; // static search text of an earlier test
    }

    private List<String> visitIds() {
        // Visit ids in the order the list shows them, read from each row's visitId view.
        return texts(home.findViewById(R.id.patient_list), R.id.visitId);
    }

    private void openList() {
        // Drawer item 2 is the patient list, and its default view holds seven visits, which are
        // waited for before any step.
        home = openFromDrawer(2);
        StandIn.await(() -> visitIds().size() == 7);
    }

    /** Opens the filter dialog, picks the date type and, for Custom, the from/to days back. */
    private void filter(int type, int... daysBack) {
        // The floating button opens the filter dialog, which is then the latest dialog shown.
        home.findViewById(R.id.fab_patient_list).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.spinner)).setSelection(type);
        StandIn.await(() -> true);
        int[] rows = {R.id.dateFrom, R.id.dateTo};
        // daysBack fills From, then To, so at most two values may be given, and a third would
        // index past rows; filter(4, 20, 3) sets From to 20 days before today and To to 3 days
        // before.
        for (int i = 0; i < daysBack.length; i++) {
            dialog.findViewById(rows[i]).performClick();
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            Calendar day = Calendar.getInstance();
            day.add(Calendar.DAY_OF_MONTH, -daysBack[i]);
            // The date is set on the picker and confirmed with its positive button, as when a user
            // picks that day.
            picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            StandIn.await(() -> true);
        }
        // With no daysBack, only the chosen type is applied.
        dialog.findViewById(R.id.patientListSubmit).performClick();
    }

    @Test
    public void todayThenCustomRangeAndTokenStoredWhereRead() throws Exception {
        openList();
        // The order is checked exactly as shown, not sorted.
        assertEquals(Arrays.asList("V0006", "V0005", "V0004", "V0003", "V0002", "V0001", "V0007"), visitIds());
        Context app = RuntimeEnvironment.getApplication();
        // Loading the list also stores an access token in the GetToken file.
        StandIn.await(() -> !app.getSharedPreferences("GetToken", Context.MODE_PRIVATE).getString("access_token", "").isEmpty());

        filter(4, 20, 3);
        // Type 4 with a range from 20 to 3 days back gives these four visits.
        StandIn.await(() -> visitIds().equals(Arrays.asList("V0011", "V0015", "V0014", "V0012")));
        StandIn.screenshot(home, "patient-list-custom");
    }

    @Test
    public void otherBranchThenSearchInThatBranch() throws Exception {
        openList();
        ((Spinner) home.findViewById(R.id.spinner)).setSelection(1);
        // Branch index 1 shows that branch's two visits, and the search that follows only finds
        // visits within it.
        StandIn.await(() -> visitIds().equals(Arrays.asList("V0023", "V0021")));

        ((SearchView) home.findViewById(R.id.simpleSearchView)).setQuery("lak", false);
        // The query is set without submitting and still narrows the list to one row.
        StandIn.await(() -> visitIds().equals(Collections.singletonList("V0023")));
        StandIn.screenshot(home, "patient-list-branch2-search");
    }

    @Test
    public void refreshesShareOneQueueAndAFailedLoadUnblocksAndKeepsTheRows() throws Exception {
        String message = "Could not reach the server. Please try again.";
        openList();
        SwipeRefreshLayout swipe = home.findViewById(R.id.patient_swipeRefreshLayout);
        // Thread count before three quick pulls; the same count afterwards means the refreshes
        // reused one request queue.
        long threads = StandIn.volleyThreads();
        for (int i = 0; i < 3; i++) pullToRefresh(swipe);
        StandIn.await(() -> !swipe.isRefreshing() && visitIds().size() == 7);
        assertEquals(threads, StandIn.volleyThreads());

        // Once StandIn stops, the next load fails: the snackbar shows, the spinner stops, and the
        // seven rows stay tappable.
        standIn.stop();
        pullToRefresh(swipe);
        StandIn.await(() -> message.equals(snackbar(home.findViewById(android.R.id.content))));
        assertFalse(swipe.isRefreshing());
        tap(rows(home.findViewById(R.id.patient_list)).get(visitIds().indexOf("V0004"))); // still there to tap
        // The tap still starts the visit screen with that row's EncounteredNo.
        assertEquals("1004", shadowOf(home).getNextStartedActivity().getStringExtra("EncounteredNo"));

        // Applying filter type 0 while the server is down closes the dialog and shows the same
        // failure message.
        filter(0);
        StandIn.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(message, snackbar(home.findViewById(android.R.id.content)));

        // With no active network the pull ends at once, so nothing is left refreshing.
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        pullToRefresh(swipe);
        assertFalse(swipe.isRefreshing());
    }

    private Activity details(String encounterNo, String subjectNo) {
        // Starts the visit screen directly with the two extras a tapped row would pass.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PatientVisitDetailsActivity.class)
                .putExtra("EncounteredNo", encounterNo).putExtra("subjectNo", subjectNo);
        return Robolectric.buildActivity(PatientVisitDetailsActivity.class, intent).setup().get();
    }

    private List<String> statuses(Activity visit) {
        // Status text of each test row on the visit screen.
        return texts(visit.findViewById(R.id.visitList), R.id.registeredStatus);
    }

    @Test
    public void tappedOlderVisitOpensAndSpinnerSwitchesVisit() throws Exception {
        openList();
        // Filter type 2 widens the list to ten visits.
        filter(2);
        StandIn.await(() -> visitIds().size() == 10);
        tap(Ui.rows(home.findViewById(R.id.patient_list)).get(visitIds().indexOf("V0011")));
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertNull(shadowOf(home).getNextStartedActivity()); // one tap, one screen after reloads
        Activity visit = Robolectric.buildActivity(PatientVisitDetailsActivity.class, intent).setup().get();
        Spinner spinner = visit.findViewById(R.id.spinner);
        // The older visit opens with the spinner at position 1, five approved tests, and the
        // reports button shown.
        StandIn.await(() -> statuses(visit).size() == 5 && spinner.getSelectedItemPosition() == 1);
        assertEquals(Collections.nCopies(5, "Approved"), statuses(visit));
        assertEquals("Ravi Kumar", ((TextView) visit.findViewById(R.id.patientName)).getText().toString());
        assertEquals(View.VISIBLE, visit.findViewById(R.id.viewReports).getVisibility());
        StandIn.screenshot(visit, "visit-V0011");

        // Position 0 loads the other visit, whose tests are only ResultEntered, and its reports
        // button is INVISIBLE, so it still takes its space.
        spinner.setSelection(0);
        StandIn.await(() -> statuses(visit).equals(Collections.nCopies(5, "ResultEntered")));
        assertEquals(View.INVISIBLE, visit.findViewById(R.id.viewReports).getVisibility());
    }

    private void report(Activity visit, String title) {
        // Opens the reports popup and picks the item with the given title through Ui.popupItem.
        visit.findViewById(R.id.viewReports).performClick();
        popupItem(visit, title);
    }

    @Test
    public void reportDownloadAndViewAndDocumentInWebActivity() throws Exception {
        Activity visit = details("1011", "501");
        StandIn.await(() -> statuses(visit).size() == 5);
        DownloadManager dm = (DownloadManager) visit.getSystemService(Context.DOWNLOAD_SERVICE);

        report(visit, "Download"); // no storage permission yet: it is asked for and nothing is fetched
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(visit).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(0, shadowOf(dm).getRequestCount());

        // Once granted, the same choice queues one download whose URL points at the visit's report
        // PDF.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        report(visit, "Download");
        StandIn.await(() -> shadowOf(dm).getRequestCount() == 1);
        String url = shadowOf(shadowOf(dm).getRequest(0)).getUri().toString();
        assertTrue(url, url.endsWith("/files/reports/V0011-report.pdf"));
        // Reading the first four bytes from that URL checks that a PDF is really served there.
        try (InputStream in = new URL(url).openStream()) {
            assertEquals("%PDF", new String(in.readNBytes(4), "US-ASCII"));
        }

        // View opens the same URL with ACTION_VIEW, for another app to show.
        report(visit, "View");
        StandIn.await(() -> shadowOf(visit).peekNextStartedActivity() != null);
        Intent view = shadowOf(visit).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(url, view.getDataString());

        // The documents dialog lists the visit's documents; the view button on its first row opens
        // the document URL in WebActivity's WebView.
        visit.findViewById(R.id.viewDocuments).performClick();
        AlertDialog documents = (AlertDialog) ShadowDialog.getLatestDialog();
        View row = Ui.rows(documents.findViewById(R.id.documentsList)).get(0);
        assertEquals("Prescription", ((TextView) row.findViewById(R.id.documentType)).getText().toString());
        row.findViewById(R.id.view).performClick();
        Intent web = shadowOf(visit).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("Url").endsWith("/files/documents/rx-1011.jpg"));
        Activity page = Robolectric.buildActivity(WebActivity.class, web).setup().get();
        assertEquals(web.getStringExtra("Url"), shadowOf((android.webkit.WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        StandIn.screenshot(page, "web-document");
    }

    @Test
    public void documentNoAppCanOpenIsToldNotCrashed() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no viewer app installed
        Activity visit = details("1001", "501");
        StandIn.await(() -> statuses(visit).size() == 5);
        visit.findViewById(R.id.viewDocuments).performClick();
        AlertDialog documents = (AlertDialog) ShadowDialog.getLatestDialog();
        View row = Ui.rows(documents.findViewById(R.id.documentsList)).get(1);
        assertEquals("Referral Letter", ((TextView) row.findViewById(R.id.documentType)).getText().toString());
        // With checkActivities on, starting an activity that nothing resolves throws
        // ActivityNotFoundException, so the toast shows that the screen catches it.
        row.findViewById(R.id.view).performClick();
        assertEquals("No app found to open this document", ShadowToast.getTextOfLatestToast());
    }
}
