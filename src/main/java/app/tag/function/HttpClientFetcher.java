/*
 * Fetches a URL with an Apache HttpClient GET and returns the body stream when the status is 200.
 * It throws FileNotFoundException for 404 and IOException for any other status. Each fetch creates
 * a new client with 20-second connect and socket timeouts. The client is kept in a field so close
 * can shut down its connection manager. The returned stream belongs to that client's connection,
 * so it should be read before close is called.
 */
package app.tag.function;

import com.google.android.gms.common.util.VisibleForTesting;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpClientFetcher implements ResourceFetcher {
    public HttpClient client;

    @Override
    public InputStream fetch(String url) throws IOException {
        // Each fetch overwrites client, so close acts only on the client of the latest fetch.
        client = createClient();
        HttpResponse response = client.execute(new HttpGet(url));
        return checkResponse(client, response);
    }

    @Override
    public void close() {
        closeClient(client);
    }

    public void closeClient(HttpClient client) {
        // close before any fetch, or on a client without a connection manager, does nothing.
        if (client == null || client.getConnectionManager() == null) {
            return;
        }

        client.getConnectionManager().shutdown();
    }

    public InputStream checkResponse(HttpClient client, HttpResponse response) throws IOException {
        int statusCode = response.getStatusLine().getStatusCode();
        if (statusCode != HttpStatus.SC_OK) {
            String errorMsg = "Bad response: " + statusCode;
            if (statusCode == HttpStatus.SC_NOT_FOUND) {
                throw new FileNotFoundException(errorMsg);
            } else {
                throw new IOException(errorMsg);
            }
        }

        TagFunctionLog.verbose("Success response");
        // On a non-200 status the method throws before reading the entity, so callers get a stream
        // only for successful responses.
        return response.getEntity().getContent();
    }

    @VisibleForTesting
    public HttpClient createClient() {
        HttpParams params = new BasicHttpParams();
        // Both timeouts are in milliseconds, so 20000 is 20 seconds.
        HttpConnectionParams.setConnectionTimeout(params, 20000);
        HttpConnectionParams.setSoTimeout(params, 20000);
        return new DefaultHttpClient(params);
    }
}
