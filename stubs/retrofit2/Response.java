package retrofit2;

/**
 * Stand-in for Retrofit's Response, as the eWAY Rapid SDK stand-in returns it: only the body.
 */
public class Response<T> {
    private final T body;

    private Response(T body) {
        this.body = body;
    }

    public static <T> Response<T> success(T body) {
        return new Response<>(body);
    }

    public T body() {
        return body;
    }
}
