/*
 * Robolectric tests of the recall list and its details screen. The list is opened from drawer
 * entry 6 after Ui.signIn. A row tap records an intent, and openRow builds RecallDetailsActivity
 * from it by hand; details() instead builds the screen straight from an encounter and subject
 * number, with no list behind it. A test ticks services, taps Recall and waits for the snackbar
 * count. recall() then hands the finishing screen's result to the list so it reloads. Further
 * tests cover a tick surviving view reuse, repeated refreshes not adding Volley threads, requests
 * failing after standIn.stop(), and the visit spinner.
 */
package com.galvavex.views.recall_list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.galvavex.BaseActivity;
import com.galvavex.R;
import com.galvavex.StandIn;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import static com.galvavex.views.patient_list.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecallTest {

    @Rule
    public StandIn standIn = new StandIn();

    private BaseActivity home;

    @Before
    public void setUp() {
        signIn();
        // The field is static, so a search typed in an earlier test in the same JVM would still
        // filter this test's list.
        RecallFragment.EditSearch = null; // static search text of an earlier test
    }

    private List<String> visitIds() {
        return texts(home.findViewById(R.id.recall_list), R.id.visitId);
    }

    private List<String> services(Activity details) {
        return texts(details.findViewById(R.id.visitList), R.id.recallCheck);
    }

    /**
     * Awaits the condition once the details screen's own reloads (its spinner's first pick) have
     * answered: till then its progress dialog covers the screen, and an answer resets the ticks.
     */
    private void awaitShown(Activity details, BooleanSupplier condition) {
        // Both parts must hold at the same moment. Rows can already match while one of the
        // screen's reloads is pending, and that answer would redraw them after a tick.
        StandIn.await(() -> condition.getAsBoolean() && !((RecallDetailsActivity) details).mprProgressDialog.isShowing());
    }

    private void tick(Activity details, int row) {
        // Clicks the checkbox itself, the same view that services() reads each service name from.
        rows(details.findViewById(R.id.visitList)).get(row).findViewById(R.id.recallCheck).performClick();
    }

    private Activity details(String encounterNo, String subjectNo) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecallDetailsActivity.class)
                .putExtra("subjectEncounterNo", encounterNo).putExtra("subjectNo", subjectNo);
        return Robolectric.buildActivity(RecallDetailsActivity.class, intent).setup().get();
    }

    /** Taps the list row of visitId and opens the details screen it starts. */
    private Activity openRow(String visitId) {
        StandIn.await(() -> visitIds().contains(visitId));
        tap(rows(home.findViewById(R.id.recall_list)).get(visitIds().indexOf(visitId)));
        // peek leaves the started intent recorded. recall() later takes it with
        // getNextStartedActivityForResult to pair the result with the request.
        Intent intent = shadowOf(home).peekNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(RecallDetailsActivity.class, intent).setup().get();
    }

    /** Taps Recall, checks the stand-in's message, and hands the closing result back to the list. */
    private void recall(Activity details, String message) {
        details.findViewById(R.id.recall_button).performClick();
        StandIn.await(() -> message.equals(snackbar(details.findViewById(android.R.id.content))));
        // Two seconds of main-looper time let everything the screen posts after the snackbar run,
        // including its finish, which is asserted next.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(details.isFinishing());
        // JUnit makes a new instance per test, so home stays null in tests that build details()
        // directly; there is then no list to return a result to.
        if (home != null) {
            shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent,
                    shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
            RecyclerView list = home.findViewById(R.id.recall_list);
            StandIn.await(() -> list.getAdapter().getItemCount() > 0); // the list's reload has answered
        }
    }

    @Test
    public void tickTwoUntickOneRecallsOnlyTheTickedOne() throws Exception {
        home = openFromDrawer(6);
        // The list shows V0005 above V0004. Only V0004 is opened below, so V0005 must survive
        // every recall in this file.
        StandIn.await(() -> visitIds().equals(Arrays.asList("V0005", "V0004")));
        Activity details = openRow("V0004");
        List<String> all = Arrays.asList("Haemoglobin", "Platelet Count", "Fasting Blood Sugar", "Pap Smear");
        awaitShown(details, () -> services(details).equals(all));
        assertEquals("Priya Nair", ((TextView) details.findViewById(R.id.patientName)).getText().toString());

        // With nothing ticked, Recall only shows a hint and the screen stays open for the ticks
        // below.
        details.findViewById(R.id.recall_button).performClick();
        StandIn.await(() -> "Select atleast one checkbox to Recall".equals(snackbar(details.findViewById(android.R.id.content))));

        // Row 0 is ticked and unticked again, leaving only row 1, Platelet Count. So one service
        // is recalled, and reopening lists the other three.
        tick(details, 0);
        tick(details, 1);
        tick(details, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        StandIn.screenshot(details, "recall-ticked");
        recall(details, "1 service(s) recalled");

        Activity again = openRow("V0004");
        StandIn.await(() -> services(again).equals(Arrays.asList("Haemoglobin", "Fasting Blood Sugar", "Pap Smear")));
    }

    @Test
    public void selectAllRecallsEveryServiceAndTheListReloads() throws Exception {
        home = openFromDrawer(6);
        Activity details = openRow("V0004");
        awaitShown(details, () -> services(details).size() == 4);
        // Select All ticks every row's checkbox and relabels its own text to "Unselect".
        details.findViewById(R.id.selectAll_Layout).performClick();
        assertEquals("Unselect", ((TextView) details.findViewById(R.id.selectAll)).getText().toString());
        for (View row : rows(details.findViewById(R.id.visitList))) assertTrue(((CheckBox) row.findViewById(R.id.recallCheck)).isChecked());
        recall(details, "4 service(s) recalled");
        // Once all four of V0004's services are recalled, the reloaded list holds only V0005.
        StandIn.await(() -> visitIds().equals(Collections.singletonList("V0005")));
        StandIn.screenshot(home, "recall-list-after");
    }

    @Test
    @Config(qualifiers = "w320dp-h350dp") // room for one service row
    public void tickSurvivesScrollingAndSelectAllReachesRowsOffScreen() throws Exception {
        Activity details = details("1004", "504");
        RecyclerView list = details.findViewById(R.id.visitList);
        // At this screen height only one of the encounter's four service rows is laid out. The
        // second screen's Select All later recalls 3, the four minus the one already recalled, so
        // it reaches rows that were never bound.
        awaitShown(details, () -> services(details).size() == 1);
        tick(details, 0);
        list.setItemViewCacheSize(0); // rows scrolled off are rebound, as in a long list
        for (int i = 0; i < 20; i++) list.scrollBy(0, 30); // the ticked row's view is reused below
        for (int i = 0; i < 20; i++) list.scrollBy(0, -30);
        // After scrolling back, row 0 is a rebound view. Its checked state must therefore come
        // from the row's data, not from the view that was ticked.
        assertTrue(((CheckBox) rows(list).get(0).findViewById(R.id.recallCheck)).isChecked());
        recall(details, "1 service(s) recalled");

        Activity again = details("1004", "504");
        awaitShown(again, () -> services(again).size() == 1);
        again.findViewById(R.id.selectAll_Layout).performClick();
        recall(again, "3 service(s) recalled");
    }

    @Test
    public void noAnswerClosesTheDialogAndSaysSo() throws Exception {
        String message = "Could not reach the server. Please try again.";
        Activity details = details("1004", "504");
        awaitShown(details, () -> services(details).size() == 4);
        // Stopping after the load lets the rows arrive, so only the recall request goes
        // unanswered.
        standIn.stop();
        tick(details, 0);
        details.findViewById(R.id.recall_button).performClick();
        StandIn.await(() -> message.equals(snackbar(details.findViewById(android.R.id.content))));
        assertFalse(((RecallDetailsActivity) details).mprProgressDialog.isShowing());

        // Built after stop, this screen's first load fails. The dialog must still close, and
        // Select All must still relabel with an empty list.
        Activity unloaded = details("1004", "504"); // its first load gets no answer
        StandIn.await(() -> message.equals(snackbar(unloaded.findViewById(android.R.id.content))));
        assertFalse(((RecallDetailsActivity) unloaded).mprProgressDialog.isShowing());
        unloaded.findViewById(R.id.selectAll_Layout).performClick(); // no rows yet
        assertEquals("Unselect", ((TextView) unloaded.findViewById(R.id.selectAll)).getText().toString());
    }

    @Test
    public void refreshesShareOneQueueAndAFailedOneStopsAndKeepsTheRows() throws Exception {
        home = openFromDrawer(6);
        StandIn.await(() -> visitIds().equals(Arrays.asList("V0005", "V0004")));
        SwipeRefreshLayout swipe = home.findViewById(R.id.recallswipeRefreshLayout);
        // The Volley thread count before refreshing must be the same after three back-to-back
        // pulls.
        long threads = StandIn.volleyThreads();
        // The pulls are not awaited one by one. The await waits for the spinner to stop with both
        // rows present.
        for (int i = 0; i < 3; i++) pullToRefresh(swipe);
        StandIn.await(() -> !swipe.isRefreshing() && visitIds().size() == 2);
        assertEquals(threads, StandIn.volleyThreads());

        standIn.stop();
        pullToRefresh(swipe);
        StandIn.await(() -> "Could not reach the server. Please try again.".equals(snackbar(home.findViewById(android.R.id.content))));
        assertFalse(swipe.isRefreshing());
        // After the failed refresh, row 1 still opens encounter 1004. The second
        // getNextStartedActivityForResult being null shows the tap started exactly one screen.
        tap(rows(home.findViewById(R.id.recall_list)).get(1)); // the rows shown are still there to tap
        assertEquals("1004", shadowOf(home).getNextStartedActivityForResult().intent.getStringExtra("subjectEncounterNo"));
        assertNull(shadowOf(home).getNextStartedActivityForResult()); // one tap, one screen after reloads

        // With no active network, the pull turns the spinner off at once. That is why no await
        // comes before the assert.
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        pullToRefresh(swipe);
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void visitPickedInSpinnerIsShownAndRecalled() throws Exception {
        Activity details = details("1004", "504");
        StandIn.await(() -> services(details).size() == 4);
        ((Spinner) details.findViewById(R.id.spinner)).setSelection(1); // V0022, City Branch
        // Picking the spinner's second visit reloads the services. That visit has one service,
        // which is then ticked and recalled.
        awaitShown(details, () -> services(details).equals(Collections.singletonList("Haemoglobin")));
        StandIn.screenshot(details, "recall-V0022");
        tick(details, 0);
        recall(details, "1 service(s) recalled");
    }
}
