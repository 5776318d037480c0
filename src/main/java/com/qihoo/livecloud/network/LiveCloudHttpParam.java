/*
 * Holds the form fields and headers that LCHttpPost sends. The getters return the live maps, so
 * callers can add entries to them directly.
 */
package com.qihoo.livecloud.network;

import java.util.HashMap;
import java.util.Map;

/** Form fields and request headers of an SDK HTTP request. */
public class LiveCloudHttpParam {
    private Map<String, String> postParameter = new HashMap<>();
    private Map<String, String> requestProperty = new HashMap<>();

    public Map<String, String> getPostParameter() {
        return postParameter;
    }

    public void setPostParameter(Map<String, String> postParameter) {
        // Null is replaced by an empty map, so LCHttpPost can iterate it without a null check.
        this.postParameter = postParameter == null ? new HashMap<String, String>() : postParameter;
    }

    public Map<String, String> getRequestProperty() {
        return requestProperty;
    }

    public void setRequestProperty(Map<String, String> requestProperty) {
        this.requestProperty = requestProperty == null ? new HashMap<String, String>() : requestProperty;
    }
}
