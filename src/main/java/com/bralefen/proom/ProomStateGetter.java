package com.bralefen.proom;

/**
 * Process-wide state of the party room (proom) the user is watching: the watch screen writes the
 * feed's party-room/layout flags and the room id, the proom feature switches the room mode on and
 * off, and gift, mount, chat and H5 code read it.
 */
public class ProomStateGetter {

	private static final ProomStateGetter INSTANCE = new ProomStateGetter();

	private volatile boolean partyRoom;
	private volatile boolean prLayout;
	private volatile boolean publicRoom;
	private volatile boolean proomMode;
	private volatile String proomId = "";

	private ProomStateGetter() {
	}

	public static ProomStateGetter getInstance() {
		return INSTANCE;
	}

	public void setPartyRoom(boolean partyRoom) {
		this.partyRoom = partyRoom;
	}

	public boolean isPartyRoom() {
		return partyRoom;
	}

	public void setPRLayout(boolean prLayout) {
		this.prLayout = prLayout;
	}

	public void setPublicRoom(boolean publicRoom) {
		this.publicRoom = publicRoom;
	}

	public boolean isPublicRoom() {
		return publicRoom;
	}

	/** True while the room view runs in proom mode. */
	public void setProomMode(boolean proomMode) {
		this.proomMode = proomMode;
	}

	public boolean isInProom() {
		return proomMode;
	}

	/** The current feed is a party room or uses the dynamic party-room layout. */
	public boolean isProom() {
		return partyRoom || prLayout;
	}

	/** A room built from the dynamic (server-described) layout. */
	public boolean isNewProom() {
		return prLayout;
	}

	/** Voice rooms (party rooms, or any room in proom mode) use the *_voice equipment variants. */
	public boolean isVoiceRoom() {
		return proomMode || partyRoom;
	}

	/** Party rooms seat their guests on mic seats, so the boss seats of the audience list are hidden. */
	public boolean isBossSeatsHidden() {
		return partyRoom;
	}

	public void setProomId(String proomId) {
		this.proomId = proomId == null ? "" : proomId;
	}

	public String getProomId() {
		return proomId;
	}

	public String getRoomId() {
		return proomId;
	}
}
