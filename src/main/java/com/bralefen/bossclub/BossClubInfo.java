package com.bralefen.bossclub;

/**
 * A user's boss-club badge as the server sends it under "bossClubInfo":
 * club owner uid, club level, membership status (1 = active), score, the
 * member's vest title, badge icon, club name and badge image size/padding.
 */
public class BossClubInfo {
	public String uid;
	public int level;
	public int status;
	public long score;
	public String vest;
	public String icon;
	public String name;
	public int width;
	public int height;
	public float leftpadding;
}
