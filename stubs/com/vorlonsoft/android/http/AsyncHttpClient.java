// Small working replacement for the vorlonsoft android-async-http client (not served): it posts
// on a background thread through cz.msebera's DefaultHttpClient and answers on the main looper.
package com.vorlonsoft.android.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpResponseException;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.conn.scheme.SchemeRegistry;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.impl.conn.BasicClientConnectionManager;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.IOException;

public class AsyncHttpClient {

    private final SchemeRegistry schemeRegistry;

    public AsyncHttpClient(SchemeRegistry schemeRegistry) {
        this.schemeRegistry = schemeRegistry;
    }

    /**
     * Sends the params as one JSON object. A 2xx status calls onSuccess; any other status, or an
     * IOException, calls onFailure.
     */
    public void post(Context context, String url, Header[] headers, RequestParams params, String contentType,
                     AsyncHttpResponseHandler handler) {
        // The context is not used here, while the library keeps it so that requests can be
        // cancelled by context.
        HttpPost post = new HttpPost(url);
        if (headers != null)
            post.setHeaders(headers);
        post.setEntity(new StringEntity(params.toString(), ContentType.create(contentType, "UTF-8")));
        // Callbacks always go to the main looper, while the library answers on the looper of the
        // thread that made the handler.
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            // Each request gets a fresh client and thread, shut down in finally, while the library
            // shares one client and a thread pool.
            DefaultHttpClient client = new DefaultHttpClient(new BasicClientConnectionManager(schemeRegistry));
            try {
                HttpResponse response = client.execute(post);
                int status = response.getStatusLine().getStatusCode();
                Header[] responseHeaders = response.getAllHeaders();
                byte[] body = response.getEntity() != null ? EntityUtils.toByteArray(response.getEntity()) : new byte[0];
                if (status >= 200 && status < 300) {
                    main.post(() -> handler.onSuccess(status, responseHeaders, body));
                } else {
                    HttpResponseException error = new HttpResponseException(status, response.getStatusLine().getReasonPhrase());
                    main.post(() -> handler.onFailure(status, responseHeaders, body, error));
                }
            } catch (IOException e) {
                main.post(() -> handler.onFailure(0, null, null, e));
            } finally {
                client.getConnectionManager().shutdown();
            }
        }).start();
    }
}
