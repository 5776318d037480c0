/*
 * Holds the upload tuning values (retries, time limit, parallel queues, size threshold, candidate
 * domains, HTTPS and speed flags) and builds them from the "upload" object of a cloud-control JSON
 * string. fromJsonString starts from field defaults and overwrites only the keys it recognizes.
 * When the JSON supplies no usable domain, it applies the static defaultDomain last. Callers read
 * the result through getters, some of which adjust the stored value.
 */
package com.qihoo.livecloud.upload.config;

import android.text.TextUtils;

import com.qihoo.livecloud.upload.utils.UploadLogger;

import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKUploadControl
{
    static final String TAG="NewCloudControl";
    /**
     * Static and shared across all instances; fromJsonString reads it after parsing, so it must be
     * set before parsing for it to apply.
     */
    public static String defaultDomain = "";
    public int enable = 1;
    public int maxTime = 20;
    public int maxRetry = 3;
    public int queueNum = 3;    //并发
    public int fileSizeThreshhold = 1024;
    public String candidateNames = "upload.oss.example";
    public int useHttps = 0;
    public int enableSpeedTest = 0;
    public int speedEnable = 1;
    public int speedMax = 0;
    public SDKUploadControl()
    {
    }

    /**
     * Never returns null: an empty string, a missing "upload" object or malformed JSON all yield
     * the defaults, plus defaultDomain when that is non-empty.
     */
    public static SDKUploadControl fromJsonString(String jsonString)
    {
        int count = 0;
        int matchCount = 0;
        int notMatchCount = 0;
        boolean needTackDefault = true;
        SDKUploadControl sdkUploadControl = new SDKUploadControl();
        if (!TextUtils.isEmpty(jsonString))
        {
            try
            {
                JSONObject otherObj = new JSONObject(jsonString);
                // getJSONObject throws JSONException when "upload" is absent, so control goes to
                // the catch with every field still at its default.
                JSONObject e = otherObj.getJSONObject("upload");
                // When "enable" is present and 0, no key is read at all, so the object keeps every
                // default value.
                if (e != null && (!e.has("enable") || e.getInt("enable") != 0))
                {
                    Iterator keys = e.keys();
                    while (keys.hasNext())
                    {
                        String key = (String)keys.next();
                        count++;
                        if (key.equals("domain"))
                        {
                            String candidateNames = e.getString(key);
                            // A value that is empty or the literal text "null" is ignored, so the
                            // default-domain fallback below still applies.
                            if (!TextUtils.isEmpty(candidateNames) && !candidateNames.equalsIgnoreCase("null"))
                            {
                                sdkUploadControl.setCandidateNames(candidateNames);
                                needTackDefault = false;
                            }
                            // Counted as matched even when the value was rejected.
                            matchCount++;
                        }
                        else if (key.equals("upload_size_threshhold"))
                        {
                            // Like every getInt here, a non-numeric value throws JSONException,
                            // which aborts the loop; keys parsed before it keep their values and
                            // later keys stay at their defaults.
                            sdkUploadControl.fileSizeThreshhold = e.getInt(key);
                            matchCount++;
                        }
                        else if (key.equals("threads"))
                        {
                            sdkUploadControl.queueNum = e.getInt(key);
                            matchCount++;
                        }
                        else if (key.equals("upload_max_retry"))
                        {
                            sdkUploadControl.maxRetry = e.getInt(key);
                            matchCount++;
                        }
                        else if (key.equals("upload_max_time"))
                        {
                            sdkUploadControl.maxTime = e.getInt(key);
                            matchCount++;
                        }
                        else if (key.equals("use_https"))
                        {
                            sdkUploadControl.useHttps = e.getInt(key);
                            matchCount++;
                        }
                        else if (key.equals("enable"))
                        {
                            sdkUploadControl.enable = e.getInt(key);
                            matchCount++;
                        }
                        else if (key.equals("enable_speed_test"))
                        {
                            sdkUploadControl.enableSpeedTest = e.getInt(key);
                            matchCount++;
                        }
                        else if (key.equals("speed_max"))
                        {
                            // The stored value is the configured number divided by 8 with integer
                            // truncation: 800 gives 100 and 7 gives 0.
                            sdkUploadControl.speedMax = (e.getInt(key) / 8);
                            matchCount++;
                        }
                        else if (key.equals("speed_enable"))
                        {
                            sdkUploadControl.speedEnable = (e.getInt(key));
                            matchCount++;
                        }
                        else
                        {
                            UploadLogger.v(TAG, "upload json not match key =  " + key);
                            notMatchCount++;
                        }
                    }

                    // These counts are only logged and do not affect the returned settings.
                    UploadLogger.v(TAG, "upload json all obj count  " + count + " var count " + sdkUploadControl.getVarCount() + " match count " + matchCount + " not match count " + notMatchCount);
                    UploadLogger.v(TAG, sdkUploadControl.toString());

                }
                else if (e != null)
                {
                    UploadLogger.v(TAG, "SDKUploadControl enable = 0 return " + sdkUploadControl.toString());
                }
            }
            catch (JSONException e1)
            {
                e1.printStackTrace();
            }
        }
        // Runs after the try/catch, so the fallback also applies when parsing failed before a
        // domain was set.
        if (needTackDefault && !TextUtils.isEmpty(SDKUploadControl.defaultDomain))
        {
            sdkUploadControl.setCandidateNames(SDKUploadControl.defaultDomain);
        }
        return sdkUploadControl;
    }

    public String[] getCandidateNames()
    {
        // Splits on commas without trimming: "a.example,b.example" gives two names, "a, b" keeps
        // the leading space on " b", and an empty value gives null, not an empty array.
        return TextUtils.isEmpty(candidateNames) ? ((String[])null) : this.candidateNames.split(",");
    }

    public boolean getEnableSpeedTest()
    {
        return enableSpeedTest > 0;
    }

    public int getFileSizeThreshhold()
    {
        return fileSizeThreshhold;
    }

    public int getMaxRetry()
    {
        // Returns one more than the configured value, so the default 3 reads as 4.
        return maxRetry + 1;
    }

    public int getMaxTime()
    {
        return maxTime;
    }

    public int getQueueNum()
    {
        return queueNum;
    }

    /**
     * Parallel queues for a file of this size: the queue count above the threshold (KB of 1000
     * bytes), 0 (one stream) at or below it.
     */
    public int getQueueNum(long fileSize)
    {
        // Uses long arithmetic for the threshold, so large thresholds cannot overflow the
        // comparison; the default 1024 gives a 1,024,000-byte cut-off.
        return fileSize > fileSizeThreshhold * 1000L ? queueNum : 0;
    }

    public boolean getSpeedEnable()
    {
        return speedEnable > 0;
    }

    public int getSpeedMax()
    {
        return speedMax;
    }

    public int getUseHttps()
    {
        return useHttps;
    }

    /**
     * Counts '=' characters in toString, which has nine fields and gives 9 unless candidateNames
     * itself contains '='; any failure returns the count reached so far.
     */
    public int getVarCount()
    {
        int count = 0;
        try
        {
            Matcher matcher = Pattern.compile("=").matcher(this.toString());
            while (matcher.find())
            {
                count++;
            }
        }
        catch (Throwable throwable)
        {
        }
        return count;
    }

    public void setCandidateNames(String candidateNames)
    {
        this.candidateNames = candidateNames;
    }

    /**
     * speedEnable is not included, so logs do not show it.
     */
    @Override
    public String toString()
    {
        return ("SDKUploadControl{enable=" + this.enable + ", maxTime=" + this.maxTime + ", maxRetry=" + this.maxRetry + ", queueNum=" + this.queueNum + ", fileSizeThreshhold=" + this.fileSizeThreshhold + ", candidateNames=\'" + this.candidateNames + '\'' + ", useHttps=" + this.useHttps + ", enableSpeedTest=" + this.enableSpeedTest + ", speedMax=" + this.speedMax + '}');
    }
}
