/*
 * Creates and fills contact list rows for two row types. Type 0 rows come from a layout with a
 * first-character header, name, avatar, divider and click area. Type 1 rows come from a layout
 * without the header. createView picks the layout by type, stores the views it finds into the
 * caller's holder and attaches the given listener to the click area. bindView then fills that
 * holder from a ContactsEntry, choosing the binder by the entry's type.
 */
package com.bralefen.contacts.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.bralefen.contacts.helper.ContactsEntry;
import com.bralefen.im.R;
import com.bralefen.views.RoundedImageView;

public class ConstactAdapterHelp {

	private Context context = null;
	
	public ConstactAdapterHelp(Context context) {
		this.context = context;
	}	
	
	/**
	 * The returned view is the only creator that sets holder.firstCharView, so only its holders
	 * can be bound by bindFirstCharContact.
	 */
	private View createSectionView(int layoutType, ConstactsAdapter.ConstactsHolder holder, ConstactsAdapter.ChatAdapterOnclickListener onclick) {
		View convertView = null;
		
		convertView = LinearLayout.inflate(context, R.layout.k , null);
		holder.divider = convertView.findViewById(R.id.E);
		
		holder.firstCharView = (TextView) convertView.findViewById(R.id.H);  
		holder.nameView = (TextView) convertView.findViewById(R.id.G);
		holder.avatarView = (RoundedImageView) convertView.findViewById(R.id.D);
		holder.clickLayout = (RelativeLayout) convertView.findViewById(R.id.F);
		// A null listener leaves the click area without a click handler.
		if (onclick != null) {
			holder.clickLayout.setOnClickListener(onclick);
		}
		return convertView;
	}
	
	private View createContactView(int layoutType, ConstactsAdapter.ConstactsHolder holder, ConstactsAdapter.ChatAdapterOnclickListener onclick) {
		View convertView = null;
		convertView = LinearLayout.inflate(context, R.layout.l, null);
		holder.divider = convertView.findViewById(R.id.l1);
		holder.nameView = (TextView) convertView.findViewById(R.id.n1);
		holder.avatarView = (RoundedImageView) convertView.findViewById(R.id.k1);
		holder.clickLayout = (RelativeLayout) convertView.findViewById(R.id.m1);
		if (onclick != null) {
			holder.clickLayout.setOnClickListener(onclick);
		}
		return convertView;
	}

	/**
	 * Requires entry.contact to be non-null and the holder to come from createSectionView.
	 */
	private void bindFirstCharContact(ConstactsAdapter.ConstactsHolder holder, ContactsEntry entry) {

	    //显示H 
	    if (!TextUtils.isEmpty(entry.contact.getFirstchar())) {
			holder.firstCharView.setText(entry.contact.getFirstchar());
		} else {
			holder.firstCharView.setText("");
		}

	    if (!TextUtils.isEmpty(entry.contact.getVerifiedName())) {
			holder.nameView.setText(entry.contact.getVerifiedName());
		}else{
		    holder.nameView.setText("");
		}

		// The avatar loads through the shared Fresco loader under the "user_avatar" tag.
		FrescoImageLoader.getInstance().loadImage(holder.avatarView, entry.contact.getAvatar(), "user_avatar");

		// showHeader only controls the first-character label; the divider is made visible in both
		// branches.
		if (entry.showHeader) {
			holder.firstCharView.setVisibility(View.VISIBLE);
			holder.divider.setVisibility(View.VISIBLE);
			holder.firstCharView.setText(entry.contact.getFirstchar());
		}else{
		    holder.firstCharView.setVisibility(View.GONE);
            holder.divider.setVisibility(View.VISIBLE);
		}

	}
	
	/**
	 * Requires entry.contact to be non-null; the holder may come from either layout, because
	 * firstCharView is not touched.
	 */
	private void bindNamedContact(ConstactsAdapter.ConstactsHolder holder, ContactsEntry entry) {
		
		if (!TextUtils.isEmpty(entry.contact.getVerifiedName())) {
		    // Highlight text replaces the name only when the contact has a name; for example, an
		    // empty name with highlight "Jo" still shows empty text.
		    if (!TextUtils.isEmpty(entry.highlight)) {
		        holder.nameView.setText(entry.highlight);
	        }else{
	            holder.nameView.setText(entry.contact.getVerifiedName());
	        }
			
		} else {
			holder.nameView.setText("");
		}
		
		FrescoImageLoader.getInstance().loadImage(holder.avatarView, entry.contact.getAvatar(), "user_avatar");

		// The divider ends up visible whether or not showHeader is set.
		if (entry.showHeader) {
			holder.divider.setVisibility(View.VISIBLE);
		} else {
			holder.divider.setVisibility(View.VISIBLE);
		}

	}


	public View createView(int layoutType, int type, ConstactsAdapter.ConstactsHolder holder, ConstactsAdapter.ChatAdapterOnclickListener onclick) {

		View newView = null;
		// Any type other than 0 or 1 returns null, which the caller has to handle.
		if (type == 0) {
			newView = createSectionView(layoutType, holder, onclick);//分组  H
		} else if (type == 1) {
			newView = createContactView(layoutType,holder, onclick);//列表
		}
		return newView;
	}
	
	public void bindView(ConstactsAdapter.ConstactsHolder holder, ContactsEntry entry) {
		// A null holder or entry leaves the row untouched.
		if (holder == null || entry == null) {
			return;
		}
		// Entry types other than 0 and 1 are not bound, so the row keeps whatever it showed
		// before.
		if (entry.type == 0) {
			bindFirstCharContact(holder, entry);//分组  H
		} else if (entry.type == 1) {
			bindNamedContact(holder, entry);//列表
		}
	}
}
