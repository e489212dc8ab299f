package com.teltedor.measure.net;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the request queue that the module's API classes add their requests to.
 */
public class ApiBase {

    protected static RequestQueue requestQueue;

    /** Creates the queue once, on the application context. */
    public static synchronized void init(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
    }
}
