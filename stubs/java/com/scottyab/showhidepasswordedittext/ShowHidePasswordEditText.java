/*
 * Stand-in for the showhidepasswordedittext library's ShowHidePasswordEditText, which no registry
 * serves: an EditText whose text is hidden, with a square at its end that shows or hides it
 * (grey while hidden, blue while shown).
 */
package com.scottyab.showhidepasswordedittext;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

public class ShowHidePasswordEditText extends EditText {

    private boolean visible;
    private final ColorDrawable toggle = new ColorDrawable();

    public ShowHidePasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        int size = (int) (24 * context.getResources().getDisplayMetrics().density);
        toggle.setBounds(0, 0, size, size);
        setVisible(false);
    }

    private void setVisible(boolean visible) {
        this.visible = visible;
        int selection = getSelectionEnd();
        setTransformationMethod(visible ? null : PasswordTransformationMethod.getInstance());
        toggle.setColor(visible ? Color.rgb(0x1E, 0x88, 0xE5) : Color.rgb(0x9E, 0x9E, 0x9E));
        setCompoundDrawables(null, null, toggle, null);
        if (selection >= 0) {
            setSelection(selection);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP
                && event.getX() >= getWidth() - getPaddingRight() - toggle.getBounds().width()) {
            setVisible(!visible);
            return true;
        }
        return super.onTouchEvent(event);
    }
}
