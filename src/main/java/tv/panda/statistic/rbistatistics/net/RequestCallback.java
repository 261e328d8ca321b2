package tv.panda.statistic.rbistatistics.net;

/**
 * Told how a request ended: whether it succeeded, the raw answer, and the key it was made with.
 */
public interface RequestCallback {
    boolean onResponse(boolean success, String rawResponse, String key);
}
