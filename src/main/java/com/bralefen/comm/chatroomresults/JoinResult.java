package com.bralefen.comm.chatroomresults;

/** Answer to a join request (type 103): ret 0 is success; userInfo is the room's user data. */
public class JoinResult extends Result {

    private final String roomId;
    private final int ret;
    private final int totalNum;
    private final byte[] userInfo;

    public JoinResult(long sn, String roomId, int ret, int totalNum, byte[] userInfo, byte[] reason) {
        super(103, sn, reason);
        this.roomId = roomId;
        this.ret = ret;
        this.totalNum = totalNum;
        this.userInfo = userInfo;
    }

    public String getRoomId() {
        return roomId;
    }

    public int getRet() {
        return ret;
    }

    public int getTotalNum() {
        return totalNum;
    }

    public byte[] getUserInfo() {
        return userInfo;
    }
}
