/*
 * Turns an SMS Retriever result into one call on the listener given to init. On success it finds
 * the first standalone six-digit run and passes it to onOTPReceived; on timeout it calls
 * onOTPTimeOut. init must be called before a broadcast arrives, since both branches call
 * otpReceiver directly. Other actions and other status codes are ignored.
 */
package com.cydator.gorush.authentication;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Receives the SMS Retriever broadcast and hands the 6-digit code in the message to the listener.
 */
public class SmsBrodcast extends BroadcastReceiver {

    private OTPReceiveListener otpReceiver;

    public void init(OTPReceiveListener otpReceiver) {
        this.otpReceiver = otpReceiver;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
            Bundle extras = intent.getExtras();
            Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);

            switch (status.getStatusCode()) {
                case CommonStatusCodes.SUCCESS:
                    String message = (String) extras.get(SmsRetriever.EXTRA_SMS_MESSAGE);
                    // The word boundaries keep longer digit runs from matching. In "Code 123456
                    // valid" 123456 is found; in "1234567" nothing is, so no callback fires.
                    Matcher matcher = Pattern.compile("\\b\\d{6}\\b").matcher(message);
                    if (matcher.find()) {
                        otpReceiver.onOTPReceived(matcher.group());
                    }
                    break;
                case CommonStatusCodes.TIMEOUT:
                    otpReceiver.onOTPTimeOut();
                    break;
            }
        }
    }

    public interface OTPReceiveListener {
        void onOTPReceived(String otp);

        void onOTPTimeOut();
    }
}
