/*
 * Shared base for chat row holders. The constructor stores the chat variant, the context and the
 * side, and derives maxWidth from the screen. Subclasses inflate their own layout and assign
 * rootView, avatarView, nameText, headerLayout, bubbleId and contentId. The base then uses those
 * fields for the getters, for the avatar click wiring and for avatar loading. Hooks such as bind,
 * updateAuchor, bindEntry and setupViews do nothing here and are meant to be overridden.
 */
package com.ixvavan.kuaiya.newimchat.main.chatadapter.holder;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.bean.AuchorBean;
import com.bralefen.env.AppEnvLite;
import com.bralefen.face.ImChatUitl;
import com.bralefen.imchat.model.MessageChatEntry;
import com.bralefen.lashou.LaShouBorderMedalAuchorBeanHelper;
import com.bralefen.views.GoldBorderRoundedView;
import com.ixvavan.kuaiya.newimchat.main.chatadapter.ChatAdapter;

public abstract class ChatHolder implements ChatBaseHolder{

    public View rootView;
    public int showType;
    public Context context;
    protected LinearLayout headerLayout;
    protected GoldBorderRoundedView avatarView;
    protected TextView nameText;
    public int side = 0;
    public int contentId;
    public int bubbleId;
    public int maxWidth=0;
    protected AuchorBean auchorBean;
    /**
     * Shared helper instance used to fetch the sender's AuchorBean when none has been supplied.
     */
    protected LaShouBorderMedalAuchorBeanHelper medalHelper=LaShouBorderMedalAuchorBeanHelper.getInstance();
    static{
        ImChatUitl.dpToPx(AppEnvLite.getContext(),6.0f);
    }

    public ChatHolder(Context context,int showType,int side){
        this.showType=showType;
        this.context=context;
        this.side=side;
        // maxWidth is 63% of the shorter screen side, so it stays the same after rotation.
        // Example: on a 1080x1920 screen, 1080 × 0.63 = 680.4, which truncates to 680 px.
        DisplayMetrics displayMetrics=AppEnvLite.getContext().getResources().getDisplayMetrics();
        if(displayMetrics.widthPixels>displayMetrics.heightPixels)
        {
            maxWidth=(int)(displayMetrics.heightPixels*0.63);
        }else {
            maxWidth=(int)(displayMetrics.widthPixels*0.63);
        }
        // Any side other than 0 or 1 is normalised to 0, so getSide only ever returns those two
        // values.
        if(side != 0 && side != 1){
            this.side = 0;
        }
    }
    @Override
    public int getBubbleId() {
        return bubbleId;
    }

    @Override
    public View getView(int pos) {
        return rootView;
    }

    @Override
    public int getSide() {
        return side;
    }

    @Override
    public int getContentId() {
        return contentId;
    }

    @Override
    public void setClickListeners(ChatAdapter.ChatAdapterOnclickListener adapterOnclickListener, ChatAdapter.ChatAdapterOnLongclickListener adapterOnLongclickListener) {
        // avatarView must already be assigned by the subclass, or this call throws. With a null
        // click listener, the avatar's existing listener is left unchanged.
        if(adapterOnclickListener!=null){
            // In chat variants 1 and 4, tapping the avatar does nothing, because its listener is
            // cleared.
            if(showType==1 || showType==4){
                avatarView.setOnClickListener(null);
            }else{
                avatarView.setOnClickListener(adapterOnclickListener);
            }
        }

    }
    @Override
    public void setAuchorBean(AuchorBean auchorBean) {
        this.auchorBean=auchorBean;
    }

    @Override
    public void bind(MessageChatEntry messageChatEntry, int pos) {

    }

    @Override
    public void updateAuchor(AuchorBean auchor) {

    }

    public void bindEntry(MessageChatEntry entry) {

    }

    protected void setupViews(View view) {

    }

    /**
     * An AuchorBean set earlier through setAuchorBean is shown directly. Otherwise it is loaded by
     * senderUid and cached into auchorBean, so later binds of this holder skip the lookup.
     */
    protected void bindAvatar(final MessageChatEntry entry){
        if(auchorBean!=null){
            avatarView.setAuthor(auchorBean,null,0,0);
        }else{
            medalHelper.loadAuchorBean(entry.senderUid,true,new LaShouBorderMedalAuchorBeanHelper.CallBack() {
                @Override
                public void onAuchorBeanLoaded(AuchorBean target) {
                    // The load completes asynchronously, so the callback checks that the view
                    // still exists and that the hosting activity is not finishing before it
                    // touches the UI.
                    if (avatarView == null) {
                        return;
                    }
                    if (context != null && context instanceof Activity) {
                        if (((Activity)context).isFinishing()) {
                            return;
                        }
                    }
                    auchorBean=target;
                    avatarView.setAuthor(auchorBean,null,0,0);
                }
            });
        }
    }
}
