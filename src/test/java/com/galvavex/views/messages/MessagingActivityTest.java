package com.galvavex.views.messages;

import android.app.AlertDialog;
import android.content.Context;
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
        app.getSharedPreferences("User", Context.MODE_PRIVATE).edit()
                .putString("TenantNo", "1").putString("TenantBranchNo", "1").putString("UserNo", "12").commit();
        app.getSharedPreferences("Sample", Context.MODE_PRIVATE).edit().putString("keys", "anita").commit();
        activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
    }

    /** Opens Messages and waits for the history of the given size. */
    private ListView open(int count) {
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new MessagingActivity()).commitNow();
        return awaitRows(count);
    }

    private ListView awaitRows(int count) {
        StandIn.await(() -> list() != null && list().getAdapter() != null && list().getAdapter().getCount() == count);
        return list();
    }

    private ListView list() {
        return activity.findViewById(R.id.chat_list_view);
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String message(ListView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.message_text)).getText().toString();
    }

    private void send(String text) {
        ((EditText) activity.findViewById(R.id.chat_edit_text1)).setText(text);
        activity.findViewById(R.id.enter_chat1).performClick();
    }

    @Test
    public void historyShowsOwnAndOthersMessagesApart() throws Exception {
        ListView list = open(4);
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
        send("   ");
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertEquals(4, list().getAdapter().getCount());
        send("Hb repeat done for V0001");
        ListView list = awaitRows(5);
        assertEquals("Hb repeat done for V0001", message(list, 4));
        StandIn.screenshot(activity, "messages-sent");

        list = open(5);
        assertEquals("Hb repeat done for V0001", message(list, 4));
        assertNotNull(row(list, 4).findViewById(R.id.message_name));
    }

    @Test
    public void selectedMessageIsDeletedAfterYesOnly() throws Exception {
        ListView list = open(4);
        list.performItemClick(row(list, 1), 1, 1);
        View fab = activity.findViewById(R.id.fab_delete);
        assertEquals(View.VISIBLE, fab.getVisibility());
        fab.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        list = open(4);
        assertEquals("Noted, will do.", message(list, 1));

        list.performItemClick(row(list, 1), 1, 1);
        activity.findViewById(R.id.fab_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        list = awaitRows(3);
        assertEquals("V0001 is STAT, Hb is low.", message(list, 1));
        assertEquals(View.GONE, activity.findViewById(R.id.fab_delete).getVisibility());
        StandIn.screenshot(activity, "messages-deleted");
    }
}
