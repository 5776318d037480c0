/*
 * Feeds battle-report JSON into ChatBattleMessage.parseExtends and checks which board class it
 * builds and what that board exposes. It also checks that a push without the report key is
 * refused.
 */
package com.bralefen.bean.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bralefen.battle.BattleBoard;
import com.bralefen.battle.PKBoard;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A battle report push as the chat message reads it: the PK activity gives a PK board. */
@RunWith(RobolectricTestRunner.class)
public class ChatBattleMessageTest {

    /**
     * parseExtends fills the message in place; its boolean result is ignored here and checked
     * separately in the last test.
     */
    private static ChatBattleMessage parse(String json) throws Exception {
        ChatBattleMessage message = new ChatBattleMessage();
        message.parseExtends(0, new JSONObject(json));
        return message;
    }

    @Test
    public void pushBecomesTheBoardOfItsActivity() throws Exception {
        // This report has version 3, a name, a content line and one scroll line; it gives a
        // PKBoard that carries the id, the content and the line text.
        ChatBattleMessage pk = parse("{\"battle_report_update_rank_v2\":{\"version\":3,\"info\":{\"activity_id\":\"380\","
                + "\"activity_name\":\"PK\",\"font_content\":\"No. 2\",\"scroll_play\":[{\"type\":1,\"content\":\"+5\"}]}}}");
        assertTrue(pk.board instanceof PKBoard);
        assertEquals("380", pk.board.getId());
        assertEquals("No. 2", pk.board.getContent());
        assertEquals("+5", pk.board.getLines().get(0).getContent());

        // With only an activity id, a plain BattleBoard comes back, and its line list is empty
        // rather than null.
        ChatBattleMessage other = parse("{\"battle_report_update_rank_v2\":{\"info\":{\"activity_id\":\"7\"}}}");
        assertTrue(other.board instanceof BattleBoard);
        assertTrue(other.board.getLines().isEmpty());
    }

    @Test
    public void pushWithoutReportIsRefused() throws Exception {
        ChatBattleMessage message = new ChatBattleMessage();
        // Without the battle_report_update_rank_v2 key, parseExtends returns false.
        assertFalse(message.parseExtends(0, new JSONObject("{\"other\":1}")));
    }
}
