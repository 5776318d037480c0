/*
 * Hosts the gift backpack screen by stacking a panel view and a search view from one inflated
 * layout and switching which of the two is shown. Listener wiring is posted to the main looper, so
 * it runs after construction. After that, both the search view's callback and the panel's search
 * button go through setSearchVisible, which also raises a SHOW_BACKPACK_SEARCH event when an event
 * subject is set. An item-use listener is registered only while the view is attached to a window,
 * and its callbacks forward to the outer BackpackUseListener. Lifecycle and data calls pass
 * straight to the panel after a null check.
 */
package com.bralefen.giftnew.manager.center.backpack;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.bralefen.bean.AuchorBean;
import com.bralefen.detail.gift.BackpackListenerManager;
import com.bralefen.detail.gift.BackpackManager;
import com.bralefen.detail.gift.model.backpack.BackpackItem;
import com.bralefen.giftnew.manager.authorlist.multipk.MultipkGiftAuthorData;
import com.bralefen.giftnew.manager.authorlist.pk.PKGiftAuthorData;
import com.bralefen.giftnew.manager.authorlist.proom.ProomGiftAuthorData;
import com.bralefen.giftnew.manager.center.backpack.panel.BackpackPanelView;
import com.bralefen.giftnew.manager.center.backpack.search.BackpackSearchView;
import com.bralefen.giftnew.manager.center.backpack.search.CallBack;
import com.bralefen.giftnew.observer.GiftEvent;
import com.bralefen.giftnew.observer.GiftEventSubject;
import com.ixvavan.kuaiya.R;

import java.util.HashMap;

public class BackpackView extends RelativeLayout {

    /**
     * Kept so toasts and the availability check can reach the host; destroy() clears it, after
     * which isUnavailable() reports true.
     */
    private Context context = null;

    private BackpackPanelView panelView;
    private BackpackSearchView searchView;
    /**
     * Set by destroy() and read through isUnavailable(), so use callbacks that arrive later are
     * ignored.
     */
    private boolean destroyed = false;

    /**
     * Bound to the main looper so the posted listener setup runs on the UI thread after init
     * returns.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private GiftEventSubject eventSubject;
    /**
     * Receives use and dismiss notifications relayed by useItemListener; destroy() nulls it.
     */
    private BackpackUseListener useListener;

    public BackpackView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context);
    }

    private void init(final Context context) {
        this.context = context;
        destroyed = false;
        LayoutInflater.from(context).inflate(R.layout.a1g, this);
        panelView = (BackpackPanelView) findViewById(R.id.kp);
        searchView = (BackpackSearchView) findViewById(R.id.ks);

        // Deferred by one message, so searchView.callBack and the panel's search click are not
        // wired by this class until that message runs.
        handler.post(() -> initListeners(context));
    }

    private void initListeners(Context context) {
        searchView.initView(context);
        // Picking an author and backing out both hide the search; picking also hands the anchor to
        // the panel as the proxy author.
        searchView.callBack = new CallBack() {
            @Override
            public void onAuthorSelected(AuchorBean anchor) {
                setSearchVisible(false);
                panelView.setProxyAuthor(anchor);
            }

            @Override
            public void onBackPressed() {
                setSearchVisible(false);
            }
        };

        panelView.setOnSearchClickListener(() -> BackpackView.this.onPanelSearchRequested());
    }

    private void onPanelSearchRequested() {
        setSearchVisible(true);
    }

    public void onPause() {
        if (panelView != null) {
            panelView.onPause();
        }
    }

    public void onResume() {
        if (panelView != null) {
            panelView.onResume();
        }
    }

    public void onStop() {
        if (panelView != null) {
            panelView.onStop();
        }
    }

    /**
     * Stored even when the panel is missing, so setSearchVisible can still raise search events.
     */
    public void setEventSubject(GiftEventSubject eventSubject) {
        this.eventSubject = eventSubject;
        if (panelView != null) {
            panelView.setEventSubject(this.eventSubject);
        }
    }

    /**
     * True after destroy(), when no context is held, or when the host activity is finishing; the
     * cast requires the context to be an Activity.
     */
    boolean isUnavailable() {
        return destroyed || context == null || ((Activity) context).isFinishing();
    }

    public interface BackpackUseListener {

        void onUse(BackpackItem item, View panelUseBtn);

        void dismiss();
    }

    public void onDestroyPanel() {
        if (panelView != null) {
            panelView.onDestroyPanel();
        }
    }

    /**
     * Marks the view unusable before tearing down the panel, so item-use callbacks arriving
     * afterwards return early and the outer listener is no longer reachable.
     */
    public void destroy() {
        destroyed = true;
        context =null;
        useListener = null;
        if(panelView != null) {
            panelView.destroy();
        }
    }

    // 背包监听
    private BackpackManager.BackpackItemUseListener useItemListener = new BackpackManager.BackpackItemUseListener() {
        // On success the outer listener gets the item and the panel's use button, the item list
        // reloads on a later UI message, and the panel's resume handling runs again.
        @Override
        public void onUseSuccess(int useCount, BackpackItem item) {
            if (isUnavailable()) {
                return;
            }
            if (useListener != null && panelView != null) {
                useListener.onUse(item, panelView.getUseButton());
            }
            // Posted rather than run inline, so the reload happens after the outer listener has
            // handled the use.
            post(new Runnable() {
                @Override
                public void run() {
                    if (panelView != null) {
                        panelView.reloadItems(true);
                    }
                }
            });
            onResume();
        }

        @Override
        public void onUseFailed(int useCount, BackpackItem item, int errno, String error) {
            if (isUnavailable()) {
                return;
            }
            // Only error code 2202 produces a toast; every other failure is ignored here.
            if(errno == 2202 && panelView != null) {
                panelView.showToast(context, R.string.aab);
            }
        }

        @Override
        public void onUseDismiss() {
            if (isUnavailable()) {
                return;
            }
            if (useListener != null) {
                useListener.dismiss();
            }
        }
    };

    /**
     * Registration follows the attach/detach pair, so this view's listener is in the manager only
     * between attaching and detaching.
     */
    @Override
    protected void onAttachedToWindow() {
        BackpackListenerManager.addListener(useItemListener);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        BackpackListenerManager.removeListener(useItemListener);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
    }

    public void setUseListener(BackpackUseListener useListener) {
        this.useListener = useListener;
    }

    /**
     * Shows or hides the whole view together with the panel, and in both cases leaves the search
     * view gone, so reopening starts on the panel.
     */
    public void setPanelVisible(boolean visible) {
        if (visible) {
            setVisibility(VISIBLE);
            if (panelView != null) {
                panelView.setVisibility(VISIBLE);
            }
        } else {
            setVisibility(GONE);
            if (panelView != null) {
                panelView.setVisibility(GONE);
            }
        }
        if (searchView != null) {
            searchView.setVisibility(GONE);
        }
    }

    /**
     * Swaps the panel and the search view; the hidden one becomes INVISIBLE rather than GONE and
     * keeps its layout space. Observers get the new search state, e.g. true when search opens,
     * before the views change.
     */
    void setSearchVisible(boolean visible) {
        if (searchView == null) {
            return;
        }
        if (visible) {
            if (eventSubject != null) {
                GiftEvent event = GiftEvent.createWithData(GiftEvent.TYPE.SHOW_BACKPACK_SEARCH, "showBackpackSearch", true);
                eventSubject.notifyEvent(event);
            }

            searchView.setVisibility(VISIBLE);
            // Search content is refreshed on every open.
            searchView.refresh();
            if (panelView != null) {
                panelView.setVisibility(View.INVISIBLE);
            }

        } else {
            if (eventSubject != null) {
                GiftEvent event = GiftEvent.createWithData(GiftEvent.TYPE.SHOW_BACKPACK_SEARCH, "showBackpackSearch", false);
                eventSubject.notifyEvent(event);
            }

            searchView.setVisibility(View.INVISIBLE);

            if (panelView != null) {
                panelView.setVisibility(VISIBLE);
            }
        }
    }

    public void onRefresh() {
        if (panelView != null) {
            panelView.onRefresh();
        }
    }

    /**
     * 背包礼物列表选中数据
     *
     * @param selectionMap
     */
    public void setSelectionMap(HashMap<String, Boolean> selectionMap) {
        if (panelView != null) {
            panelView.setSelectionMap(selectionMap);
        }
    }

    public void showMultipkData(AuchorBean curAuchor, MultipkGiftAuthorData multipkGiftAuthorData) {
        if (panelView != null) {
            panelView.showMultipkData(curAuchor, multipkGiftAuthorData);
        }
    }

    public void showPkData(PKGiftAuthorData pkGiftAuthorData) {
        if (panelView != null) {
            panelView.showPkData(pkGiftAuthorData);
        }
    }

    public void showProomData(AuchorBean auchor, ProomGiftAuthorData proomGiftAuthorData) {
        if (panelView != null) {
            panelView.showProomData(auchor, proomGiftAuthorData);
        }
    }
}
