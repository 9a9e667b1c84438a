/*
 * Robolectric tests of the profile screen. Each test signs in through the "User" preferences,
 * builds BaseActivity, and swaps UserProfileFragment into its content frame. StandIn.await then
 * holds the test until the loaded values fill the fields. The tests check four things: a valid
 * edit restarts BaseActivity and persists; a field that fails validation gets its error text and
 * starts nothing; emails with subdomains or digits pass; and the progress dialog closes when
 * StandIn is stopped. Saved values are proven by opening the fragment again and reading them back.
 */
package com.galvavex.views.profile;

import android.content.Context;
import android.widget.EditText;
import android.widget.RadioButton;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserProfileFragmentTest {

    /**
     * JUnit makes a fresh rule per test. Tests call stop() on this instance so that later requests
     * fail, as the unreachable cases rely on.
     */
    @Rule
    public StandIn standIn = new StandIn();

    private BaseActivity activity;

    @Before
    public void signedIn() {
        // commit() writes synchronously, so the tenant, branch and user numbers are in place
        // before setup() runs the activity lifecycle.
        RuntimeEnvironment.getApplication().getSharedPreferences("User", Context.MODE_PRIVATE).edit()
                .putString("TenantNo", "1").putString("TenantBranchNo", "1").putString("UserNo", "12").commit();
        activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
    }

    /** Opens My Profile and waits for the stand-in's values. */
    private void openProfile() {
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new UserProfileFragment()).commitNow();
        // commitNow only attaches the fragment, and its fields start empty. A non-empty name is
        // the sign that the profile load has answered.
        StandIn.await(() -> text(R.id.name).length() > 0);
    }

    private String text(int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    private void type(int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    @Test
    public void showsProfileAndSavesChanges() throws Exception {
        openProfile();
        assertEquals("Anita Rao", text(R.id.name));
        assertEquals("38", text(R.id.age));
        assertEquals("anita@mail.com", text(R.id.emailEditText));
        assertEquals("9876543210", text(R.id.mobile));
        assertEquals("1234", text(R.id.Mpin));
        assertEquals("MD", text(R.id.qualification));
        assertEquals("Pathology", text(R.id.specialization));
        // radioButton2 is the loaded choice. The edit below switches to radioButton, and the check
        // after reopening proves that switch was saved.
        assertTrue(((RadioButton) activity.findViewById(R.id.radioButton2)).isChecked());
        StandIn.screenshot(activity, "profile-loaded");

        type(R.id.name, "Anita R Rao");
        type(R.id.age, "39");
        activity.findViewById(R.id.radioButton).performClick();
        activity.findViewById(R.id.updatebutton).performClick();
        // peekNextStartedActivity leaves the intent recorded, so the getNextStartedActivity below
        // can still read and consume it.
        StandIn.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(BaseActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        openProfile();
        assertEquals("Anita R Rao", text(R.id.name));
        assertEquals("39", text(R.id.age));
        assertTrue(((RadioButton) activity.findViewById(R.id.radioButton)).isChecked());
        StandIn.screenshot(activity, "profile-saved");
    }

    @Test
    public void invalidFieldShowsItsMessageAndSendsNothing() throws Exception {
        openProfile();
        type(R.id.name, "Changed Name");
        type(R.id.emailEditText, "anita@mail");
        activity.findViewById(R.id.updatebutton).performClick();
        // With the email failing, nothing is sent, so the changed name is not stored; the reopen
        // at the end reads the original name back.
        assertEquals("Enter Valid Email Address", String.valueOf(((EditText) activity.findViewById(R.id.emailEditText)).getError()));
        type(R.id.emailEditText, "anita@mail.com");
        type(R.id.Mpin, "12");
        activity.findViewById(R.id.updatebutton).performClick();
        assertEquals("MPIN 4 numeric characters needed", String.valueOf(((EditText) activity.findViewById(R.id.Mpin)).getError()));
        // A real half-second pause plus a looper idle gives any request that slipped through time
        // to answer and start an activity. The null check proves none did.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(activity).getNextStartedActivity());

        openProfile();
        assertEquals("Anita Rao", text(R.id.name));
    }

    @Test
    public void validEmailsWithSubdomainsOrDigitsAreSaved() throws Exception {
        // Both addresses are saved and read back in turn. A null error shows the email check
        // accepts dotted subdomains and a mixed-case domain with digits.
        for (String mail : new String[]{"a.b@mail.example.co.uk", "user@Example2.COM"}) {
            openProfile();
            type(R.id.emailEditText, mail);
            activity.findViewById(R.id.updatebutton).performClick();
            assertNull(((EditText) activity.findViewById(R.id.emailEditText)).getError());
            StandIn.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
            assertEquals(BaseActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            openProfile();
            assertEquals(mail, text(R.id.emailEditText));
        }
    }

    @Test
    public void failedLoadClosesTheProgressDialog() {
        // Stopping before the fragment is attached makes its very first load fail. The dialog is
        // showing right after commitNow, so only the failure path can close it.
        standIn.stop();
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new UserProfileFragment()).commitNow();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        StandIn.await(() -> !ShadowDialog.getLatestDialog().isShowing());
    }
}
