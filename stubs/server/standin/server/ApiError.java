// Server stand-in: a refused request, answered as a non-zero errno in the envelope.
package standin.server;

public class ApiError extends Exception {
    public final int errno;
    /** An HTTP status other than 200 for paths that answer through it (the object store's), else 0. */
    public final int httpStatus;

    public ApiError(int errno, String message) {
        this(errno, message, 0);
    }

    public ApiError(int errno, String message, int httpStatus) {
        super(message);
        this.errno = errno;
        this.httpStatus = httpStatus;
    }
}
