// Stand-in for ExoPlayer 2 (r2.5): HTTP data source; opens the URI with HttpURLConnection.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DefaultHttpDataSource implements DataSource {
    public static final int DEFAULT_CONNECT_TIMEOUT_MILLIS = 8 * 1000;
    public static final int DEFAULT_READ_TIMEOUT_MILLIS = 8 * 1000;

    private final String userAgent;
    private final int connectTimeoutMillis;
    private final int readTimeoutMillis;
    private final boolean allowCrossProtocolRedirects;

    DefaultHttpDataSource(String userAgent, int connectTimeoutMillis, int readTimeoutMillis,
                          boolean allowCrossProtocolRedirects) {
        this.userAgent = userAgent;
        this.connectTimeoutMillis = connectTimeoutMillis;
        this.readTimeoutMillis = readTimeoutMillis;
        this.allowCrossProtocolRedirects = allowCrossProtocolRedirects;
    }

    @Override
    public InputStream open(Uri uri) throws IOException {
        URL url = new URL(uri.toString());
        for (int redirects = 0; redirects < 20; redirects++) {
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(connectTimeoutMillis);
            connection.setReadTimeout(readTimeoutMillis);
            connection.setRequestProperty("User-Agent", userAgent);
            connection.setInstanceFollowRedirects(false);
            int code = connection.getResponseCode();
            if (code >= 300 && code < 400 && connection.getHeaderField("Location") != null) {
                URL next = new URL(url, connection.getHeaderField("Location"));
                connection.disconnect();
                if (!allowCrossProtocolRedirects && !next.getProtocol().equals(url.getProtocol())) {
                    throw new IOException("Cross protocol redirect to " + next);
                }
                url = next;
                continue;
            }
            // A code outside 200 to 299 throws a plain IOException here, whereas ExoPlayer throws
            // HttpDataSource.InvalidResponseCodeException, which carries the response code and
            // headers.
            if (code < 200 || code > 299) {
                connection.disconnect();
                throw new IOException("Response code: " + code);
            }
            return connection.getInputStream();
        }
        throw new IOException("Too many redirects");
    }
}
