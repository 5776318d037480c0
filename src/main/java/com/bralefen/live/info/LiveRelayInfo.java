package com.bralefen.live.info;

/**
 * What the host's live screen carries from the prepare screen and from the start answer: the
 * stream name, the host's sign and place, the live id once started, whether it is private, and the
 * last income read from the wallet.
 */
public class LiveRelayInfo {

    public String sn;
    public String usign;
    public String province;
    public String city;
    public String location;
    public String liveId;
    public String relateId;
    public boolean isPrivate;
    public String income;
}
