package com.galvavex.views.login_mpin;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.design.widget.TabLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignInTest {

    @Rule
    public StandIn standIn = new StandIn();

    @Before
    public void grantSms() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECEIVE_SMS,
                Manifest.permission.READ_SMS, Manifest.permission.SEND_SMS);
    }

    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Text of the snackbar now shown, or null. */
    static String snackbar(Activity a) {
        ShadowLooper.idleMainLooper();
        View v = find(a.findViewById(android.R.id.content), android.support.design.R.id.snackbar_text);
        return v == null ? null : ((TextView) v).getText().toString();
    }

    private static View find(View v, int id) {
        if (v.getId() == id) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), id);
                if (f != null) return f;
            }
        }
        return null;
    }

    private static Intent awaitStart(Activity a) {
        Intent[] next = new Intent[1];
        StandIn.await(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        return next[0];
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private String newOtp(String user, String old) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        String otp;
        while ((otp = standIn.otpFor(user)).equals(old) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        return otp;
    }

    @Test
    public void freshInstallSignsInWithPasswordThenCreatesMpin() throws Exception {
        LaunchTabView launch = Robolectric.buildActivity(LaunchTabView.class).setup().get();
        type(launch, R.id.userName, "vikram");
        type(launch, R.id.mobileNumber, "9123456780");
        StandIn.screenshot(launch, "signin-launch");
        launch.findViewById(R.id.btn_send_otp).performClick();
        Intent toOtp = awaitStart(launch);
        assertEquals(OTPReceiveActivity.class.getName(), toOtp.getComponent().getClassName());
        assertEquals("Password", toOtp.getStringExtra("Pass_Type"));
        assertEquals("13", prefs("User").getString("UserNo", ""));
        assertEquals("vikram", prefs("Sample").getString("keys", ""));

        OTPReceiveActivity otpScreen = open(OTPReceiveActivity.class, toOtp);
        String otp = standIn.otpFor("vikram");
        type(otpScreen, R.id.inputOtp, otp);
        type(otpScreen, R.id.inputPass, "newpass1");
        type(otpScreen, R.id.inputConfirmPass, "newpass1");
        StandIn.screenshot(otpScreen, "signin-otp");
        otpScreen.findViewById(R.id.btn_verify_otp).performClick();
        Intent toMpin = awaitStart(otpScreen);
        assertEquals(CreateMpinActivity.class.getName(), toMpin.getComponent().getClassName());
        assertEquals("1", prefs("User").getString("TenantNo", ""));
        assertEquals("false", prefs("User").getString("IsMPIN", ""));
        assertEquals("newpass1", prefs("Sample").getString("keyspass", ""));

        CreateMpinActivity create = open(CreateMpinActivity.class, toMpin);
        create.findViewById(R.id.resend_otpbtn).performClick();
        StandIn.await(() -> "OTP sent to your registered mobile number".equals(snackbar(create)));
        type(create, R.id.inputOtp, newOtp("vikram", otp));
        type(create, R.id.inputPass, "5678");
        type(create, R.id.inputConfirmPass, "5678");
        StandIn.screenshot(create, "signin-mpin");
        create.findViewById(R.id.btn_verify_otp).performClick();
        assertEquals(BaseActivity.class.getName(), awaitStart(create).getComponent().getClassName());
        assertEquals("true", prefs("User").getString("IsMPIN", ""));
        assertEquals("newpass1", prefs("Sample").getString("keyspass", ""));

        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(BaseActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void launchChecksFieldsAndTakesTheChosenTab() {
        LaunchTabView launch = Robolectric.buildActivity(LaunchTabView.class).setup().get();
        launch.findViewById(R.id.btn_send_otp).performClick();
        assertEquals("Enter User Name", snackbar(launch));
        type(launch, R.id.userName, "anita");
        launch.findViewById(R.id.btn_send_otp).performClick();
        assertEquals("Enter Mobile Number", snackbar(launch));
        type(launch, R.id.mobileNumber, "1111111111");
        launch.findViewById(R.id.btn_send_otp).performClick();
        StandIn.await(() -> "No user found with this user name and mobile number".equals(snackbar(launch)));
        assertNull(shadowOf(launch).getNextStartedActivity());

        TabLayout tabs = launch.findViewById(R.id.tabs);
        tabs.getTabAt(1).select();
        type(launch, R.id.mobileNumber, "9876543210");
        launch.findViewById(R.id.btn_send_otp).performClick();
        assertEquals("MPIN", awaitStart(launch).getStringExtra("Pass_Type"));
        assertEquals("anita", prefs("Forgot").getString("username_forgot", ""));
        assertEquals("9876543210", prefs("Forgot").getString("mobile_forgot", ""));
    }

    @Test
    public void wrongOtpAndMismatchStayOnTheScreen() throws Exception {
        prefs("Forgot").edit().putString("username_forgot", "meera").putString("mobile_forgot", "9988776655").commit();
        OTPReceiveActivity screen = open(OTPReceiveActivity.class, new Intent().putExtra("Pass_Type", "Password"));
        screen.findViewById(R.id.resend_otpbtn).performClick();
        StandIn.await(() -> "14".equals(prefs("User").getString("UserNo", "")));
        String otp = standIn.otpFor("meera");

        type(screen, R.id.inputOtp, otp.equals("000000") ? "111111" : "000000");
        type(screen, R.id.inputPass, "abc");
        type(screen, R.id.inputConfirmPass, "abc");
        screen.findViewById(R.id.btn_verify_otp).performClick();
        StandIn.await(() -> "Invalid OTP".equals(snackbar(screen)));

        // A mismatch sends nothing: the OTP stays unused for the matching entry after it.
        type(screen, R.id.inputOtp, otp);
        type(screen, R.id.inputConfirmPass, "abd");
        screen.findViewById(R.id.btn_verify_otp).performClick();
        assertEquals("Password and confirm password doesn't match", snackbar(screen));
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(screen).getNextStartedActivity());
        type(screen, R.id.inputPass, "xyz");
        type(screen, R.id.inputConfirmPass, "xyz");
        screen.findViewById(R.id.btn_verify_otp).performClick();
        assertEquals(BaseActivity.class.getName(), awaitStart(screen).getComponent().getClassName());
        assertEquals("xyz", prefs("Sample").getString("keyspass", ""));
    }

    @Test
    public void broadcastFillsOtpOnlyWhileResumed() {
        ActivityController<OTPReceiveActivity> c = Robolectric.buildActivity(OTPReceiveActivity.class,
                new Intent().putExtra("Pass_Type", "Password")).setup();
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(c.get());
        lbm.sendBroadcast(new Intent("otp").putExtra("message", "123456"));
        ShadowLooper.idleMainLooper();
        EditText otp = c.get().findViewById(R.id.inputOtp);
        assertEquals("123456", otp.getText().toString());
        c.pause();
        lbm.sendBroadcast(new Intent("otp").putExtra("message", "654321"));
        ShadowLooper.idleMainLooper();
        assertEquals("123456", otp.getText().toString());
    }

    @Test
    public void mpinModeTakesFourDigits() {
        OTPReceiveActivity screen = open(OTPReceiveActivity.class, new Intent().putExtra("Pass_Type", "MPIN"));
        EditText pass = screen.findViewById(R.id.inputPass);
        pass.setText("123456");
        assertEquals("1234", pass.getText().toString());
        assertEquals("Enter MPIN", pass.getHint().toString());
        assertEquals(android.text.InputType.TYPE_CLASS_NUMBER, pass.getInputType());
    }
}
