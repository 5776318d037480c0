/*
 * Keeps the multi-mode row in step with gift selection by listening on one GiftEventSubject:
 * setEventSubject attaches this manager, onGiftEvent shows or hides the container, and release
 * detaches it.
 */
package com.bralefen.giftnew.manager.top.multimode;

import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.giftnew.observer.GiftEvent;
import com.bralefen.giftnew.observer.GiftEventObserver;
import com.bralefen.giftnew.observer.GiftEventSubject;

import java.util.ArrayList;

/**
 * Shows the multi-mode row over the gift panel while the selected gift has sub-gifts (its modes),
 * and hides it when another gift, or none, is selected.
 */
public class GiftMultiModeContainerManager implements GiftEventObserver {

    private final GiftMultiModeContainer container;
    private GiftEventSubject eventSubject;

    public GiftMultiModeContainerManager(GiftMultiModeContainer container) {
        this.container = container;
    }

    /**
     * Detaches from any earlier subject first so events are never heard from two subjects at once;
     * passing null only detaches.
     */
    public void setEventSubject(GiftEventSubject subject) {
        if (eventSubject != null) {
            eventSubject.removeObserver(this);
        }
        eventSubject = subject;
        if (subject != null) {
            subject.addObserver(this);
        }
    }

    @Override
    public void onGiftEvent(GiftEvent event) {
        switch (event.type) {
            case SELECTED_GIFT:
                // A payload that is not a GiftModel, null included, counts as no gift and hides
                // the row.
                GiftModel gift = event.data instanceof GiftModel ? (GiftModel) event.data : null;
                if (gift != null && gift.multiModelGiftList != null && !gift.multiModelGiftList.isEmpty()) {
                    // The container gets its own ArrayList copy, apart from the model's list.
                    container.showSubGifts(gift, new ArrayList<>(gift.multiModelGiftList));
                    container.show();
                } else {
                    container.hide();
                }
                break;
            case UNSELECT_GIFT:
                container.hide();
                break;
            default:
                break;
        }
    }

    /**
     * Detaches and forgets the subject; a second call finds it null and does nothing.
     */
    public void release() {
        if (eventSubject != null) {
            eventSubject.removeObserver(this);
            eventSubject = null;
        }
    }
}
