// Server stand-in: accounts by mobile number: SMS codes, register, password and SMS-code sign-in, password reset.
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.Map;

/**
 * Keeps accounts in the "accounts" table keyed by the mobile number the client sends, and the last
 * SMS code of each number in "smsCodes" (the real server texts it; a test reads it from the store).
 * Errnos are the ones the client maps to its messages: 1107 bad number, 1108 too many codes today,
 * 1112 already registered, 1113 not registered, 1114 wrong password; 1106 wrong or expired code.
 */
final class UserEndpoints {

    static final int MAX_CODES_A_DAY = 6;
    private static final SecureRandom RANDOM = new SecureRandom();

    private UserEndpoints() {
    }

    static void register(Map<String, Endpoint> m) {
        m.put("/login/mobileCode", UserEndpoints::mobileCode);
        m.put("/login/register", UserEndpoints::registerAccount);
        m.put("/login/login", UserEndpoints::login);
        m.put("/login/active", UserEndpoints::active);
        m.put("/login/resetPassword", UserEndpoints::resetPassword);
    }

    /** POST mobile, type: makes and keeps a new 6-digit code for the number. */
    static JsonElement mobileCode(ApiRequest req, Store store) throws ApiError {
        String mobile = mobile(req);
        String type = req.param("type");
        synchronized (store) {
            boolean registered = store.find("accounts", mobile) != null;
            if ("register".equals(type) && registered) {
                throw new ApiError(1112, "registered");
            }
            if ("reset".equals(type) && !registered) {
                throw new ApiError(1113, "not registered");
            }
            JsonObject old = store.find("smsCodes", mobile);
            long day = System.currentTimeMillis() / 86_400_000L;
            int sentToday = old != null && old.get("day").getAsLong() == day ? old.get("count").getAsInt() : 0;
            if (sentToday >= MAX_CODES_A_DAY) {
                throw new ApiError(1108, "too many codes today");
            }
            JsonObject code = new JsonObject();
            code.addProperty("code", String.format("%06d", RANDOM.nextInt(1_000_000)));
            code.addProperty("type", type);
            code.addProperty("day", day);
            code.addProperty("count", sentToday + 1);
            store.put("smsCodes", mobile, code);
            return new JsonObject();
        }
    }

    /** POST mobile, password (MD5), code, rand_nickname: a new account, signed in. */
    static JsonElement registerAccount(ApiRequest req, Store store) throws ApiError {
        String mobile = mobile(req);
        String password = req.require("password");
        String code = req.require("code");
        synchronized (store) {
            if (store.find("accounts", mobile) != null) {
                throw new ApiError(1112, "registered");
            }
            useCode(store, mobile, code);
            JsonObject account = newAccount(store, mobile, req.param("rand_nickname"));
            account.addProperty("password", password);
            return signIn(account);
        }
    }

    /** POST mobile, password (MD5): signs the account in with a new token. */
    static JsonElement login(ApiRequest req, Store store) throws ApiError {
        String mobile = mobile(req);
        String password = req.require("password");
        synchronized (store) {
            JsonObject account = store.find("accounts", mobile);
            if (account == null) {
                throw new ApiError(1113, "not registered");
            }
            if (!account.has("password") || !password.equals(account.get("password").getAsString())) {
                throw new ApiError(1114, "wrong password");
            }
            return signIn(account);
        }
    }

    /** POST rid (the mobile number), source, code: SMS-code sign-in, registering a new number. */
    static JsonElement active(ApiRequest req, Store store) throws ApiError {
        String source = req.require("source");
        String rid = req.require("rid");
        String code = req.require("code");
        if (!"mobile".equals(source)) {
            throw new ApiError(1105, "sign-in with " + source + " is not available");
        }
        synchronized (store) {
            useCode(store, rid, code);
            JsonObject account = store.find("accounts", rid);
            if (account == null) {
                account = newAccount(store, rid, req.param("rand_nickname"));
            }
            return signIn(account);
        }
    }

    /** POST mobile, code, password (MD5): a new password for the number. */
    static JsonElement resetPassword(ApiRequest req, Store store) throws ApiError {
        String mobile = mobile(req);
        String code = req.require("code");
        String password = req.require("password");
        synchronized (store) {
            JsonObject account = store.find("accounts", mobile);
            if (account == null) {
                throw new ApiError(1113, "not registered");
            }
            useCode(store, mobile, code);
            account.addProperty("password", password);
            return new JsonObject();
        }
    }

    private static String mobile(ApiRequest req) throws ApiError {
        String mobile = req.require("mobile");
        if (!mobile.matches("\\+?\\d{6,20}")) {
            throw new ApiError(1107, "bad mobile number");
        }
        return mobile;
    }

    /** The code must be the last one sent to the number; it works once. */
    private static void useCode(Store store, String mobile, String code) throws ApiError {
        JsonObject sent = store.find("smsCodes", mobile);
        if (sent == null || !sent.has("code") || !code.equals(sent.get("code").getAsString())) {
            throw new ApiError(1106, "wrong code");
        }
        sent.remove("code");
    }

    private static JsonObject newAccount(Store store, String mobile, String nickname) {
        JsonObject account = new JsonObject();
        account.addProperty("uid", String.valueOf(3_000_001 + store.table("accounts").size()));
        account.addProperty("nickname", nickname.isEmpty() ? "User" + mobile.substring(Math.max(0, mobile.length() - 4)) : nickname);
        account.addProperty("avatar", "");
        account.addProperty("gender", "N");
        account.addProperty("mobile", mobile);
        store.put("accounts", mobile, account);
        return account;
    }

    /** A new token for the account; the answer is the account without its password. */
    private static JsonObject signIn(JsonObject account) {
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b));
        }
        account.addProperty("token", token.toString());
        JsonObject user = account.deepCopy();
        user.remove("password");
        return user;
    }
}
