/*
 * Holds one chat-room message as a type-100 result with no reason text; ChatroomHelper.deliver
 * builds one with sn and totalNum 0, the uid from the push's extends.sender as sender, and the
 * push's UTF-8 bytes as content.
 */
package com.bralefen.comm.chatroomresults;

/** A message sent to the room (type 100). */
public class InComingMessage extends Result {

    private final String roomId;
    private final String sender;
    private final int totalNum;
    private final byte[] content;

    public InComingMessage(long sn, String roomId, String sender, int totalNum, byte[] content) {
        super(100, sn, null);
        this.roomId = roomId;
        this.sender = sender;
        this.totalNum = totalNum;
        this.content = content;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getSender() {
        return sender;
    }

    public int getTotalNum() {
        return totalNum;
    }

    /**
     * Hands out the stored array itself, so a caller that writes to it changes this result's
     * content.
     */
    public byte[] getContent() {
        return content;
    }
}
