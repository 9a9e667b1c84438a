package com.galvavex.views.login_mpin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Takes the OTP (the first run of six digits) from an incoming SMS and hands it to
 * OTPReceiveActivity as the local broadcast "otp" with extra "message". A message without such a
 * code sends nothing.
 */
public class SmsReceiver extends BroadcastReceiver {

    private static final Pattern OTP = Pattern.compile("(?<!\\d)\\d{6}(?!\\d)");

    @Override
    public void onReceive(Context context, Intent intent) {
        StringBuilder text = new StringBuilder();
        for (SmsMessage sms : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
            text.append(sms.getMessageBody());
        }
        Matcher m = OTP.matcher(text);
        if (m.find()) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("otp").putExtra("message", m.group()));
        }
    }
}
