/*
 * Dispatches host-app requests to actions that the host registers per ActionType. A call without a
 * listener runs its action directly and returns the value. Calls with a listener are serialized
 * per type: while one is in flight, later ones wait in a queue, and each response starts the next
 * queued call. destroy drops registrations and queues and sets a stop flag until registAction is
 * called again. The maps are plain HashMaps with no locking.
 */
package com.qihoo.qchatkit.appintf.common;

import com.qihoo.qchat.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AppCommonHelper {

    public enum ActionType {
        QDasCustomEvent,
        ShowNotification,
        ClearNotification,
        GetAppIsDebug,
        AsyncGetNobleInfo,
        GetLogonUserId
    }

    /**
     * Set by destroy and cleared by registAction; the response callbacks check it to drop late
     * results.
     */
    static boolean mIsStopped = false;

    /**
     * Per-type list of calls that arrived while that type's action was busy; a list is created on
     * first use.
     */
    static HashMap<ActionType, List<ActionObject>> mActionQueue = new HashMap<ActionType, List<ActionObject>>();

    /**
     * One action per type; registering again replaces the previous one.
     */
    static HashMap<ActionType, AppCommonAction> mActionMap = new HashMap<ActionType, AppCommonAction>();

    /**
     * 异步获取贵族信息
     *
     * @param uid
     * @param listener
     */
    public static void asyncGetNobleInfo(String uid, AppCommonAsyncActionListener listener) {
        doAction(ActionType.AsyncGetNobleInfo, listener, uid);
    }


    /**
     * 取消在状态栏上显示通知
     *
     * @param notifyId
     */
    public static void clearNotification(int notifyId) {
        doAction(ActionType.ClearNotification, null, notifyId);
    }


    /**
     * 销毁整个通讯模块，停掉所有请求
     */
    public static void destroy() {
        mIsStopped = true;

        mActionMap.clear();

        mActionQueue.clear();
    }


    /**
     * 执行请求操作
     *
     * @param actionType
     * @param listener
     * @param args
     */
    private static Object doAction(final ActionType actionType, final AppCommonAsyncActionListener listener, Object... args) {
        final AppCommonAction action = mActionMap.get(actionType);
        if (action == null) {
            return null;
        }

        // A listener is only valid for asynchronous actions, so a plain AppCommonAction registered
        // for such a type fails the cast below with ClassCastException.
        if (listener == null) {
            return action.run(args);
        } else {
            final AppCommonAsyncAction asyncAction = (AppCommonAsyncAction)action;
            Logger.i("", "asyncGetNobleInfo doAction args_0:" + args[0] + ", isWorking:" + asyncAction.isWorking);
            // While busy, the listener and args are stored and replayed later by doNext, and the
            // caller gets null now.
            if (asyncAction.isWorking) {
                List<ActionObject> queue = mActionQueue.get(actionType);
                if (queue == null) {
                    queue = new ArrayList<ActionObject>();
                }
                queue.add(new ActionObject(listener, args));
                // Putting the list back matters only when it was just created above.
                mActionQueue.put(actionType, queue);
            } else {
                asyncAction.isWorking = true;
                // The wrapper is replaced on every run, so the action must answer through
                // mActionListener; actionType and listener are captured to route the result and
                // pick the next queued call.
                asyncAction.mActionListener = new AppCommonAsyncActionListener() {
                    @Override
                    public void onResponse(Object result) {
                        Logger.i("", "asyncGetNobleInfo doAction onResponse:" + result);

                        // After destroy the result is dropped, but the flag is still cleared so
                        // that the same action instance can run again once it is registered anew.
                        if (mIsStopped) {
                            asyncAction.isWorking = false;
                            return;
                        }

                        listener.onResponse(result);

                        doNext();
                    }

                    private void doNext() {
                        Logger.i("", "asyncGetNobleInfo doNext");

                        if (mIsStopped) {
                            return;
                        }

                        // The flag is cleared here or on a dropped response, so an action that
                        // never calls its listener blocks this type for good.
                        asyncAction.isWorking = false;
                        List<ActionObject> queue = mActionQueue.get(actionType);
                        if (queue != null && !queue.isEmpty()) {
                            // Taking index 0 keeps arrival order; the recursive doAction sees
                            // isWorking false and starts that request.
                            ActionObject object = queue.remove(0);
                            doAction(actionType, object.listener, object.args);
                        }
                    }
                };
                return action.run(args);
            }
        }

        // Reached only when the call was queued.
        return null;
    }

    /**
     * 获取app的debug状态，是否开发模式
     *
     * @return
     */
    public static boolean getAppIsDebug() {
        boolean result = false;
        try {
            // With no action registered this is null, and unboxing it throws NullPointerException,
            // which the catch turns into false.
            result = (boolean)doAction(ActionType.GetAppIsDebug, null);
        } catch (Exception e) {
            result = false;
        }

        return result;
    }

    /**
     * 获取登录用户Id
     *
     * @return
     */
    public static String getAppLogonUserId() {
        // Null when no action is registered; a result that is not a String throws
        // ClassCastException.
        return (String)doAction(ActionType.GetLogonUserId, null);
    }


    /**
     * 360数据统计
     *
     * @param event
     * @param data
     */
    public static void qdasCustomEvent(String event, HashMap<String, String> data) {
        doAction(ActionType.QDasCustomEvent, null, event, data);
    }


    /**
     * 添加action方法
     *
     * @param actionType
     * @param action
     */
    public static void registAction(ActionType actionType, AppCommonAction action) {
        // Registering any type clears the stop flag, so delivery resumes for every type.
        mIsStopped = false;
        mActionMap.put(actionType, action);
    }


    /**
     * 在状态栏上显示一个通知
     *
     * @param notifyId
     * @param title
     * @param content
     * @param intentUri
     */
    public static void showNotification(int notifyId, String title, String content, String intentUri) {
        doAction(ActionType.ShowNotification, null, notifyId, title, content, intentUri);
    }

    /**
     * do action参数封装
     */
    static class ActionObject {
        public Object[] args;
        public AppCommonAsyncActionListener listener;

        public ActionObject(AppCommonAsyncActionListener listener, Object[] args) {
            this.args = args;
            this.listener = listener;
        }
    }
}
