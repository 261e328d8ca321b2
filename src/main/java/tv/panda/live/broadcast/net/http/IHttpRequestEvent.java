package tv.panda.live.broadcast.net.http;

/**
 * Gets the answer of a request: whether it came, its body, and the context data the request was
 * sent with (the same object).
 */
public interface IHttpRequestEvent {
    boolean onResponse(boolean success, String result, String contextData);
}
