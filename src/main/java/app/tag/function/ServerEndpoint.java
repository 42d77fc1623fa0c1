/*
 * Holds the server base URL, which defaults to the Google Tag Manager host, and logs a warning
 * each time setUrl is called.
 */
package app.tag.function;

public class ServerEndpoint {
    public String url = "https://www.googletagmanager.com";

    public void setUrl(String url) {
        this.url = url;
        TagFunctionLog.warn("The Ctfe server endpoint was changed to: " + url);
    }

    public String getUrl() {
        return url;
    }
}
