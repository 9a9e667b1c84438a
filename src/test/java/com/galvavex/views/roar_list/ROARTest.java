/*
 * Robolectric tests of the ROAR flow: the home card count, the patient list, and the detail screen
 * with its per-service checkboxes, PDF preview and submit. They also cover the list's search,
 * branch spinner, refresh and custom date filter. ROARPatientList's static fields are reset before
 * each test, since they outlive a test's activity. A detail screen is built either from the intent
 * a list row tap records or from the "RoarData" preferences that openDetail writes. The UserNo in
 * "User" decides which reviewer opens a visit. After standIn.stop(), requests fail; tests expect
 * the unreachable snackbar and a closed progress dialog. Volley thread counts check that repeated
 * requests add no threads.
 */
package com.galvavex.views.roar_list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.galvavex.BaseActivity;
import com.galvavex.R;
import com.galvavex.StandIn;
import com.galvavex.WebActivity;
import com.galvavex.views.patient_list.Ui;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import static com.galvavex.StandIn.await;
import static com.galvavex.StandIn.screenshot;
import static com.galvavex.views.abre_list.ABRETest.snackbar;
import static com.galvavex.views.abre_list.ABRETest.submitCustomUnpicked;
import static com.galvavex.views.abre_list.ABRETest.tap;
import static com.galvavex.views.abre_list.ABRETest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ROARTest {

    @Rule
    public StandIn standIn = new StandIn();

    /**
     * Shared by signIn, openDetail and the lock test. openDetail overwrites UserNo, so a test
     * acting as a second user must set 12 back before acting as the first.
     */
    SharedPreferences user = RuntimeEnvironment.getApplication().getSharedPreferences("User", Context.MODE_PRIVATE);

    @Before
    public void signIn() {
        user.edit().putString("TenantNo", "1").putString("TenantBranchNo", "1").putString("UserNo", "12").commit();
        // Chained assignment gives all three statics the empty string; the line below resets the
        // position to zero.
        ROARPatientList.CustomSpinner = ROARPatientList.customdatesFrom = ROARPatientList.customdatesFroms = ""; // statics of earlier tests
        ROARPatientList.patientDateTypePositions = 0;
        ROARPatientList.patientDateTypes = ROARPatientList.EditSearch = null;
    }

    static final String UNREACHABLE = "Could not reach the server. Please try again.";

    private BaseActivity openList() {
        BaseActivity home = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // The home card must show a count of 1 before it is clicked, so the list is opened with
        // data already loaded.
        await(() -> text(home, R.id.roarCount).equals("1"));
        home.findViewById(R.id.roar_card).performClick();
        ShadowLooper.idleMainLooper();
        // openList returns only once exactly one patient row is laid out.
        await(() -> ((RecyclerView) home.findViewById(R.id.roar_patient_list)).getChildCount() == 1);
        return home;
    }

    static CheckBox box(RecyclerView rows, int row, int id) {
        return rows.getChildAt(row).findViewById(id);
    }

    @Test
    public void homeListDetailPreviewSubmit() throws Exception {
        BaseActivity home = Robolectric.buildActivity(BaseActivity.class).setup().get();
        await(() -> text(home, R.id.roarCount).equals("1"));
        home.findViewById(R.id.roar_card).performClick();
        ShadowLooper.idleMainLooper();
        RecyclerView list = home.findViewById(R.id.roar_patient_list);
        await(() -> list.getChildCount() == 1);
        screenshot(home, "roar-list");
        tap(list, 0);
        Intent open = shadowOf(home).getNextStartedActivity();
        assertNull(shadowOf(home).getNextStartedActivity()); // the list loads twice on open: one tap, one detail
        // The row tap also stores encounter 1003 in the "RoarData" preferences, the same key
        // openDetail writes directly.
        assertEquals("1003", home.getSharedPreferences("RoarData", Context.MODE_PRIVATE).getString("RsubjectEncounterNo", ""));

        ROARPatientDetail detail = Robolectric.buildActivity(ROARPatientDetail.class, open).setup().get();
        RecyclerView rows = detail.findViewById(R.id.rore_detail_list);
        await(() -> rows.getChildCount() == 2);
        assertEquals("Arjun Mehta", text(detail, R.id.patientName));
        assertEquals("Urine Culture and Sensitivity", ((TextView) rows.getChildAt(0).findViewById(R.id.seviceName)).getText());
        // Neither service row starts marked: row 0 is not approved and row 1 is not set to
        // recheck.
        assertFalse(box(rows, 0, R.id.approve).isChecked() || box(rows, 1, R.id.recheck).isChecked());

        rows.getChildAt(0).findViewById(R.id.roar_preview).performClick();
        await(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent web = shadowOf(detail).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("ROAR Preview", web.getStringExtra("name"));
        String url = web.getStringExtra("Url");
        // The URL is then fetched for real, and its first four bytes must be the PDF signature, so
        // the link must point at a served file.
        assertTrue(url, url.endsWith("/files/reports/V0003-OL2024-provisional.pdf"));
        try (InputStream in = new URL(url).openStream()) {
            assertEquals("%PDF", new String(in.readNBytes(4), "US-ASCII"));
        }
        screenshot(Robolectric.buildActivity(WebActivity.class, web).setup().get(), "roar-preview");

        box(rows, 0, R.id.approve).performClick();
        box(rows, 1, R.id.recheck).performClick();
        // One second of looper time lets the two checkbox changes settle before the screenshot.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        screenshot(detail, "roar-marked");
        detail.findViewById(R.id.approve_roar).performClick();
        await(() -> "Approved successfully".equals(snackbar(detail)));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(detail.isFinishing());
        // Robolectric does not deliver results by itself. Handing back the detail's result intent
        // makes the list reload, and with the visit approved it holds no rows.
        shadowOf(home).receiveResult(open, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        await(() -> list.getChildCount() == 0);
        screenshot(home, "roar-list-after");

        // The home layout click starts a new BaseActivity. Built from that intent, its card count
        // is now 0.
        home.findViewById(R.id.homelayout).performClick();
        BaseActivity again = Robolectric.buildActivity(BaseActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        await(() -> text(again, R.id.roarCount).equals("0"));
    }

    private ROARPatientDetail openDetail(String userNo) {
        user.edit().putString("UserNo", userNo).commit();
        RuntimeEnvironment.getApplication().getSharedPreferences("RoarData", Context.MODE_PRIVATE).edit()
                .putString("RsubjectEncounterNo", "1003").putString("RTenenantBranchno", "1").commit();
        return Robolectric.buildActivity(ROARPatientDetail.class).setup().get();
    }

    @Test
    public void headerChoiceAppliesToEveryServiceAndLeavingUnlocks() {
        ROARPatientDetail detail = openDetail("12");
        RecyclerView rows = detail.findViewById(R.id.rore_detail_list);
        await(() -> rows.getChildCount() == 2);

        // A second user opening the same visit gets a snackbar naming the first user, so the visit
        // is held by whoever opened it first.
        ROARPatientDetail other = openDetail("13");
        await(() -> "Visit V0003 is being reviewed by Anita Rao".equals(snackbar(other)));

        ((CheckBox) detail.findViewById(R.id.recollect)).performClick();
        ShadowLooper.idleMainLooper();
        // Ticking the header recollect box ticks recollect on every service row.
        assertTrue(box(rows, 0, R.id.recollect).isChecked() && box(rows, 1, R.id.recollect).isChecked());
        ((CheckBox) detail.findViewById(R.id.approve)).performClick();
        ShadowLooper.idleMainLooper();
        // The header choices exclude each other. Ticking approve clears the header recollect box
        // and the rows' recollect boxes, and marks every row approved.
        assertFalse(((CheckBox) detail.findViewById(R.id.recollect)).isChecked());
        assertTrue(box(rows, 0, R.id.approve).isChecked() && !box(rows, 1, R.id.recollect).isChecked());

        // Set back to the holding user before leaving. Once the back request's dialog closes, user
        // 13 can open the visit and see both rows.
        user.edit().putString("UserNo", "12").commit();
        detail.findViewById(R.id.roar_back).performClick();
        await(() -> !detail.mprProgressDialog.isShowing());
        ROARPatientDetail after = openDetail("13");
        RecyclerView rows13 = after.findViewById(R.id.rore_detail_list);
        await(() -> rows13.getChildCount() == 2);
    }

    @Test
    public void listSearchesInPickedBranchKeepsRowsUntilAnswerAndStopsSpinningWhenUnreachable() throws Exception {
        BaseActivity home = openList();
        RecyclerView list = home.findViewById(R.id.roar_patient_list);
        SearchView search = home.findViewById(R.id.simpleSearchView);
        long threads = StandIn.volleyThreads();
        search.setQuery("arj", false);
        // Rows stay until the search answers, so the tap still lands on the old row and starts the
        // detail screen.
        tap(list, 0); // before the answer arrives
        assertEquals(ROARPatientDetail.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // Two quick query changes end on an empty query, which brings back the single row. The
        // unchanged thread count shows the searches added no Volley threads.
        search.setQuery("arju", false);
        search.setQuery("", false);
        await(() -> list.getChildCount() == 1);
        assertEquals(threads, StandIn.volleyThreads());

        ((Spinner) home.findViewById(R.id.spinner)).setSelection(1);
        // Picking the spinner's second branch lists only V0023. A query matching nothing empties
        // it, and "lak" finds it again in that branch.
        await(() -> Ui.texts(list, R.id.visitId).equals(Collections.singletonList("V0023")));
        search.setQuery("zzz", false);
        await(() -> list.getChildCount() == 0);
        search.setQuery("lak", false);
        await(() -> Ui.texts(list, R.id.visitId).equals(Collections.singletonList("V0023")));

        standIn.stop();
        SwipeRefreshLayout swipe = home.findViewById(R.id.roarpatient_swipeRefreshLayout);
        Ui.pullToRefresh(swipe);
        await(() -> UNREACHABLE.equals(snackbar(home)));
        // The failed refresh both shows the unreachable message and stops the refresh spinner.
        assertFalse(swipe.isRefreshing());

        Ui.pullToRefresh(swipe); // the list is left before this failure arrives: it must not crash
        FragmentManager fragments = home.getSupportFragmentManager();
        // Removing the fragment right after the second pull leaves that request outstanding with
        // no fragment on screen when it fails.
        fragments.beginTransaction().remove(fragments.findFragmentById(R.id.content_frame)).commitNow();
        await(() -> true);
    }

    @Test
    public void customSubmittedWithoutDatesKeepsTodayWhenListIsMadeAgain() {
        // submitCustomUnpicked is given the list's filter button. The reopened list's saved filter
        // must hold "Custom", with today's date in MM-dd-yyyy as both the from and the to date.
        submitCustomUnpicked(openList(), R.id.fab_roar_list);

        BaseActivity again = openList();
        String today = new SimpleDateFormat("MM-dd-yyyy").format(new Date());
        SharedPreferences filter = again.getSharedPreferences("ROARPatientFiltersSelected", Context.MODE_PRIVATE);
        assertEquals("Custom", filter.getString("patientDateType", ""));
        assertEquals(today, filter.getString("pateintFrom", ""));
        assertEquals(today, filter.getString("pateintTo", ""));
    }

    @Test
    public void previewsReuseQueueAndDialogClosesWhenUnreachable() {
        ROARPatientDetail detail = openDetail("12");
        RecyclerView rows = detail.findViewById(R.id.rore_detail_list);
        await(() -> rows.getChildCount() == 2);
        long threads = StandIn.volleyThreads();
        // Three previews are opened in turn, each awaited and consumed by getNextStartedActivity.
        // The thread count after them must match the count before.
        for (int i = 0; i < 3; i++) {
            rows.getChildAt(0).findViewById(R.id.roar_preview).performClick();
            await(() -> shadowOf(detail).getNextStartedActivity() != null);
        }
        assertEquals(threads, StandIn.volleyThreads());

        standIn.stop();
        // Approving after stop fails with the unreachable message and a closed dialog. A detail
        // opened afterwards fails its first load the same way.
        detail.findViewById(R.id.approve_roar).performClick();
        await(() -> UNREACHABLE.equals(snackbar(detail)));
        assertFalse(detail.mprProgressDialog.isShowing());
        ROARPatientDetail offline = openDetail("12");
        await(() -> UNREACHABLE.equals(snackbar(offline)));
        assertFalse(offline.mprProgressDialog.isShowing());
    }
}
