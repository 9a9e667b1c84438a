/*
 * Tests the chat screen, a fragment placed into BaseActivity's content frame, on the history
 * loaded for the signed-in user's branch. Setup stores a signed-in user in the User and Sample
 * preferences and builds BaseActivity. Each test then opens a fresh fragment, which loads the
 * history, and waits until the list adapter holds an exact count. Reopening is how the tests prove
 * that a send or delete was stored and not only shown. Rows are built through the adapter's
 * getView, so the checks see which layout each kind of message gets.
 */
package com.galvavex.views.messages;

import android.app.AlertDialog;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MessagingActivityTest {

    @Rule
    public StandIn standIn = new StandIn();

    private BaseActivity activity;

    @Before
    public void signedIn() {
        Context app = RuntimeEnvironment.getApplication();
        // TenantNo, TenantBranchNo and UserNo pick whose history loads, and Sample/keys is the
        // name own messages show, as the history test asserts.
        app.getSharedPreferences("User", Context.MODE_PRIVATE).edit()
                .putString("TenantNo", "1").putString("TenantBranchNo", "1").putString("UserNo", "12").commit();
        app.getSharedPreferences("Sample", Context.MODE_PRIVATE).edit().putString("keys", "anita").commit();
        activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
    }

    /** Opens Messages and waits for the history of the given size. */
    private ListView open(int count) {
        // commitNow attaches the fragment at once, so its views exist when awaitRows starts
        // looking; replacing it each time throws away the old fragment and its rows.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new MessagingActivity()).commitNow();
        return awaitRows(count);
    }

    private ListView awaitRows(int count) {
        // The list, its adapter and the exact count must all be there; if the count overshoots,
        // the condition never holds.
        StandIn.await(() -> list() != null && list().getAdapter() != null && list().getAdapter().getCount() == count);
        return list();
    }

    private ListView list() {
        return activity.findViewById(R.id.chat_list_view);
    }

    private static View row(ListView list, int position) {
        // A null convertView makes the adapter inflate a new row on each call, independent of what
        // is on screen, so off-screen positions can be checked too.
        return list.getAdapter().getView(position, null, list);
    }

    private static String message(ListView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.message_text)).getText().toString();
    }

    private void send(String text) {
        ((EditText) activity.findViewById(R.id.chat_edit_text1)).setText(text);
        // Callers wait for the row count themselves, since the send completes asynchronously.
        activity.findViewById(R.id.enter_chat1).performClick();
    }

    @Test
    public void historyShowsOwnAndOthersMessagesApart() throws Exception {
        ListView list = open(4);
        // Own and others' messages use different row layouts: own rows have message_name and no
        // reply author view, others' rows the opposite, so a null from findViewById is the check.
        View own = row(list, 0), other = row(list, 1);
        assertEquals("Please recheck the lipid profile of V0013 tomorrow.", ((TextView) own.findViewById(R.id.message_text)).getText().toString());
        assertEquals("anita", ((TextView) own.findViewById(R.id.message_name)).getText().toString());
        assertNull(own.findViewById(R.id.chat_company_reply_author));
        assertEquals("Vikram Shah", ((TextView) other.findViewById(R.id.chat_company_reply_author)).getText().toString());
        assertNull(other.findViewById(R.id.message_name));
        assertEquals("Today 09.30 AM", ((TextView) row(list, 3).findViewById(R.id.time_text)).getText().toString());
        StandIn.screenshot(activity, "messages-history");
    }

    @Test
    public void sentMessageIsStoredAndBlankIsNot() throws Exception {
        open(4);
        // Whitespace-only text is not sent: after half a second and a looper pass the count is
        // still 4.
        send("   ");
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertEquals(4, list().getAdapter().getCount());
        send("Hb repeat done for V0001");
        ListView list = awaitRows(5);
        assertEquals("Hb repeat done for V0001", message(list, 4));
        StandIn.screenshot(activity, "messages-sent");

        // The reload shows the fifth row, so the message was stored, and it comes back in the
        // own-message layout.
        list = open(5);
        assertEquals("Hb repeat done for V0001", message(list, 4));
        assertNotNull(row(list, 4).findViewById(R.id.message_name));
    }

    @Test
    public void selectedMessageIsDeletedAfterYesOnly() throws Exception {
        ListView list = open(4);
        // Clicking a received message selects it and shows the delete button; No hides the button,
        // and the reload still has the message at position 1.
        list.performItemClick(row(list, 1), 1, 1);
        View fab = activity.findViewById(R.id.fab_delete);
        assertEquals(View.VISIBLE, fab.getVisibility());
        fab.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, fab.getVisibility());
        list = open(4);
        assertEquals("Noted, will do.", message(list, 1));

        list.performItemClick(row(list, 1), 1, 1);
        activity.findViewById(R.id.fab_delete).performClick();
        // Yes removes it, the next message moves up to position 1, and the delete button hides.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        list = awaitRows(3);
        assertEquals("V0001 is STAT, Hb is low.", message(list, 1));
        assertEquals(View.GONE, activity.findViewById(R.id.fab_delete).getVisibility());
        StandIn.screenshot(activity, "messages-deleted");
    }

    @Test
    public void twoQuickSendsKeepTheirOwnTextOnOneQueue() throws Exception {
        open(4);
        // Thread count before the sends; the same count after both replies means they ran on the
        // queue already in use.
        long threads = StandIn.volleyThreads();
        send("First of two");
        send("Second of two");
        ListView list = awaitRows(6);
        // Compared as sets because the replies may land in either order, though each row must
        // still hold its own text.
        assertEquals(new HashSet<>(Arrays.asList("First of two", "Second of two")), new HashSet<>(Arrays.asList(message(list, 4), message(list, 5))));
        open(6);
        assertEquals(threads, StandIn.volleyThreads());
    }

    @Test
    public void sentBubbleIsNotSelectableForDelete() throws Exception {
        ListView list = open(4);
        send("Not in the history yet");
        list = awaitRows(5);
        // A message just sent cannot be selected for delete, so the button stays hidden.
        list.performItemClick(row(list, 4), 4, 4);
        assertEquals(View.GONE, activity.findViewById(R.id.fab_delete).getVisibility());

        // City Branch: its one message deleted, a new screen loads no history at all.
        RuntimeEnvironment.getApplication().getSharedPreferences("User", Context.MODE_PRIVATE).edit()
                .putString("TenantBranchNo", "2").putString("UserNo", "14").commit();
        // Branch 2 as UserNo 14 starts with one message; after its delete, opening again must wait
        // for zero rows, and a message sent into the empty list is still not selectable.
        list = open(1);
        list.performItemClick(row(list, 0), 0, 0);
        activity.findViewById(R.id.fab_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        awaitRows(0);
        open(0);
        send("Plates ready");
        list = awaitRows(1);
        list.performItemClick(row(list, 0), 0, 0);
        assertEquals(View.GONE, activity.findViewById(R.id.fab_delete).getVisibility());
    }

    @Test
    public void touchWithNothingFocusedDoesNotCrash() {
        open(4);
        // No view has focus at the start, which is the case the touch handler must cope with.
        assertNull(activity.getCurrentFocus());
        View screen = activity.findViewById(R.id.chatScreen), bar = activity.findViewById(R.id.chat_input_bar);
        // the input bar's padding, which passes the touch on to the screen
        float x = bar.getLeft() + 1, y = bar.getTop() + 1;
        // Down, then up 20 ms later, one pixel inside the bar's top-left corner; the test passes
        // if dispatch throws nothing and focus stays empty.
        long t = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
        assertNull(activity.getCurrentFocus());
    }
}
