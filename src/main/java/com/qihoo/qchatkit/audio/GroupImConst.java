/*
 * String keys naming audio message parameters: local path, duration, remote url and md5.
 */
package com.qihoo.qchatkit.audio;

public class GroupImConst {
	public static final String PARM_PATH = "path";
	public static final String PARM_DURATION = "duration";
	public static final String PARM_URL = "url";
	public static final String PARM_MD5 = "md5";
}
