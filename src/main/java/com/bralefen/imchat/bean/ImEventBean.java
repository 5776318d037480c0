/*
 * Event object carrying an integer type, with codes for loading friends from the cloud; the
 * Loading code works out to 4355.
 */
package com.bralefen.imchat.bean;

public class ImEventBean {

	public static int Event_Load_Friends_From_Cloud_Error = 4354;
	public static int Event_Load_Friends_From_Cloud_Loading = Event_Load_Friends_From_Cloud_Error + 1;
	public static int Event_Load_Friends_From_Cloud_Completed = 4353;

	public ImEventBean(int type) {
		this.type = type;
	}

	public int type;
}
