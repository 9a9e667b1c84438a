package com.galvavex.interfaces;

import android.view.View;

/**
 * A tap or a long press on a list row, with the row's position.
 */
public interface ClickListener {

    void onClick(View view, int position);

    void onLongClick(View view, int position);
}
