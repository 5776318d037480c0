/*
 * Replaces the native long-link calls with one daemon thread per login that speaks HTTP form posts
 * to the first configured host and port. config stores the gateway list, and login stops any
 * running Link and starts a new one. getMsg queues the SDK's raw fetch packets on the live Link,
 * and logout or the Robolectric reset stop it. The Link thread runs init-login, then login, then
 * loops: it either forwards a queued fetch with the session id or holds a wait request keyed by
 * the highest group id it has delivered. The static link field is replaced only under the class
 * lock.
 */
package kuaiya.start;

import android.util.Base64;
import android.util.Log;

import com.google.protobuf.nano.MessageNano;
import com.qihoo.qchat.net.longlink.C2Java;
import com.qihoo.qchat.net.longlink.UserInfo;
import com.qihoo.qchat.net.longlink.UserLoginStep;
import com.qihoo.qchat.proto.nano.Qchat;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Host piece for Robolectric (robolectric.properties): stand-in for the IM SDK's native long-link
 * library (libqchat, Mars-based, not in this build), the natives of
 * com.qihoo.qchat.net.longlink.LongLinkManager. It carries the SDK's Qchat packets to the gateway
 * that config() names (the dispatcher's answer) over HTTP: init-login and login
 * (sign = md5 hex of user id + server random + token), then each getMsg packet, and, while the SDK
 * waits for nothing, a held request that brings new messages (the push). Login states and answers go
 * back through C2Java, as the native library reports them.
 */
@Implements(className = "com.qihoo.qchat.net.longlink.LongLinkManager")
public class ShadowLongLinkManager {
    private static final String TAG = "qchat.long";
    /**
     * msgType values written into the init-login and login packets that run builds.
     */
    private static final int INIT_LOGIN = 16;
    private static final int LOGIN = 17;

    /**
     * Volatile so the login thread sees what config wrote; while these are empty, login reports
     * "no gateway".
     */
    private static volatile String[] hosts = new String[0];
    private static volatile int[] ports = new int[0];
    /**
     * The running link thread, or null; login, logout and reset set it only while holding the
     * class lock.
     */
    private static Link link;

    @Implementation
    protected static void config(String[] cfgs, String[] juds, int[] params) {
        // Only element 0 of each array is used by login, and params[0] serves as the port; a null
        // argument clears the list so the next login fails.
        hosts = cfgs == null ? new String[0] : cfgs;
        ports = params == null ? new int[0] : params;
    }

    @Implementation
    protected static void enableConsoleLog(boolean enable) {
    }

    @Implementation
    protected static void getMsg(byte[] data) {
        // Read once into a local so a concurrent stop cannot null it between the check and the
        // add; packets sent before login or after logout are dropped.
        Link l = link;
        if (l != null) {
            l.requests.add(data);
        }
    }

    @Implementation
    protected static String getLogFilename() {
        return "";
    }

    @Implementation
    protected static void log(String tag, String str) {
        Log.i(tag, str);
    }

    @Implementation
    protected static void onActive(boolean isActive) {
    }

    @Implementation
    protected static void onForeground(boolean active) {
    }

    @Implementation
    protected static void init() {
    }

    @Implementation
    protected static void login(UserInfo u) {
        synchronized (ShadowLongLinkManager.class) {
            // Stopping first keeps at most one Link alive; the old thread sees running false and
            // ends quietly.
            stop();
            if (hosts.length != 0 && ports.length != 0) {
                link = new Link(u, "http://" + hosts[0] + ":" + ports[0]);
                link.start();
                return;
            }
        }
        // reported without this class's lock, as a native library would: the SDK's callback takes the agent's
        // lock, which its destroy holds while it waits here for logout
        C2Java.onLonglinkLoginStatus(0, UserLoginStep.ERR, -1, 0, "no gateway");
    }

    /**
     * Shares the class lock with login and reset, so a link cannot be installed while another is
     * being stopped.
     */
    @Implementation
    protected static synchronized void logout() {
        stop();
    }

    @Resetter
    public static synchronized void reset() {
        stop();
        hosts = new String[0];
        ports = new int[0];
    }

    /**
     * Caller holds the class lock. Clearing running before the interrupt makes run's catch skip
     * the DISCONNECTED report; the interrupt wakes a blocked poll, and a thread inside an HTTP
     * call stops at its next running check.
     */
    private static void stop() {
        if (link != null) {
            link.running = false;
            link.interrupt();
            link = null;
        }
    }

    private static final class Link extends Thread {
        /**
         * Raw getMsg packets from the SDK, taken only by run.
         */
        final LinkedBlockingQueue<byte[]> requests = new LinkedBlockingQueue<>();
        final UserInfo user;
        final String gateway;
        volatile boolean running = true;
        /**
         * Session id from the login answer, sent with every later post.
         */
        String sid;
        /** The ids of the SDK's last fetch, and of the last answer handed to it. */
        Qchat.MsgIds requested;
        /**
         * Highest group id seen in answers; sent as "group" in wait requests so the server answers
         * only with newer messages.
         */
        long delivered;

        Link(UserInfo user, String gateway) {
            super("qchat-longlink");
            // Daemon so a link left running never keeps the JVM alive.
            setDaemon(true);
            this.user = user;
            this.gateway = gateway;
        }

        @Override
        public void run() {
            try {
                // Status order on success is CONNECTING, INIT, LOGIN, OK; any refusal ends with
                // ERR instead.
                C2Java.onLonglinkLoginStatus(0, UserLoginStep.CONNECTING, 0, 0, "");
                Qchat.Packet init = new Qchat.Packet();
                init.msgType = INIT_LOGIN;
                init.req = new Qchat.Request();
                init.req.initLoginReq = new Qchat.InitLoginReq();
                init.req.initLoginReq.appId = user.app_id;
                Qchat.Packet answer = Qchat.Packet.parseFrom(packet(post("/qchat/gateway", "packet", encode(init))));
                // refused has already reported ERR; when running is false, logout happened
                // meanwhile and nothing is reported.
                if (!running || refused(answer)) {
                    return;
                }
                C2Java.onLonglinkLoginStatus(0, UserLoginStep.INIT, 0, 0, "");
                Qchat.Packet login = new Qchat.Packet();
                login.msgType = LOGIN;
                login.req = new Qchat.Request();
                Qchat.LoginReq req = new Qchat.LoginReq();
                req.userId = nonNull(user.user_id);
                req.devId = nonNull(user.dev_id);
                req.devType = nonNull(user.dev_type);
                req.sdkVer = user.sdk_ver;
                req.serverRand = answer.resp.initLoginResp.serverRand;
                // For example, user id "u1", server random "r9" and token "t" sign as the
                // lowercase hex md5 of "u1r9t".
                req.sign = md5(req.userId + req.serverRand + nonNull(user.token));
                login.req.loginReq = req;
                JSONObject data = post("/qchat/gateway", "packet", encode(login));
                if (!running || refused(Qchat.Packet.parseFrom(packet(data)))) {
                    return;
                }
                // Taken from the envelope's data object, not from the packet, so a missing field
                // gives "".
                sid = data.optString("sid");
                C2Java.onLonglinkLoginStatus(0, UserLoginStep.LOGIN, 0, 0, "");
                C2Java.onLonglinkLoginStatus(0, UserLoginStep.OK, 0, 0, "");
                // While true, the loop waits up to 3 seconds for the SDK's fetch before holding a
                // wait request; while false, it checks the queue without waiting.
                boolean awaitFetch = true; // the SDK fetches at once when the link is up
                while (running) {
                    byte[] out = awaitFetch ? requests.poll(3, TimeUnit.SECONDS) : requests.poll();
                    if (out != null) {
                        // Kept so deliver can tell whether the answer's ids moved past the ones
                        // asked for.
                        requested = Qchat.Packet.parseFrom(out).req.getMsgReq.msgIds;
                        awaitFetch = deliver(packet(post("/qchat/gateway", "packet", encode(out), "sid", sid)));
                    } else {
                        // A held request; if the 10 second read timeout passes, the exception
                        // reports DISCONNECTED and the thread ends.
                        awaitFetch = deliver(packet(post("/qchat/wait", "sid", sid, "group", String.valueOf(delivered))));
                    }
                }
            } catch (InterruptedException e) {
                // logged out
            } catch (Exception e) {
                // running false means stop caused the failure, so nothing is reported.
                if (running) {
                    Log.i(TAG, "long link down: " + e);
                    C2Java.onLonglinkLoginStatus(0, UserLoginStep.DISCONNECTED, -1, 1, String.valueOf(e));
                }
            }
        }

        /** Hands an answer to the SDK; true when the SDK will fetch again after it (its ids moved on). */
        private boolean deliver(byte[] bytes) throws IOException {
            // A null means the answer had no packet, so the loop goes on to another wait.
            if (bytes == null || !running) {
                return false;
            }
            Qchat.Packet p = Qchat.Packet.parseFrom(bytes);
            Qchat.MsgIds last = p.resp == null || p.resp.pushMsg == null ? null : p.resp.pushMsg.lastMsgIds;
            if (last != null) {
                // Math.max so an older answer never moves the wait cursor back.
                delivered = Math.max(delivered, last.group);
            }
            C2Java.onLonglinkGetMsg(p.msgType, bytes);
            // For example, a request at group 5 answered with last group 7 gives true: the SDK
            // fetches from 7, so the loop waits for that fetch. Equal ids give false.
            return last != null && (requested == null || requested.group != last.group
                    || requested.private_ != last.private_ || requested.system != last.system);
        }

        private boolean refused(Qchat.Packet answer) {
            // Success only when a response is present without an error; a missing response reports
            // code -1 and an empty description.
            if (answer.resp != null && answer.resp.error == null) {
                return false;
            }
            int code = answer.resp == null ? -1 : answer.resp.error.code;
            String desc = answer.resp == null ? "" : answer.resp.error.desc;
            C2Java.onLonglinkLoginStatus(0, UserLoginStep.ERR, code, 0, desc);
            return true;
        }

        private JSONObject post(String path, String... params) throws IOException {
            StringBuilder body = new StringBuilder();
            // Params come as name, value pairs; a trailing unpaired name is ignored. For example,
            // ("sid", "a b") gives "sid=a+b".
            for (int i = 0; i + 1 < params.length; i += 2) {
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL(gateway + path).openConnection();
            c.setConnectTimeout(5000);
            c.setReadTimeout(10000);
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream os = c.getOutputStream()) {
                os.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                JSONObject env = new JSONObject(out.toString("UTF-8"));
                // The envelope is {"errno":..., "data":{...}}; a missing errno reads as 0 and
                // counts as success, and missing data becomes an empty object.
                if (env.optInt("errno") != 0) {
                    throw new IOException("gateway refused: " + env.optString("errmsg"));
                }
                JSONObject data = env.optJSONObject("data");
                return data == null ? new JSONObject() : data;
            } catch (org.json.JSONException e) {
                throw new IOException(e);
            } finally {
                // Each call opens and closes its own connection.
                c.disconnect();
            }
        }

        private static byte[] packet(JSONObject data) {
            String p = data.optString("packet");
            // An empty or missing "packet" field gives null, which deliver treats as no answer.
            return p.isEmpty() ? null : Base64.decode(p, Base64.NO_WRAP);
        }

        private static String encode(MessageNano p) {
            return encode(MessageNano.toByteArray(p));
        }

        private static String encode(byte[] bytes) {
            return Base64.encodeToString(bytes, Base64.NO_WRAP);
        }

        private static String nonNull(String s) {
            return s == null ? "" : s;
        }

        private static String md5(String s) {
            try {
                StringBuilder sb = new StringBuilder();
                for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                    // %02x prints a negative byte as its unsigned value, so -1 becomes "ff" and
                    // every byte takes two characters.
                    sb.append(String.format("%02x", b));
                }
                return sb.toString();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
