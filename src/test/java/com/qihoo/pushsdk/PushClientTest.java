/*
 * Tests the push client in two ways. The first test runs it against a PushServer: after the app
 * context is set, it waits for a connected event, sets alias 1001, pushes one message, and checks
 * the intents started for QPushHandlerService and the server's ack. The other two tests give
 * hand-built op-3 frames straight to a MessageParser to check its framing: a read that ends
 * partway into a frame, and a frame whose content length is zero. nextEvent is the shared wait; it
 * drains started-service intents until one carries the wanted event.
 */
package com.qihoo.pushsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.qihoo.manufacturer.PushIntentService;
import com.qihoo.pushsdk.cx.PushClientAgent;
import com.qihoo.pushsdk.message.MessageContent;
import com.qihoo.pushsdk.message.PushMessage2;
import com.qihoo.pushsdk.parser.MessageParser;
import com.qihoo.qchatkit.PepperGroupChatApplication;
import com.qihoo.qchatkit.push_360.QPushHandlerService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;

import standin.server.PushServer;

/** The chat kit's push: the SDK's client connects to the push server stand-in, binds the user and hands a pushed message to QPushHandlerService. */
@RunWith(RobolectricTestRunner.class)
public class PushClientTest {

    private PushServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = PushServer.start().useForApp();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        // The same reflection helper as the group chat test stops the client's loop and clears its
        // channel, so the next test starts without a connection.
        GroupChatPushTest.stopPushClient();
        server.stop();
    }

    /** The next event that the client hands to the service, waited for on its loop thread. */
    private Intent nextEvent(int event) throws InterruptedException {
        // The wait has a 15-second budget; when it runs out, an AssertionError names the missing
        // event.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            Intent i = shadowOf(app).getNextStartedService();
            // Intents carrying other events are taken off the queue and skipped; the default of 0
            // also skips intents that have no event extra.
            if (i != null && i.getIntExtra(PushIntentService.EXTRA_EVENT, 0) == event) {
                // Every matched event must target QPushHandlerService, not some other service.
                assertEquals(QPushHandlerService.class.getName(), i.getComponent().getClassName());
                return i;
            }
            if (i == null) {
                Thread.sleep(20);
            }
        }
        throw new AssertionError("no event " + event);
    }

    @Test
    public void aMessagePushedToTheBoundUserReachesTheHandlerServiceAndIsAcked() throws Exception {
        PepperGroupChatApplication.setContext(app);
        // The test waits for EVENT_CONNECTED right after setting the context, before any alias is
        // set.
        nextEvent(PushIntentService.EVENT_CONNECTED);

        PushClientAgent.getInstance().setAlias(app, "1001");
        Intent alias = nextEvent(PushIntentService.EVENT_ALIAS);
        assertEquals("1001", alias.getStringExtra(PushIntentService.EXTRA_ALIAS));
        assertTrue(alias.getBooleanExtra(PushIntentService.EXTRA_ALIAS_SUCCESS, false));
        // Besides the success extra, the server's own record must show 1001 bound.
        assertTrue(server.isBound("1001"));

        // push returns the id of the pushed message, which isAcked checks later.
        long id = server.push("1001", "{\"transmission\":{\"content\":\"{}\"}}");
        Intent message = nextEvent(PushIntentService.EVENT_MESSAGE);
        assertEquals("{\"transmission\":{\"content\":\"{}\"}}", message.getStringExtra(PushIntentService.EXTRA_CONTENT));
        // The content extra carries the pushed JSON unchanged, and the source extra is tagged
        // "qihoo".
        assertEquals("qihoo", message.getStringExtra(PushIntentService.EXTRA_SOURCE));
        // The ack reaches the server asynchronously after the message event, so it is polled for
        // up to 15 seconds.
        long end = System.currentTimeMillis() + 15000;
        while (!server.isAcked(id) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(server.isAcked(id));
    }

    /** An op-3 frame as the push server writes it: the alias property and one message. */
    private static byte[] pushFrame(long id, String content) {
        // The version and op 3 form the header. The alias property and one content entry follow,
        // holding the given id and the UTF-8 bytes.
        PushMessage2 msg = new PushMessage2(PushMessage2.VERSION, (short) 3);
        msg.putProperty("alias", "1001");
        msg.addContent(new MessageContent(id, 0, content.getBytes(StandardCharsets.UTF_8)));
        ByteBuffer b = msg.toByteBuffer();
        // The remaining bytes are copied into a plain array so that each test can cut the frame at
        // any offset.
        byte[] bytes = new byte[b.remaining()];
        b.get(bytes);
        return bytes;
    }

    @Test
    public void aReadEndingInsideTheNextFrameDoesNotDeliverItsMessageAgain() {
        byte[] first = pushFrame(1, "{\"transmission\":{\"content\":\"one\"}}");
        byte[] second = pushFrame(2, "{\"transmission\":{\"content\":\"two\"}}");
        // The buffer is sized for both frames but filled with the first frame and only the first 5
        // bytes of the second, like a socket read that stops inside the next frame.
        ByteBuffer read = ByteBuffer.allocate(first.length + second.length);
        read.put(first).put(second, 0, 5);
        MessageParser parser = new MessageParser();
        parser.reset(); // as on a new connection: the parser's cache is shared

        // Only the complete first frame comes out; the parser must hold the 5 leftover bytes.
        List<PushMessage2> got = parser.parse(read, first.length + 5);
        assertEquals(1, got.size());
        assertEquals(1, got.get(0).getContents().get(0).messageId);

        read.clear();
        // The second read carries the remaining bytes of frame 2. With the 5 bytes held back they
        // complete frame 2, which must come out once and without frame 1 again.
        read.put(second, 5, second.length - 5);
        got = parser.parse(read, second.length - 5);
        assertEquals(1, got.size());
        assertEquals(2, got.get(0).getContents().get(0).messageId);
    }

    @Test
    public void aFrameWithZeroContentLengthIsKeptAndTheNextFrameStillParses() {
        byte[] props = pushFrame(1, "x");
        // The property length is the big-endian short at bytes 4 and 5. For example, bytes 0x00
        // and 0x0E give head = 6 + 14 = 20 bytes kept from the first frame.
        int head = 6 + (((props[4] & 0xFF) << 8) | (props[5] & 0xFF)); // header, property length, properties
        byte[] second = pushFrame(2, "{\"transmission\":{\"content\":\"two\"}}");
        ByteBuffer read = ByteBuffer.allocate(head + 4 + second.length);
        // The first frame is cut after its properties and given a 4-byte content length of 0, and
        // a full second frame follows in the same read.
        read.put(props, 0, head).putInt(0).put(second);
        MessageParser parser = new MessageParser();
        parser.reset(); // as on a new connection: the parser's cache is shared

        // After the puts, position() equals the number of bytes written, which is the count the
        // parser is told it read.
        List<PushMessage2> got = parser.parse(read, read.position());
        assertEquals(2, got.size());
        assertEquals("1001", got.get(0).getProperty("alias"));
        // The zero-length frame still yields a message that keeps its alias property and has no
        // contents; the frame after it parses normally.
        assertTrue(got.get(0).getContents().isEmpty());
        assertEquals(2, got.get(1).getContents().get(0).messageId);
    }
}
