/*
 * Contract for fetching a URL as a stream, with close() called once that stream is done.
 */
package app.tag.function;

import java.io.IOException;
import java.io.InputStream;

/**
 * Fetches a URL's body; close() releases the connection once the stream has been read.
 */
public interface ResourceFetcher {
    InputStream fetch(String url) throws IOException;
    void close();
}
