package tv.panda.xingyan.giftanimlib.model;

/**
 * The servers' answer envelope, read with Gson: errno 0 means success, data holds the payload.
 */
public class ResultBase<T> {
    private int errno;
    private T data;

    public int getErrno() {
        return errno;
    }

    public T getData() {
        return data;
    }
}
