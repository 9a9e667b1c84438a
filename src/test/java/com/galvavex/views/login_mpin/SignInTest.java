/*
 * Drives the sign-in screens end to end under Robolectric, with one-time codes read from the
 * StandIn rule through otpFor. Each test builds a screen, types into its fields, clicks a button,
 * and then follows the started intent into the screen it names, so the tests chain screens by
 * hand. Results are checked in the SharedPreferences files the screens write (User, Sample,
 * Forgot, GetToken) and in snackbar text found by walking the view tree. Waits go through
 * StandIn.await on a condition, and the main looper is idled wherever posted work must run before
 * a check.
 */
package com.galvavex.views.login_mpin;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Telephony;
import android.support.design.widget.TabLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.galvavex.BaseActivity;
import com.galvavex.R;
import com.galvavex.StandIn;
import com.galvavex.views.patient_list.Ui;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignInTest {

    @Rule
    public StandIn standIn = new StandIn();

    @Before
    public void grantSms() {
        // Runs before each test and grants the SMS permissions before any screen starts, since the
        // OTP screen is expected to fill its code from an incoming SMS.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECEIVE_SMS,
                Manifest.permission.READ_SMS, Manifest.permission.SEND_SMS);
    }

    private static SharedPreferences prefs(String name) {
        // Opens the private preference file the screens write, so a test can seed state and check
        // results in the same file.
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Sets the text straight on the EditText found by id, so no key events are sent; an id that is
     * not on the screen gives a null view and a NullPointerException.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Text of the snackbar now shown, or null. */
    static String snackbar(Activity a) {
        // Idling first runs posted work, such as showing a snackbar queued by the last click, so
        // the message is found.
        ShadowLooper.idleMainLooper();
        // The search starts at the content root, because a Snackbar attaches somewhere under
        // android.R.id.content and not always inside the screen's own layout.
        View v = find(a.findViewById(android.R.id.content), android.support.design.R.id.snackbar_text);
        // With no snackbar shown this gives null, which tests use to assert that nothing was
        // shown.
        return v == null ? null : ((TextView) v).getText().toString();
    }

    /**
     * Depth-first, pre-order search: the view is checked before its children, and the first match
     * in child order wins when two views share an id.
     */
    private static View find(View v, int id) {
        if (v.getId() == id) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), id);
                if (f != null) return f;
            }
        }
        // A leaf that does not match, or a group with no matching descendant, yields null.
        return null;
    }

    /**
     * Returns the first intent the activity starts once one appears; that intent is used up, so
     * later calls see only intents started after it.
     */
    private static Intent awaitStart(Activity a) {
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the condition keeps each one in
        // the one-element array; calling it again after the wait would give the next intent or
        // null instead.
        StandIn.await(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        return next[0];
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views are laid out and its listeners attached before the test types into it.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Polls StandIn every 50 ms for a code different from old, for at most 10 seconds; a new code
     * that arrives 120 ms after the call is seen on the fourth check, after three sleeps. If none
     * arrives in time the last code read is returned, which can still equal old.
     */
    private String newOtp(String user, String old) throws Exception {
        // The deadline is fixed once before the loop, so slow otpFor calls count against the same
        // 10 seconds.
        long end = System.currentTimeMillis() + 10000;
        String otp;
        while ((otp = standIn.otpFor(user)).equals(old) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        return otp;
    }

    /**
     * Covers the whole first sign-in: the launch screen, the OTP screen with a new password, MPIN
     * creation, and a later splash start that skips sign-in.
     */
    @Test
    public void freshInstallSignsInWithPasswordThenCreatesMpin() throws Exception {
        LaunchTabView launch = Robolectric.buildActivity(LaunchTabView.class).setup().get();
        type(launch, R.id.userName, "vikram");
        type(launch, R.id.mobileNumber, "9123456780");
        StandIn.screenshot(launch, "signin-launch");
        // The reply comes asynchronously, so the next screen is awaited and not read straight
        // after the click.
        launch.findViewById(R.id.btn_send_otp).performClick();
        Intent toOtp = awaitStart(launch);
        assertEquals(OTPReceiveActivity.class.getName(), toOtp.getComponent().getClassName());
        // Pass_Type picks what the OTP screen asks for; the launch screen's first tab sends
        // Password, and its second tab sends MPIN, as the next test shows.
        assertEquals("Password", toOtp.getStringExtra("Pass_Type"));
        // The launch step already stores the account's UserNo and, under Sample/keys, the typed
        // user name, before any code is checked.
        assertEquals("13", prefs("User").getString("UserNo", ""));
        assertEquals("vikram", prefs("Sample").getString("keys", ""));

        OTPReceiveActivity otpScreen = open(OTPReceiveActivity.class, toOtp);
        // The code is read after the send above, so it is the one issued for this sign-in.
        String otp = standIn.otpFor("vikram");
        type(otpScreen, R.id.inputOtp, otp);
        type(otpScreen, R.id.inputPass, "newpass1");
        type(otpScreen, R.id.inputConfirmPass, "newpass1");
        StandIn.screenshot(otpScreen, "signin-otp");
        otpScreen.findViewById(R.id.btn_verify_otp).performClick();
        Intent toMpin = awaitStart(otpScreen);
        // A password sign-in goes on to MPIN creation and stores IsMPIN as the string "false".
        assertEquals(CreateMpinActivity.class.getName(), toMpin.getComponent().getClassName());
        assertEquals("1", prefs("User").getString("TenantNo", ""));
        assertEquals("false", prefs("User").getString("IsMPIN", ""));
        // keyspass holds the password just set, and the MPIN step below overwrites it.
        assertEquals("newpass1", prefs("Sample").getString("keyspass", ""));

        CreateMpinActivity create = open(CreateMpinActivity.class, toMpin);
        // MPIN creation needs a fresh code, so a resend is made and its success snackbar is
        // awaited before the new code is read.
        create.findViewById(R.id.resend_otpbtn).performClick();
        StandIn.await(() -> "OTP sent to your registered mobile number".equals(snackbar(create)));
        // newOtp waits until the code differs from the one spent on the OTP screen, so the used
        // code is not typed again.
        type(create, R.id.inputOtp, newOtp("vikram", otp));
        type(create, R.id.inputPass, "5678");
        type(create, R.id.inputConfirmPass, "5678");
        StandIn.screenshot(create, "signin-mpin");
        create.findViewById(R.id.btn_verify_otp).performClick();
        // Finishing MPIN creation goes home, sets IsMPIN to "true" and replaces the password in
        // keyspass with the MPIN.
        assertEquals(BaseActivity.class.getName(), awaitStart(create).getComponent().getClassName());
        assertEquals("true", prefs("User").getString("IsMPIN", ""));
        assertEquals("5678", prefs("Sample").getString("keyspass", ""));

        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // A new splash start now finds TenantNo stored and goes home; 3 seconds of looper time
        // lets its delayed start run, as in SplashScreenTest.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(BaseActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void launchChecksFieldsThenMpinTabSignsInAndPatientListGetsToken() throws Exception {
        LaunchTabView launch = Robolectric.buildActivity(LaunchTabView.class).setup().get();
        // With nothing typed, the user name is reported first, then the mobile number; both
        // messages are read at once, not awaited.
        launch.findViewById(R.id.btn_send_otp).performClick();
        assertEquals("Enter User Name", snackbar(launch));
        type(launch, R.id.userName, "anita");
        launch.findViewById(R.id.btn_send_otp).performClick();
        assertEquals("Enter Mobile Number", snackbar(launch));
        type(launch, R.id.mobileNumber, "1111111111");
        launch.findViewById(R.id.btn_send_otp).performClick();
        // A complete but unknown pair gets its message asynchronously, so it is awaited, and no
        // screen starts.
        StandIn.await(() -> "No user found with this user name and mobile number".equals(snackbar(launch)));
        assertNull(shadowOf(launch).getNextStartedActivity());

        TabLayout tabs = launch.findViewById(R.id.tabs);
        // Tab index 1 switches to the MPIN flow, and the user name typed above stays in its field
        // and is reused.
        tabs.getTabAt(1).select();
        type(launch, R.id.mobileNumber, "9876543210");
        launch.findViewById(R.id.btn_send_otp).performClick();
        Intent toOtp = awaitStart(launch);
        assertEquals("MPIN", toOtp.getStringExtra("Pass_Type"));
        // The MPIN flow records name and number in the Forgot file;
        // wrongOtpAndMismatchStayOnTheScreen seeds that same file by hand.
        assertEquals("anita", prefs("Forgot").getString("username_forgot", ""));
        assertEquals("9876543210", prefs("Forgot").getString("mobile_forgot", ""));

        OTPReceiveActivity otpScreen = open(OTPReceiveActivity.class, toOtp);
        // In MPIN mode the new value is four digits, and confirming it goes straight home with no
        // MPIN creation screen.
        type(otpScreen, R.id.inputOtp, standIn.otpFor("anita"));
        type(otpScreen, R.id.inputPass, "2468");
        type(otpScreen, R.id.inputConfirmPass, "2468");
        otpScreen.findViewById(R.id.btn_verify_otp).performClick();
        assertEquals(BaseActivity.class.getName(), awaitStart(otpScreen).getComponent().getClassName());
        // Drawer item 2 opens the patient list, which loads an access token into GetToken; the 300
        // ms sleep gives any error from that load time to show before the check that no snackbar
        // is on screen.
        BaseActivity home = Ui.openFromDrawer(2);
        StandIn.await(() -> !prefs("GetToken").getString("access_token", "").isEmpty());
        Thread.sleep(300);
        assertNull(snackbar(home));
    }

    @Test
    public void wrongOtpAndMismatchStayOnTheScreen() throws Exception {
        // Seeds the Forgot file as the launch screen would, so the OTP screen can be opened alone
        // in Password mode.
        prefs("Forgot").edit().putString("username_forgot", "meera").putString("mobile_forgot", "9988776655").commit();
        OTPReceiveActivity screen = open(OTPReceiveActivity.class, new Intent().putExtra("Pass_Type", "Password"));
        screen.findViewById(R.id.resend_otpbtn).performClick();
        // Resend asks for a code for the seeded name and number; the stored UserNo changing to the
        // expected value shows the reply was handled, so the code read next is current.
        StandIn.await(() -> "14".equals(prefs("User").getString("UserNo", "")));
        String otp = standIn.otpFor("meera");

        // Picks a six-digit value that cannot be the real code: 000000, or 111111 when the real
        // code is 000000.
        type(screen, R.id.inputOtp, otp.equals("000000") ? "111111" : "000000");
        type(screen, R.id.inputPass, "abc");
        type(screen, R.id.inputConfirmPass, "abc");
        screen.findViewById(R.id.btn_verify_otp).performClick();
        StandIn.await(() -> "Invalid OTP".equals(snackbar(screen)));

        // A mismatch sends nothing: the OTP stays unused for the matching entry after it.
        type(screen, R.id.inputOtp, otp);
        // Only the confirmation changes, so the correct code is in place with abc and abd in the
        // two fields.
        type(screen, R.id.inputConfirmPass, "abd");
        screen.findViewById(R.id.btn_verify_otp).performClick();
        // The mismatch message is read at once, not awaited.
        assertEquals("Password and confirm password doesn't match", snackbar(screen));
        // Half a second and a looper pass give any request that went out time to answer and start
        // a screen; none starts.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(screen).getNextStartedActivity());
        type(screen, R.id.inputPass, "xyz");
        type(screen, R.id.inputConfirmPass, "xyz");
        screen.findViewById(R.id.btn_verify_otp).performClick();
        // This Password sign-in goes straight home, and keyspass holds the password just
        // confirmed.
        assertEquals(BaseActivity.class.getName(), awaitStart(screen).getComponent().getClassName());
        assertEquals("xyz", prefs("Sample").getString("keyspass", ""));
    }

    @Test
    public void smsOtpFillsOtpOnlyWhileResumed() throws Exception {
        prefs("Forgot").edit().putString("username_forgot", "meera").putString("mobile_forgot", "9988776655").commit();
        ActivityController<OTPReceiveActivity> c = Robolectric.buildActivity(OTPReceiveActivity.class,
                new Intent().putExtra("Pass_Type", "Password")).setup();
        // Resend makes the screen request a code; the SMS messages below are built by hand through
        // sms().
        c.get().findViewById(R.id.resend_otpbtn).performClick();
        String code = standIn.otpFor("meera");
        EditText otp = c.get().findViewById(R.id.inputOtp);
        // An SMS whose digits are not the code leaves the field empty.
        RuntimeEnvironment.getApplication().sendBroadcast(sms("Call 0801 234 for help"));
        ShadowLooper.idleMainLooper();
        assertEquals("", otp.getText().toString());
        // An SMS that contains the code fills the field once idling the looper delivers the
        // broadcast.
        RuntimeEnvironment.getApplication().sendBroadcast(sms("Your OTP is " + code + ", valid 10 minutes."));
        ShadowLooper.idleMainLooper();
        assertEquals(code, otp.getText().toString());
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(c.get());
        // The screen is paused before the local otp broadcast is sent; the field keeps the earlier
        // code and not 654321, so the screen stops listening when it is not resumed.
        c.pause();
        lbm.sendBroadcast(new Intent("otp").putExtra("message", "654321"));
        ShadowLooper.idleMainLooper();
        assertEquals(code, otp.getText().toString());
    }

    /** SMS_RECEIVED with one SMS-DELIVER PDU (UCS-2 text), as the phone delivers an incoming SMS. */
    private static Intent sms(String text) throws Exception {
        // Two body bytes per character, and the byte count goes into a single header byte, so the
        // text must stay at or under 127 characters.
        byte[] body = text.getBytes("UTF-16BE");
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // Fixed header bytes ahead of the body; only the last one varies and carries the body
        // length.
        pdu.write(new byte[]{0x00, 0x04, 0x04, (byte) 0x81, 0x21, 0x43, 0x00, 0x08,
                0x62, 0x21, (byte) 0x81, 0x51, 0x00, 0x00, 0x00, (byte) body.length});
        pdu.write(body);
        // The PDU goes under the pdus extra as a one-element array with format 3gpp, the layout
        // SmsMessage.createFromPdu reads from a received-SMS intent.
        return new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[]{pdu.toByteArray()}).putExtra("format", "3gpp");
    }

    @Test
    public void mpinModeTakesFourDigits() {
        OTPReceiveActivity screen = open(OTPReceiveActivity.class, new Intent().putExtra("Pass_Type", "MPIN"));
        EditText pass = screen.findViewById(R.id.inputPass);
        // Six digits are typed but only four kept; the hint and the numeric password input type on
        // both fields also follow Pass_Type.
        pass.setText("123456");
        assertEquals("1234", pass.getText().toString());
        assertEquals("Enter MPIN", pass.getHint().toString());
        assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD, pass.getInputType());
        assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD, ((EditText) screen.findViewById(R.id.inputConfirmPass)).getInputType());
        assertTrue(pass.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    @Test
    public void passwordModeMasksBothFields() {
        // In Password mode both fields use text password input and are masked.
        OTPReceiveActivity screen = open(OTPReceiveActivity.class, new Intent().putExtra("Pass_Type", "Password"));
        for (int id : new int[]{R.id.inputPass, R.id.inputConfirmPass}) {
            EditText field = screen.findViewById(id);
            assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, field.getInputType());
            assertTrue(field.getTransformationMethod() instanceof PasswordTransformationMethod);
        }
    }
}
