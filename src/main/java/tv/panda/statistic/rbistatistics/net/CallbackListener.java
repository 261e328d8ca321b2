/*
 * A one-method callback handed a single result of type T.
 */
package tv.panda.statistic.rbistatistics.net;

public interface CallbackListener<T> {
    void onResult(T result);
}
