package com.telvator.bfglib.bfgnetworking;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/* This class is to host the single Volley RequestQueue for the application. Use this class if you want to add to the requests to the application's queue. */
public class bfgVolley {

    public static final int TIMEOUT_MS = 60000;
    private static bfgVolley mInstance;
    private RequestQueue mRequestQueue;
    private static Context mCtx;

    private bfgVolley(Context context) {
        mCtx = context;
        mRequestQueue = getRequestQueue();
    }

    // Singleton
    public static synchronized bfgVolley getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new bfgVolley(context);
        }
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(mCtx.getApplicationContext());
        }
        return mRequestQueue;
    }

    // To add a request to the application's queue, call this method.
    public <T> void addToRequestQueue(Request<T> req) {
        // Health check requests keep their own retry policy; all others get the long timeout
        if (!req.getUrl().contains("/serviceCheck/v1/")) {
            req.setRetryPolicy(new DefaultRetryPolicy(
                    TIMEOUT_MS,
                    1,
                    1.0f));
        }
        getRequestQueue().add(req);
    }
}
