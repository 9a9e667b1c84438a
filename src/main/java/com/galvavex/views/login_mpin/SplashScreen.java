/*
 * Shows the splash layout for three seconds, then opens BaseActivity when a TenantNo is stored in
 * the "User" preferences and LaunchTabView otherwise, finishing itself either way.
 */
package com.galvavex.views.login_mpin;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import com.galvavex.BaseActivity;
import com.galvavex.R;

public class SplashScreen extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_activity);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                SharedPreferences tokenPrefs = getSharedPreferences("GetToken", MODE_PRIVATE);
                SharedPreferences spf = getSharedPreferences("User", MODE_PRIVATE);
                String TenantNo =spf.getString("TenantNo","");
                // TenantNo is saved by OTPReceiveActivity after a verified OTP. A missing or empty
                // value leads to LaunchTabView.
                if (TenantNo.equals("")){
                    Intent intent = new Intent(SplashScreen.this,LaunchTabView.class);
                    startActivity(intent);
                }else {
                    Intent intent = new Intent(SplashScreen.this,BaseActivity.class);
                    startActivity(intent);
                }
                // Removes the splash from the back stack so Back on the next screen does not
                // return here.
                finish();
            }
        },3000);
    }
}
