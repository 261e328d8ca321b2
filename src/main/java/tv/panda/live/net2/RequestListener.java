package tv.panda.live.net2;

/**
 * Result of an ApiRequest, on the main thread. reqId is the request's code.
 */
public interface RequestListener<T extends ResponseModel> {
    void onSuccess(String reqId, T response);

    void onFailure(String reqId, String errCode, String msg);
}
