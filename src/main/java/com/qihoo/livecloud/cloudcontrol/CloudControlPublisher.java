/*
 * Turns the "push" block of a cloud-control JSON string into a flat set of publisher settings,
 * each field starting at a built-in default. fromJsonString walks every key of the block and
 * converts some values on the way in: vb and ab are multiplied by 1024, the vb_min to vb_lower
 * family is divided by 8, and idr_interval is multiplied by fps. It counts matched and unmatched
 * keys for logging. An empty string, a missing push block or enable set to 0 yields all defaults.
 * toString lists every field, and getVarCount counts the fields by counting '=' in that text.
 */
package com.qihoo.livecloud.cloudcontrol;

import android.text.TextUtils;

import com.qihoo.livecloud.tools.Logger;

import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudControlPublisher {
    static final String TAG = "NewCloudControl";
    /**
     * Besides being parsed, the default 15 is the fallback rate for idr_interval when the push
     * block has no fps key.
     */
    public int fps = 15;
    /**
     * The parsed value is multiplied by 1024, so 800 becomes 819200; the default of 1024000 is not
     * a multiple of a whole parsed value.
     */
    public int vb = 1024 * 1000;
    /**
     * This field and the others down to vb_lower are stored as one eighth of the received value
     * with integer division, so 400 becomes 50 and 13 becomes 1; the defaults are already in that
     * divided scale.
     */
    public int vb_min = 50;
    public int vb_max = 125;
    public int vb_min_h265 = 37;
    public int vb_max_h265 = 150;
    public int vb_min_soft = 37;
    public int vb_max_soft = 150;
    public int vb_higher = 5;
    public int vb_lower = 12;

    /**
     * The parsed value is multiplied by 1024; the default is 40960.
     */
    public int ab = 40 * 1024;
    public int w = 0;
    public int h = 0;
    /**
     * The default of 30 equals 2 times the default fps of 15.
     */
    public int idr_interval = 15 * 2;
    public int heaac = 0;

    public int auto_adjust = 0;
    public int auto_adjust_soft = 0;
    public int auto_adjust_265 = 0;
    public int auto_adjust_interval = 30;
    public int auto_adjust_interval_lower = 3;
    public int auto_adjust_interval_lower_soft = 3;
    public int auto_adjust_tolerate_max_queue_len = 0;
    public int stream_status_interval = 10;
    /**
     * fromJsonString returns defaults when push.enable is 0, so after parsing this field holds
     * either the default 1 or a nonzero value that was sent, never 0.
     */
    public int enable = 1;
    public double ip_scheduling_timeout = 1.5;
    public int drop_frame_counts = 500;
    public int drop_frame_seconds = 0;
    public int trans_healthy_enable = 0;
    public int trans_not_healthy_max = 0;
    public double trans_healthy_per = 0.0;
    public int use_drop_audio = 0;

    /**
     * Always returns a non-null object. Parsing stops at the first JSONException, for example a
     * non-numeric value under a known key; keys applied before that point are kept and the rest
     * stay at their defaults.
     */
    public static CloudControlPublisher fromJsonString(String str) {
        CloudControlPublisher robj = new CloudControlPublisher();
        if (TextUtils.isEmpty(str)) {
            return robj;
        }
        try {
            Logger.v(TAG, "CloudControlPublisher fromJsonString() jsonStr: " + str);
            JSONObject rootJsonObj = new JSONObject(str);
            // getJSONObject throws when "push" is absent or is not an object; the catch below then
            // returns defaults.
            JSONObject obj = rootJsonObj.getJSONObject("push");
            if (obj != null) {

                // Checked before the loop so that a disabled block ignores every other key,
                // including keys the iterator would have reached first.
                if (obj.has("enable")) {
                    if (obj.getInt("enable") == 0) {
                        //disable
                        Logger.v(TAG, "CloudControlTrans enable = 0 return " + robj.toString());
                        return robj;
                    }
                }

                // objCount counts every key, varCount the recognised ones and notMatchCount the
                // rest; the counts only feed the summary log.
                Iterator<String> it = obj.keys();
                int objCount = 0;
                int varCount = 0;
                int notMatchCount = 0;
                while (it.hasNext()) {
                    String key = it.next();
                    objCount++;
                    if (key.equals("fps")) {
                        robj.fps = obj.getInt(key);
                    } else if (key.equals("vb")) {
                        robj.vb = obj.getInt(key) * 1024;
                    } else if (key.equals("vb_min")) {
                        robj.vb_min = obj.getInt(key) / 8;
                    } else if (key.equals("vb_max")) {
                        robj.vb_max = obj.getInt(key) / 8;
                    } else if (key.equals("vb_min_h265")) {
                        robj.vb_min_h265 = obj.getInt(key) / 8;
                    } else if (key.equals("vb_max_h265")) {
                        robj.vb_max_h265 = obj.getInt(key) / 8;
                    } else if (key.equals("vb_min_soft")) {
                        robj.vb_min_soft = obj.getInt(key) / 8;
                    } else if (key.equals("vb_max_soft")) {
                        robj.vb_max_soft = obj.getInt(key) / 8;
                    } else if (key.equals("vb_higher")) {
                        robj.vb_higher = obj.getInt(key) / 8;
                    } else if (key.equals("vb_lower")) {
                        robj.vb_lower = obj.getInt(key) / 8;
                    } else if (key.equals("ab")) {
                        robj.ab = obj.getInt(key) * 1024;
                    } else if (key.equals("width")) {
                        robj.w = obj.getInt(key);
                    } else if (key.equals("height")) {
                        robj.h = obj.getInt(key);
                    } else if (key.equals("idr_interval")) {
                        // This is sent in seconds and multiplied by fps to get frames. The fps is
                        // read from the push block directly, since JSONObject key order is not
                        // guaranteed; the default 15 applies only when fps is absent.
                        robj.idr_interval = obj.getInt(key) * obj.optInt("fps", robj.fps);
                    } else if (key.equals("use_heaac")) {
                        robj.heaac = obj.getInt(key);
                    } else if (key.equals("use_autoadjust_hw")) {//是否使用硬编自适应
                        robj.auto_adjust = obj.getInt(key);
                    } else if (key.equals("use_autoadjust_soft")) {//是否使用软编自适应
                        robj.auto_adjust_soft = obj.getInt(key);
                    } else if (key.equals("use_autoadjust_265")) {//是否使用265硬编自适应
                        robj.auto_adjust_265 = obj.getInt(key);
                    } else if (key.equals("auto_adjust_interval")) {//计算读队列和发送队列平均值的时间间隔
                        robj.auto_adjust_interval = obj.getInt(key);
                    } else if (key.equals("auto_adjust_interval_lower")) {//读写队列调节的时间间隔
                        robj.auto_adjust_interval_lower = obj.getInt(key);
                    } else if (key.equals("auto_adjust_interval_lower_soft")) {//读写队列调节的时间间隔
                        robj.auto_adjust_interval_lower_soft = obj.getInt(key);
                    } else if (key.equals("auto_adjust_tolerate_max_queue_len")) {//允许最大队列
                        robj.auto_adjust_tolerate_max_queue_len = obj.getInt(key);
                    } else if (key.equals("stream_status_interval")) {//统计队列情况时间频率
                        robj.stream_status_interval = obj.getInt(key);
                    } else if (key.equals("enable")) {
                        robj.enable = obj.getInt(key);
                    } else if (key.equals("ip_scheduling_timeout")) {
                        // Read with getDouble, like trans_healthy_per, because fractional values
                        // such as the default 1.5 are expected.
                        robj.ip_scheduling_timeout = obj.getDouble(key);
                    } else if (key.equals("drop_frame_counts")) {
                        robj.drop_frame_counts = obj.getInt(key);
                    } else if (key.equals("drop_frame_seconds")) {
                        robj.drop_frame_seconds = obj.getInt(key);
                    } else if (key.equals("trans_healthy_enable")) {
                        robj.trans_healthy_enable = obj.getInt(key);
                    } else if (key.equals("trans_not_healthy_max")) {
                        robj.trans_not_healthy_max = obj.getInt(key);
                    } else if (key.equals("trans_healthy_per")) {
                        robj.trans_healthy_per = obj.getDouble(key);
                    } else if (key.equals("use_drop_audio")) {
                        robj.use_drop_audio = obj.getInt(key);
                    } else {
                        Logger.v(TAG, "push json not match key =  " + key);
                        notMatchCount++;
                        // Skips the varCount increment, so unknown keys are counted only as not
                        // matched.
                        continue;
                    }
                    varCount++;
                }

                // When the soft interval is not sent it follows the hardware interval: sending
                // only auto_adjust_interval_lower 5 sets both to 5, and sending neither leaves
                // both at 3.
                if (!obj.has("auto_adjust_interval_lower_soft")) { //兼容未下发此选项
                    robj.auto_adjust_interval_lower_soft = robj.auto_adjust_interval_lower;
                }

                // Puts the total number of fields, taken from getVarCount, beside the number of
                // keys actually matched.
                Logger.v(TAG, "push json all obj " + objCount + " var count " + robj.getVarCount() + " match count " + varCount + " not match count " + notMatchCount);
                Logger.v(TAG, robj.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return robj;
    }

    /**
     * Gives the number of fields by counting '=' in toString, 31 for the current field list; the
     * count stays right only while each field appears there exactly once as name=value and no
     * value contains '='.
     */
    public int getVarCount() {
        int result = 0;
        try {
            String val = this.toString();
            Pattern p = Pattern.compile("=");
            Matcher m = p.matcher(val);
            while (m.find()) {
                result++;
            }
        } catch (Throwable e) {

        }
        return result;
    }

    @Override
    public String toString() {
        // Each field is written as name=value and separated by ", "; getVarCount depends on this
        // format.
        return "CloudControlPublisher{" +
                "fps=" + fps +
                ", vb=" + vb +
                ", vb_min=" + vb_min +
                ", vb_max=" + vb_max +
                ", vb_min_h265=" + vb_min_h265 +
                ", vb_max_h265=" + vb_max_h265 +
                ", vb_min_soft=" + vb_min_soft +
                ", vb_max_soft=" + vb_max_soft +
                ", vb_higher=" + vb_higher +
                ", vb_lower=" + vb_lower +
                ", ab=" + ab +
                ", w=" + w +
                ", h=" + h +
                ", idr_interval=" + idr_interval +
                ", heaac=" + heaac +
                ", auto_adjust=" + auto_adjust +
                ", auto_adjust_soft=" + auto_adjust_soft +
                ", auto_adjust_265=" + auto_adjust_265 +
                ", auto_adjust_interval=" + auto_adjust_interval +
                ", auto_adjust_interval_lower=" + auto_adjust_interval_lower +
                ", auto_adjust_interval_lower_soft=" + auto_adjust_interval_lower_soft +
                ", auto_adjust_tolerate_max_queue_len=" + auto_adjust_tolerate_max_queue_len +
                ", stream_status_interval=" + stream_status_interval +
                ", enable=" + enable +
                ", ip_scheduling_timeout=" + ip_scheduling_timeout +
                ", drop_frame_counts=" + drop_frame_counts +
                ", drop_frame_seconds=" + drop_frame_seconds +
                ", trans_healthy_enable=" + trans_healthy_enable +
                ", trans_not_healthy_max=" + trans_not_healthy_max +
                ", trans_healthy_per=" + trans_healthy_per +
                ", use_drop_audio=" + use_drop_audio +
                '}';
    }
}
