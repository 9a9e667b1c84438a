package com.galvavex.commons;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The one request queue that every screen sends through. It is built once, on the application
 * context, so a screen's loads and reloads reuse its worker threads instead of starting new ones.
 */
public class VolleyQueue {

    private static RequestQueue queue;

    public static synchronized RequestQueue get(Context context) {
        if (queue == null) {
            queue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return queue;
    }
}
