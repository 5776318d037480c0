package com.google.protobuf.micro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bralefen.comm.protobuf.messages.CommunicationData$ChatReq;
import com.bralefen.comm.protobuf.messages.CommunicationData$GetMultiInfosReq;
import com.bralefen.comm.protobuf.messages.CommunicationData$Info;
import com.bralefen.comm.protobuf.messages.CommunicationData$Pair;

import java.util.Arrays;

import org.junit.Test;

/** The app's generated messages through the micro runtime, checked against hand-encoded protobuf bytes. */
public class MessageMicroWireFormatTest {

    private static byte[] bytes(int... values) {
        byte[] out = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            out[i] = (byte) values[i];
        }
        return out;
    }

    @Test
    public void nestedRepeatedMessagesWithBytesFields() throws Exception {
        CommunicationData$Info info = new CommunicationData$Info()
                .addPair(new CommunicationData$Pair()
                        .setFirst(ByteStringMicro.copyFrom("a".getBytes("UTF-8")))
                        .setSecond(ByteStringMicro.copyFrom("bc".getBytes("UTF-8"))))
                .addPair(new CommunicationData$Pair().setSecond(ByteStringMicro.EMPTY));

        byte[] encoded = info.toByteArray();

        // field 1 (message), length 7: { field 1 (bytes) "a", field 2 (bytes) "bc" }; then field 1, length 2: { field 2, empty }
        assertArrayEquals(bytes(0x0A, 0x07, 0x0A, 0x01, 'a', 0x12, 0x02, 'b', 'c', 0x0A, 0x02, 0x12, 0x00), encoded);
        CommunicationData$Info parsed = new CommunicationData$Info();
        parsed.mergeFrom(encoded);
        assertEquals(2, parsed.getPairs().size());
        assertArrayEquals("a".getBytes("UTF-8"), parsed.getPairs().get(0).getFirst().toByteArray());
        assertArrayEquals("bc".getBytes("UTF-8"), parsed.getPairs().get(0).getSecond().toByteArray());
        assertFalse(parsed.getPairs().get(1).hasFirst());
        assertTrue(parsed.getPairs().get(1).hasSecond());
        assertEquals(0, parsed.getPairs().get(1).getSecond().size());
    }

    @Test
    public void varintsOfEveryWidthAndSign() throws Exception {
        CommunicationData$GetMultiInfosReq req = new CommunicationData$GetMultiInfosReq()
                .setName("n").addId(1).addId(300).addId(-1);
        byte[] encoded = req.toByteArray();
        assertArrayEquals(bytes(0x0A, 0x01, 'n',
                0x10, 0x01,
                0x10, 0xAC, 0x02,
                0x10, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0x01), encoded);
        assertEquals(encoded.length, req.getSerializedSize());
        CommunicationData$GetMultiInfosReq parsed = new CommunicationData$GetMultiInfosReq();
        parsed.mergeFrom(encoded);
        assertEquals("n", parsed.getName());
        assertEquals(Arrays.asList(1L, 300L, -1L), parsed.getIds());

        // uint32 above Integer.MAX_VALUE travels as 5 bytes and reads back as the same bits; field 12's tag is 96
        CommunicationData$ChatReq chat = new CommunicationData$ChatReq()
                .setChannel(0xFFFFFFFF).setEnabled(true).setTimeout(150);
        byte[] chatBytes = chat.toByteArray();
        assertArrayEquals(bytes(0x10, 0xFF, 0xFF, 0xFF, 0xFF, 0x0F, 0x28, 0x01, 0x60, 0x96, 0x01), chatBytes);
        CommunicationData$ChatReq chatParsed = new CommunicationData$ChatReq();
        chatParsed.mergeFrom(chatBytes);
        assertEquals(-1, chatParsed.getChannel());
        assertTrue(chatParsed.isEnabled());
        assertEquals(150, chatParsed.getTimeout());
        assertFalse(chatParsed.hasPayload());
    }

    @Test
    public void unknownFieldsAreSkippedAndCutInputIsRejected() throws Exception {
        // unknown field 9 as fixed32, field 10 as fixed64, field 11 as bytes, then the known field 12 (uint32 7)
        byte[] withUnknown = bytes(0x4D, 1, 2, 3, 4, 0x51, 1, 2, 3, 4, 5, 6, 7, 8, 0x5A, 0x02, 9, 9, 0x60, 0x07);
        CommunicationData$ChatReq chat = new CommunicationData$ChatReq();
        chat.mergeFrom(withUnknown);
        assertEquals(7, chat.getTimeout());

        // a length prefix of 5 with only 2 bytes behind it
        try {
            new CommunicationData$Info().mergeFrom(bytes(0x0A, 0x05, 0x0A, 0x01));
            fail("truncated message parsed");
        } catch (InvalidProtocolBufferMicroException expected) {
            // rejected
        }
        // a nested length that runs past its parent's
        try {
            new CommunicationData$Info().mergeFrom(bytes(0x0A, 0x02, 0x0A, 0x05, 'a', 'b', 'c', 'd', 'e'));
            fail("nested message read past its length");
        } catch (InvalidProtocolBufferMicroException expected) {
            // rejected
        }
    }
}
