/*
 * Collects pending pop-window push messages and, once per second on a timer thread, hands the
 * single highest-weight one to subscribers as a SnackBarBean on the event bus. The singleton
 * starts its timer in the constructor, so polling begins one second after the first getInstance
 * call. Singleton creation and every access to the pending list lock on the class object, so adds,
 * removals and polls from different threads do not interleave. Each poll empties the list, so
 * lower-weight messages queued within the same second are dropped rather than shown later.
 */
package com.bralefen.snackbar.bar;

import android.text.TextUtils;

import com.didiglobal.booster.instrument.ShadowTimer;
import com.bralefen.manager.EventBusManager;
import com.bralefen.push.bean.BasePushMessage;
import com.bralefen.push.bean.PushLiveBean;
import com.bralefen.push.bean.PushPopWindowBean;
import com.bralefen.snackbar.SnackBarBean;
import com.bralefen.snackbar.SnackbarComparator;
import com.bralefen.utils.LivingLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

public class SnackBarHelper {
	private Timer timer;

	public SnackBarHelper() {

		startTimer();
	}

	private static SnackBarHelper instance;
	
	public static SnackBarHelper getInstance() {

		synchronized (SnackBarHelper.class) {
			if (instance == null) {
				instance = new SnackBarHelper();
			}
			return instance;
		}
	}

	public SnackbarComparator comparator = new SnackbarComparator();//排序优先级


    public ArrayList<BasePushMessage> pendingMessages = new ArrayList<>();

    private TimerTask timerTask = new TimerTask() {

        @Override
        public void run() {

            // Runs on the timer's own thread, so the event is posted off the main thread.
            ArrayList<BasePushMessage> msgs = pollTopMessages();
            if (msgs != null && msgs.size() > 0) {
                SnackBarBean snackBarBean = new SnackBarBean();
                snackBarBean.snackbar = new ArrayList<>();
                snackBarBean.snackbar.addAll(msgs);
                EventBusManager.getInstance().getEventBus().post(snackBarBean);
                LivingLog.logDebug("PushNotification", "snackBarBean.list.size====" + snackBarBean.snackbar.size());
                LivingLog.logDebug("PushNotification", "TimerTask------发送通知");
            }
        }
    };

    /** How many start-live reminders the viewer got today (PreferenceManagerLite). */
    public static final String KEY_START_LIVE_REMIND = "start_live_remind";

    public static String showFrequency = "ONLY_DAY";    // default

    public void addMessage(PushPopWindowBean message) {

        if (message == null) {
            return;
        }
        synchronized (SnackBarHelper.class) {

            // If the public field was set to null, the list is recreated here so the add still
            // succeeds.
            if (pendingMessages == null) {
                pendingMessages = new ArrayList<>();

            }
            pendingMessages.add(message);
        }
    }

    public void removeByLiveId(String liveId) {
        if (TextUtils.isEmpty(liveId)) {
            return;
        }
        synchronized (SnackBarHelper.class) {
            if (pendingMessages != null && pendingMessages.size() > 0) {
                for (int i = 0; i < pendingMessages.size(); i++) {
                    if ((pendingMessages.get(i) != null) && (pendingMessages.get(i) instanceof PushLiveBean)) {
                        PushLiveBean pushMessage = (PushLiveBean) pendingMessages.get(i);
                        if (!TextUtils.isEmpty(pushMessage.mLiveid) && pushMessage.mLiveid.equals(liveId)) {
                            // Only the first matching live reminder is removed. Returning right
                            // away also avoids the index shift that removing an item inside the
                            // loop would cause.
                            pendingMessages.remove(i);
                            return;
                        }
                    }
                }
            }
        }
    }

    public void clearMessages() {

        synchronized (SnackBarHelper.class) {
            if (pendingMessages != null && pendingMessages.size() > 0) {
                pendingMessages.clear();
            }
        }
    }

    public ArrayList<BasePushMessage> pollTopMessages() {
        ArrayList<BasePushMessage> msgs = new ArrayList<>();

        synchronized (SnackBarHelper.class) {
            if (pendingMessages != null && pendingMessages.size() > 0) {
                /*按照优先级排序*/
                Collections.sort(pendingMessages, comparator);
				// For example, weights 3, 7 and 5 sort to 3, 5, 7, and the 7 is taken.
				// Collections.sort is stable, so when weights are equal they keep insertion order
				// and the most recently added message wins.
				msgs.add(pendingMessages.get(pendingMessages.size() - 1));

                pendingMessages.clear();
            }
        }

        return msgs;
    }

    private void startTimer() {
        timer = new ShadowTimer("\u200bcom.bralefen.snackbar.bar.SnackBarHelper");
        // The first run comes after one second, then one runs every second. Nothing in this class
        // cancels the timer.
        timer.schedule(timerTask, 1000, 1000);
    }
}
