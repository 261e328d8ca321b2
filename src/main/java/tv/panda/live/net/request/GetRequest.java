/*
 * GET request builder that adds nothing beyond Request's URL, headers and params.
 */
package tv.panda.live.net.request;

public class GetRequest extends Request<GetRequest> {

    public GetRequest(String url) {
        super(url);
    }
}
