package com.galvavex.views.login_mpin;

import android.os.Bundle;
import android.support.annotation.Nullable;

/**
 * MPIN creation for a user who has none yet: OTPReceiveActivity in its MPIN mode (OTP from the
 * resend link, a 4-digit MPIN and its confirmation, then home).
 */
public class CreateMpinActivity extends OTPReceiveActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        getIntent().putExtra("Pass_Type", "MPIN");
        super.onCreate(savedInstanceState);
    }
}
