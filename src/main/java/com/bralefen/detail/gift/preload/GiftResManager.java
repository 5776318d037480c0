package com.bralefen.detail.gift.preload;

import com.bralefen.detail.gift.GiftVideoManager;
import com.bralefen.detail.gift.model.GiftCustomRepeatBean;
import com.bralefen.detail.gift.model.GiftEffectModel;
import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.manager.EventBusManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Preloads the effect resources of the gift list (and of the custom repeat effects) one after
 * another, so a host going live has them on disk. After each resource a GiftCount with the number
 * still missing is posted.
 */
public class GiftResManager {

    private static final GiftResManager instance = new GiftResManager();

    public static GiftResManager getInstance() {
        return instance;
    }

    private final List<GiftEffectModel> queue = new ArrayList<>();
    private boolean loading;

    GiftResManager() {
    }

    /** Queues every effect of the gifts and repeat beans that is not on disk yet, and starts loading. */
    public void preload(List<GiftModel> gifts, List<GiftCustomRepeatBean> repeats) {
        List<GiftEffectModel> effects = new ArrayList<>();
        if (gifts != null) {
            for (GiftModel gift : gifts) {
                if (gift == null || gift.property == null) {
                    continue;
                }
                if (gift.property.isH264Gift()) {
                    addAll(effects, gift.property.effectH264);
                } else if (gift.property.isWebmGift()) {
                    addAll(effects, gift.property.effectWebm);
                } else if (gift.isEffectGift()) {
                    addAll(effects, gift.property.effect);
                }
            }
        }
        if (repeats != null) {
            for (GiftCustomRepeatBean repeat : repeats) {
                if (repeat != null) {
                    addAll(effects, repeat.effect_v3);
                }
            }
        }
        synchronized (this) {
            for (GiftEffectModel effect : effects) {
                if (!queue.contains(effect) && !GiftVideoManager.getInstance().isDownloaded(effect)) {
                    queue.add(effect);
                }
            }
        }
        loadNext();
    }

    private static void addAll(List<GiftEffectModel> to, List<GiftEffectModel> from) {
        if (from == null) {
            return;
        }
        for (GiftEffectModel model : from) {
            if (model != null && model.url != null && !to.contains(model)) {
                to.add(model);
            }
        }
    }

    /** How many queued resources are still not downloaded. */
    public synchronized int getUnloadedCount() {
        return queue.size();
    }

    private void loadNext() {
        final GiftEffectModel next;
        synchronized (this) {
            if (loading || queue.isEmpty()) {
                return;
            }
            loading = true;
            next = queue.get(0);
        }
        GiftVideoManager.getInstance().download(next, new GiftVideoManager.OnDownloadPngListener() {
            @Override
            public void onDownloadSuccess(GiftEffectModel model, String path) {
                done(next);
            }

            @Override
            public void onDownloadFailed(GiftEffectModel model) {
                done(next);
            }
        });
    }

    /** A failed resource leaves the queue too; the next preload queues it again. */
    private void done(GiftEffectModel model) {
        int left;
        synchronized (this) {
            queue.remove(model);
            loading = false;
            left = queue.size();
        }
        EventBusManager.getInstance().getBus().post(new GiftCount(left));
        loadNext();
    }
}
