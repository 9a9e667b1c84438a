/*
 * Stand-in for the fab-speed-dial library's FabSpeedDial, which no registry serves: a floating
 * button that opens the menu named by app:fabMenu and hands the chosen item to the listener.
 */
package io.github.yavski.fabspeeddial;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupMenu;

public class FabSpeedDial extends FrameLayout {

    private final int menuRes;
    private SimpleMenuListenerAdapter menuListener;

    public FabSpeedDial(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FabSpeedDial);
        menuRes = a.getResourceId(R.styleable.FabSpeedDial_fabMenu, 0);
        a.recycle();
        FloatingActionButton fab = (FloatingActionButton) LayoutInflater.from(context).inflate(R.layout.fab_speed_dial, this, false);
        addView(fab, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        fab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the items in a plain PopupMenu anchored to the button, unlike the library,
                // which fans them out as small labelled buttons beside the main one.
                PopupMenu popup = new PopupMenu(getContext(), v);
                popup.getMenuInflater().inflate(menuRes, popup.getMenu());
                popup.setOnMenuItemClickListener(item -> menuListener != null && menuListener.onMenuItemSelected(item));
                popup.show();
            }
        });
    }

    public void setMenuListener(SimpleMenuListenerAdapter menuListener) {
        this.menuListener = menuListener;
    }
}
