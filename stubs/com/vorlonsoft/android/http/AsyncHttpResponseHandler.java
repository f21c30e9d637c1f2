// Part of the small working replacement for the vorlonsoft android-async-http client (not
// served): the callbacks of one request, run on the main looper.
package com.vorlonsoft.android.http;

import cz.msebera.android.httpclient.Header;

public abstract class AsyncHttpResponseHandler {

    public abstract void onSuccess(int statusCode, Header[] headers, byte[] responseBody);

    public abstract void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error);
}
