// Server stand-in: one API path's handler.
package standin.server;

import com.google.gson.JsonElement;

/** Handles one path: returns the envelope's "data" (or null), or throws ApiError for a non-zero errno. */
public interface Endpoint {
    JsonElement handle(ApiRequest request, Store store) throws ApiError;
}
