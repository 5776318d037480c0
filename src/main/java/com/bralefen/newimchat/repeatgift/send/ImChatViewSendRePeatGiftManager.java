package com.bralefen.newimchat.repeatgift.send;

import com.bralefen.giftnew.observer.GiftEvent;
import com.bralefen.giftnew.observer.GiftEventObserver;
import com.bralefen.giftnew.observer.GiftEventSubject;

public class ImChatViewSendRePeatGiftManager implements GiftEventObserver {
    public GiftEventSubject subject;

    @Override
    public void onGiftEvent(GiftEvent event) {
        switch (event.type) {
            case GIFT_VIEW_SHOWED:
                break;
            case GIFT_VIEW_DISMISSED:
                break;
            case SELECTED_GIFT:
                break;
        }
    }

    /**
     * The subject is stored before addObserver(this) is called on it, so the field is already set
     * while that call runs.
     */
    public void subscribe(GiftEventSubject mSubject) {
        this.subject = mSubject;
        this.subject.addObserver(this);
    }
}
