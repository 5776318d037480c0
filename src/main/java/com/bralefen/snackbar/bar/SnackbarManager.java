/*
 * Decides which snackbar is on screen. It holds at most one current record and one waiting record,
 * each pointing weakly to a Callback, and turns show and dismiss requests into calls on those
 * callbacks. Showing a new callback while another is visible asks the visible one to dismiss as
 * replaced. The view must then report back through onDismissed, which promotes the waiting record.
 * Auto-dismiss timers are delayed messages on a main-looper handler, keyed by record, and every
 * state change holds one private lock.
 */
package com.bralefen.snackbar.bar;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class SnackbarManager {
    static final int MSG_TIMEOUT = 0;
	private static final int SHORT_DURATION_MS = 3000;
	private static final int LONG_DURATION_MS = 10000;

    private static SnackbarManager instance;

    public static SnackbarManager getInstance() {
		synchronized (SnackbarManager.class) {
			if (instance == null) {
				instance = new SnackbarManager();
			}
			return instance;
		}
    }

    private final Object lock;
    private final Handler handler;

    private SnackbarManager() {
        lock = new Object();
        // The handler runs on the main looper, so timeout dismissals reach callbacks on the UI
        // thread no matter which thread called show.
        handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                switch (message.what) {
                    case MSG_TIMEOUT:
                        handleTimeout((SnackbarRecord) message.obj);
                        return true;
                }
                return false;
            }
        });
    }

    public interface Callback {
        void show();

        void dismiss(int event);
    }

	private boolean dismissRecord(SnackbarRecord record, int dismissEvent) {
        final Callback callback = record.callbackRef.get();
        if (callback != null) {
			callback.dismiss(dismissEvent);
            return true;
        }
        return false;
    }

    private void handleTimeout(SnackbarRecord record) {
        synchronized (lock) {
            // A timeout message can outlive its record, so only a record that is still current or
            // waiting gets dismissed.
            if (currentRecord == record || nextRecord == record) {
				// 2: dismissed by timeout
				dismissRecord(record, 2);
            }
        }
    }

    private boolean isCurrent(Callback callback) {
        return currentRecord != null && currentRecord.matches(callback);
    }

    private boolean isNext(Callback callback) {
        return nextRecord != null && nextRecord.matches(callback);
    }

    private void scheduleTimeout(SnackbarRecord record) {
		// Duration codes: -2 means no timeout, -1 means 3000 ms, and a positive value is used as
		// given. Zero or any other negative value falls back to 10000 ms.
		if (record.durationMs == -2) {
            // If we're set to indefinite, we don't want to set a timeout
            return;
        }

		int durationMs = LONG_DURATION_MS;
		if (record.durationMs > 0) {
            durationMs = record.durationMs;
		} else if (record.durationMs == -1) {
            durationMs = SHORT_DURATION_MS;
        }
        // Messages use the record as their token, so this drops any earlier timeout for the same
        // record before posting the new one.
        handler.removeCallbacksAndMessages(record);
        handler.sendMessageDelayed(Message.obtain(handler, MSG_TIMEOUT, record), durationMs);
    }

    private SnackbarRecord currentRecord;
    private SnackbarRecord nextRecord;

    public void show(int duration, Callback callback) {
        synchronized (lock) {
            if (isCurrent(callback)) {
                // Means that the callback is already in the queue. We'll just update the duration
				currentRecord.durationMs = duration;

                // If this is the Snackbar currently being shown, call re-schedule it's
                // timeout
                handler.removeCallbacksAndMessages(currentRecord);
                scheduleTimeout(currentRecord);
                return;
            } else if (isNext(callback)) {
				nextRecord.durationMs = duration;
            } else {
                // Else, we need to create a new record and queue it
				nextRecord = new SnackbarRecord(duration, callback);
            }

			// 4: dismissed because it is replaced
			if (currentRecord != null && dismissRecord(currentRecord, 4)) {
                // If we currently have a Snackbar, try and cancel it and wait in line
                return;
            } else {
				// Reached when nothing is showing or the current callback was already collected.
				// The waiting record is then shown at once, without waiting for onDismissed.
				currentRecord = null;
                showNext();
            }
        }
    }


	public void dismiss(Callback callback, int event) {
        synchronized (lock) {
            if (isCurrent(callback)) {
                // This only asks the callback to dismiss. The record stays in place until
                // onDismissed clears it.
                dismissRecord(currentRecord, event);
            } else if (isNext(callback)) {
                dismissRecord(nextRecord, event);
            }
        }
    }

    public void onDismissed(Callback callback) {
        synchronized (lock) {
            if (isCurrent(callback)) {
                // Ignored for a callback that is only waiting or is unknown, so a stale report
                // cannot clear the visible record.
                currentRecord = null;
                if (nextRecord != null) {
                    showNext();
                }
            }
        }
    }

	/**
	 * Call with the lock held. No timeout is scheduled here; a timeout is set only by show for a
	 * callback that is already current, or by restoreTimeout.
	 */
	private void showNext() {
        if (nextRecord != null) {
            currentRecord = nextRecord;
            nextRecord = null;

            final Callback callback = currentRecord.callbackRef.get();
            if (callback != null) {
                callback.show();
            } else {
                // The callback doesn't exist any more, clear out the record
                currentRecord = null;
            }
        }
    }

	private static class SnackbarRecord {
        /**
         * Held weakly so that a record does not keep its callback alive. Once the callback is
         * collected, the record matches nothing.
         */
        private final WeakReference<Callback> callbackRef;
		private int durationMs;

		SnackbarRecord(int duration, Callback callback) {
            this.callbackRef = new WeakReference<>(callback);
			this.durationMs = duration;
        }

        boolean matches(Callback callback) {
            return callback != null && callbackRef.get() == callback;
        }
    }


    public void cancelTimeout(Callback callback) {
        synchronized (lock) {
            if (isCurrent(callback)) {
                // Removes the pending timeout without rescheduling it. restoreTimeout later starts
                // the full duration again rather than the time that was left.
                handler.removeCallbacksAndMessages(currentRecord);
            }
        }
    }

	public void restoreTimeout(Callback callback) {
        synchronized (lock) {
            if (isCurrent(callback)) {
                scheduleTimeout(currentRecord);
            }
        }
    }

    public boolean isCurrentOrNext(Callback callback) {
        synchronized (lock) {
            return isCurrent(callback) || isNext(callback);
        }
    }

    public boolean isShowing(Callback callback) {
        synchronized (lock) {
            return isCurrent(callback);
        }
    }

	public void pauseTimeout(Callback callback) {
        synchronized (lock) {
            if (isCurrent(callback)) {
                handler.removeCallbacksAndMessages(currentRecord);
            }
        }
    }
}
