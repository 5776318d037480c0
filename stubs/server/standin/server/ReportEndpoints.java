// Server stand-in: reports of users and feeds, kept in the "reports" table in the order they came.
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

final class ReportEndpoints {

    private ReportEndpoints() {
    }

    static void register(Map<String, Endpoint> m) {
        m.put("/login/reportUser", ReportEndpoints::reportUser);
        m.put("/login/reportFeed", ReportEndpoints::reportFeed);
    }

    /** POST uid, reason (from, invitedid, type optional): keeps the report of a user. */
    static JsonElement reportUser(ApiRequest req, Store store) throws ApiError {
        JsonObject report = new JsonObject();
        report.addProperty("uid", req.require("uid"));
        report.addProperty("reason", req.require("reason"));
        report.addProperty("type", req.param("type"));
        return keep(store, report);
    }

    /** POST relateid or comment_id, reason: keeps the report of a feed (or of its comment). */
    static JsonElement reportFeed(ApiRequest req, Store store) throws ApiError {
        if (req.param("relateid").isEmpty() && req.param("comment_id").isEmpty()) {
            throw new ApiError(1001, "relateid or comment_id required");
        }
        JsonObject report = new JsonObject();
        report.addProperty("relateid", req.param("relateid"));
        report.addProperty("comment_id", req.param("comment_id"));
        report.addProperty("reason", req.require("reason"));
        return keep(store, report);
    }

    private static JsonElement keep(Store store, JsonObject report) {
        synchronized (store) {
            JsonObject reports = store.table("reports");
            store.put("reports", String.valueOf(reports.size() + 1), report);
        }
        return new JsonObject();
    }
}
