/*
 * Stand-in for the animatedpieview library's AnimatedPieView, which no registry serves. The app
 * only declares a field of this type, so it is a plain View.
 */
package com.razerdp.widget.animatedpieview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AnimatedPieView extends View {

    public AnimatedPieView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
