/*
 * Runs UrlConnectionFetcher and HttpClientFetcher against one LoopbackServer, changing the status
 * it answers with between fetches. A 200 yields the body as a stream. A 404 raises
 * FileNotFoundException and a 500 a plain IOException, both with the message "Bad response: "
 * followed by the code.
 */
package app.tag.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FetcherTest {

    @Test
    public void bothFetchersGiveTheBodyOn200AndThrowOnOtherStatuses() throws Exception {
        try (LoopbackServer server = new LoopbackServer()) {
            for (ResourceFetcher fetcher : new ResourceFetcher[] {new UrlConnectionFetcher(), new HttpClientFetcher()}) {
                server.status = 200;
                assertEquals("hello", new String(fetcher.fetch(server.url("/ok")).readAllBytes()));
                // The same fetcher is used again after close, so close must leave it able to
                // fetch.
                fetcher.close();

                server.status = 404;
                IOException missing = assertThrows(FileNotFoundException.class, () -> fetcher.fetch(server.url("/missing")));
                assertEquals("Bad response: 404", missing.getMessage());

                server.status = 500;
                IOException failed = assertThrows(IOException.class, () -> fetcher.fetch(server.url("/err")));
                // FileNotFoundException is itself an IOException, so this check keeps the 404 type
                // from being used for other failing statuses.
                assertFalse(failed instanceof FileNotFoundException);
                assertEquals("Bad response: 500", failed.getMessage());
                fetcher.close();
            }
        }
    }
}
