/*
 * Its only constructor takes an AttributeSet, the form used when a layout file inflates the view.
 */
package com.galvavex.libs;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The chat screen's root: a RelativeLayout.
 */
public class SizeNotifierRelativeLayout extends RelativeLayout {

    public SizeNotifierRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
