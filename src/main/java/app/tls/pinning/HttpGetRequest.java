/*
 * Builds an HttpRequest from the given URL and headers, then sets the inherited method field to
 * GET.
 */
package app.tls.pinning;

import com.facebook.biddingkit.http.client.HttpMethod;

import java.util.Map;

public class HttpGetRequest extends HttpRequest {
    public HttpGetRequest(String currentURL, Map<String, String> currentHeaders)  {
        super(currentURL, currentHeaders);
        method = HttpMethod.GET;
    }
}
