/*
 * Runs one blocking HTTP request per call with HttpURLConnection and returns the body decoded as
 * UTF-8. get sends no body, while post always sends one, empty when none is given. Every failure
 * is flattened to null, so callers cannot tell a timeout from a 404.
 */
package web.http.client.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import net.evneza.instapoker.utils.Utils;

/**
 * Blocking HTTP calls for worker threads. Each returns the response body, or null when there is
 * no good response: a failed connection or a status outside 2xx.
 */
public class HttpRequests
{
    /**
     * Applies separately to connecting and to each read.
     */
    public static final int TIMEOUT_MILLIS = 30000;

    public static String get(String url)
    {
        return request(url, "GET", null);
    }

    /**
     * Sends body (none when null) as plain UTF-8 text.
     */
    public static String post(String url, String body)
    {
        // A null body becomes "", so a POST still sends the Content-Type header and an empty body.
        return request(url, "POST", body == null ? "" : body);
    }

    public static String request(String url, String method, String body)
    {
        HttpURLConnection connection = null;
        try
        {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestMethod(method);
            if (body != null)
            {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
                OutputStream os = connection.getOutputStream();
                os.write(body.getBytes(StandardCharsets.UTF_8));
                os.close();
            }
            int status = connection.getResponseCode();
            // Any status outside 2xx, e.g. 301 or 404, gives null without reading the error body.
            if (status < 200 || status >= 300)
                return null;
            InputStream is = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            Utils.CopyStream(is, bytes);
            is.close();
            return bytes.toString("UTF-8");
        } catch (Exception e)
        {
            // Catches everything, including a malformed URL or a non-HTTP URL that fails the cast,
            // and gives null.
            return null;
        } finally
        {
            // Runs on every path, including the early null for a bad status.
            if (connection != null)
                connection.disconnect();
        }
    }
}
