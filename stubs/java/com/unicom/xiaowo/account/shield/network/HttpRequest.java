// The carrier sign-in SDK's HTTP call (the SDK is served by no registry): a GET of the url over the
// given network (the default one when null), with the params as request headers. The answer's body,
// or null when the request fails or the server answers other than 200.
package com.unicom.xiaowo.account.shield.network;

import android.net.Network;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class HttpRequest {

    public String execute(String url, HashMap<String, String> params, Network network) {
        HttpURLConnection connection = null;
        try {
            URL target = new URL(url);
            connection = (HttpURLConnection) (network != null ? network.openConnection(target) : target.openConnection());
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (params != null) {
                for (Map.Entry<String, String> param : params.entrySet()) {
                    connection.setRequestProperty(param.getKey(), param.getValue());
                }
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
                return body.toString("UTF-8");
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
