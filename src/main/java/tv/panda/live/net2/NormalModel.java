package tv.panda.live.net2;

/**
 * An answer whose "data" is read as T.
 */
public class NormalModel<T> extends ResponseModel {
    public T data;
}
