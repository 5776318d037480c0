package com.bralefen.comm.im.packet;

/** A message pushed to the user (action 1); infoType tells im, push and chat-room messages apart. */
public class MsgPacket extends Packet {

    private final String infoType;
    private final byte[] content;

    public MsgPacket(int appId, String infoType, byte[] content) {
        super(1, appId);
        this.infoType = infoType;
        this.content = content;
    }

    public String getInfoType() {
        return infoType;
    }

    public byte[] getContent() {
        return content;
    }
}
