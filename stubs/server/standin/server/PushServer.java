// Push server stand-in (the app's push server can't be had): speaks the push SDK's frame protocol (PushMessage2) on a loopback port.
package standin.server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Takes push connections, binds (op 2, answered with op 6) and unbinds (op 5, answered with op 7)
 * aliases, answers pings (op 0) with pongs (op 1), and keeps the acks (op 4) of the messages it
 * pushed (op 3) to an alias. The setting that points the app at it is the system property
 * "kuaiya.push" ("host:port"; {@link #useForApp()} sets it).
 */
public final class PushServer {
    public static final String PUSH_PROPERTY = "kuaiya.push";

    private final ServerSocket socket;
    private final Map<String, DataOutputStream> bound = new ConcurrentHashMap<>();
    private final Set<Long> acked = ConcurrentHashMap.newKeySet();
    private final AtomicLong nextId = new AtomicLong(1);

    private PushServer() throws IOException {
        socket = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(this::acceptLoop, "push-server");
        accept.setDaemon(true);
        accept.start();
    }

    public static PushServer start() throws IOException {
        return new PushServer();
    }

    public PushServer useForApp() {
        System.setProperty(PUSH_PROPERTY, "127.0.0.1:" + socket.getLocalPort());
        return this;
    }

    public void stop() throws IOException {
        System.clearProperty(PUSH_PROPERTY);
        socket.close();
    }

    public boolean isBound(String alias) {
        return bound.containsKey(alias);
    }

    public boolean isAcked(long messageId) {
        return acked.contains(messageId);
    }

    /** Pushes a message to the alias's connection; its id, or -1 when the alias is not bound. */
    public long push(String alias, String content) throws IOException {
        DataOutputStream out = bound.get(alias);
        if (out == null) {
            return -1;
        }
        long id = nextId.getAndIncrement();
        byte[] payload = content.getBytes(StandardCharsets.UTF_8);
        Map<String, String> props = new LinkedHashMap<>();
        props.put("alias", alias);
        synchronized (out) {
            writeHead(out, 3, props);
            out.writeInt(16 + payload.length);
            out.writeLong(id);
            out.writeInt(0);
            out.writeInt(payload.length);
            out.write(payload);
            out.flush();
        }
        return id;
    }

    private void acceptLoop() {
        while (!socket.isClosed()) {
            try {
                Socket s = socket.accept();
                Thread t = new Thread(() -> serve(s), "push-connection");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket conn) {
        DataOutputStream out = null;
        try (Socket s = conn) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            out = new DataOutputStream(s.getOutputStream());
            while (true) {
                in.readShort();
                int op = in.readShort();
                byte[] propBytes = new byte[in.readShort()];
                in.readFully(propBytes);
                Map<String, String> props = new LinkedHashMap<>();
                for (String line : new String(propBytes, StandardCharsets.UTF_8).split("\n")) {
                    int colon = line.indexOf(':');
                    if (colon > 0) {
                        props.put(line.substring(0, colon), line.substring(colon + 1));
                    }
                }
                String extra = props.getOrDefault("extra", "");
                String alias = extra.substring(extra.indexOf('@') + 1);
                Map<String, String> answer = new LinkedHashMap<>();
                synchronized (out) {
                    if (op == 0) {
                        out.writeShort(5);
                        out.writeShort(1);
                    } else if (op == 2 && !alias.isEmpty()) {
                        bound.put(alias, out);
                        answer.put("extra", alias);
                        answer.put("result", "0");
                        writeHead(out, 6, answer);
                    } else if (op == 5) {
                        bound.remove(alias, out);
                        answer.put("extra", alias);
                        answer.put("result", "0");
                        writeHead(out, 7, answer);
                    } else if (op == 4) {
                        acked.add(Long.parseLong(props.get("mid")));
                    }
                    out.flush();
                }
            }
        } catch (IOException | RuntimeException e) {
            DataOutputStream closed = out;
            bound.values().removeIf(o -> o == closed);
        }
    }

    private static void writeHead(DataOutputStream out, int op, Map<String, String> props) throws IOException {
        StringBuilder sb = new StringBuilder();
        props.forEach((k, v) -> sb.append(k).append(':').append(v).append('\n'));
        byte[] bytes = sb.toString().getBytes(StandardCharsets.UTF_8);
        out.writeShort(5);
        out.writeShort(op);
        out.writeShort(bytes.length);
        out.write(bytes);
    }
}
