/*
 * Accepts numeric input capped at six characters and calls its listener whenever an edit leaves
 * exactly six characters in the field.
 */
package com.galvavex.libs;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import com.galvavex.interfaces.OtpListener;

/**
 * A field for a six-digit OTP that tells its listener once all six digits are in.
 */
public class OtpView extends EditText {

    private static final int OTP_LENGTH = 6;
    private OtpListener listener;

    public OtpView(Context context) {
        this(context, null);
    }

    public OtpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        // The length filter stops input at six, so the text never goes past the length the
        // listener waits for.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(OTP_LENGTH)});
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, so the listener fires each time the text reaches six
                // again, e.g. deleting one digit and typing another reports the new code; text
                // entered before a listener is set is not reported.
                if (listener != null && s.length() == OTP_LENGTH) {
                    listener.onOtpEntered(s.toString());
                }
            }
        });
    }

    public void setListener(OtpListener listener) {
        this.listener = listener;
    }
}
