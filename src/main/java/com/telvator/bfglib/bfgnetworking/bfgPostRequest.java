/*
 * Wraps Volley's string request so the caller supplies a raw body string, which Volley sends as
 * the request body with a JSON content type; the response still comes back as a string through the
 * given listeners.
 */
package com.telvator.bfglib.bfgnetworking;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

/* This class is for creating POST Requests with Volley. */
public class bfgPostRequest extends StringRequest {
    String httpPostBody;
    String mContentType = "application/json; charset=utf-8";

    /**
     * Lets the caller pick the HTTP method while still attaching the body.
     */
    public bfgPostRequest(int method, String url, String postBody, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.httpPostBody = postBody;
    }

    public bfgPostRequest(String url, String postBody, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, listener, errorListener);
        this.httpPostBody = postBody;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        return httpPostBody.getBytes();
    }

    @Override
    public String getBodyContentType() {
        return mContentType;
    }
}
