/*
 * Drives the Dashboard screen inside a Robolectric BaseActivity, opened through drawer row 1,
 * while the StandIn rule runs a fresh server for each test. Helpers read the bill amount, choose
 * an item from the popup of the dashboard's floating button, and open the filter dialog at a
 * spinner position, setting its dates through a DatePickerDialog. Each step that reloads the
 * screen is followed by StandIn.await on the expected bill text. That call also waits until every
 * request is answered, so a late answer cannot overwrite what the next step checks.
 */
package com.galvavex;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.galvavex.commons.VolleyQueue;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import lecho.lib.hellocharts.model.SliceValue;
import lecho.lib.hellocharts.view.LineChartView;
import lecho.lib.hellocharts.view.PieChartView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** DashboardFragement: amounts, status pie, abnormal-service chart, filter and refresh. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class DashboardTest {

    @Rule
    public StandIn standIn = new StandIn();

    BaseActivity activity;

    @Before
    public void openDashboard() {
        activity = HomeTest.home().get();
        HomeTest.tapDrawer(activity, 1);
    }

    /**
     * Returns the text exactly as shown, with the rupee sign and two decimals, e.g. "₹ 11750.00".
     */
    String bill() {
        return ((TextView) activity.findViewById(R.id.billAmount)).getText().toString();
    }

    /**
     * Clicks the first child of the dashboard_fab group to show the popup, then runs the item
     * through performIdentifierAction as if it were tapped. Idling runs the posted work, while
     * server answers still arrive later through StandIn.await.
     */
    void menu(int item) {
        ((ViewGroup) activity.findViewById(R.id.dashboard_fab)).getChildAt(0).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        popup.getMenu().performIdentifierAction(item, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens Filter and picks the spinner item; returns the dialog. */
    Dialog filter(int position) {
        menu(R.id.fab_filter);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.spinner)).setSelection(position);
        // Lets any selection handling that the spinner posts run before the dialog is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /** Taps a date row of the filter dialog and sets the picker to days before today. */
    void pick(Dialog filter, int row, int daysBack) {
        filter.findViewById(row).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar counts back from today across month and year ends; for example, 60 days before
        // 1 March lands in January. Calendar.MONTH is zero-based, as DatePickerDialog's month is,
        // so it is passed unchanged.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -daysBack);
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsTodaysAmountsAndCharts() throws Exception {
        StandIn.await(() -> bill().equals("\u20B9 11750.00"));
        assertEquals("Dashboard", ((TextView) activity.findViewById(R.id.headerTitle)).getText().toString());
        assertEquals("\u20B9 1600.00", ((TextView) activity.findViewById(R.id.dueAmount)).getText().toString());
        List<String> labels = new ArrayList<>();
        for (SliceValue slice : ((PieChartView) activity.findViewById(R.id.pie)).getPieChartData().getValues()) {
            labels.add(new String(slice.getLabelAsChars()));
        }
        assertEquals(Arrays.asList("Registered : 1", "ResultEntered : 3", "Approved : 1", "partiallyApproved : 1", "Cancelled : 1"), labels);
        assertEquals(9, ((LineChartView) activity.findViewById(R.id.chart_dashboard)).getLineChartData().getLines().get(0).getValues().size());
        StandIn.screenshot(activity, "dashboard-today");
        // After the refresh item reloads the screen, the same bill as the first load is expected
        // again.
        menu(R.id.fab_refresh);
        StandIn.await(() -> bill().equals("\u20B9 11750.00"));
    }

    @Test
    public void answerPostedBeforeLeavingForMessagesKeepsMessagesShown() throws Exception {
        // Waits until the first Dashboard's requests are answered, so the listener below sees only
        // the new screen's request.
        StandIn.await(() -> true);
        AtomicBoolean posted = new AtomicBoolean();
        // compareAndSet(false, ...) only ever changes posted from false to true, so it stays true
        // once any request finishes its network dispatch.
        RequestQueue.RequestEventListener listener = (request, event) -> posted.compareAndSet(false, event == RequestQueue.RequestEvent.REQUEST_NETWORK_DISPATCH_FINISHED);
        VolleyQueue.get(activity).addRequestEventListener(listener);
        activity.showScreen(1); // a new Dashboard, whose first answer redraws it
        activity.getSupportFragmentManager().executePendingTransactions(); // sends its first request
        // Sleeps instead of idling the looper, so the posted answer stays undelivered. After ten
        // seconds the loop gives up and the assertion below fails.
        for (long end = System.currentTimeMillis() + 10000; !posted.get() && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }
        VolleyQueue.get(activity).removeRequestEventListener(listener);
        assertTrue(posted.get()); // the answer waits on the main looper
        activity.findViewById(R.id.home_msglayout).performClick(); // so the replace runs after it
        StandIn.await(() -> true);
        assertEquals("Messages", ((TextView) activity.findViewById(R.id.headerTitle)).getText().toString());
        // A single fragment means the late answer for the replaced Dashboard neither restored it
        // nor added a second one.
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void filterSendsTheChosenRange() throws Exception {
        StandIn.await(() -> bill().equals("\u20B9 11750.00"));
        // Position 2 is submitted without picking dates and gives 16350.00 instead of today's
        // 11750.00.
        filter(2).findViewById(R.id.patientListSubmit).performClick();
        StandIn.await(() -> bill().equals("\u20B9 16350.00"));
        // Position 4 offers the From and To rows that pick sets. Here only From moves, 60 days
        // back.
        Dialog custom = filter(4);
        pick(custom, R.id.dateFrom, 60);
        StandIn.screenshot(activity, "dashboard-filter");
        custom.findViewById(R.id.patientListSubmit).performClick();
        StandIn.await(() -> bill().equals("\u20B9 19150.00"));
    }

    @Test
    public void fromAfterToIsRefused() {
        StandIn.await(() -> bill().equals("\u20B9 11750.00"));
        Dialog custom = filter(4);
        // Only To moves, one day back, so the From date the dialog shows is later than To. The
        // snackbar refuses the range, and the unchanged bill shows that nothing was reloaded.
        pick(custom, R.id.dateTo, 1);
        custom.findViewById(R.id.patientListSubmit).performClick();
        StandIn.await(() -> {
            TextView snack = activity.findViewById(android.support.design.R.id.snackbar_text);
            return snack != null && snack.getText().toString().equals("From-date should not be greater than to-date");
        });
        assertEquals("\u20B9 11750.00", bill());
    }

    @Test
    public void customSubmittedUnpickedSendsTheDatesShown() {
        StandIn.await(() -> bill().equals("\u20B9 11750.00"));
        Dialog custom = filter(4);
        pick(custom, R.id.dateFrom, 60);
        pick(custom, R.id.dateTo, 30);
        custom.findViewById(R.id.patientListSubmit).performClick();
        // The range from 60 to 30 days back gives 400.00. When the filter is reopened, both fields
        // show today rather than the range just sent, and submitting them brings back today's
        // 11750.00.
        StandIn.await(() -> bill().equals("\u20B9 400.00"));
        custom = filter(4);
        String today = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
        assertEquals(today, ((TextView) custom.findViewById(R.id.dateFromValue)).getText().toString());
        assertEquals(today, ((TextView) custom.findViewById(R.id.dateTovalue)).getText().toString());
        custom.findViewById(R.id.patientListSubmit).performClick();
        StandIn.await(() -> bill().equals("\u20B9 11750.00"));
    }
}
