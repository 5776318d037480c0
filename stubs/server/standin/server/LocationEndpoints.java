// Server stand-in: the location service's frequent-places API, which the scene SDK (srautosdk) asks for a device's favourite places.
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

final class LocationEndpoints {

    private LocationEndpoints() {
    }

    static void register(Map<String, Endpoint> m) {
        m.put("/oftenloc", LocationEndpoints::oftenLocations);
    }

    /**
     * GET key (the device's id), m2, oaid, profile, signed as the SDK's ApiSigner signs (pkg first,
     * then apikey, active_time and sn = md5 of "path?query#apikey#active_time#secret"). Answers in the
     * location service's own form, not the app's envelope: {"error": 0, "list": [...], "profile": {...}}
     * from the device's record in "frequentPlaces" (no record: an empty list). An apikey not in "lbsKeys"
     * or a wrong signature gets error 403 and nothing else.
     */
    static JsonElement oftenLocations(ApiRequest req, Store store) throws ApiError {
        JsonObject answer = new JsonObject();
        String apiKey = req.param("apikey");
        JsonObject app = apiKey == null ? null : store.find("lbsKeys", apiKey);
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> p : req.params.entrySet()) {
            if (p.getKey().equals("apikey")) {
                break;
            }
            query.append(query.length() == 0 ? "" : "&").append(p.getKey()).append('=').append(p.getValue());
        }
        String signed = req.path + "?" + query + "#" + apiKey + "#" + req.param("active_time") + "#"
                + (app == null ? "" : app.get("secret").getAsString());
        if (app == null || !md5(signed).equals(req.param("sn"))) {
            answer.addProperty("error", 403);
            answer.addProperty("msg", "invalid signature");
            throw plain(answer);
        }
        JsonObject places = store.find("frequentPlaces", req.require("key"));
        answer.addProperty("error", 0);
        answer.add("list", places == null ? new com.google.gson.JsonArray() : places.get("list"));
        if (places != null && places.has("profile") && "1".equals(req.param("profile"))) {
            answer.add("profile", places.get("profile"));
        }
        throw plain(answer);
    }

    /** The answer as the whole body (the server's path for bodies outside the envelope). */
    private static ApiError plain(JsonObject body) {
        return new ApiError(0, body.toString(), 200);
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
