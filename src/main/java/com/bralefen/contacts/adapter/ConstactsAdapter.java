/*
 * Adapts a list of ContactsEntry objects to a list view with two row types, reporting each entry's
 * own type. getView reuses rows by reading the holder from the default tag and the click listener
 * from a tag keyed by the click layout's id. It rebuilds the row when the holder was made for
 * another layout type, then points the listener at the current position and lets the helper bind
 * the entry. A tap on the click area opens the chat screen through an ARouter route for the
 * contact's user id; mode 0 and mode 1 each take one extra step first, and other modes do nothing.
 */
package com.bralefen.contacts.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.bralefen.contacts.helper.ContactsEntry;
import com.bralefen.im.R;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.Utils;
import com.bralefen.views.RoundedImageView;

import java.util.ArrayList;

/**
 * 联系人列表的Adapter.
 * 
 */
public class ConstactsAdapter extends BaseAdapter {
	
	private ConstactAdapterHelp helper = null;
	private FragmentActivity activity;
	private ChatAdapterOnclickListener clickListener;
	private OpenChatViewListener openChatListener = null;//监听
	private int layoutType = 0;
	
	private ArrayList<ContactsEntry> entries = new ArrayList<ContactsEntry>();//数据

	private int mode = -1;
	
	public ConstactsAdapter(int layoutType, FragmentActivity activity, int mode, int contactType, boolean withGroup) {
		this.mode = mode;
		this.activity = activity;
		this.layoutType = layoutType;
		helper = new ConstactAdapterHelp(activity.getApplicationContext());
	}
	
	public boolean hasNoEntries() {
		return (entries == null || entries.size() == 0);
	}
	
	public void setOpenChatViewListener(OpenChatViewListener openChat) {
		this.openChatListener = openChat;
	}
	
	/**
	 * A null list is ignored and the old entries stay; otherwise the entries are copied into this
	 * adapter's own list.
	 */
	public void setEntries(ArrayList<ContactsEntry> allEntries) {
		if (allEntries != null) {
			this.entries.clear();
			this.entries.addAll(allEntries);
			this.notifyDataSetChanged();
		}
	}

	@Override
	public int getViewTypeCount() {
		// Two view types match entry types 0 and 1, and the list requires every type reported by
		// getItemViewType to be below this count.
		return 2;
	}

	@Override
	public int getCount() {

		return (entries == null ? 0 : entries.size());
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, and getItem returns the position itself.
		return 0;
	}

	@Override
	public synchronized int getItemViewType(int position) {
		
		// A position past the end reports type 0 instead of throwing.
		if(entries.size() > position){
			return entries.get(position).type;
		}
		else{
			return 0;
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LivingLog.logDebug("ConstactsAdapter", "getView---start");

		ConstactsHolder holder = null;
		View newView = convertView;
		// Unlike getItemViewType, this call throws for a position past the end.
		ContactsEntry entry = entries.get(position);
		
		if (entry != null) {
			if (entry.type == 1 && position == 0) {
				// the first row always shows its header
				entry.showHeader = true;
			}

			if (newView == null) {
				holder = new ConstactsHolder(layoutType);
				// Each new row gets its own listener, because the listener holds the position of
				// that row.
				clickListener = new ChatAdapterOnclickListener();
				newView = helper.createView(layoutType, entry.type, holder, clickListener);
				if (newView != null) {
					newView.setTag(holder);
					// The tag key is the click layout's id, a resource id, which View.setTag(int,
					// Object) requires as its key.
					newView.setTag(holder.clickLayout.getId(), clickListener);
				}
			} else {
				holder = (ConstactsHolder) newView.getTag();
				// The listener is read under the click layout's id, the same key it was stored under.
				clickListener = (ChatAdapterOnclickListener) newView.getTag(holder.clickLayout.getId());
				// A holder made for another layout type is discarded and the row is built fresh.
				if (holder.type != layoutType) {
					holder = new ConstactsHolder(layoutType);
					clickListener = new ChatAdapterOnclickListener();
					newView = helper.createView(layoutType, entry.type, holder, clickListener);
					if (newView != null) {
						newView.setTag(holder);
						newView.setTag(holder.clickLayout.getId(), clickListener);
					}
				}
			}
			
			if (clickListener != null) {
				// The position is refreshed on every bind, so a tap on a recycled row resolves to
				// the entry it now shows.
				clickListener.setPosition(position);
			}
			helper.bindView(holder, entry);
		}

		LivingLog.logDebug("ConstactsAdapter", "getView---over");

		// For a null entry, convertView is returned unbound.
		return newView;

	}

	public class ChatAdapterOnclickListener implements View.OnClickListener {

		private int position = 0;
		
		public void setPosition(int pos) {
			position = pos;
		}
		
		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.F || v.getId() == R.id.m1){  
				// The entry is read at click time, so the tap acts on the list as it stands then.
				ContactsEntry entry = entries.get(position);
				// Taps on entries without a contact or user id do nothing, since the chat route
				// needs the user id.
				if(entry == null || entry.contact ==null || TextUtils.isEmpty(entry.contact.getUserid())){
					return;
				}
				// Mode 0 calls Utils.beforeOpenChat before navigating; mode 1 notifies the
				// OpenChatViewListener instead. Both then open the chat route with showType 3.
				if(mode==0){
				    Utils.beforeOpenChat(activity);
					Postcard postcard = ARouter.getInstance().build("/activity/imchatactivity");
					postcard.withInt("showType", 3);
					postcard.withString("receiverUid", entry.contact.getUserid());
					postcard.navigation();
				}else if(mode==1){
					if (ConstactsAdapter.this.openChatListener != null) {
						ConstactsAdapter.this.openChatListener.onOpenChat();
					}
					Postcard postcard = ARouter.getInstance().build("/activity/imchatactivity");
					postcard.withInt("showType", 3);
					postcard.withString("receiverUid", entry.contact.getUserid());
					postcard.navigation();
				}
			}
		}
	}
	
	public static class ConstactsHolder {

		/**
		 * Holds the adapter's layoutType at creation, not the entry's row type; getView compares
		 * it to decide on reuse.
		 */
		public int type;
		public View divider;
		public TextView firstCharView; //首字母
		public TextView nameView;  //姓名
		public RoundedImageView avatarView; //头像
		public RelativeLayout clickLayout;
		public ConstactsHolder(int type) {

			this.type = type;
		}
	}

	public interface OpenChatViewListener{
		public void onOpenChat();
		}
}
