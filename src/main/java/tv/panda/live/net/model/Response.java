package tv.panda.live.net.model;

import b.ac;
import b.s;

/**
 * Pairs a raw response with its body; the private constructor means instances come only from
 * success().
 */
public final class Response<T> {
    private final ac rawResponse;
    private final T body;

    private Response(ac rawResponse, T body) {
        this.rawResponse = rawResponse;

        this.body = body;
    }

    public ac raw() {
        return rawResponse;
    }

    /** HTTP status code. */
    public int code() {
        return rawResponse.c();
    }

    /** HTTP status message. */
    public String message() {
        return rawResponse.e();
    }

    /** HTTP headers. */
    public s headers() {
        return rawResponse.g();
    }

    /** Whether the raw response reports success. */
    public boolean isSuccessful() {
        return rawResponse.d();
    }


    /** The deserialized response body. */
    public T body() {
        return body;
    }

    /** Returns a response with {@code body} as its body. */
    public static <T> Response<T> success(T body, ac rawResponse) {
        if (rawResponse == null) throw new NullPointerException("rawResponse == null");
        // Only a raw response whose d() is true is accepted; the body itself is not checked and
        // may be null.
        if (!rawResponse.d()) throw new IllegalArgumentException("rawResponse must be successful response");
        return new Response<T>(rawResponse, body);
    }

}
