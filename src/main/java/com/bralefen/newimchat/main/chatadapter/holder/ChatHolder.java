/*
 * Shared base for chat row holders. It stores the context, chat type and side, and works out
 * maxWidth as 63% of the shorter screen edge. Subclasses inflate itemView and assign avatarView,
 * bubbleLayout, messageText, textId and bubbleId; avatarView must be set before setListeners or
 * fillAuthor runs. fillAuthor uses a cached author when there is one and otherwise loads it
 * asynchronously, caching the result. bindMessage, onViewReady, onBindExtra and updateAuthor are
 * empty hooks here.
 */
package com.bralefen.newimchat.main.chatadapter.holder;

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
import com.bralefen.newimchat.main.chatadapter.ChatAdapter;
import com.bralefen.views.GoldBorderRoundedView;

public abstract class ChatHolder implements ChatBaseHolder {
	
	   public int textId;
	   protected AuchorBean author;
	   protected GoldBorderRoundedView avatarView;
	   protected LinearLayout bubbleLayout;
	   protected TextView messageText;
	   public int side = 0;
	   static {
		   ImChatUitl.dpToPx(AppEnvLite.getContext(), 6.0F);
	   }
	   /**
	    * Set by the constructor from the display metrics, so it is the same in portrait and
	    * landscape; for example, 1080x1920 gives (int)(1080 * 0.63) = 680.
	    */
	   public int maxWidth = 0;
	   public int chatType;
	   public Context context;
	   public int bubbleId;
	   public View itemView;
       protected  LaShouBorderMedalAuchorBeanHelper medalHelper = LaShouBorderMedalAuchorBeanHelper
           .getInstance();
	   
	   public ChatHolder(Context context, int chatType,int side){
		   this.chatType = chatType;
		   this.context = context;
		   this.side = side;
           // Reads the display metrics from the application context, not from the context that was
           // passed in.
           DisplayMetrics dm = AppEnvLite.getContext().getResources().getDisplayMetrics();
           int ScreenHeight = dm.heightPixels;
           int ScreenWidth = dm.widthPixels;
           if(ScreenHeight < ScreenWidth){
               maxWidth = (int)(ScreenHeight * 0.63);
           }
           else{
               maxWidth = (int)(ScreenWidth * 0.63);
           }
		   // only sides 0 and 1 are valid, anything else falls back to 0
		   if(this.side != 0 && this.side != 1) {
			   this.side = 0;
		   }

	   }

	   @Override
       public void bindAuthor(AuchorBean bean) {
           author = bean;
       }

       @Override
       public View getItemView(int viewType) {
           return itemView;
       }
	   
	   public int getBubbleId(){
		   return bubbleId;
	   }

	   public void setListeners(ChatAdapter.ChatAdapterOnclickListener onclickListener,ChatAdapter.ChatAdapterOnLongclickListener onLongclickListener){
	       if(onclickListener!=null){
	    	   // Nothing changes when the click listener is null; otherwise chat types 1 and 4 get
	    	   // no avatar click handler and every other type gets the adapter's listener.
	    	   if(chatType == 1 || chatType == 4) {
	    		   avatarView.setOnClickListener(null);
	    	   }
	    	   else {
	    		   avatarView.setOnClickListener(onclickListener);
	    	   }
	       }
	   }

       @Override
       public void updateAuthor(AuchorBean auchorBean) {

       }


    @Override
	public int getSide(){
		return side;
	}

	@Override
	public int getTextId() {
		return textId;
	}

	/**
	 * A preset author is drawn at once. Without one, the bean is loaded by the entry's userId and
	 * stored in author, so the next bind of this holder skips the load.
	 */
	protected void fillAuthor(MessageChatEntry chatEntry) {
		if (author != null) {
			avatarView.setAuthor(author, null, 0, 0);
		}
		else {

			medalHelper.loadBean(chatEntry.userId, true, new LaShouBorderMedalAuchorBeanHelper.CallBack() {
                   @Override
                   public void onBeanLoaded(AuchorBean bean) {
                       // The load completes later, so the callback checks that the avatar view
                       // still exists before touching it.
                       if(avatarView==null)
                           return;

                       // Drops the result when the holder's context is an Activity that is
                       // finishing; the author then stays uncached.
                       if (context != null
                               && context instanceof Activity
                               && ((Activity) context).isFinishing()){
                           return;
                       }

                       author = bean;

                       avatarView.setAuthor(bean, null, 0, 0);
                   }
               });
		}
	}

	/**
	 * Does nothing by default; each row type overrides it to fill its own views.
	 */
	public void bindMessage(final MessageChatEntry messageChat, int position) {

	}

	protected void onViewReady(View root) {

	}

	public void onBindExtra(MessageChatEntry chatEntry){

    }
}
