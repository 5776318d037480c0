package com.bralefen.gift.notice.announcement;

import android.text.TextUtils;

import com.bralefen.gift.notice.Notice;
import com.bralefen.gift.schedule.Provider;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.lidroid.xutils.BaseBean;

/**
 * The room announcement (room_notice) on the watch screen: an announcement that arrives is queued
 * with the other notices, the one on screen is remembered so a deletion or a review ban can take it
 * down, and the anchor sets or deletes it through the server.
 */
public class LiveAnnouncementManager {

    /** Sets (TYPE_UPDATE) or deletes (TYPE_DELETE) a room's announcement: liveid, type, notice. */
    static final String SET_NOTICE = "https://" + HttpConstant.HOST + "/live/setRoomNotice";

    public interface SendNoticeListener {
        void onSuccess(int type);

        /** ret: the server answered with a refusal (true), or the request did not get through (false). */
        void onFailure(boolean ret);
    }

    private final Provider<Object, Notice> provider;
    private LiveAnnouncementView view;
    private boolean enabled = true;
    /** The announcement on screen (its room and version), null when none is. */
    private Notice showing;
    private int showingVersion;
    private LiveAnnouncement latest;

    public LiveAnnouncementManager(Provider<Object, Notice> provider) {
        this.provider = provider;
    }

    void setView(LiveAnnouncementView view) {
        this.view = view;
    }

    /** Called by the view when a room announcement enters the screen. */
    void onShown(Notice notice) {
        showing = notice;
        showingVersion = latest != null && TextUtils.equals(latest.liveid, notice.feedid) ? latest.version : 0;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!enabled) {
            dismiss();
        }
    }

    /** Queues the announcement to show; a deleted one takes down the one on screen. */
    public void updateAnnouncement(LiveAnnouncement announcement) {
        if (announcement == null) {
            return;
        }
        if (announcement.type == LiveAnnouncement.TYPE_DELETE || announcement.isForbidden()) {
            if (isShowing(announcement)) {
                dismiss();
            }
            return;
        }
        if (!enabled || TextUtils.isEmpty(announcement.notice)) {
            return;
        }
        latest = announcement;
        provider.add(announcement);
    }

    /** Whether this room's announcement (any version up to this one) is on screen. */
    public boolean isShowing(LiveAnnouncement announcement) {
        return showing != null && announcement != null
                && TextUtils.equals(showing.feedid, announcement.liveid)
                && showingVersion <= announcement.version;
    }

    public void dismiss() {
        if (showing != null && view != null) {
            view.stop();
        }
        showing = null;
    }

    public void sendNotice(final int type, String roomId, String text, final SendNoticeListener listener) {
        ModelRequest<BaseBean> request = new ModelRequest<>(1, SET_NOTICE, new ModelRequestListener<BaseBean>() {
            @Override
            public void onResponse(BaseBean response) {
                if (listener != null) {
                    listener.onSuccess(type);
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, BaseBean response) {
                if (listener != null) {
                    listener.onFailure(errno != 0);
                }
            }

            @Override
            public void onAsyncResponse(BaseBean response) {
            }
        });
        request.addPostParameter("liveid", roomId);
        request.addPostParameter("type", String.valueOf(type));
        request.addPostParameter("notice", text == null ? "" : text);
        HttpClient.addRequest(request);
    }
}
