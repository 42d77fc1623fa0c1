/*
 * Fetches a URL with HttpURLConnection and returns the response body stream when the status is
 * 200. It throws FileNotFoundException for 404 and IOException for other statuses. Each fetch
 * opens a new connection with 20-second read and connect timeouts. The connection is stored so
 * close can disconnect it.
 */
package app.tag.function;

import com.google.android.gms.common.util.VisibleForTesting;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UrlConnectionFetcher implements ResourceFetcher {
    public HttpURLConnection connection;

    @Override
    public InputStream fetch(String url) throws IOException {
        // Each fetch overwrites connection, so close disconnects only the latest one.
        connection = openConnection(url);
        return checkResponse(connection);
    }

    @Override
    public void close() {
        disconnect(connection);
    }

    public void disconnect(HttpURLConnection connection) {
        if (null != connection) {
            connection.disconnect();
        }
    }

    public InputStream checkResponse(HttpURLConnection connection) throws IOException {
        // getResponseCode sends the request if it has not been sent, so connection failures
        // surface here as IOException.
        int statusCode = connection.getResponseCode();
        if (statusCode != HttpURLConnection.HTTP_OK) {
            String errorMsg = "Bad response: " + statusCode;
            if (statusCode == HttpURLConnection.HTTP_NOT_FOUND) {
                throw new FileNotFoundException(errorMsg);
            } else {
                throw new IOException(errorMsg);
            }
        }

        return connection.getInputStream();
    }

    @VisibleForTesting
    public HttpURLConnection openConnection(String urlGiven) throws IOException {
        URL url = new URL(urlGiven);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // Both timeouts are in milliseconds, so 20000 is 20 seconds.
        connection.setReadTimeout(20000);
        connection.setConnectTimeout(20000);
        return connection;
    }
}
