/*
 * Decides whether incoming chat messages should be dropped while a room's message rate is too
 * high, using only static state shared by every caller. onChatMessage, onSecondaryMessage and
 * onTertiaryMessage each count arrivals in a window of just over 3 seconds, turn the count into a
 * per-second rate, and call updateLossPercent. That sets isLossActive and lossPercent, which
 * shouldLossForUser and shouldLossMessage then read for each message. loadSwitchFromPreference
 * sets the enabled flag that every entry point checks first, and reset clears the room's state.
 */
package com.bralefen.manager;

import android.text.TextUtils;

import com.engine.logfile.LogManagerLite;
import com.bralefen.user.Robot;
import com.bralefen.utils.LivingLog;

import java.util.Random;

public class ChatMessageLossManager {


    private static final String TAG = "ChatMessageLossManager";
    private static final Random random = new Random();


    /**
     * When false, every decision returns false and the rate counters stop updating.
     */
    public static boolean enabled = true;

    public static String roomId;
    /**
     * Per-second rates above these thresholds turn dropping on.
     */
    public static int pushThreshold = 50;//推流阈值
    public static int secondaryThreshold = 30;//第二阈值
    public static long secondaryStartTime;
    public static long secondaryCounter;
    public static long secondaryPerSecond;
    public static int tertiaryThreshold = 20;//第三阈值
    public static long tertiaryStartTime;
    public static long tertiaryCounter;
    public static long tertiaryPerSecond;
    public static boolean isLossActive;
    public static long pushPerSecond;
    public static long recentLossCount;
    /**
     * Users below this level are dropped while dropping is active.
     */
    public static int minLossLevel;
    public static long lossCounter;
    public static long lastSecondTime;
    public static long perSecondCounter;
    public static int lossPercent;
    private static long lossMessageCount;
    public static long messageCount;
    /** The last chat message's wait between parsing and handling, in ms. */
    public static long delay;

    /**
     * 检测是否需要丢消息
     */

    public static boolean isRandomLoss(int percent) {
        // randomInt gives 1..percent+100, so with lossPercent 40 and a length of 5, values 1..39
        // out of 105 drop, about 37%; longer text lowers the chance.
        return randomInt(percent + 100) < lossPercent;
    }

    public static int randomInt(int range) {
        return random.nextInt(range) + 1;
    }

    /**
     * 从sp里面加载动态开关
     */
    public static void loadSwitchFromPreference() {


        String switch_value = PreferenceManagerLite.getString("chat_message_loss_switch");
        // Only the value "0" turns dropping off; a missing value or any other value turns it on.
        if (!TextUtils.isEmpty(switch_value) && TextUtils.equals("0", switch_value)) {
            enabled = false;
            return;
        }
        enabled = true;
    }

    /**
     * 根据推流间隔  计算消息丢失的百分比
     */
    public static boolean updateLossPercent() {
        //开关控制
        if (!enabled) {
            return false;
        }


        // Checks are made in this order: chat rate, secondary rate, tertiary rate; if only
        // lossCounter is over 1000, isLossActive turns on but lossPercent keeps its previous
        // value.
        if (pushPerSecond > pushThreshold || tertiaryPerSecond > tertiaryThreshold || secondaryPerSecond > secondaryThreshold || lossCounter > 1000) {
            //若累积消息量大于1000，开始稀释
            isLossActive = true;

            long cachePercent = lossCounter / 100;
            if (pushPerSecond > pushThreshold) {
                // The share of the rate above the threshold plus lossCounter/100; for example 80/s
                // against 50 gives 30*100/80 = 37, plus 0 when lossCounter is 0.
                int percent = (int) ((pushPerSecond - pushThreshold) * 100 / pushPerSecond) + (int) cachePercent;
                lossPercent = percent;
            } else if (secondaryPerSecond > secondaryThreshold) {
                int percent = (int) ((secondaryPerSecond - secondaryThreshold) * 100 / secondaryPerSecond) + (int) cachePercent;
                lossPercent = percent;
            } else if (tertiaryPerSecond > tertiaryThreshold) {
                int percent = (int) ((tertiaryPerSecond - tertiaryThreshold) * 100 / tertiaryPerSecond) + (int) cachePercent;
                lossPercent = percent;
            }

            return true;
        }

        //若小于阈值，且消息量接近0，活跃状态修改为false,消息量重置为0
        isLossActive = false;
        // Below every threshold, all dropping state is cleared.
        lossPercent = 0;
        lossCounter = 0;
        return false;
    }

    /**
     * 根据等级决策消息是否丢失，决策入口
     */
    public static boolean shouldLossForUser(int level, String uid) {

        //若动态开关已关闭，直接返回false
        if (!enabled) {
            return false;
        }

        if (isLossActive) {
            // Nobody is dropped while recentLossCount is under 200 and the level meets
            // minLossLevel; otherwise robots, then users below the level, are dropped.
            if (recentLossCount < 200 && level >= minLossLevel) {
                return false;
            }

            //机器人优先抛弃
            if (Robot.isValidNumberText(uid)) {
                return true;
            }

            if (level < minLossLevel) {
                return true;
            }
        }
        return false;

    }

    /**
     * 根据弹幕的长度计算是否决策消息是否丢失
     */
    public static boolean shouldLossMessage(int length) {
        //开关控制
        if (!enabled) {
            return false;
        }
        if (isLossActive) {
            //超过10个字符不抛弃
            if (length > 10) {
                return false;
            }

            if (tertiaryPerSecond > tertiaryThreshold) {
                boolean lossForMessage = isRandomLoss(length);
                if (lossForMessage) {
                    lossMessageCount++;
                }
                return lossForMessage;
            }

        }

        return false;

    }


    public static void onChatMessage(long now) {

        //开关控制
        if (!enabled) {
            return;
        }

        // The first call opens the window at now, so its timeDiff is 0.
        if (lastSecondTime == 0) {
            lastSecondTime = now;
        }


        long timeDiff = now - lastSecondTime;
        perSecondCounter++;
        messageCount++;
        if (timeDiff > 3000) {
            //每三秒动态计算一次
            int second = (int) (timeDiff / 1000);
            pushPerSecond = perSecondCounter / second;
            updateLossPercent();

            String log = "ChatEvent = roomid:" + roomId + " - pushPerSecond:" + pushPerSecond + " - lossmessagecount:" + (lossMessageCount) + " - count:" + messageCount + " - precent:" + lossPercent;

            LivingLog.logInfo(TAG, log);

            // Every window is logged locally, but the log file is written only while dropping is
            // active.
            if (isLossActive) {
                //丢消息时才上传日志，减少上传数量
                LogManagerLite.getInstance().writeLog(log);
            }
            // The counter restarts for each window, while messageCount keeps growing until
            // reset().
            lastSecondTime = now;

            perSecondCounter = 0;
        }
    }


    /**
     * Same windowing as onChatMessage, but for the secondary rate, and it keeps no total or log.
     */
    public static void onSecondaryMessage(long now) {

        //开关控制
        if (!enabled) {
            return;
        }

        if (secondaryStartTime == 0) {
            secondaryStartTime = now;
        }
        long timeDiff = now - secondaryStartTime;
        secondaryCounter++;
        if (timeDiff > 3000) {
            int second = (int) (timeDiff / 1000);
            secondaryPerSecond = secondaryCounter / second;
            updateLossPercent();

            secondaryStartTime = now;

            secondaryCounter = 0;
        }
    }


    /**
     * Same windowing again, for the tertiary rate that shouldLossMessage also checks.
     */
    public static void onTertiaryMessage(long now) {


        //开关控制
        if (!enabled) {
            return;
        }

        if (tertiaryStartTime == 0) {
            tertiaryStartTime = now;
        }
        long timeDiff = now - tertiaryStartTime;
        tertiaryCounter++;
        if (timeDiff > 3000) {
            int second = (int) (timeDiff / 1000);
            tertiaryPerSecond = tertiaryCounter / second;
            updateLossPercent();

            tertiaryStartTime = now;

            tertiaryCounter = 0;
        }
    }

    /**
     * Window start times and per-window counters are not cleared, so they carry over into the
     * next room.
     */
    public static void reset() {


        roomId = "";
        isLossActive = false;
        recentLossCount = 0;
        minLossLevel = 0;
        lossCounter = 0;
        lossPercent = 0;
        lossMessageCount = 0;
        messageCount = 0;
        pushPerSecond = 0;
        secondaryPerSecond = 0;
        tertiaryPerSecond = 0;

    }




}
