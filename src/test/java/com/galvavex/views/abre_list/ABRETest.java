/*
 * Robolectric tests that drive the ABRE list and detail screens against the StandIn rule's server.
 * Each test first signs in through the "User" preferences, then opens the list from the home card
 * or opens a detail screen straight from an intent. Taps go through real touch events, and later
 * activities are built by hand from the intents the shadows record. Results are checked through
 * row texts, snackbar messages and screenshots. The preferences and ABREPatientList's static
 * filter fields are shared state, and signIn resets both before every test.
 */
package com.galvavex.views.abre_list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.galvavex.BaseActivity;
import com.galvavex.R;
import com.galvavex.StandIn;
import com.galvavex.adapters.AnalytesListAdapter;
import com.galvavex.modals.PatientListModels;
import com.galvavex.views.roar_list.PreviewClass;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import static com.galvavex.StandIn.await;
import static com.galvavex.StandIn.screenshot;
import static com.galvavex.views.patient_list.Ui.pullToRefresh;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics mode lets StandIn.screenshot draw the real layouts to images instead of
 * Robolectric's blank canvas.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ABRETest {

    /**
     * Each test gets a new rule instance, and the failure tests call stop() on it so that later
     * requests cannot reach the server.
     */
    @Rule
    public StandIn standIn = new StandIn();

    /**
     * Runs before every test, so each test starts as user 12 of tenant 1, branch 1.
     */
    @Before
    public void signIn() {
        // commit() writes synchronously, so the values are in place before any activity built
        // afterwards reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences("User", Context.MODE_PRIVATE).edit()
                .putString("TenantNo", "1").putString("TenantBranchNo", "1").putString("UserNo", "12").commit();
        // Static fields live as long as the class loader, so a Custom filter or search left by an
        // earlier test would otherwise shape this test's list. The next lines put back the Today
        // filter at spinner position 0 with no search box.
        ABREPatientList.CustomSpinner = ABREPatientList.customdatesFrom = ABREPatientList.customdatesFroms = ""; // statics of earlier tests
        ABREPatientList.patientDateTypes = "Today";
        ABREPatientList.patientDateTypePositions = 0;
        ABREPatientList.EditSearch = null;
    }

    /**
     * The tests compare the snackbar text with equals, so this must match the app's failure
     * message exactly.
     */
    static final String UNREACHABLE = "Could not reach the server. Please try again.";

    /**
     * Returns the home activity once its ABRE card count reads "2" and the card's list shows two
     * rows. idleMainLooper lets work posted by the card click run before the wait starts.
     */
    private BaseActivity openList() {
        BaseActivity home = Robolectric.buildActivity(BaseActivity.class).setup().get();
        await(() -> text(home, R.id.abreCount).equals("2"));
        home.findViewById(R.id.abre_card).performClick();
        ShadowLooper.idleMainLooper();
        await(() -> ((RecyclerView) home.findViewById(R.id.frag_abre_patient_list)).getChildCount() == 2);
        return home;
    }

    /**
     * Opens the detail for encounter 1002 on branch 1 directly, without going through the list.
     */
    private ABREPatientDetail openDetail() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ABREPatientDetail.class)
                .putExtra("subjectEncounterNo", "1002").putExtra("TenenantBranchno", "1");
        return Robolectric.buildActivity(ABREPatientDetail.class, open).setup().get();
    }

    /**
     * Sends a DOWN/UP pair 5 px inside the row's top-left corner. getLeft/getTop are relative to
     * the list, so the list's own touch handling picks the row, as it would for a finger. The 50
     * ms gap keeps the press well short of a long press.
     */
    public static void tap(RecyclerView list, int index) {
        View row = list.getChildAt(index);
        float x = row.getLeft() + 5, y = row.getTop() + 5;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Throws if the id is missing or is not a TextView, so a layout change fails the test at the
     * lookup.
     */
    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Returns null when no snackbar is in the activity, which lets await conditions poll for a
     * message and lets tests assert that none appeared.
     */
    public static String snackbar(Activity a) {
        TextView v = a.findViewById(android.support.design.R.id.snackbar_text);
        return v == null ? null : v.getText().toString();
    }

    /** Opens the list's filter dialog with its floating button, picks Custom and submits it unpicked. */
    public static void submitCustomUnpicked(BaseActivity home, int fab) {
        // The floating button opens the filter dialog, and getLatestDialog picks up that dialog as
        // the most recently shown one.
        home.findViewById(fab).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.spinner)).setSelection(4);
        // Waiting on a condition that is already true only gives queued main-thread work, such as
        // the spinner's selection callback, a turn before Submit is pressed.
        await(() -> true);
        dialog.findViewById(R.id.patientListSubmit).performClick();
        // Gives the submit's handling a turn before the caller reopens the list.
        await(() -> true);
    }

    /**
     * Covers the main path: list, detail, preview, marking, approval, the list refresh, and the
     * home count dropping from 2 to 1.
     */
    @Test
    public void homeListDetailPreviewSubmit() throws Exception {
        BaseActivity home = Robolectric.buildActivity(BaseActivity.class).setup().get();
        await(() -> text(home, R.id.abreCount).equals("2"));
        home.findViewById(R.id.abre_card).performClick();
        ShadowLooper.idleMainLooper();
        RecyclerView list = home.findViewById(R.id.frag_abre_patient_list);
        await(() -> list.getChildCount() == 2);
        // Row 1 is the second row; the order comes from the server's answer.
        assertEquals("V0002", ((TextView) list.getChildAt(1).findViewById(R.id.visitId)).getText().toString());
        screenshot(home, "abre-list");

        tap(list, 1);
        Intent open = shadowOf(home).getNextStartedActivity();
        // A second read returns null, so the single tap started exactly one activity.
        assertNull(shadowOf(home).getNextStartedActivity());
        // Robolectric only records started intents, so the detail is built here from the recorded
        // one.
        ABREPatientDetail detail = Robolectric.buildActivity(ABREPatientDetail.class, open).setup().get();
        RecyclerView tests = detail.findViewById(R.id.abre_detail_list);
        await(() -> tests.getChildCount() == 2);
        // Each test card holds its own nested analyte list: the first card, Renal Function Test,
        // has 2 rows and the second has 1.
        RecyclerView renal = tests.getChildAt(0).findViewById(R.id.abrelistss);
        assertEquals("Renal Function Test", ((TextView) tests.getChildAt(0).findViewById(R.id.serviceName)).getText());
        assertEquals(2, renal.getChildCount());
        assertEquals(1, ((RecyclerView) tests.getChildAt(1).findViewById(R.id.abrelistss)).getChildCount());
        screenshot(detail, "abre-detail");

        detail.findViewById(R.id.preview_button).performClick();
        // peekNextStartedActivity leaves the intent queued, so the next line can still take it
        // once the preview answer arrives.
        await(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent preview = shadowOf(detail).getNextStartedActivity();
        assertEquals(PreviewClass.class.getName(), preview.getComponent().getClassName());
        // The report HTML travels as the m_StringValue string extra.
        assertTrue(preview.getStringExtra("m_StringValue").contains("Serum Uric Acid"));
        screenshot(Robolectric.buildActivity(PreviewClass.class, preview).setup().get(), "abre-preview");

        ((CheckBox) tests.getChildAt(0).findViewById(R.id.approve)).performClick();
        ((CheckBox) tests.getChildAt(1).findViewById(R.id.recheck)).performClick();
        // what approve submits: service numbers where they belong
        String sent = new Gson().toJson(detail.serviceDetailsBeanArrayList);
        // The JSON is passed as the message so a failure prints it. Splitting on the OrderDetailNo
        // prefix gives 4 pieces when it occurs 3 times: one per analyte, 2 from the first card
        // plus 1 from the second.
        assertTrue(sent, sent.contains("\"ServiceNo\"") && sent.contains("\"ServiceName\":\"Blood Urea\"")
                && sent.contains("\"OrderDeptNo\":\"7002") && sent.contains("\"GroupsNo\"")
                && sent.split("\"OrderDetailNo\":\"30").length == 4);
        // Lets work posted by the checkbox clicks run before the screenshot.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        screenshot(detail, "abre-marked");
        detail.findViewById(R.id.approve_button).performClick();
        await(() -> "Approved successfully".equals(snackbar(detail)));
        // The activity is only expected to be finishing after this 2-second idle, so the finish
        // runs after a delay that follows the success message.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(detail.isFinishing());
        // Delivers the detail's result to home as a real result would arrive, which is what makes
        // the list reload to one row.
        shadowOf(home).receiveResult(open, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        await(() -> list.getChildCount() == 1);
        screenshot(home, "abre-list-after");

        // The home layout click starts a new BaseActivity, built here from the recorded intent,
        // and its count must now read "1".
        home.findViewById(R.id.homelayout).performClick();
        BaseActivity again = Robolectric.buildActivity(BaseActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        await(() -> text(again, R.id.abreCount).equals("1"));
    }

    /**
     * Approving with nothing marked is refused. Then, as user 13 and with user 12's detail still
     * open, the same visit is refused with the lock message.
     */
    @Test
    public void submitWithoutChoiceIsRefusedAndLockedVisitIsRefused() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ABREPatientDetail.class)
                .putExtra("subjectEncounterNo", "1002").putExtra("TenenantBranchno", "1");
        ABREPatientDetail detail = Robolectric.buildActivity(ABREPatientDetail.class, open).setup().get();
        RecyclerView tests = detail.findViewById(R.id.abre_detail_list);
        await(() -> tests.getChildCount() == 2);
        detail.findViewById(R.id.approve_button).performClick();
        // Waits for the refusal shown when no test has Approve, Recheck or Recollect marked.
        await(() -> "Select Approve, Recheck or Recollect for at least one test".equals(snackbar(detail)));

        // The preferences are global, so from here on every screen acts as user 13.
        RuntimeEnvironment.getApplication().getSharedPreferences("User", Context.MODE_PRIVATE).edit().putString("UserNo", "13").commit();
        ABREPatientDetail other = Robolectric.buildActivity(ABREPatientDetail.class, open).setup().get();
        await(() -> "Visit V0002 is being reviewed by Anita Rao".equals(snackbar(other)));
    }

    /**
     * Opens the result editor from the analyte adapter, saves a new value, reopens it to see the
     * value kept, then leaves. It then checks that the visit is no longer locked for another user.
     */
    @Test
    public void editorLoadsSavesAndUnlocksOnClosing() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The adapter is bound by hand on a plain activity, so the edit click's intent is recorded
        // on host.
        AnalytesListAdapter adapter = new AnalytesListAdapter(host, new ArrayList<>(Arrays.asList(
                new PatientListModels("Serum Uric Acid", "1002", "3017", "7002", "2017", "true", "8.1", "0"))), "1002");
        AnalytesListAdapter.MyViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(host), 0);
        adapter.onBindViewHolder(holder, 0);
        holder.itemView.findViewById(R.id.analyte_edit).performClick();
        Intent edit = shadowOf(host).getNextStartedActivity();

        // The edit intent is built here because Robolectric does not start it.
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, edit).setup().get();
        EditText result = editor.findViewById(R.id.editorResult);
        await(() -> result.getText().toString().equals("8.1"));
        assertEquals("Serum Uric Acid", text(editor, R.id.headerTitle));
        result.setText("7.9");
        screenshot(editor, "abre-editor");
        editor.findViewById(R.id.editorSave).performClick();
        await(() -> "Result saved".equals(snackbar(editor)));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // As on approval, the screen finishes only after the 2-second idle that follows the saved
        // message.
        assertTrue(editor.isFinishing());

        EditorActivity again = Robolectric.buildActivity(EditorActivity.class, edit).setup().get();
        EditText reloaded = again.findViewById(R.id.editorResult);
        // A second editor built from the same intent loads 7.9, so the save reached the server and
        // was not just shown locally.
        await(() -> reloaded.getText().toString().equals("7.9"));
        again.findViewById(R.id.editor_back).performClick();
        // The back click finishes only after its request completes and the progress dialog closes.
        await(() -> !again.mprProgressDialog.isShowing());
        assertTrue(again.isFinishing());

        RuntimeEnvironment.getApplication().getSharedPreferences("User", Context.MODE_PRIVATE).edit().putString("UserNo", "13").commit();
        ABREPatientDetail other = Robolectric.buildActivity(ABREPatientDetail.class, new Intent(host, ABREPatientDetail.class)
                .putExtra("subjectEncounterNo", "1002").putExtra("TenenantBranchno", "1")).setup().get();
        RecyclerView tests = other.findViewById(R.id.abre_detail_list);
        await(() -> tests.getChildCount() == 2);
        // No snackbar appears for user 13, so closing the editor left the visit unlocked.
        assertNull(snackbar(other));
    }

    /**
     * Search keystrokes must not empty the list or start new request threads, and a refresh while
     * unreachable must stop the spinner.
     */
    @Test
    public void listKeepsRowsUntilAnswerReusesQueueAndStopsSpinningWhenUnreachable() throws Exception {
        BaseActivity home = openList();
        RecyclerView list = home.findViewById(R.id.frag_abre_patient_list);
        SearchView search = home.findViewById(R.id.simpleSearchView);
        // Thread count taken before the searches. Equality at the end means the searches reused
        // the same request queue.
        long threads = StandIn.volleyThreads();
        search.setQuery("sun", false);
        // The search answer has not arrived yet, so the rows still shown must stay tappable and
        // open a detail.
        tap(list, 0); // before the answer arrives
        assertEquals(ABREPatientDetail.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        search.setQuery("sunit", false);
        // Clearing the query brings back both rows.
        search.setQuery("", false);
        await(() -> list.getChildCount() == 2);
        assertEquals(threads, StandIn.volleyThreads());

        standIn.stop();
        SwipeRefreshLayout swipe = home.findViewById(R.id.abrepatient_swipeRefreshLayout);
        // Triggers a refresh after stop(), so the failure path must show the message and clear the
        // refreshing state.
        pullToRefresh(swipe);
        await(() -> UNREACHABLE.equals(snackbar(home)));
        assertFalse(swipe.isRefreshing());
    }

    /**
     * Submitting Custom without picking dates stores Custom with today as both dates. Those stored
     * dates are still there when the list is made again.
     */
    @Test
    public void customSubmittedWithoutDatesKeepsTodayWhenListIsMadeAgain() {
        submitCustomUnpicked(openList(), R.id.fab_abre_list);

        BaseActivity again = openList();
        // Uses the MM-dd-yyyy pattern that the stored dates are compared against.
        String today = new SimpleDateFormat("MM-dd-yyyy").format(new Date());
        SharedPreferences filter = again.getSharedPreferences("ABREPatientFiltersSelected", Context.MODE_PRIVATE);
        assertEquals("Custom", filter.getString("patientDateType", ""));
        assertEquals(today, filter.getString("pateintFrom", ""));
        assertEquals(today, filter.getString("pateintTo", ""));
    }

    /**
     * Repeated previews and a second detail screen must reuse the request queue. With the server
     * stopped, both the preview and a fresh detail load must show the failure and close the
     * progress dialog.
     */
    @Test
    public void detailReusesQueueAndClosesDialogWhenUnreachable() {
        ABREPatientDetail detail = openDetail();
        RecyclerView tests = detail.findViewById(R.id.abre_detail_list);
        await(() -> tests.getChildCount() == 2);
        long threads = StandIn.volleyThreads();
        for (int i = 0; i < 3; i++) {
            detail.findViewById(R.id.preview_button).performClick();
            // getNextStartedActivity consumes the intent, so each pass waits for its own preview.
            await(() -> shadowOf(detail).getNextStartedActivity() != null);
        }
        ABREPatientDetail again = openDetail();
        await(() -> ((RecyclerView) again.findViewById(R.id.abre_detail_list)).getChildCount() == 2);
        assertEquals(threads, StandIn.volleyThreads());

        standIn.stop();
        again.findViewById(R.id.preview_button).performClick();
        await(() -> UNREACHABLE.equals(snackbar(again)));
        assertFalse(again.mprProgressDialog.isShowing());
        // This detail's first load fails as well, so its dialog must close on that path too.
        ABREPatientDetail offline = openDetail();
        await(() -> UNREACHABLE.equals(snackbar(offline)));
        assertFalse(offline.mprProgressDialog.isShowing());
    }
}
