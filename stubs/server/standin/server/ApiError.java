// Server stand-in: a refused request, answered as a non-zero errno in the envelope.
package standin.server;

public class ApiError extends Exception {
    public final int errno;

    public ApiError(int errno, String message) {
        super(message);
        this.errno = errno;
    }
}
