package tv.panda.live.biz.bean;

/**
 * The failure of one answer: the errno and errmsg handed to Callback.onFailure.
 */
public class ApiError {
    public final String errno;
    public final String errmsg;

    public ApiError(String errno, String errmsg) {
        this.errno = errno;
        this.errmsg = errmsg;
    }
}
