package com.galvavex.interfaces;

/**
 * Told when an OtpView holds a whole code.
 */
public interface OtpListener {

    void onOtpEntered(String otp);
}
