package com.galvavex.views.patient_list;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galvavex.BaseActivity;
import com.galvavex.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Small UI steps shared by the patient list and recall tests. */
public final class Ui {

    /** Acts as seed user anita (tenant 1, branch 1, UserNo 12). */
    public static void signIn() {
        Context c = RuntimeEnvironment.getApplication();
        c.getSharedPreferences("User", Context.MODE_PRIVATE).edit().putString("TenantNo", "1").putString("TenantBranchNo", "1").putString("UserNo", "12").commit();
        c.getSharedPreferences("Sample", Context.MODE_PRIVATE).edit().putString("keys", "anita").putString("keyspass", "anita123").commit();
    }

    /** Starts BaseActivity and taps the drawer entry at position. */
    public static BaseActivity openFromDrawer(int position) {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        tap(rows(activity.findViewById(R.id.drawer_list)).get(position));
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Laid-out rows of a RecyclerView. */
    public static List<View> rows(View recycler) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < ((ViewGroup) recycler).getChildCount(); i++) rows.add(((ViewGroup) recycler).getChildAt(i));
        return rows;
    }

    /** Text of the view with id in each row. */
    public static List<String> texts(View recycler, int id) {
        List<String> texts = new ArrayList<>();
        for (View row : rows(recycler)) texts.add(((TextView) row.findViewById(id)).getText().toString());
        return texts;
    }

    /** A finger tap on a RecyclerView row, as the app's RecyclerTouchListener reads it. */
    public static void tap(View row) {
        RecyclerView rv = (RecyclerView) row.getParent();
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Pulls the layout down to refresh, as the swipe gesture does: spinner on, then the listener. */
    public static void pullToRefresh(SwipeRefreshLayout layout) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** Taps the item titled title in the open (support) popup menu of activity. */
    public static void popupItem(Activity activity, String title) {
        shadowOf(Looper.getMainLooper()).idle();
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
        ListView list = find(windows.get(windows.size() - 1), ListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(String.valueOf(list.getAdapter().getItem(i)))) list.performItemClick(null, i, 0);
        }
    }

    static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Text of the snackbar shown under view, or null. */
    public static String snackbar(View view) {
        if (view.getId() == android.support.design.R.id.snackbar_text) return ((TextView) view).getText().toString();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = snackbar(((ViewGroup) view).getChildAt(i));
                if (text != null) return text;
            }
        }
        return null;
    }
}
