// Server stand-in: accounts by mobile number: SMS codes, register, password and SMS-code sign-in, password reset, sign-in bindings, chosen interests.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * Keeps accounts in the "accounts" table keyed by the mobile number the client sends, and the last
 * SMS code of each number in "smsCodes" (the real server texts it; a test reads it from the store).
 * Errnos are the ones the client maps to its messages: 1107 bad number, 1108 too many codes today,
 * 1112 already registered, 1113 not registered, 1114 wrong password; 1106 wrong or expired code;
 * 1147 frozen (the account's owner froze it in the safety center; unfreezing signs it in again).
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
        m.put("/user/freeze", UserEndpoints::freeze);
        m.put("/user/unfreeze", UserEndpoints::unfreeze);
        m.put("/user/trustedDevices", UserEndpoints::trustedDevices);
        m.put("/login/setPassword", UserEndpoints::setPassword);
        m.put("/login/modPassword", UserEndpoints::modPassword);
        m.put("/login/modifyUser", UserEndpoints::modifyUser);
        m.put("/user/deleteTrustedDevices", UserEndpoints::deleteTrustedDevices);
        m.put("/login/getBinds", UserEndpoints::getBinds);
        m.put("/login/bindRid", UserEndpoints::bindRid);
        m.put("/other/submitInterest", UserEndpoints::submitInterest);
    }

    /** POST mobile, type: makes and keeps a new 6-digit code for the number. */
    static JsonElement mobileCode(ApiRequest req, Store store) throws ApiError {
        String mobile = mobile(req);
        String type = req.param("type");
        synchronized (store) {
            boolean registered = store.find("accounts", mobile) != null;
            if ("reg".equals(type) && registered) {
                throw new ApiError(1112, "registered");
            }
            if ("forgot".equals(type) && !registered) {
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
            return signIn(store, account, req);
        }
    }

    /**
     * POST mobile, password (MD5): signs the account in with a new token. Without a mobile (the app's fast login at a
     * start, uid and token in the common params): the token's user signed in again, with the token it holds; 1104 when
     * the token names no one.
     */
    static JsonElement login(ApiRequest req, Store store) throws ApiError {
        if (req.param("mobile").isEmpty()) {
            synchronized (store) {
                String uid = ClubEndpoints.tokenUser(req, store);
                JsonObject account = ProfileEndpoints.accountOf(store, uid);
                if (account == null) {
                    // a seeded session's user: its uid and token
                    account = new JsonObject();
                    account.addProperty("uid", uid);
                    account.addProperty("token", req.param("token"));
                }
                return record(store, account);
            }
        }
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
            refuseFrozen(account);
            return signIn(store, account, req);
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
            refuseFrozen(account);
            return signIn(store, account, req);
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

    /** POST mobile, code: freezes the account; it signs in again only after unfreezing. */
    static JsonElement freeze(ApiRequest req, Store store) throws ApiError {
        String mobile = mobile(req);
        String code = req.require("code");
        synchronized (store) {
            JsonObject account = registered(store, mobile);
            useCode(store, mobile, code);
            account.addProperty("frozen", true);
            account.remove("token");
            return new JsonObject();
        }
    }

    /** POST mobile, code, password (MD5): unfreezes the account with a new password and signs it in. */
    static JsonElement unfreeze(ApiRequest req, Store store) throws ApiError {
        String mobile = mobile(req);
        String code = req.require("code");
        String password = req.require("password");
        synchronized (store) {
            JsonObject account = registered(store, mobile);
            useCode(store, mobile, code);
            account.addProperty("frozen", false);
            account.addProperty("password", password);
            return signIn(store, account, req);
        }
    }

    /** GET (token): the devices the account has signed in on, as {devices: [{device, addtime, deviceid}]}. */
    static JsonElement trustedDevices(ApiRequest req, Store store) throws ApiError {
        synchronized (store) {
            JsonObject account = signedIn(req, store);
            JsonObject o = new JsonObject();
            o.add("devices", account.has("devices") ? account.get("devices").deepCopy() : new JsonArray());
            return o;
        }
    }

    /** GET duis (device ids, comma-separated) (token): those devices are no longer trusted. */
    static JsonElement deleteTrustedDevices(ApiRequest req, Store store) throws ApiError {
        java.util.List<String> ids = java.util.Arrays.asList(req.require("duis").split(","));
        synchronized (store) {
            JsonObject account = signedIn(req, store);
            JsonArray kept = new JsonArray();
            if (account.has("devices")) {
                for (JsonElement d : account.getAsJsonArray("devices")) {
                    if (!ids.contains(d.getAsJsonObject().get("deviceid").getAsString())) {
                        kept.add(d);
                    }
                }
            }
            account.add("devices", kept);
            return new JsonObject();
        }
    }

    /** POST password (MD5), weak (token): the signed-in account's first password (after an SMS-code sign-up). */
    static JsonElement setPassword(ApiRequest req, Store store) throws ApiError {
        String password = req.require("password");
        synchronized (store) {
            signedIn(req, store).addProperty("password", password);
            return new JsonObject();
        }
    }

    /** POST old_pass, new_pass (MD5), weak (token): a new password for the old one; the answer carries a new token. */
    static JsonElement modPassword(ApiRequest req, Store store) throws ApiError {
        String oldPass = req.require("old_pass");
        String newPass = req.require("new_pass");
        synchronized (store) {
            JsonObject account = signedIn(req, store);
            if (!account.has("password") || !oldPass.equals(account.get("password").getAsString())) {
                throw new ApiError(1114, "wrong password");
            }
            account.addProperty("password", newPass);
            JsonObject o = new JsonObject();
            o.addProperty("token", signIn(store, account, req).get("token").getAsString());
            return o;
        }
    }

    /** POST profiles (a JSON object of profile fields, e.g. nickname) (token): stored on the signed-in account. */
    static JsonElement modifyUser(ApiRequest req, Store store) throws ApiError {
        JsonObject profiles;
        try {
            profiles = JsonParser.parseString(req.require("profiles")).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new ApiError(1001, "bad profiles");
        }
        synchronized (store) {
            JsonObject account = signedIn(req, store);
            for (Map.Entry<String, JsonElement> e : profiles.entrySet()) {
                if (!"password".equals(e.getKey()) && !"token".equals(e.getKey())) {
                    account.add(e.getKey(), e.getValue());
                }
            }
            return new JsonObject();
        }
    }

    /**
     * (token) The signed-in account's ways to sign in: its mobile number (source "mobile") and the
     * third-party accounts kept in its "binds" ([{source: wx|sina|qq, rid, name}]).
     */
    static JsonElement getBinds(ApiRequest req, Store store) throws ApiError {
        synchronized (store) {
            JsonObject account = signedIn(req, store);
            JsonArray binds = new JsonArray();
            if (account.has("mobile")) {
                JsonObject mobile = new JsonObject();
                mobile.addProperty("source", "mobile");
                mobile.addProperty("rid", account.get("mobile").getAsString());
                binds.add(mobile);
            }
            if (account.has("binds")) {
                binds.addAll(account.getAsJsonArray("binds").deepCopy());
            }
            JsonObject o = new JsonObject();
            o.add("binds", binds);
            return o;
        }
    }

    /** POST rid, source (token): unbinds that third-party account; 1001 when it is not bound. */
    static JsonElement bindRid(ApiRequest req, Store store) throws ApiError {
        String rid = req.require("rid");
        String source = req.require("source");
        synchronized (store) {
            JsonObject account = signedIn(req, store);
            JsonArray binds = account.has("binds") ? account.getAsJsonArray("binds") : new JsonArray();
            for (int i = 0; i < binds.size(); i++) {
                JsonObject b = binds.get(i).getAsJsonObject();
                if (source.equals(b.get("source").getAsString()) && rid.equals(b.get("rid").getAsString())) {
                    binds.remove(i);
                    return new JsonObject();
                }
            }
            throw new ApiError(1001, "not bound");
        }
    }

    /** GET interest (tag names, comma-separated; uid in the common params): the user's chosen interests, kept in "interests". */
    static JsonElement submitInterest(ApiRequest req, Store store) throws ApiError {
        String uid = req.require("uid");
        JsonObject chosen = new JsonObject();
        chosen.addProperty("interest", req.require("interest"));
        store.put("interests", uid, chosen);
        return new JsonObject();
    }

    /** The account whose token the request carries, or 1104 (token no longer valid). */
    private static JsonObject signedIn(ApiRequest req, Store store) throws ApiError {
        String token = req.param("token");
        for (Map.Entry<String, JsonElement> e : store.table("accounts").entrySet()) {
            JsonObject account = e.getValue().getAsJsonObject();
            if (!token.isEmpty() && account.has("token") && token.equals(account.get("token").getAsString())) {
                return account;
            }
        }
        throw new ApiError(1104, "not signed in");
    }

    private static JsonObject registered(Store store, String mobile) throws ApiError {
        JsonObject account = store.find("accounts", mobile);
        if (account == null) {
            throw new ApiError(1113, "not registered");
        }
        return account;
    }

    private static void refuseFrozen(JsonObject account) throws ApiError {
        if (account.has("frozen") && account.get("frozen").getAsBoolean()) {
            throw new ApiError(1147, "frozen");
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
        int uid = 3_000_001 + store.table("accounts").size();
        while (ProfileEndpoints.accountOf(store, String.valueOf(uid)) != null) {
            uid++;
        }
        account.addProperty("uid", String.valueOf(uid));
        account.addProperty("nickname", nickname.isEmpty() ? "User" + mobile.substring(Math.max(0, mobile.length() - 4)) : nickname);
        account.addProperty("avatar", "");
        account.addProperty("gender", "N");
        account.addProperty("mobile", mobile);
        store.put("accounts", mobile, account);
        return account;
    }

    /**
     * A new token for the account, and the requesting device (its model) kept in the account's
     * devices; the answer is the account without its password and devices, with its usign.
     */
    private static JsonObject signIn(Store store, JsonObject account, ApiRequest req) {
        String model = req.param("model");
        JsonArray devices = account.has("devices") ? account.getAsJsonArray("devices") : new JsonArray();
        boolean known = model.isEmpty();
        for (JsonElement d : devices) {
            known |= model.equals(d.getAsJsonObject().get("device").getAsString());
        }
        if (!known) {
            JsonObject device = new JsonObject();
            device.addProperty("device", model);
            device.addProperty("addtime", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date()));
            device.addProperty("deviceid", String.valueOf(devices.size() + 1));
            devices.add(device);
            account.add("devices", devices);
        }
        account.addProperty("token", randomHex());
        return record(store, account);
    }

    /** The account as a sign-in answers it: without its password and devices, with the user's usign. */
    private static JsonObject record(Store store, JsonObject account) {
        JsonObject user = account.deepCopy();
        user.remove("password");
        user.remove("devices");
        user.addProperty("usign", usignOf(store, account.get("uid").getAsString()));
        return user;
    }

    /**
     * The user's stream signature (usign), made at the user's first sign-in and kept in "usigns"
     * (uid -> {usign}); the live cloud scheduler takes it as the host's sign.
     */
    static String usignOf(Store store, String uid) {
        JsonObject kept = store.find("usigns", uid);
        if (kept == null) {
            kept = new JsonObject();
            kept.addProperty("usign", randomHex());
            store.put("usigns", uid, kept);
        }
        return kept.get("usign").getAsString();
    }

    private static String randomHex() {
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
