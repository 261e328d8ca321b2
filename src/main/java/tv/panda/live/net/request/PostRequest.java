/*
 * POST request builder; through BaseRequest it also accepts files via addFile.
 */
package tv.panda.live.net.request;

public class PostRequest extends BaseRequest<PostRequest> {

    public PostRequest(String url) {
        super(url);
    }
}
