/*
 * Stand-in for the fab-speed-dial library's SimpleMenuListenerAdapter: override
 * onMenuItemSelected to act on the chosen menu item.
 */
package io.github.yavski.fabspeeddial;

import android.view.MenuItem;

public class SimpleMenuListenerAdapter {

    public boolean onMenuItemSelected(MenuItem menuItem) {
        return false;
    }
}
