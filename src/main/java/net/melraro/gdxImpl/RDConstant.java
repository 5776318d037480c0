/*
 * Integer codes for detection and update modes; DETECT_ARRAY lists the detection types, here only
 * the face mesh one.
 */
package net.melraro.gdxImpl;

public class RDConstant {
    private static final String TAG = "RDConstant";

    public static final int DETECT_NO = 0;
    public static final int DETECT_FACEMESH = 1;
    public static final int UPDATE_DEFAULT = 0;
    public static final int UPDATE_NORENDER = 1;

    public static final int[] DETECT_ARRAY = {DETECT_FACEMESH};
}
