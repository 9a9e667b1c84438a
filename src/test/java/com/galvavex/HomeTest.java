/*
 * Tests BaseActivity's home screen against the server the StandIn rule starts for each test.
 * home() writes the tenant, branch, user number and access token to preferences before it builds
 * the activity; DashboardTest reuses it together with tapDrawer. The tests check the Pending
 * counts and refresh, the list fragment and arguments each card opens, and each drawer row's title
 * with the messages and home buttons. They also check the back key, first to Pending and then out
 * of the activity.
 */
package com.galvavex;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.galvavex.views.abre_list.ABREPatientList;
import com.galvavex.views.general_approval.GeneralApprovalListFragment;
import com.galvavex.views.roar_list.ROARPatientList;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** BaseActivity, its drawer and toolbar, PendingReports and the back key. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class HomeTest {

    @Rule
    public StandIn standIn = new StandIn();

    ActivityController<BaseActivity> controller;
    BaseActivity activity;

    /** Signs in as anita (tenant 1, branch 1) and opens the home screen. */
    static ActivityController<BaseActivity> home() {
        Context context = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the values are stored before setup() builds the
        // activity. The token is the one LaunchTabView's getHeaders reads from "GetToken".
        context.getSharedPreferences("User", Context.MODE_PRIVATE).edit().putString("TenantNo", "1").putString("TenantBranchNo", "1").putString("UserNo", "12").commit();
        context.getSharedPreferences("GetToken", Context.MODE_PRIVATE).edit().putString("access_token", "token").commit();
        return Robolectric.buildActivity(BaseActivity.class).setup();
    }

    /** Opens the drawer with the toolbar button and taps the row at position. */
    static void tapDrawer(BaseActivity activity, int position) {
        activity.findViewById(R.id.drawer_toggle).performClick();
        // a second tap within the double-tap timeout would not count as a tap
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecyclerView list = activity.findViewById(R.id.drawer_list);
        // findViewByPosition finds only rows that are laid out, so position must be a row on
        // screen.
        View row = list.getLayoutManager().findViewByPosition(position);
        // Aims at the row's centre in the list's coordinates. A row from left 0, width 300, top
        // 120, height 48 gives (150, 144).
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and an up at one point, 20 ms apart, sent to the RecyclerView itself, make a tap
        // on that row. Idling then runs what the tap posts.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void setUp() {
        controller = home();
        activity = controller.get();
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns whatever fragment content_frame holds once the looper has run, or null if it holds
     * none.
     */
    Fragment click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * Puts the Pending screen back, so the next card in a loop can be clicked.
     */
    void pending() {
        activity.showScreen(0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void opensOnPendingWithCountsAndRefreshes() throws Exception {
        // StandIn.await also waits until no request is unanswered, so once this count shows, all
        // five counts can be compared at once.
        StandIn.await(() -> text(R.id.abnormalCount).equals("3"));
        assertEquals("Pending", text(R.id.headerTitle));
        assertEquals(Arrays.asList("4", "2", "1", "2", "3"), Arrays.asList(text(R.id.generalApprovalCount), text(R.id.statsCount),
                text(R.id.roarCount), text(R.id.abreCount), text(R.id.abnormalCount)));
        StandIn.screenshot(activity, "home-pending");
        activity.findViewById(R.id.fab_home).performClick();
        StandIn.await(() -> {
            TextView snack = activity.findViewById(android.support.design.R.id.snackbar_text);
            return snack != null && snack.getText().toString().equals("Pending reports loaded");
        });
    }

    @Test
    public void cardsOpenTheirListsWithTheirFilter() {
        int[] cards = {R.id.approval_card, R.id.stats_card, R.id.abnormal_card};
        // Per card, in the same order: the expected statValue and abnormalvalue arguments, both
        // compared as strings.
        String[][] flags = {{"false", "false"}, {"true", "false"}, {"false", "true"}};
        for (int i = 0; i < cards.length; i++) {
            Fragment list = click(cards[i]);
            assertTrue(list instanceof GeneralApprovalListFragment);
            assertEquals(flags[i][0], list.getArguments().getString("statValue"));
            assertEquals(flags[i][1], list.getArguments().getString("abnormalvalue"));
            assertEquals("Approval List", text(R.id.headerTitle));
            pending();
        }
        assertTrue(click(R.id.roar_card) instanceof ROARPatientList);
        assertEquals("ROAR Patient List", text(R.id.headerTitle));
        pending();
        assertTrue(click(R.id.abre_card) instanceof ABREPatientList);
        assertEquals("ABRE Patient List", text(R.id.headerTitle));
        pending();
        click(R.id.notiication);
        assertEquals("Messages", text(R.id.headerTitle));
    }

    @Test
    public void drawerToolbarAndBackKey() {
        // One title for each drawer row, positions 0 to 8.
        String[] titles = {"Pending", "Dashboard", "Patient List", "Approval List", "ABRE Patient List", "ROAR Patient List",
                "Recall", "Messages", "My Profile"};
        for (int i = 0; i < titles.length; i++) {
            tapDrawer(activity, i);
            assertEquals(titles[i], text(R.id.headerTitle));
            // The messages button is clicked only on screens whose toolbar shows it.
            if (activity.findViewById(R.id.home_msglayout).isShown()) {
                click(R.id.home_msglayout);
                assertEquals("Messages", text(R.id.headerTitle));
            }
            assertTrue(activity.findViewById(R.id.homelayout).isShown());
            click(R.id.homelayout);
            // The click only records an intent for BaseActivity. controller.newIntent hands it to
            // the running activity, which must then show Pending.
            Intent home = shadowOf(activity).getNextStartedActivity();
            assertEquals(BaseActivity.class.getName(), home.getComponent().getClassName());
            controller.newIntent(home);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("Pending", text(R.id.headerTitle));
        }
        // From Patient List, the first back returns to Pending without finishing. The second back,
        // from Pending, finishes the activity.
        tapDrawer(activity, 2);
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Pending", text(R.id.headerTitle));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
