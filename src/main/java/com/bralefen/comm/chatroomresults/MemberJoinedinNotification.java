package com.bralefen.comm.chatroomresults;

/** A member joined the room (type 201); content is the member's data as the server sent it. */
public class MemberJoinedinNotification extends Result {

    private final String roomId;
    private final int totalNum;
    private final String content;

    public MemberJoinedinNotification(long sn, String roomId, int totalNum, String content) {
        super(201, sn, null);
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
