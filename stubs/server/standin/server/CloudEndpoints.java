// Server stand-in: the live cloud's object store, where the IM SDK's LiveCloudUpload sends chat images and videos,
// and the chat server's paths that hand out its upload tokens and file addresses. The server serves each stored
// file back at /s3/<key> (StandInServer).
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;

final class CloudEndpoints {

    /** The path under which the server serves the files of "s3objects", by key. */
    static final String FILES = "/s3/";

    private CloudEndpoints() {
    }

    /** Keeps a file in "s3objects" under the key; answers the address this server serves it at. */
    static String keep(ApiRequest req, Store store, String key, String name, byte[] file) {
        JsonObject o = new JsonObject();
        o.addProperty("name", name);
        o.addProperty("size", file.length);
        o.addProperty("data", Base64.getEncoder().encodeToString(file));
        store.put("s3objects", key, o);
        return "http://127.0.0.1:" + req.localPort + FILES + key;
    }

    /** The bytes kept under the key, or null. */
    static byte[] stored(Store store, String key) {
        synchronized (store) {
            JsonObject o = store.find("s3objects", key);
            return o == null ? null : Base64.getDecoder().decode(o.get("data").getAsString());
        }
    }

    static void register(Map<String, Endpoint> m) {
        m.put("/Object.upload", CloudEndpoints::formUpload);
        m.put("/qchat/uploadUrl", CloudEndpoints::uploadUrl);
        m.put("/qchat/downloadUrl", CloudEndpoints::downloadUrl);
    }

    /**
     * GET (token) gid, fileId, fileType, fileSize, expire: a member of the group gets a new upload token, kept in
     * "uploadTokens" with the file's data key, and the store's address: {token, url}; 3101 for one who is not.
     */
    static JsonElement uploadUrl(ApiRequest req, Store store) throws ApiError {
        String uid = ImEndpoints.signedInUid(req, store);
        String gid = req.require("gid");
        String fileId = req.require("fileId");
        synchronized (store) {
            if (ImEndpoints.member(store, gid, uid) == null) {
                throw new ApiError(3101, "not a member of this group");
            }
            String token = UUID.randomUUID().toString();
            JsonObject t = new JsonObject();
            t.addProperty("uid", uid);
            t.addProperty("gid", gid);
            t.addProperty("fileId", fileId);
            t.addProperty("fileType", req.param("fileType"));
            t.addProperty("expire", req.param("expire"));
            store.put("uploadTokens", token, t);
            JsonObject answer = new JsonObject();
            answer.addProperty("token", token);
            answer.addProperty("url", "http://127.0.0.1:" + req.localPort + "/");
            return answer;
        }
    }

    /** GET (token) gid, fileId: the address of the file uploaded to the group under that data key: {url}; 3102 if none. */
    static JsonElement downloadUrl(ApiRequest req, Store store) throws ApiError {
        String uid = ImEndpoints.signedInUid(req, store);
        String gid = req.require("gid");
        String fileId = req.require("fileId");
        synchronized (store) {
            if (ImEndpoints.member(store, gid, uid) == null) {
                throw new ApiError(3101, "not a member of this group");
            }
            for (Map.Entry<String, JsonElement> t : store.table("uploadTokens").entrySet()) {
                JsonObject o = t.getValue().getAsJsonObject();
                if (!o.has("fileId") || !fileId.equals(o.get("fileId").getAsString()) || !gid.equals(o.get("gid").getAsString())) {
                    continue;
                }
                for (String key : store.table("s3objects").keySet()) {
                    if (key.startsWith(t.getKey() + "/")) {
                        JsonObject answer = new JsonObject();
                        answer.addProperty("url", "http://127.0.0.1:" + req.localPort + FILES + key);
                        return answer;
                    }
                }
            }
            throw new ApiError(3102, "no such file");
        }
    }

    /**
     * POST multipart/form-data (token, name, file), as LiveCloudFormUpload frames it: keeps the file under
     * its name and answers its address. A token that is not in "uploadTokens" (where the app server puts
     * the tokens it hands out) is refused with HTTP 401, on which the uploader gives up.
     */
    static JsonElement formUpload(ApiRequest req, Store store) throws ApiError {
        byte[] body = req.bodyBytes;
        int lineEnd = indexOf(body, "\r\n".getBytes(StandardCharsets.UTF_8), 0);
        if (lineEnd <= 2) {
            throw new ApiError(400, "not a form upload", 400);
        }
        byte[] boundary = ("\r\n" + new String(body, 0, lineEnd, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
        String token = null;
        String name = null;
        byte[] file = null;
        int at = lineEnd + 2;
        while (at < body.length) {
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.UTF_8), at);
            int end = indexOf(body, boundary, headEnd);
            if (headEnd < 0 || end < 0) {
                break;
            }
            String head = new String(body, at, headEnd - at, StandardCharsets.UTF_8);
            byte[] value = Arrays.copyOfRange(body, headEnd + 4, end);
            if (head.contains("name=\"token\"")) {
                token = new String(value, StandardCharsets.UTF_8);
            } else if (head.contains("name=\"name\"")) {
                name = new String(value, StandardCharsets.UTF_8);
            } else if (head.contains("name=\"file\"")) {
                file = value;
            }
            at = end + boundary.length + 2;
        }
        synchronized (store) {
            if (token == null || store.find("uploadTokens", token) == null) {
                throw new ApiError(401, "invalid upload token", 401);
            }
            if (name == null || file == null) {
                throw new ApiError(400, "missing name or file", 400);
            }
            String key = token + "/" + name;
            JsonObject answer = new JsonObject();
            answer.addProperty("url", keep(req, store, key, name, file));
            return answer;
        }
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        for (int i = Math.max(from, 0); i <= data.length - part.length; i++) {
            int j = 0;
            while (j < part.length && data[i + j] == part[j]) {
                j++;
            }
            if (j == part.length) {
                return i;
            }
        }
        return -1;
    }
}
