// Server stand-in: paths of the app module's own screens (the feedback page, the end-of-live guide).
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.Map;

/**
 * Feedback is kept in "feedbacks" by the uid that its text names ("UID:<uid>;..."), each with its
 * text, contact and device, and its pictures (and log) as stored files of "s3objects". The guide
 * an anchor is shown once after a live is kept in "liveGuides" by uid (its url, and the lives it
 * was shown after).
 */
final class AppEndpoints {
    /** The salt around a feedback's text in its verify digest, as the app's FeedbackActivity has it. */
    static final String VERIFY_PREFIX = "VERIFY_SALT_PREFIX_PLACEHOLDER";
    static final String VERIFY_SUFFIX = "VERIFY_SALT_SUFFIX_PLACEHOLDER";

    private AppEndpoints() {
    }

    static void register(Map<String, Endpoint> m) {
        m.put("/feedback/url", AppEndpoints::feedback);
        m.put("/live/afterLiveJudgement", AppEndpoints::afterLiveJudgement);
    }

    static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * POST multipart content ("UID:<uid>;" and the text), contact, umsg, sys, ver, verify (md5 of
     * the salted content), pictures img1..img3 and the log file1: keeps the feedback; refused
     * without text or contact, or with a verify that does not fit.
     */
    static JsonElement feedback(ApiRequest req, Store store) throws ApiError {
        String content = req.require("content");
        String contact = req.require("contact");
        if (!md5(VERIFY_PREFIX + content + VERIFY_SUFFIX).equals(req.param("verify"))) {
            throw new ApiError(1005, "verify does not match");
        }
        if (!content.startsWith("UID:") || content.indexOf(';') < 0) {
            throw new ApiError(1001, "no uid in the feedback");
        }
        String uid = content.substring(4, content.indexOf(';'));
        String text = content.substring(content.indexOf(';') + 1);
        if (text.trim().isEmpty()) {
            throw new ApiError(1001, "empty feedback");
        }
        synchronized (store) {
            JsonObject mine = store.find("feedbacks", uid);
            if (mine == null) {
                mine = new JsonObject();
                mine.add("list", new JsonArray());
                store.put("feedbacks", uid, mine);
            }
            String id = uid + "-" + (mine.getAsJsonArray("list").size() + 1);
            JsonObject f = new JsonObject();
            f.addProperty("text", text);
            f.addProperty("contact", contact);
            f.addProperty("umsg", req.param("umsg"));
            f.addProperty("sys", req.param("sys"));
            f.addProperty("ver", req.param("ver"));
            JsonArray pictures = new JsonArray();
            for (Map.Entry<String, byte[]> file : req.files.entrySet()) {
                String key = "feedback/" + id + "/" + file.getKey();
                JsonObject object = new JsonObject();
                object.addProperty("name", file.getKey());
                object.addProperty("size", file.getValue().length);
                object.addProperty("data", Base64.getEncoder().encodeToString(file.getValue()));
                store.put("s3objects", key, object);
                if (file.getKey().startsWith("img")) {
                    pictures.add(key);
                } else {
                    f.addProperty("log", key);
                }
            }
            f.add("pictures", pictures);
            mine.getAsJsonArray("list").add(f);
            return new JsonObject();
        }
    }

    /** POST liveid (signed in): whether the anchor is to be guided after this live, and where; each guide once. */
    static JsonElement afterLiveJudgement(ApiRequest req, Store store) throws ApiError {
        String uid = ClubEndpoints.tokenUser(req, store);
        String liveId = req.require("liveid");
        synchronized (store) {
            JsonObject guide = store.find("liveGuides", uid);
            JsonObject o = new JsonObject();
            boolean shown = guide != null && guide.has("shown") && guide.getAsJsonArray("shown").size() > 0;
            o.addProperty("can_be_guided", guide != null && !shown);
            if (guide != null && !shown) {
                o.add("guide_url", guide.get("url"));
                JsonArray lives = new JsonArray();
                lives.add(liveId);
                guide.add("shown", lives);
            }
            return o;
        }
    }
}
