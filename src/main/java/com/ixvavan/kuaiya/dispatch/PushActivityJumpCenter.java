/*
 * Turns a tapped vendor push notification into a launch of the screen that the push names, then
 * finishes itself. Once the permission check passes, onCreate tries the OPPO, Huawei, vivo and
 * Xiaomi handlers in that order. Each handler reads this activity's own launch intent and only
 * accepts its own action string. It turns the payload into a target Intent through
 * SystemPushParser, applies a delay from getWatchListDelay, and launches through
 * startStackActivities2, which may put MainActivity underneath. If no handler accepts the intent,
 * the app's normal launch intent is started instead.
 */
package com.ixvavan.kuaiya.dispatch;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.TaskStackBuilder;

import com.engine.logfile.LogManagerLite;
import com.bralefen.base.BaseActivity;
import com.bralefen.base.permission.PermissionManager;
import com.bralefen.dispatch.ActivityJumpCenter;
import com.bralefen.push.SystemPushParser;
import com.bralefen.push.core.BraleFenInitPushAgent;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.thread.ThreadUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.main.MainActivity;

import java.util.HashMap;

import org.json.JSONObject;

public class PushActivityJumpCenter extends BaseActivity {
    private static final String logTag = PushActivityJumpCenter.class.getSimpleName();
    /**
     * Created lazily in onCreate and kept for the life of this activity.
     */
    private PermissionManager permissionManager;

    /**
     * Returns true once a target launch has been started or scheduled, and false when the intent
     * is rejected, the content is empty or the parser yields no Intent. Because getAction() is
     * called without a null check, an intent with no action throws a NullPointerException. The
     * inner catch logs it, and the method returns false.
     */
    private boolean handleXiaomiPushJump(){
        try {
            boolean success = false;
            try {
                if (getIntent() == null || !getIntent().getAction().equals("action.com.bralefen.XIAOMI_PUSH_JUMP") || getIntent().getExtras() == null) {
                    LivingLog.log(logTag, "handleXIAOMIPushJump but getIntent() == null || getIntent().getAction().equals(ACTION_XIAOMI_PUSH");
                    return success;
                }

                Bundle bundle = getIntent().getExtras();

                SystemPushParser parser = new SystemPushParser();
                // The Xiaomi payload comes from "extra_xiaomi_content", and this same string is
                // later parsed as JSON by reportPushClick.
                String xiaomiPushMsg = bundle.getString("extra_xiaomi_content");

                LogManagerLite.getInstance().log("vivo push: 收到xiaomi push消息:" + xiaomiPushMsg);
                LivingLog.info(logTag, String.format("handleXIAOMIPushJump content:%s", xiaomiPushMsg));
                if (TextUtils.isEmpty(xiaomiPushMsg)) {
                    LivingLog.info(logTag, String.format("xiaomi data is null"));
                    return success;
                }

                Intent intent = parser.getIntentByPushContent(xiaomiPushMsg);
                if (intent == null) {
                    LivingLog.warn(logTag, "handleXIAOMIPushJump getIntentByPushContent is null");
                    return success;
                } else {
                    // A delay of 5000 ms applies only when the target is the watch list and the
                    // chatroom is not ready yet; every other case launches at once.
                    int delay = this.getWatchListDelay(intent);
                    if (delay <= 0) {
                        this.startStackActivities2(intent);
                    } else {
                        // The runnable holds the target Intent and runs later. By then this method
                        // has already returned true, and onSuccess has called finish() on this
                        // activity.
                        ThreadUtils.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                PushActivityJumpCenter.this.startStackActivities2(intent);
                            }
                        }, delay);
                    }
                }

                // The report is sent before any delayed launch runs, so a true result means the
                // launch was started or scheduled, not that it finished.
                reportPushClick(xiaomiPushMsg, "xiaomi_push_click", "handleXIAOMIPushJump success");
                return true;
            } catch (Exception e) {
                LivingLog.log(logTag, e.getLocalizedMessage(), e);
            }
            return success;
        } catch (Throwable e) {

        }
        // Reached only when a Throwable that is not an Exception escapes the inner block; it is
        // swallowed and the result is false.
        return false;
    }

    /**
     * vivo differs from the other handlers by carrying two extras: a JSON parameter and a fallback
     * URI.
     */
    private boolean handleVivoPushJump(){
        try {
            boolean success = false;
            try {
                if (getIntent() == null || !getIntent().getAction().equals("action.com.bralefen.VIVO_PUSH_JUMP") || getIntent().getExtras() == null) {
                    LivingLog.log(logTag, "handleVIVOPushJump but getIntent() == null || getIntent().getAction().equals(ACTION_VIVO_PUSH");
                    return success;
                }

                Bundle bundle = getIntent().getExtras();

                SystemPushParser parser = new SystemPushParser();
                String vivoPushMsg = bundle.getString("extra_vivo_param");
                String url = bundle.getString("extra_vivo_skip_content");

                LogManagerLite.getInstance().log("vivo push: 收到vivo push消息:" + vivoPushMsg);
                LogManagerLite.getInstance().log("vivo push: 收到vivo push消息,uri:" + url);
                LivingLog.info(logTag, String.format("handleVIVOPushJump content:%s", vivoPushMsg));
                // With an empty parameter but a present URI, an implicit ACTION-less intent
                // carrying only the URI is started directly, with no delay and no back stack. If
                // no activity matches it, startActivity throws and the method returns false.
                if (TextUtils.isEmpty(vivoPushMsg)) {
                    if (TextUtils.isEmpty(url)) {
                        LivingLog.info(logTag, String.format("vivo data is null"));
                        return success;
                    } else {
                        Intent intent = new Intent();
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    }
                } else {
                    Intent intent = parser.getIntentByPushContent(vivoPushMsg);
                    if (intent == null) {
                        LivingLog.warn(logTag, "handleVIVOPushJump getIntentByPushContent is null");
                        return success;
                    } else {
                        int delay = this.getWatchListDelay(intent);
                        if (delay <= 0) {
                            this.startStackActivities2(intent);
                        } else {
                            ThreadUtils.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    PushActivityJumpCenter.this.startStackActivities2(intent);
                                }
                            }, delay);
                        }
                    }
                }
                // On the URI-only path vivoPushMsg is empty or null, so JSON parsing fails inside
                // reportPushClick and is logged there. No traced report is sent, yet the method
                // still returns true.
                reportPushClick(vivoPushMsg, "vivo_push_click", "handleVIVOPushJump success");
                return true;
            } catch (Exception e) {
                LivingLog.log(logTag, e.getLocalizedMessage(), e);
            }
            return success;
        } catch (Throwable e) {

        }
        return false;
    }

    /**
     * The OPPO handler runs first, so an intent for any other vendor reaches the next handler only
     * after failing this action check.
     */
    private boolean handleOppoPushJump() {
        try {
            boolean success = false;
            try {
                if (getIntent() == null || !getIntent().getAction().equals("action.com.bralefen.OPPO_PUSH_JUMP") || getIntent().getExtras() == null) {
                    LivingLog.log(logTag, "handleOPPOPushJump but getIntent() == null || getIntent().getAction().equals(ACTION_OPPO_PUSH");
                    return success;
                }

                Bundle bundle = getIntent().getExtras();

                SystemPushParser parser = new SystemPushParser();
                // OPPO and Huawei both read the payload from the "data" extra, so only the action
                // string tells them apart.
                String oppoPushMsg = bundle.getString("data");
                LivingLog.log(logTag, "content:" + oppoPushMsg);
                LogManagerLite.getInstance().log("oppo push: 收到oppo push消息:" + oppoPushMsg);
                LivingLog.log(logTag, String.format("handleOPPOPushJump content:%s", oppoPushMsg));

                if (TextUtils.isEmpty(oppoPushMsg)) {
                    LivingLog.log(logTag, String.format("data is null"));
                    return success;
                }

                Intent intent = parser.getIntentByPushContent(oppoPushMsg);
                if (intent == null) {
                    LivingLog.warn(logTag, "handleOPPOPushJump getIntentByPushContent is null");
                    return success;
                } else {
                    int delay = this.getWatchListDelay(intent);
                    if (delay <= 0) {
                        this.startStackActivities2(intent);
                    } else {
                        ThreadUtils.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                PushActivityJumpCenter.this.startStackActivities2(intent);
                            }
                        }, delay);
                    }
                }

                reportPushClick(oppoPushMsg, "oppo_push_click", "handleOPPOPushJump success");
                return true;
            } catch (Exception e) {
                LivingLog.log(logTag, e.getLocalizedMessage(), e);
            }
            return success;
        } catch (Throwable e) {

        }
        return false;
    }

    /**
     * Unlike the other handlers, this one returns false directly on every failure path. Its
     * finally block logs an end marker on every exit, including the successful return.
     */
    private boolean handleHuaweiPushJump() {
        LivingLog.log(logTag, "handleHUAWEIPushJump() called");
        try {
            try {
                if (getIntent() == null || !getIntent().getAction().equals("action.com.bralefen.HUAWEI_PUSH_JUMP") || getIntent().getExtras() == null) {
                    LivingLog.log(logTag, "handleHUAWEIPushJump but getIntent() == null || getIntent().getAction().equals(ACTION_OPPO_PUSH");
                    return false;
                }

                Bundle bundle = getIntent().getExtras();

                SystemPushParser parser = new SystemPushParser();
                String huaweiPushMsg = bundle.getString("data");
                LivingLog.log(logTag, "content:" + huaweiPushMsg);

                LogManagerLite.getInstance().log("huawei push: 收到huawei push消息:" + huaweiPushMsg);
                LivingLog.log(logTag, String.format("handleHUAWEIPushJump content:%s", huaweiPushMsg));

                if (TextUtils.isEmpty(huaweiPushMsg)) {
                    LivingLog.log(logTag, String.format("data is null"));
                    return false;
                }

                Intent intent = parser.getIntentByPushContent(huaweiPushMsg);
                if (intent == null) {
                    LivingLog.warn(logTag, "handleHUAWEIPushJump getIntentByPushContent is null");
                    return false;
                } else {
                    int delay = this.getWatchListDelay(intent);
                    if (delay <= 0) {
                        this.startStackActivities2(intent);
                    } else {
                        ThreadUtils.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                PushActivityJumpCenter.this.startStackActivities2(intent);
                            }
                        }, delay);
                    }
                }

                reportPushClick(huaweiPushMsg, "huawei_push_click", "handleHUAWEIPushJump success");
                return true;
            } catch (Exception e) {
                LivingLog.log(logTag, e.getLocalizedMessage(), e);
                return false;
            }
        } catch (Throwable e) {

        } finally {
            LivingLog.log(logTag, "handleHUAWEIPushJump() called ===end");
        }
        return false;
    }

    /**
     * Looks only at the single most recent task. It returns true when that task's base activity is
     * in this package and the task holds more than one activity. A task with just this one
     * activity counts as not running, as does a top task from another package.
     */
    private boolean isMainActivityRunning() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getPackageName();
        for (ActivityManager.RunningTaskInfo taskInfo : am.getRunningTasks(1)) {
            if (packageName.equalsIgnoreCase(taskInfo.baseActivity.getPackageName())) {
                if (taskInfo.numActivities > 1) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        LivingLog.log(logTag, "MainActivity is not running");
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LivingLog.log(logTag, "==>onCreate");

        if (permissionManager == null){
            permissionManager = new PermissionManager();
        }
        // All launching happens in onSuccess; a failed permission check just closes this activity
        // without starting anything.
        permissionManager.checkPermissions(this, new PermissionManager.PermissionRequstCallBack() {
            @Override
            public void onFail() {
                finish();
            }

            @Override
            public void onSuccess() {
                // Skips all handling if the activity is already finishing by the time the
                // permission callback arrives.
                if (isFinishing()){
                    LivingLog.info(logTag, "onCreate ==> isFinishing");
                    return;
                }

                // A successful handler leads to two events under the same name. One, with traceid
                // and type parameters, comes from reportPushClick and is sent only when a traceid
                // is present. The other, without parameters, is sent here.
                if (handleOppoPushJump()) {
                    LivingLog.info(logTag, "handleOPPOPushJump success");
                    EventAgentWrapper.onEvent(PushActivityJumpCenter.this, "oppo_push_click");
                } else if (handleHuaweiPushJump()) {
                    EventAgentWrapper.onEvent(PushActivityJumpCenter.this, "huawei_push_click");
                    LivingLog.info(logTag, "handleHUAWEIPushJump success");
                } else if (handleVivoPushJump()) {
                    EventAgentWrapper.onEvent(PushActivityJumpCenter.this, "vivo_push_click");
                    LivingLog.info(logTag, "handleVIVOPushJump success");
                } else if (handleXiaomiPushJump()) {
                    EventAgentWrapper.onEvent(PushActivityJumpCenter.this, "xiaomi_push_click");
                    LivingLog.info(logTag, "handleXIAOMIPushJump success");
                } else {
                    // The fallback starts the app's launcher entry with NEW_TASK and SINGLE_TOP,
                    // so a tap that no handler accepts still opens the app.
                    Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(launchIntent);
                    LivingLog.info(logTag, "oppo_push start default ACTION_MAIN");
                }

                // This activity is only a pass-through, so it finishes whether or not a handler
                // succeeded, including before any delayed launch fires.
                finish();
            }
        });
    }

    /**
     * Matches by substring of the target class name against "ActivityJumpCenter". For example, a
     * component named com.bralefen.dispatch.ActivityJumpCenter gives true. Any class name
     * containing that text, this class's own name included, also matches. An intent with no
     * explicit component gives false.
     */
    private boolean isGotoWatchList(Intent data) {
        if (data != null && data.getComponent() != null) {
            boolean gotoWatchList = data.getComponent().getClassName().contains(ActivityJumpCenter.class.getSimpleName());
            LivingLog.log(logTag, "isGotoWatchList " + gotoWatchList);
            return gotoWatchList;
        } else {
            return false;
        }
    }

    /**
     * 上报后台push点击
     */
    private void reportPushClick(String pushMsg, String event, String logMsg) {
        // Parses the payload as JSON. For {"traceid":"t1","type":3}, it sends params traceid=t1
        // and type=3. A missing type becomes 0 through optInt. A missing or empty traceid sends
        // nothing, and a non-JSON, empty or null payload throws, is logged, and sends nothing.
        try {
            JSONObject jsonObject = new JSONObject(pushMsg);
            String traceId = jsonObject.optString("traceid");
            int pushType = jsonObject.optInt("type");

            if (!TextUtils.isEmpty(traceId)) {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("traceid", traceId);
                params.put("type", String.valueOf(pushType));

                EventAgentWrapper.onEvent(PushActivityJumpCenter.this, event, params);

                LivingLog.log(logTag, logMsg);
            }
        } catch (Exception e) {
            LivingLog.log(logTag, e.getLocalizedMessage(), e);
        }
    }

    /**
     * Gives the milliseconds the handlers wait before launching: 5000 only for a watch-list target
     * while BraleFenInitPushAgent reports the chatroom not ready, otherwise 0. A null intent also
     * gives 0.
     */
    private int getWatchListDelay(Intent intent) {
        if (intent == null) {
            return 0;
        } else if (this.isGotoWatchList(intent)) {
            return !BraleFenInitPushAgent.isChatroomReady() ? 5000 : 0;
        } else {
            return 0;
        }
    }

    /**
     * When the target is the watch list and isMainActivityRunning finds no existing app stack,
     * TaskStackBuilder starts MainActivity and the target together. Going back from the target
     * then lands on MainActivity instead of leaving the app. Every other target is started
     * directly in the current context.
     */
    public void startStackActivities2(Intent data) {
        if (data != null && this.isGotoWatchList(data) && !this.isMainActivityRunning()) {
            LivingLog.log(logTag, "startStackActivities() called  GotoWatchList and MainActivityRunning is not running ");
            Intent mainintent = MainActivity.createIntent(PushActivityJumpCenter.this, null);
            TaskStackBuilder myTaskStackBuilder = TaskStackBuilder.create(PushActivityJumpCenter.this);
            myTaskStackBuilder.addNextIntent(mainintent);
            myTaskStackBuilder.addNextIntent(data);
            myTaskStackBuilder.startActivities();
        } else {
            startActivity(data);
        }
    }
}
