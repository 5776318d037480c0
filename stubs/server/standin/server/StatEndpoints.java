// Server stand-in: the push report agent's upload (com.qihoo.qpush.report: NetworkTask), whose reports are kept in the
// "statReports" table in the order they came.
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.zip.GZIPInputStream;

final class StatEndpoints {

    private StatEndpoints() {
    }

    static void register(Map<String, Endpoint> m) {
        m.put("/pstat/plog.php", StatEndpoints::upload);
    }

    /**
     * POST appkey, m2, data (the agent's reports, one JSON text a line, gzipped and Base64-encoded): keeps each
     * report with the appkey and m2 it came with. Data that does not read so gets HTTP 400, and the agent keeps it.
     */
    static JsonElement upload(ApiRequest req, Store store) throws ApiError {
        String text;
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(req.require("data"))))) {
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException | IllegalArgumentException e) {
            throw new ApiError(1001, "bad report data", 400);
        }
        synchronized (store) {
            JsonObject reports = store.table("statReports");
            for (String line : text.split("\n")) {
                if (line.trim().isEmpty()) {
                    continue;
                }
                JsonObject report = JsonParser.parseString(line).getAsJsonObject();
                report.addProperty("appkey", req.param("appkey"));
                report.addProperty("m2", req.param("m2"));
                store.put("statReports", String.valueOf(reports.size() + 1), report);
            }
        }
        return new JsonObject();
    }
}
