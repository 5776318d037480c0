package com.bralefen.comm.protobuf.messages;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.protobuf.micro.ByteStringMicro;
import com.google.protobuf.micro.InvalidProtocolBufferMicroException;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** The chat-room protocol's messages through the protobuf runtime, field by field. */
public class CommunicationDataTest {

    @Test
    public void aRequestAndItsAnswerTravelFieldByField() throws Exception {
        CommunicationData$Message sent = new CommunicationData$Message()
                .setType(1).setSequence(0xFFFFFFFFFFL).setSource("u1").setTarget("room9").setChannel("live")
                .setRequest(new CommunicationData$Request()
                        .setLogin(new CommunicationData$LoginReq().setAccount("u1").setPassword("pw").setAutoLogin(true))
                        .setService(new CommunicationData$Service_Req())
                        .setUpdateProperty(new CommunicationData$UpdatePropertyReq()))
                .setAck(new CommunicationData$Ack().setValue(0))
                .setProxy(new CommunicationData$Proxy().setName("edge").addRoute(new CommunicationData$RouteInfo()).addRoute(new CommunicationData$RouteInfo()))
                .setDeadline(1700000000000L).setDetail("d").setExtra("x");

        CommunicationData$Message got = CommunicationData$Message.parseFrom(sent.toByteArray());
        assertEquals(1, got.getType());
        assertEquals(0xFFFFFFFFFFL, got.getSequence());
        assertEquals("u1", got.getSource());
        assertEquals("room9", got.getTarget());
        assertEquals("live", got.getChannel());
        assertEquals("u1", got.getRequest().getLogin().getAccount());
        assertEquals("pw", got.getRequest().getLogin().getPassword());
        assertTrue(got.getRequest().hasService());
        assertTrue(got.getRequest().hasUpdateProperty());
        assertFalse(got.getRequest().hasChat());
        assertTrue(got.getAck().hasValue());
        assertEquals(0, got.getAck().getValue());
        assertEquals("edge", got.getProxy().getName());
        assertEquals(2, got.getProxy().getRoutes().size());
        assertEquals(1700000000000L, got.getDeadline());
        assertEquals("d", got.getDetail());
        assertEquals("x", got.getExtra());
        assertFalse(got.hasResponse());
        assertFalse(got.hasNotify());

        CommunicationData$Message answer = new CommunicationData$Message().setType(2).setSequence(0xFFFFFFFFFFL)
                .setResponse(new CommunicationData$Response()
                        .setError(new CommunicationData$Error().setCode(401).setMessage(ByteStringMicro.copyFrom("bad token".getBytes(StandardCharsets.UTF_8))))
                        .setLogin(new CommunicationData$LoginResp().setCode(401).setMessage("relogin")));
        CommunicationData$Response response = CommunicationData$Message.parseFrom(answer.toByteArray()).getResponse();
        assertEquals(401, response.getError().getCode());
        assertEquals("bad token", new String(response.getError().getMessage().toByteArray(), StandardCharsets.UTF_8));
        assertEquals("relogin", response.getLogin().getMessage());
        assertFalse(response.hasChat());
        // the same message writes the same bytes again
        assertArrayEquals(answer.toByteArray(), CommunicationData$Message.parseFrom(answer.toByteArray()).toByteArray());
    }

    @Test
    public void aCutMessageIsRefused() throws Exception {
        byte[] bytes = new CommunicationData$Message().setSource("someone").setResponse(new CommunicationData$Response()
                .setLogin(new CommunicationData$LoginResp().setNickname("Anna"))).toByteArray();
        try {
            CommunicationData$Message.parseFrom(Arrays.copyOf(bytes, bytes.length - 2));
            fail("a cut message was read");
        } catch (InvalidProtocolBufferMicroException expected) {
        }
    }
}
