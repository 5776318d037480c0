package bradelia.taobao.com.xservicekit.handler;

/**
 * Reports a message's outcome as success with a value, as error with code, message and details, or
 * as notImplemented.
 */
public interface MessageResult<T> {
    /**
     * Handles a successful result.
     *
     * @param result The result.
     */
    void success(T result);

    /**
     * Handles an error result.
     *
     * @param errorCode The code of the error result.
     * @param errorMessage The message of the error result.
     * @param errorDetails The details of the error result.
     */
    void error(String errorCode, String errorMessage, Object errorDetails);

    /** Handles a non-result. */
     void notImplemented();

}
