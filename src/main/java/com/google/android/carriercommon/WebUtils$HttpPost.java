/*
 * Template for one HTTP POST. doHttpPost opens the connection, applies fixed timeouts and
 * the request's header properties, writes the body, and logs the status code. It then hands the
 * connection to the subclass's getContent, which turns the response into a result. The connection
 * is always disconnected afterwards, so getContent must finish reading before it returns.
 */
package com.google.android.carriercommon;

import java.io.BufferedOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;

public abstract class WebUtils$HttpPost {

    /**
     * Called while the connection is still open; exceptions it throws propagate out of
     * doHttpPost after the disconnect.
     */
    public abstract Object getContent(HttpURLConnection urlConnection) throws Exception;

    public final Object doHttpPost(HttpPostRequest postRequest) throws Exception {
        HttpURLConnection urlConnection = null;
        try {
            WebUtils.logger.atConfig().withInjectedLogSite("com/google/android/carriercommon/WebUtils$HttpPost", "doHttpPost", 48, "WebUtils.java")
                    .log("PostUrl %s", postRequest.postUrl);

            urlConnection = (HttpURLConnection) new URL(postRequest.postUrl).openConnection();
            urlConnection.setDoOutput(true);
            // 0 selects the default chunk length, so the body is streamed without first computing
            // a Content-Length.
            urlConnection.setChunkedStreamingMode(0);
            urlConnection.setRequestMethod("POST");
            // Both timeouts are 5000 ms, applied separately to connecting and to each read.
            urlConnection.setConnectTimeout(5000);
            urlConnection.setReadTimeout(5000);
            urlConnection.setDoInput(true);

            // Headers must be added before getOutputStream, which establishes the connection;
            // after that, addRequestProperty throws.
            Iterator iterator = postRequest.requestProperties.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                urlConnection.addRequestProperty((String) entry.getKey(), (String) entry.getValue());
            }

            OutputStream outputStream = new BufferedOutputStream(urlConnection.getOutputStream());
            outputStream.write(postRequest.request.getBytes());
            outputStream.flush();

            // The connection is already open after getOutputStream, so this call has no further
            // effect. getResponseCode then completes the request and waits for the status.
            urlConnection.connect();
            WebUtils.logger.atInfo().withInjectedLogSite("com/google/android/carriercommon/WebUtils$HttpPost", "doHttpPost", 60,
                    "WebUtils.java").log("http response code: %d", Integer.valueOf(urlConnection.getResponseCode()));

            return getContent(urlConnection);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }
}
