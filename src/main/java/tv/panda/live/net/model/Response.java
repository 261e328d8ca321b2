package tv.panda.live.net.model;

import okhttp3.Headers;

/**
 * Pairs a raw response with its body; the private constructor means instances come only from
 * success().
 */
public final class Response<T> {
    private final okhttp3.Response rawResponse;
    private final T body;

    private Response(okhttp3.Response rawResponse, T body) {
        this.rawResponse = rawResponse;

        this.body = body;
    }

    public okhttp3.Response raw() {
        return rawResponse;
    }

    /** HTTP status code. */
    public int code() {
        return rawResponse.code();
    }

    /** HTTP status message. */
    public String message() {
        return rawResponse.message();
    }

    /** HTTP headers. */
    public Headers headers() {
        return rawResponse.headers();
    }

    /** Whether the raw response reports success. */
    public boolean isSuccessful() {
        return rawResponse.isSuccessful();
    }


    /** The deserialized response body. */
    public T body() {
        return body;
    }

    /** Returns a response with {@code body} as its body. */
    public static <T> Response<T> success(T body, okhttp3.Response rawResponse) {
        if (rawResponse == null) throw new NullPointerException("rawResponse == null");
        // Only a raw response whose isSuccessful() is true is accepted; the body itself is not checked and
        // may be null.
        if (!rawResponse.isSuccessful()) throw new IllegalArgumentException("rawResponse must be successful response");
        return new Response<T>(rawResponse, body);
    }

}
