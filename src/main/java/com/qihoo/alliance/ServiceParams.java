package com.qihoo.alliance;

import org.json.JSONObject;

/**
 * The service parameters the alliance server sends back (the "data" object of its answer), as
 * ServiceParamsRequest hands them to its listener.
 */
public class ServiceParams {

    private final JSONObject data;

    public ServiceParams(JSONObject data) {
        this.data = data;
    }
}
