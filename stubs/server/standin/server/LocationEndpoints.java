// Server stand-in: the location service's frequent-places API, which the scene SDK (srautosdk) asks for a device's favourite places,
// and its scene API, to which the SDK's SrAutoClient reports the activities that it recognises, and its network fix query
// (the location SDK's NetworkLocator).
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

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
        m.put("/srauto", LocationEndpoints::sceneReport);
        m.put("/local", LocationEndpoints::networkFix);
    }

    /**
     * POST, signed as /oftenloc, body {"list": [records: action, type, confidence, time, wifi, steps, ...]}: keeps
     * each record in "sceneRecords" under the apikey and answers in the scene service's form, {"code": 1, "type",
     * "action"} of the newest record (the service has no judgement of its own here: it confirms the device's);
     * a body without records gets code 0, a bad signature error 403.
     */
    static JsonElement sceneReport(ApiRequest req, Store store) throws ApiError {
        String apiKey = checkSigned(req, store);
        JsonElement body = JsonParser.parseString(req.body);
        JsonArray list = body.isJsonObject() && body.getAsJsonObject().has("list") ? body.getAsJsonObject().getAsJsonArray("list") : new JsonArray();
        JsonObject answer = new JsonObject();
        answer.addProperty("code", list.size() == 0 ? 0 : 1);
        synchronized (store) {
            JsonObject records = store.table("sceneRecords");
            for (JsonElement r : list) {
                JsonObject record = r.getAsJsonObject().deepCopy();
                record.addProperty("apikey", apiKey);
                records.add(String.valueOf(records.size() + 1), record);
                answer.add("type", record.get("type"));
                answer.add("action", record.get("action"));
            }
        }
        throw plain(answer);
    }

    /**
     * GET key (the device's id), m2, oaid, profile, signed as the SDK's ApiSigner signs (pkg first,
     * then apikey, active_time and sn = md5 of "path?query#apikey#active_time#secret"). Answers in the
     * location service's own form, not the app's envelope: {"error": 0, "list": [...], "profile": {...}}
     * from the device's record in "frequentPlaces" (no record: an empty list). An apikey not in "lbsKeys"
     * or a wrong signature gets error 403 and nothing else.
     */
    static JsonElement oftenLocations(ApiRequest req, Store store) throws ApiError {
        checkSigned(req, store);
        JsonObject answer = new JsonObject();
        JsonObject places = store.find("frequentPlaces", req.require("key"));
        answer.addProperty("error", 0);
        answer.add("list", places == null ? new com.google.gson.JsonArray() : places.get("list"));
        if (places != null && places.has("profile") && "1".equals(req.param("profile"))) {
            answer.add("profile", places.get("profile"));
        }
        throw plain(answer);
    }

    /**
     * POST, signed as /oftenloc, the location SDK's query as a form: wf holds the Wi-Fi seen, each its BSSID (12
     * hex digits) and signal level (2 digits), joined by '+'. Answers in the location service's form
     * {"status": 1, "result": {...}}, the result being the record in "wifiPlaces" of the first of those BSSIDs
     * that has one (type, location [lat, lng], radius, address fields); none has: {"status": 0}.
     */
    static JsonElement networkFix(ApiRequest req, Store store) throws ApiError {
        checkSigned(req, store);
        JsonObject answer = new JsonObject();
        String wifi = req.param("wf");
        for (String key : wifi == null ? new String[0] : wifi.split("\\+")) {
            JsonObject place = key.length() < 12 ? null : store.find("wifiPlaces", key.substring(0, 12));
            if (place != null) {
                answer.addProperty("status", 1);
                answer.add("result", place.deepCopy());
                throw plain(answer);
            }
        }
        answer.addProperty("status", 0);
        throw plain(answer);
    }

    /** The request's apikey, when it is in "lbsKeys" and the signature holds; else error 403 as the whole answer. */
    private static String checkSigned(ApiRequest req, Store store) throws ApiError {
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
        return apiKey;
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
