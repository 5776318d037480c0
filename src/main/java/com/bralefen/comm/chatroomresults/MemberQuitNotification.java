package com.bralefen.comm.chatroomresults;

/** A member left the room (type 202); content is the member's data as the server sent it. */
public class MemberQuitNotification extends Result {

    private final String roomId;
    private final int totalNum;
    private final String content;

    public MemberQuitNotification(long sn, String roomId, int totalNum, String content) {
        super(202, sn, null);
        this.roomId = roomId;
        this.totalNum = totalNum;
        this.content = content;
    }

    public String getRoomId() {
        return roomId;
    }

    public int getTotalNum() {
        return totalNum;
    }

    public String getContent() {
        return content;
    }
}
