/*
 * Runs the group chat path end to end against a local server that serves both HTTP form requests
 * and the chat SDK's packet gateway. setUp seeds accounts 3001 and 3002 and signs 3001 into the
 * chat kit. Each test first waits for a session row, then drives PepperGroupChatActivity for group
 * 801. Results are read from the server's store tables, from the UI, and from a second member's
 * message queue. longLinkFetch reaches that queue by running the init-login, login and fetch
 * exchange through post and gateway. await pumps the main looper while SDK and server threads
 * work.
 */
package com.qihoo.qchatkit.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.bralefen.env.AppEnvLite;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.user.UserUtilsLite;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.qihoo.qchat.model.QHGroupMember;
import com.google.protobuf.nano.MessageNano;
import com.qihoo.qchat.config.InitConfig;
import com.qihoo.qchat.model.Conversation;
import com.qihoo.qchat.model.QChatCallback;
import com.qihoo.qchat.model.TextMessageBody;
import com.qihoo.qchat.proto.nano.Qchat;
import com.qihoo.qchatkit.PepperGroupChatApplication;
import com.qihoo.qchatkit.R;
import com.qihoo.qchatkit.activity.GroupAtPersonActivity;
import com.qihoo.qchatkit.adapter.MessageAdapter;
import com.qihoo.qchatkit.activity.PepperGroupChatActivity;
import com.qihoo.qchatkit.appintf.net.GroupNetActions;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import standin.server.StandInServer;

/** Group chat through the chat server's stand-in: the IM SDK signs in over its long link, sends and receives. */
@RunWith(RobolectricTestRunner.class)
public class GroupChatServerTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        server = StandInServer.start().useForApp();
        // Each account row pairs a uid with the token token-<uid>, the same token that post and
        // the app's login send.
        account("3001");
        account("3002");
        PreferenceManagerLite.setString("uid", "3001");
        UserUtilsLite.setToken("token-3001");
        GroupNetActions.registAll();
        PepperGroupChatApplication.setContext(RuntimeEnvironment.getApplication());
        QChatKitAgent.init(RuntimeEnvironment.getApplication(), new InitConfig(1, "com.ixvavan.kuaiya", "device-1", null));
        // Login is not awaited here; every test waits for a chatSessions row itself before opening
        // the chat.
        QChatKitAgent.login("3001");
    }

    @After
    public void tearDown() {
        QChatKitAgent.logout();
        server.stop();
    }

    /**
     * Stores under accounts, keyed by uid, an object holding that uid and the token token-<uid>.
     */
    private void account(String uid) {
        JsonObject a = new JsonObject();
        a.addProperty("uid", uid);
        a.addProperty("token", "token-" + uid);
        server.store().put("accounts", uid, a);
    }

    @Test
    public void aGroupMessageReachesTheOtherMemberAndTheReplyCountsAsUnread() throws Exception {
        await(() -> server.store().table("chatSessions").size() > 0);

        ActivityController<PepperGroupChatActivity> chat = Robolectric.buildActivity(PepperGroupChatActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PepperGroupChatActivity.class).putExtra("chat_id", 801L)).setup();
        ((EditText) chat.get().findViewById(R.id.qc_chat_input)).setText("Hello all");
        chat.get().findViewById(R.id.qc_chat_send).performClick();
        // The server storing a message confirms the send before the UI is checked.
        await(() -> server.store().table("chatMessages").size() > 0);
        ListView list = chat.get().findViewById(R.id.qc_chat_list);
        assertTrue(list.getAdapter() instanceof MessageAdapter);
        await(() -> list.getChildCount() >= 1);
        // Subtracting the first visible position turns the last visible adapter position into a
        // child index: with rows 3 to 7 on screen, child 4 is the last row.
        View last = list.getChildAt(list.getLastVisiblePosition() - list.getFirstVisiblePosition());
        assertEquals("Hello all", ((TextView) last.findViewById(R.id.tv_chatcontent)).getText().toString());
        chat.pause().stop().destroy();

        // Reads the first group message queued for 3002 over its own long link. Its content is a
        // JSON string carrying the text and the sender's user object.
        Qchat.Msg received = longLinkFetch("3002").groupMsg[0];
        JSONObject content = new JSONObject(received.content);
        assertEquals(801L, received.groupId);
        assertEquals("Hello all", content.getString("content"));
        assertEquals("Ann", content.getJSONObject("user").getString("name"));

        // Sent as 3002 over HTTP with msgType 1 and plain text, so it reaches 3001 as an incoming
        // message.
        post("/group/sendMsg", "token", "token-3002", "gid", "801", "msgType", "1", "content", "Hi Ann", "traceId", "t-2");
        AtomicReference<Conversation> conversation = new AtomicReference<>();
        // Each pass issues a fresh asyncGetAllConversations. Its callback may run on a later pass,
        // and the reference is set once conversation 801 shows unread messages.
        await(() -> {
            QChatKitAgent.asyncGetAllConversations(new QChatCallback<List<Conversation>>() {
                @Override
                public void onSuccess(List<Conversation> list) {
                    for (Conversation c : list) {
                        if (c.getConversationId() == 801 && c.getUnreadMessageCount() > 0) {
                            conversation.set(c);
                        }
                    }
                }

                @Override
                public void onError(int code, String message) {
                }
            });
            return conversation.get() != null;
        });
        assertEquals(1, conversation.get().getUnreadMessageCount());
        // The last message's text is the sender's name, a full-width colon, then the message.
        assertEquals("Bo：Hi Ann", ((TextMessageBody) conversation.get().getLastMessage().getBody()).getMessage());
    }

    @Test
    public void aMessageTheServerRefusesShowsTheFailedMarkInPlaceOfTheSpinner() throws Exception {
        await(() -> server.store().table("chatSessions").size() > 0);
        ActivityController<PepperGroupChatActivity> chat = Robolectric.buildActivity(PepperGroupChatActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PepperGroupChatActivity.class).putExtra("chat_id", 801L)).setup();
        // while the chat is open the server stops counting Ann among the group's members
        synchronized (server.store()) {
            // Removes 3001 from the members map after the chat has opened. The edit holds the
            // store's monitor, so it cannot interleave with other code that synchronizes on the
            // same store object.
            server.store().find("chatGroups", "801").getAsJsonObject("members").remove("3001");
        }
        ((EditText) chat.get().findViewById(R.id.qc_chat_input)).setText("Anyone there?");
        chat.get().findViewById(R.id.qc_chat_send).performClick();
        ListView list = chat.get().findViewById(R.id.qc_chat_list);
        // Polls until the last row's msg_status view is visible; the spinner and the store are
        // then checked, so a message still in flight cannot pass.
        await(() -> list.getChildCount() >= 1 && list.getChildAt(list.getLastVisiblePosition() - list.getFirstVisiblePosition())
                .findViewById(R.id.msg_status).getVisibility() == View.VISIBLE);
        View last = list.getChildAt(list.getLastVisiblePosition() - list.getFirstVisiblePosition());
        assertEquals(View.GONE, last.findViewById(R.id.pb_sending).getVisibility());
        // Nothing was stored, so the server refused the message.
        assertEquals(0, server.store().table("chatMessages").size());
        chat.pause().stop().destroy();
    }

    @Test
    public void typingAtPicksAMemberByTheSideBarAndTheMessageMentionsThem() throws Exception {
        // the group as the kit knows it once its info is loaded (the picker offers "everyone" to its owner)
        await(() -> server.store().table("chatSessions").size() > 0);
        // Requests group 801's info and polls getQHGroup until the kit holds it, before the chat
        // and its picker open.
        QChatKitAgent.asyncGetGroupInfo(801, 0, null);
        await(() -> QChatKitAgent.getQHGroup(801) != null);
        ActivityController<PepperGroupChatActivity> chat = Robolectric.buildActivity(PepperGroupChatActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PepperGroupChatActivity.class).putExtra("chat_id", 801L)).setup();
        EditText input = chat.get().findViewById(R.id.qc_chat_input);
        input.setText("Sing tonight ");
        // Appending the @ as its own edit makes the chat start the member picker for a result.
        input.append("@");
        Intent pick = shadowOf(chat.get()).getNextStartedActivityForResult().intent;
        assertEquals(GroupAtPersonActivity.class.getName(), pick.getComponent().getClassName());

        GroupAtPersonActivity picker = Robolectric.buildActivity(GroupAtPersonActivity.class, pick).setup().get();
        ListView members = picker.findViewById(R.id.list);
        // Stops on either outcome, the filled list or the no-network view, so a network fault
        // shows up as a wrong count instead of a timeout.
        await(() -> members.getAdapter().getCount() > 0 || picker.findViewById(R.id.at_no_internet_lin).getVisibility() == View.VISIBLE);
        assertEquals(3, members.getAdapter().getCount());
        // "everyone" first, then the others (not Ann herself) by initials: Bo, Cy; touching "B" on the side bar scrolls to Bo
        View sideBar = picker.findViewById(R.id.sideBar);
        // The touch's y is 2.5/27 of the bar's height: on a 540 px bar that is 540 * 2.5 / 27 = 50
        // px.
        float b = sideBar.getHeight() * 2.5f / 27;
        sideBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, b, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // 'B' widens to int 66 as the section argument, and the adapter maps it to that section's
        // first position.
        int bo = ((SectionIndexer) members.getAdapter()).getPositionForSection('B');
        assertEquals("Bo", ((QHGroupMember) members.getItemAtPosition(bo)).getNickname());
        // The click sets the picker's result and finishes it; a null view and id 0 are passed
        // because only the position is used here.
        members.performItemClick(null, bo, 0);
        assertTrue(picker.isFinishing());
        // Robolectric does not pass results between activities by itself, so the picker's result
        // code and intent are handed to the chat by hand.
        shadowOf(chat.get()).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The mention adds @, the nickname and U+2005, a four-per-em space, after the text already
        // typed.
        assertEquals("Sing tonight @Bo\u2005", input.getText().toString());

        chat.get().findViewById(R.id.qc_chat_send).performClick();
        await(() -> server.store().table("chatMessages").size() > 0);
        // Takes the first stored message. Its content field is itself a JSON string, and
        // target_userids lists the mentioned uids, here 3002.
        JsonObject sent = server.store().table("chatMessages").entrySet().iterator().next().getValue().getAsJsonObject();
        assertEquals("3002", JsonParser.parseString(sent.get("content").getAsString()).getAsJsonObject()
                .getAsJsonArray("target_userids").get(0).getAsString());
        chat.pause().stop().destroy();
    }

    @Test
    public void thePickerOfAGroupWithNoOtherMembersSaysNobodyIsThereRatherThanANetworkFault() throws Exception {
        await(() -> server.store().table("chatSessions").size() > 0);
        QChatKitAgent.asyncGetGroupInfo(801, 0, null);
        await(() -> QChatKitAgent.getQHGroup(801) != null);
        // Ann, the owner, removes Bo and Cy; she is left alone in the group
        AtomicReference<Object> kicked = new AtomicReference<>();
        // With a raw QChatCallback, onSuccess takes Object. The callback stores the group on
        // success or the code and message on error, so the await below ends either way.
        QChatKitAgent.asyncKickGroup(801, new ArrayList<>(Arrays.asList(3002L, 3003L)), "", new QChatCallback() {
            @Override
            public void onSuccess(Object group) {
                kicked.set(group);
            }

            @Override
            public void onError(int code, String message) {
                kicked.set(code + " " + message);
            }
        });
        await(() -> kicked.get() != null);
        // A members map of size 1 is what shows the kick succeeded; if the callback reported an
        // error, the test fails here instead.
        assertEquals(1, server.store().find("chatGroups", "801").getAsJsonObject("members").size());

        ActivityController<PepperGroupChatActivity> chat = Robolectric.buildActivity(PepperGroupChatActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PepperGroupChatActivity.class).putExtra("chat_id", 801L)).setup();
        ((EditText) chat.get().findViewById(R.id.qc_chat_input)).append("@");
        Intent pick = shadowOf(chat.get()).getNextStartedActivityForResult().intent;
        GroupAtPersonActivity picker = Robolectric.buildActivity(GroupAtPersonActivity.class, pick).setup().get();
        View empty = picker.findViewById(R.id.at_empty);
        View noNet = picker.findViewById(R.id.at_no_internet_lin);
        // Waiting for either view keeps a wrong outcome from turning into a timeout; the two
        // assertions then require the empty view.
        await(() -> empty.getVisibility() == View.VISIBLE || noNet.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, noNet.getVisibility());
        chat.pause().stop().destroy();
    }

    @Test
    public void aHeldVoiceTakeIsUploadedAndReachesTheOtherMember() throws Exception {
        await(() -> server.store().table("chatSessions").size() > 0);
        ActivityController<PepperGroupChatActivity> chat = Robolectric.buildActivity(PepperGroupChatActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PepperGroupChatActivity.class).putExtra("chat_id", 801L)).setup();
        View panel = chat.get().findViewById(R.id.qc_chat_record);
        // Switches the input to voice mode, which must show the record panel.
        chat.get().findViewById(R.id.qc_chat_voice).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        View talk = panel.findViewById(R.id.group_im_record_touch_view);
        // The down event opens the gesture that the later ACTION_UP ends; performLongClick then
        // starts the hold.
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        talk.performLongClick();
        // held until the panel counts a second or more of the app's clock
        TextView time = panel.findViewById(R.id.group_im_record_time);
        await(() -> {
            // Each pass advances the looper clock by 500 ms, so the panel's timer moves without
            // real waiting; the loop stops once the time label ends in "s".
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return time.getText().toString().endsWith("s");
        });
        // Lifting the finger ends the take; the await below checks that it is sent.
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        await(() -> server.store().table("chatMessages").size() > 0);
        chat.pause().stop().destroy();

        // The first upload is stored under key "1" and must be of type voice.
        JsonObject upload = server.store().find("uploads", "1");
        assertEquals("voice", upload.get("type").getAsString());
        Qchat.Msg received = longLinkFetch("3002").groupMsg[0];
        assertEquals(3, received.msgType);
        // The content is JSON nested twice: the message content holds a content string that itself
        // parses to remoteUrl and length.
        JSONObject voice = new JSONObject(new JSONObject(received.content).getString("content"));
        // The message must point at the uploaded file's URL and carry a length of at least 1.
        assertEquals(upload.get("url").getAsString(), voice.getString("remoteUrl"));
        assertTrue(voice.getInt("length") >= 1);
    }

    /** Another member's long link: token, init-login, login and one fetch from the start. */
    private Qchat.PushMsg longLinkFetch(String uid) throws Exception {
        // The HTTP token is exchanged for a separate long-link token, which is used here only in
        // the login signature.
        String token = post("/qchat/longLinkToken", "token", "token-" + uid).getString("token");
        Qchat.Packet init = new Qchat.Packet();
        init.msgType = 16;
        init.req = new Qchat.Request();
        init.req.initLoginReq = new Qchat.InitLoginReq();
        // Init-login is sent with an empty session id and answers with serverRand, which the login
        // must echo back and sign.
        String rand = gateway(init, "").resp.initLoginResp.serverRand;
        Qchat.Packet login = new Qchat.Packet();
        login.msgType = 17;
        login.req = new Qchat.Request();
        login.req.loginReq = new Qchat.LoginReq();
        login.req.loginReq.userId = uid;
        login.req.loginReq.serverRand = rand;
        // sign is the MD5 of uid, serverRand and token concatenated, written as 32 lowercase hex
        // digits. %032x restores leading zeros that BigInteger drops, so a digest starting with
        // byte 0x0f still yields 32 characters.
        login.req.loginReq.sign = String.format("%032x", new BigInteger(1,
                MessageDigest.getInstance("MD5").digest((uid + rand + token).getBytes(StandardCharsets.UTF_8))));
        // The login goes through post rather than gateway, because its answer is read as the sid
        // field of data, not as a packet.
        String sid = post("/qchat/gateway", "packet", encode(login)).getString("sid");
        Qchat.Packet get = new Qchat.Packet();
        get.msgType = 19;
        get.req = new Qchat.Request();
        get.req.getMsgReq = new Qchat.GetMsgReq();
        get.req.getMsgReq.msgIds = new Qchat.MsgIds();
        // The fetch carries an empty MsgIds and the session id from login; the reply is read as
        // pushMsg.
        return gateway(get, sid).resp.pushMsg;
    }

    /**
     * Posts one base64 packet with the session id and decodes the packet field of the reply's data
     * back into a Qchat.Packet.
     */
    private Qchat.Packet gateway(Qchat.Packet p, String sid) throws Exception {
        String packet = post("/qchat/gateway", "packet", encode(p), "sid", sid).getString("packet");
        return Qchat.Packet.parseFrom(Base64.decode(packet, Base64.NO_WRAP));
    }

    /**
     * NO_WRAP keeps the base64 on one line, matching the NO_WRAP decode in gateway.
     */
    private static String encode(Qchat.Packet p) {
        return Base64.encodeToString(MessageNano.toByteArray(p), Base64.NO_WRAP);
    }

    /**
     * Encodes the same way as the form helper in the viewer test. It returns the envelope's data
     * object, and when errno is not 0 it fails with the whole envelope as the message; params must
     * come in name, value pairs.
     */
    private JSONObject post(String path, String... params) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < params.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream os = c.getOutputStream()) {
            os.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            JSONObject env = new JSONObject(out.toString("UTF-8"));
            assertEquals(env.toString(), 0, env.getInt("errno"));
            return env.getJSONObject("data");
        }
    }

    /**
     * Up to 15000 ms of idling the main looper, checking, and sleeping 50 ms, then one more idle
     * and check, which fails with "timed out". A condition that makes calls, such as the
     * conversation poll, runs them once per pass.
     */
    private static void await(Supplier<Boolean> condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.get()) {
                return;
            }
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.get());
    }
}
