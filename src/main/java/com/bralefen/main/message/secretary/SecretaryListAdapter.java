/*
 * Shows a list of push messages as rows and handles taps and deletions on them. Each message's
 * mType is mapped to one of seven row kinds. Each row kind has its own holder class, which is
 * created once per inflated view and kept as the view's tag. Each bind stores the bean as the tag
 * of the clicked views, so click handlers read the message back from the view. A long press opens
 * a delete dialog. Confirming it deletes the stored record, removes the bean from the shared list,
 * refreshes the list and posts events about the deleted bean.
 */
package com.bralefen.main.message.secretary;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.bralefen.XpackConfig;
import com.bralefen.bean.feed.ReplayFeed;
import com.bralefen.dispatch.ActivityJumpCenter;
import com.bralefen.dynamic.DynamicCommentDetailActivity;
import com.bralefen.dynamic.DynamicDetailActivity;
import com.bralefen.env.AppEnvLite;
import com.bralefen.imchat.api.ImApi;
import com.bralefen.main.message.MessageDialogManager;
import com.bralefen.main.message.chatlist.SecretaryUpdateEventBean;
import com.bralefen.main.message.data.PushDataManager;
import com.bralefen.manager.EventBusManager;
import com.bralefen.priorityqueue.task.MsgWeakReCallBackTask;
import com.bralefen.priorityqueue.use.PriorityQueueSource;
import com.bralefen.profile.ta.PersonalActivity;
import com.bralefen.push.bean.BasePushMessage;
import com.bralefen.push.bean.CommenOriginBean;
import com.bralefen.push.bean.PushAreaControllerBean;
import com.bralefen.push.bean.PushCommentBean;
import com.bralefen.push.bean.PushFollowerBean;
import com.bralefen.push.bean.PushFollowingBean;
import com.bralefen.push.bean.PushNotificationBean;
import com.bralefen.push.bean.PushOfficialBean;
import com.bralefen.push.bean.PushPrivilegeBean;
import com.bralefen.replay.ReplayActivity;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.TimeUtils;
import com.bralefen.video.VideoDetailActivity;
import com.bralefen.views.GoldBorderRoundedView;
import com.bralefen.views.RoundedImageView;
import com.ixvavan.kuaiya.R;

import java.util.List;

/**
 * Every holder is an inner class, so it can call removeMessage, markDeleted and
 * notifyDataSetChanged on the adapter that created it.
 */
public class SecretaryListAdapter extends BaseAdapter{
	private LayoutInflater inflater;
	private Context context;
	/**
	 * The list is the one passed to the constructor and is not copied, so removeMessage changes
	 * the caller's list too. getCount, getItem and getView need it to be non-null.
	 */
	private List<BasePushMessage> messages = null;
	/**
	 * Passed as the source marker when a comment row opens DynamicCommentDetailActivity.
	 */
	public static final String FROM_SECRETARY="from_secretary";

	/**
	 * Read only by the comment-deletion callback. When it is true, the background delete still
	 * runs, but the row is not removed and no events are posted.
	 */
	private boolean refreshDisabled = false;

	public void setRefreshDisabled(boolean disable){
		refreshDisabled=disable;
	}

	/**
	 * Keeps the context for inflating rows and for the adapter-level startActivity and dialog
	 * calls. Each holder gets this same context from getView.
	 */
	public SecretaryListAdapter(Context context, List<BasePushMessage> messages) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.messages = messages;
	}
	
	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// The id is the position, so a row's id changes once an earlier message is deleted.
		return position;
	}
	
	@Override
	public int getViewTypeCount() {
		// This must match the number of distinct values from getItemViewType (0 to 6), because
		// ListView recycles views separately for each type.
		return 7;
	}
	
	@Override
	public int getItemViewType(int position) {
		
		// Several mTypes can share one row kind. For example, mType 233 maps to 0 like 22 and 23,
		// and an unlisted mType such as 99 falls through to 3.
		int type = messages.get(position).mType;
		
		if (type == 22 || type == 23 || type == 233) {
			return 0;
		} else if(type == 24) {
			return 1;
		} else if(type == 1) {
			return 2;
		} else if(type == 10001
				|| type == 25
				|| type == 28
				|| type == 118) {
			return 3;
		} else if(type == 27) {
			return 4;
		} else if (type == 52) {
			return 5;
		} else if (type == 60) {
			return 6;
		}
		// any other message type is shown as an official message
		return 3;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The row kind decides which holder is created or cast and which bean subclass the message
		// is cast to below. A message whose mType does not match its class, such as an mType of 24
		// on a bean that is not a PushCommentBean, fails with ClassCastException.
		int type = getItemViewType(position);
		View view = convertView;
		
		MessageNotificationViewHolder notyHolder = null;
		MessageCommentViewHolder commentHolder = null;
		MessageFansViewHolder fansHolder = null;
		MessageOfficialViewHolder officialHolder = null;
		FollowedMessageViewHolder followedHolder = null;
		AreaControllerViewHolder areaControllerHolder = null;
		PrivilegeHolder privilegeHolder = null;
		// For a fresh view, the layout for its kind is inflated without attaching it to the
		// parent, and the new holder is stored as the tag so a recycled view can reuse it.
		if (view == null) {
			if (type == 0) {
				view = inflater.inflate(R.layout.a59, parent, false);
				notyHolder = new MessageNotificationViewHolder(context, view);
				view.setTag(notyHolder);
			} else if (type == 1) {
				view = inflater.inflate(R.layout.a56, parent, false);
				commentHolder = new MessageCommentViewHolder(context, view);
				view.setTag(commentHolder);
			} else if (type == 2) {
				view = inflater.inflate(R.layout.a57, parent, false);
				fansHolder = new MessageFansViewHolder(context, view);
				view.setTag(fansHolder);
			} else if (type == 3) {
				view = inflater.inflate(R.layout.a5_, parent, false);
				officialHolder = new MessageOfficialViewHolder(context, view);
				view.setTag(officialHolder);
			} else if (type == 4) {
				view = inflater.inflate(R.layout.a58, parent, false);
				followedHolder = new FollowedMessageViewHolder(context, view);
				view.setTag(followedHolder);
			} else if (type == 5) {
				view = inflater.inflate(R.layout.a55, parent, false);
				areaControllerHolder = new AreaControllerViewHolder(context, view);
				view.setTag(areaControllerHolder);
			} else if (type == 6) {
				// Kinds 5 and 6 inflate the same layout but use different holders. ListView never
				// hands a kind-5 view to a kind-6 row, so the tag cast stays correct.
				view = inflater.inflate(R.layout.a55, parent, false);
				privilegeHolder = new PrivilegeHolder(context, view);
				view.setTag(privilegeHolder);
			}
			
		} else {
			// A recycled view always comes from the same kind, so its tag is the holder created
			// when it was inflated.
			if (type == 0) {
				notyHolder = (MessageNotificationViewHolder) view.getTag();
			} else if (type == 1) {
				commentHolder = (MessageCommentViewHolder) view.getTag();
			} else if (type == 2) {
				fansHolder = (MessageFansViewHolder) view.getTag();
			} else if (type == 3) {
				officialHolder = (MessageOfficialViewHolder) view.getTag();
			} else if (type == 4) {
				followedHolder = (FollowedMessageViewHolder) view.getTag();
			} else if (type == 5) {
				areaControllerHolder = (AreaControllerViewHolder) view.getTag();
			} else if (type == 6) {
				privilegeHolder = (PrivilegeHolder) view.getTag();
			}
		}
		
		// Binding happens on every call, fresh or recycled. Any message that reaches the fallback
		// kind 3 is therefore cast to PushOfficialBean.
		BasePushMessage message = messages.get(position);
		
		if (type == 0) {
			notyHolder.bindNotification((PushNotificationBean) message);
		} else if (type == 1) {
			commentHolder.bindComment((PushCommentBean) message);
		} else if (type == 2) {
			fansHolder.bindFollower((PushFollowerBean) message);
		} else if (type == 3) {
			officialHolder.bindOfficial((PushOfficialBean) message);
		} else if (type == 4) {
			followedHolder.bindFollowing((PushFollowingBean) message);
		} else if (type == 5) {
			areaControllerHolder.bindAreaController((PushAreaControllerBean) message);
		} else if (type == 6) {
			privilegeHolder.bindPrivilege((PushPrivilegeBean) message);
		}
		
		return view;
	}
	
	/**
	 * Row for mTypes 22, 23 and 233. Listeners are attached on each bind rather than in the
	 * constructor.
	 */
	private final class MessageNotificationViewHolder
	implements View.OnClickListener, View.OnLongClickListener {
		
		Context context;
		
		View rootView;
		GoldBorderRoundedView avatar;
		TextView nameText;
		TextView timeText;
		TextView contentText;
		TextView titleText;
		RoundedImageView thumbnail;
		
		MessageNotificationViewHolder(Context c, View view) {
			context = c;
			rootView = view.findViewById(com.qihoo.qchatkit.R.id.root_layout);
			avatar = (GoldBorderRoundedView) view.findViewById(R.id.is);
			nameText = (TextView) view.findViewById(R.id.dx0);
			timeText = (TextView) view.findViewById(R.id.dvv);
			contentText = (TextView) view.findViewById(R.id.e40);
			titleText = (TextView) view.findViewById(R.id.ci1);
			thumbnail = (RoundedImageView) view.findViewById(R.id.ci0);
		}
		
		/**
		 * On a null bean or author, it returns before touching any view or tag.
		 */
		void bindNotification(PushNotificationBean bean) {
			if (bean == null || bean.author == null) {
				return;
			}
			// Both tags are read back by onClick and onLongClick, which tell the views apart by
			// id.
			rootView.setTag(bean);
			avatar.setTag(bean);
			
			avatar.setAuthor(bean.author, null, 0, 0);
			nameText.setText(bean.author.getVerifiedName());
			
			// mType 22 uses bean.content, or a formatted string with the type label when content
			// is empty. mType 23 always uses the formatted string, and mType 233 always uses the
			// raw content. A bean of another mType leaves contentText as it was.
			if (bean.mType == 22) {
				if(TextUtils.isEmpty(bean.content)){
					contentText.setText(StringUtils.getString(R.string.bep, getTypeLabel(bean.type)));
				}else{
					contentText.setText(bean.content);
				}
			} else if (bean.mType == 23) {
				contentText.setText(StringUtils.getString(R.string.bef, getTypeLabel(bean.type)));
			}else if (bean.mType== 233){
				contentText.setText(bean.content);
			}
			timeText.setText(TimeUtils.formatTime(bean.creatime));
			
			// Uses the message's own image, or the origin's image when its own is empty.
			String image = bean.image;
			if (TextUtils.isEmpty(image) && bean.orign != null) {
				image = bean.orign.image;
			}

			boolean showImage = false;
			
			// Type 17, or type 5 whose origin is type 17, shows a title instead of a picture.
			// INVISIBLE keeps the thumbnail's space in the layout. For example, type 5 with origin
			// type 17 shows bean.orign.title.
			if (bean.type == 17) {
				showImage = true;
				titleText.setVisibility(View.VISIBLE);
				thumbnail.setVisibility(View.INVISIBLE);
				titleText.setText(bean.title);
			} else if (bean.type == 5
					&& bean.orign != null
					&& bean.orign.type == 17) {
				showImage = true;
				titleText.setVisibility(View.VISIBLE);
				thumbnail.setVisibility(View.INVISIBLE);
				titleText.setText(bean.orign.title);
			}
			
			// Every other case hides the title and loads the thumbnail from the normalized image
			// URL, which may be empty.
			if (!showImage) {
				titleText.setVisibility(View.GONE);
				thumbnail.setVisibility(View.VISIBLE);
				FrescoImageLoader.getInstance().loadImage(thumbnail, StringUtils.normalizeUrl(image), "chat");
			}
			
			// The holder itself is the listener, so re-registering on each bind just replaces the
			// same listener.
			avatar.setOnClickListener(this);
			rootView.setOnClickListener(this);
			rootView.setOnLongClickListener(this);
		}

		/**
		 * The stored notification is deleted first. The bean is then removed from the list and the
		 * list refreshed, and only then is it marked deleted and announced.
		 */
		private void deleteNotification(PushNotificationBean bean) {
			if(bean==null){
				return;
			}
			ImApi.getInstance().deletePushNotification(bean,true);
			removeMessage(bean);
			notifyDataSetChanged();
			markDeleted(bean);
		}
		
		/**
		 * For mType 23 or 233 with a non-empty repostid, the detail opens on repostid. In every
		 * other case it opens on relateid, so mType 22 always uses relateid.
		 */
		private void openDynamic(PushNotificationBean bean) {
			if ((bean.mType == 23 || bean.mType == 233)
					&& !TextUtils.isEmpty(bean.repostid)) {
				DynamicDetailActivity.start(context, bean.repostid, "");
			} else {
				DynamicDetailActivity.start(context, bean.relateid, "");
			}
			EventAgentWrapper.onEvent(AppEnvLite.getContext(), "im_click_dynamic_detail");
		}

		private void openAuthor(PushNotificationBean bean) {
			// bean.author is non-null here only because bindNotification tags the views after
			// checking it.
			PersonalActivity.start(context, bean.author.uid, "", 0);
		}

		/**
		 * Dispatches on bean.type. 1 opens ActivityJumpCenter with "playtid". 2 opens a replay
		 * built from the bean. 3, 16, 17 and 20 open the dynamic detail. 4 opens the repost or the
		 * video. 5 with an origin dispatches on origin.type. Any other type does nothing.
		 */
		private void handleClick(PushNotificationBean bean) {
			if (bean.type == 1) {
				Intent starter = new Intent(context,
						ActivityJumpCenter.class);
				starter.putExtra("playtid", bean.relateid);
				// The holder's context and the adapter's context are the same object, so either
				// can start the activity.
				SecretaryListAdapter.this.context.startActivity(starter);
			} else if (bean.type == 2) {
				ReplayFeed livefeed = new ReplayFeed();
				livefeed.author = bean.author;
				livefeed.relateid = bean.relateid;
				livefeed.title = bean.title;
				livefeed.image = bean.image;
				ReplayActivity.start(context, livefeed, "");
			} else if (bean.type == 3) {
				openDynamic(bean);
			} else if (bean.type == 4) {
				if ((bean.mType == 23 || bean.mType == 233)
						&& !TextUtils.isEmpty(bean.repostid)) {
					DynamicDetailActivity.start(context, bean.repostid, "");
				} else {
					// The video detail opens with "relateid". This path is taken for type 4 unless
					// it is mType 23 or 233 with a repostid.
					Intent intent = new Intent(context, VideoDetailActivity.class);
	    			intent.putExtra("relateid", bean.relateid);
	    			context.startActivity(intent);
				}
			} else if (bean.type == 17) {
				openDynamic(bean);
			} else if (bean.type == 16) {
				openDynamic(bean);
			} else if (bean.type == 5
					&& bean.orign != null) {
				// Origin types 1 and 2 open the origin's own relateid, title and image. Origin
				// types 3, 4, 16, 17 and 20 call openDynamic with the outer bean, so they use the
				// bean's repostid or relateid, not the origin's.
				CommenOriginBean origin = bean.orign;
				if (origin.type == 1) {
					Intent starter = new Intent(context,
							ActivityJumpCenter.class);
					starter.putExtra("playtid", origin.relateid);
					SecretaryListAdapter.this.context.startActivity(starter);
				} else if (origin.type == 2) {
					ReplayFeed livefeed = new ReplayFeed();
					livefeed.author = bean.author;
					livefeed.relateid = origin.relateid;
					livefeed.title = origin.title;
					livefeed.image = origin.image;
					ReplayActivity.start(context, livefeed, "");
				} else if (origin.type == 3) {
					openDynamic(bean);
				} else if (origin.type == 4) {
					openDynamic(bean);
				} else if (origin.type == 16 || origin.type == 17 || origin.type == 20) {
					openDynamic(bean);
				}
			} else if (bean.type == 20) {
				openDynamic(bean);
			}
		}
		
		@Override
		public void onClick(View view) {
			int id = view.getId();
			// Both the root and the avatar carry the bean as their tag, so the id alone selects
			// row navigation or the author profile.
			if (id == com.qihoo.qchatkit.R.id.root_layout) {
				PushNotificationBean bean = (PushNotificationBean) view.getTag();
				handleClick(bean);
			} else if (id == R.id.is) {
				PushNotificationBean bean = (PushNotificationBean) view.getTag();
				openAuthor(bean);
			}
		}

		@Override
		public boolean onLongClick(View view) {
			// Only the root row offers deletion. The bean is final so the dialog callback can
			// still use it after this method returns.
			int id = view.getId();
			if (id == com.qihoo.qchatkit.R.id.root_layout) {
				final PushNotificationBean bean = (PushNotificationBean) view
						.getTag();
				if (bean == null) {
					return false;
				}
				MessageDialogManager manager = new MessageDialogManager(
						SecretaryListAdapter.this.context);
				manager.showDeleteDialog(new MessageDialogManager.ButtonClickListener() {

					@Override
					public void onPositiveClick() {
						deleteNotification(bean);
					}
					@Override
					public void onNegativeClick() {
						return;
					}
				});
			}
			// Returns true, so the long press is reported as consumed.
			return true;
		}
	}
	
	/**
	 * Row for mType 24. Unlike the notification row, its listeners are attached once in the
	 * constructor.
	 */
	private final class MessageCommentViewHolder
	implements View.OnClickListener, View.OnLongClickListener {
		
		Context context;
		
		View rootView;
		GoldBorderRoundedView avatar;
		TextView nameText;
		TextView timeText;
		TextView commentText;
		TextView quoteText;
		RoundedImageView thumbnail;
		TextView titleText;
		
		MessageCommentViewHolder(Context c, View view) {
			context = c;
			rootView = view.findViewById(com.qihoo.qchatkit.R.id.root_layout);
			avatar = (GoldBorderRoundedView) view.findViewById(R.id.is);
			nameText = (TextView) view.findViewById(R.id.dx0);
			quoteText = (TextView) view.findViewById(R.id.e40);
			timeText = (TextView) view.findViewById(R.id.egw);
			commentText = (TextView) view.findViewById(R.id.a9c);
			thumbnail = (RoundedImageView) view.findViewById(R.id.ci0);
			titleText = (TextView) view.findViewById(R.id.ci1);
			
			rootView.setOnClickListener(this);
			rootView.setOnLongClickListener(this);
			
			avatar.setOnClickListener(this);
			
		}
		
		private void bindComment(PushCommentBean bean) {
			// Returns early unless bean and operator are both present; the operator is the
			// one shown.
			if (bean == null || bean.operator == null) {
				return;
			}
			rootView.setTag(bean);
			avatar.setTag(bean);
			
			avatar.setAuthor(bean.operator, null, 0, 0);
			
			nameText.setText(bean.operator.getVerifiedName());
			
			// A content of exactly "1" hides the quote line. Otherwise a quote with a user shows
			// one fixed string, and a quote without a user shows the type-labelled string. For
			// example, type 3 uses the label from getTypeLabel(3).
			if ("1".equals(bean.content)) {
				quoteText.setVisibility(View.GONE);
			}else {
				quoteText.setVisibility(View.VISIBLE);
				if (bean.quote != null && bean.quote.user != null) {
					quoteText.setText(StringUtils.getString(R.string.bf1));
				} else {
					quoteText.setText(StringUtils.getString(R.string.be6, getTypeLabel(bean.type)));
				}
			} 
			
			commentText.setText(bean.comments);
			
			commentText.getLayoutParams();

			timeText.setText(TimeUtils.formatTime(bean.creatime));
			
			// This uses the same image and title rules as the notification row, but reads the
			// field named origin instead of orign.
			String image = bean.image;
			if (TextUtils.isEmpty(image) && bean.origin != null) {
				image = bean.origin.image;
			}
			
			boolean showImage = false;
			
			if (bean.type == 17) {
				showImage = true;
				titleText.setVisibility(View.VISIBLE);
				thumbnail.setVisibility(View.INVISIBLE);
				titleText.setText(bean.title);
			} else if (bean.type == 5
					&& bean.origin != null
					&& bean.origin.type == 17) {
				showImage = true;
				titleText.setVisibility(View.VISIBLE);
				thumbnail.setVisibility(View.INVISIBLE);
				titleText.setText(bean.origin.title);
			}
			
			if (!showImage) {
				titleText.setVisibility(View.GONE);
				thumbnail.setVisibility(View.VISIBLE);
				FrescoImageLoader.getInstance().loadImage(thumbnail, StringUtils.normalizeUrl(image), "chat");
			}

		}

		/**
		 * Runs the comment delete off the calling path through PriorityQueueSource.
		 * doInBackground's return value of 0 is ignored by onResult, which only does the list
		 * removal, refresh and events. When the result is dropped, nothing happens.
		 */
		private void resendComment(final PushCommentBean bean) {
			if(bean==null){
				return;
			}
			PriorityQueueSource.submit( new MsgWeakReCallBackTask<Integer>(SecretaryListAdapter.this.context) {

				@Override
				public Integer doInBackground() {
					ImApi.getInstance().deletePushComment(bean);
					return 0;
				}

				@Override
				public void onResult(Integer integer) {
					if (refreshDisabled) {
						return;
					}

					removeMessage(bean);
					notifyDataSetChanged();
					markDeleted(bean);
				}

				@Override
				public void onResultDropped(Integer integer) {

				}

			});
		}
		
		private void openAuthor(PushCommentBean bean) {
			if (bean != null && bean.operator != null) {
				// Does nothing when the operator is missing, so a tap on an untagged avatar is
				// harmless.
				PersonalActivity.start(context, bean.operator.uid, "", 0);
			}
		}

		/**
		 * Passes 0, the relateid, the type as a string, first_id, the author's uid (or "" when
		 * there is no author), FROM_SECRETARY and rid.
		 */
		private void openDetail(PushCommentBean bean) {
			DynamicCommentDetailActivity.start(context, 0, bean.relateid, String.valueOf(bean.type), bean.first_id, 
					bean.author == null ? "" : bean.author.uid, FROM_SECRETARY, bean.rid);
		}

		@Override
		public void onClick(View view) {
			int id = view.getId();
			if (id == com.qihoo.qchatkit.R.id.root_layout) {
				PushCommentBean bean = (PushCommentBean) view.getTag();
				// The tag is null if the view was never bound, because bindComment returns before
				// tagging when the operator is missing.
				if(bean==null){
					return;
				}
				openDetail(bean);
			} else if (id == R.id.is) {
				PushCommentBean bean = (PushCommentBean) view.getTag();
				openAuthor(bean);
			}
		}
		
		@Override
		public boolean onLongClick(View view) {
			int id = view.getId();
			if (id == com.qihoo.qchatkit.R.id.root_layout) {
				final PushCommentBean bean = (PushCommentBean) view.getTag();
				
				if (bean == null) {
					return false;
				}
				
				MessageDialogManager manager = new MessageDialogManager(SecretaryListAdapter.this.context);
				
				manager.showDeleteDialog(new MessageDialogManager.ButtonClickListener() {

					@Override
					public void onPositiveClick() {
						resendComment(bean);
					}

					@Override
					public void onNegativeClick() {
						
					}
				});
				
			}
			return true;
		}
	}

	/**
	 * Row for mType 1. It implements no listener interface and instead creates new anonymous
	 * listeners on every bind. Only the root view is tagged.
	 */
	private final class MessageFansViewHolder {
		
		Context context;
		
		View rootView;
		GoldBorderRoundedView avatar;
		TextView nameText;
		TextView timeText;
		TextView fromText;
		
		MessageFansViewHolder(Context c, View view) {
			context = c;
			rootView = view.findViewById(com.qihoo.qchatkit.R.id.root_layout);
			avatar = (GoldBorderRoundedView) view.findViewById(R.id.is);
			nameText = (TextView) view.findViewById(R.id.a9r);
			fromText = (TextView) view.findViewById(R.id.e40);
			timeText = (TextView) view.findViewById(R.id.egw);
		}
		
		void bindFollower(PushFollowerBean bean) {
			if (bean == null || bean.user == null) {
				return;
			}
			
			rootView.setTag(bean);
			
			avatar.setAuthor(bean.user, null, 0, 0);
			nameText.setText(bean.user.getVerifiedName());
			
			// Only three non-empty values of fromin get their own string. An empty value, "live"
			// or any unknown value all show the same default string.
			if (TextUtils.isEmpty(bean.fromin)) {
				fromText.setText(StringUtils.getString(R.string.beb));
			} else if (TextUtils.equals(bean.fromin, "live")) {
				fromText.setText(StringUtils.getString(R.string.beb));
			} else if (TextUtils.equals(bean.fromin, "video")) {
				fromText.setText(StringUtils.getString(R.string.bee));
			} else if (TextUtils.equals(bean.fromin, "liaoliao")) {
				fromText.setText(StringUtils.getString(R.string.bed));
			} else if (TextUtils.equals(bean.fromin, "kaipa")) {
				fromText.setText(StringUtils.getString(R.string.bec));
			} else {
				fromText.setText(StringUtils.getString(R.string.beb));
			}

			timeText.setText(TimeUtils.formatTime(bean.creatime));
			
			rootView.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					// The tag is set only after bean.user was checked in bindFollower, so the
					// profile opens for that user.
					PushFollowerBean bean_c = (PushFollowerBean) v.getTag();
					PersonalActivity.start(context, bean_c.user.uid, "", 0);
				}});
			rootView.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					final PushFollowerBean bean = (PushFollowerBean) v.getTag();
					if (bean == null) {
						return false;
					}
					MessageDialogManager manager = new MessageDialogManager(
							SecretaryListAdapter.this.context);
					manager.showDeleteDialog(new MessageDialogManager.ButtonClickListener() {

						@Override
						public void onPositiveClick() {
							deleteFollower(bean);
						}

						@Override
						public void onNegativeClick() {

						}
					});
					return true;
				}
			});
		}

		/**
		 * Deletes through ImApi, then follows the same remove, refresh and mark order as the other
		 * rows.
		 */
		private void deleteFollower(PushFollowerBean bean) {
			if(bean==null){
				return;
			}
			ImApi.getInstance().deletePushFollower(bean);
			removeMessage(bean);
			notifyDataSetChanged();
			markDeleted(bean);
		}
		
	}

	/**
	 * Row for mTypes 10001, 25, 28, 118 and every unlisted mType. Listeners and rounding are set
	 * once per holder.
	 */
	private final class MessageOfficialViewHolder implements View.OnClickListener, View.OnLongClickListener {
		
		Context context;
		
		View rootView;
		RoundedImageView avatar;
		TextView contentText;
		TextView timeText;
		
		MessageOfficialViewHolder(Context c, View view) {
			context = c;
			rootView = view.findViewById(com.qihoo.qchatkit.R.id.root_layout);
			avatar = (RoundedImageView) view.findViewById(R.id.is);
			contentText = (TextView) view.findViewById(R.id.a9r);
			timeText = (TextView) view.findViewById(R.id.dvv);
			rootView.setOnClickListener(this);
			
			rootView.setOnLongClickListener(this);
			
			// The circle rounding is applied once per holder, so recycled rows keep it without
			// being set again on each bind.
			GenericDraweeHierarchy hierarchy = avatar.getHierarchy();
			if (hierarchy != null) {
				hierarchy.setRoundingParams(RoundingParams.asCircle());
				avatar.setHierarchy(hierarchy);
			}
		}

		void bindOfficial(PushOfficialBean bean) {
			if (bean == null || bean.sender == null) {
				return;
			}
			
			rootView.setTag(bean);
			contentText.setTag(bean);
			
			// The sender's avatar URL is passed as it is, without StringUtils.normalizeUrl, unlike
			// the thumbnails in the other rows.
			FrescoImageLoader.getInstance().loadImage(avatar, bean.sender.avatar, "user_avatar");
			contentText.setText(bean.contents);
			timeText.setText(TimeUtils.formatTime(bean.creatime));
		}

		@Override
		public void onClick(View v) {
			PushOfficialBean bean = (PushOfficialBean) v.getTag();
			// Opens bean.scheme as an ACTION_VIEW intent with the parsed URI. A missing or empty
			// scheme makes the tap do nothing.
			if (bean != null && !TextUtils.isEmpty(bean.scheme)) {
				if (bean.scheme.startsWith(XpackConfig.INSTANCE.getSchemePrefix())) {
					Intent intent = new Intent("android.intent.action.VIEW");
					intent.setData(Uri.parse(bean.scheme));
					context.startActivity(intent);
				} else {
					Intent intent = new Intent("android.intent.action.VIEW");
					intent.setData(Uri.parse(bean.scheme));
					context.startActivity(intent);
				}
			}
		}

		@Override
		public boolean onLongClick(View v) {
			final PushOfficialBean bean = (PushOfficialBean) v.getTag();
			if(bean==null){
				return false;
			}
			MessageDialogManager manager = new MessageDialogManager(
					SecretaryListAdapter.this.context);
			manager.showDeleteDialog(new MessageDialogManager.ButtonClickListener() {

				@Override
				public void onPositiveClick() {
					deleteOfficial(bean);
				}

				@Override
				public void onNegativeClick() {

				}
			});
			return true;
		}

		/**
		 * Deletes the stored record by its _id through PushDataManager rather than through ImApi,
		 * then removes, refreshes and marks it like the other rows.
		 */
		private void deleteOfficial(PushOfficialBean bean) {
			if(bean==null){
				return;
			}
			PushDataManager.getInstance().deleteById(PushOfficialBean.class, bean._id);
			removeMessage(bean);
			notifyDataSetChanged();
			markDeleted(bean);
		}
	}
	
	/**
	 * Row for mType 27. It shows a user who followed someone.
	 */
	private final class FollowedMessageViewHolder {
		
		Context context;
		
		View rootView;
		GoldBorderRoundedView avatar;
		TextView nameText;
		TextView contentText;
		TextView timeText;
		
		FollowedMessageViewHolder(Context c, View view) {
			context = c;
			rootView = view.findViewById(com.qihoo.qchatkit.R.id.root_layout);
			avatar = (GoldBorderRoundedView) view.findViewById(R.id.is);
			nameText = (TextView) view.findViewById(R.id.a9r);
			contentText = (TextView) view.findViewById(R.id.e40);
			timeText = (TextView) view.findViewById(R.id.egw);
		}
		
		void bindFollowing(PushFollowingBean bean) {
			if (bean == null || bean.user == null) {
				return;
			}
			
			rootView.setTag(bean);
			avatar.setTag(bean);
			
			avatar.setAuthor(bean.user, null, 0, 0);
			
			// Only user is checked above, so a missing following is shown as an empty name.
			String followNickName = "@" + (bean.following == null ? "" : bean.following.getVerifiedName());
			nameText.setText(bean.user.getVerifiedName());
			// The target name is prefixed with "@", so a missing following shows just "@" in the
			// formatted string.
			contentText.setText(StringUtils.getString(R.string.bea, followNickName));
			timeText.setText(TimeUtils.formatTime(bean.creatime));
			
			avatar.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					PushFollowingBean bean = (PushFollowingBean) view.getTag();
					// The avatar opens the acting user, who was checked in bindFollowing. The row
					// opens the followed user and does nothing when that user is missing.
					PersonalActivity.start(context, bean.user.uid, "", 0);
				}
			});
			rootView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					PushFollowingBean bean = (PushFollowingBean) view.getTag();
					if (bean.following == null) {
						return;
					}
					PersonalActivity.start(context, bean.following.uid, "", 0);
				}
			});
			rootView.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View view) {
					final PushFollowingBean bean = (PushFollowingBean) view.getTag();
					if(bean==null){
						return false;
					}
					MessageDialogManager manager = new MessageDialogManager(SecretaryListAdapter.this.context);
					manager.showDeleteDialog(new MessageDialogManager.ButtonClickListener() {

						@Override
						public void onPositiveClick() {
							deleteFollowing(bean);
						}

						@Override
						public void onNegativeClick() {

						}
					});
					return true;
				}
			});
		}

		private void deleteFollowing(PushFollowingBean bean) {
			if(bean==null){
				return;
			}
			ImApi.getInstance().deletePushFollowing(bean);
			removeMessage(bean);
			notifyDataSetChanged();
			markDeleted(bean);
		}
	}

	/**
	 * Row for mType 52. It always shows a fixed drawable instead of the sender's avatar. Only the
	 * avatar is clickable, and only the root is long-pressable.
	 */
	private final class AreaControllerViewHolder
	implements View.OnClickListener, View.OnLongClickListener {
	
		Context context;
	
		View rootView;
		RoundedImageView avatar;
		TextView contentText;
		TextView timeText;
	
		AreaControllerViewHolder(Context c, View view) {
			context = c;
			rootView = view.findViewById(com.qihoo.qchatkit.R.id.root_layout);
			avatar = (RoundedImageView) view.findViewById(R.id.is);
			contentText = (TextView) view.findViewById(R.id.dx0);
			timeText = (TextView) view.findViewById(R.id.dvv);
	
			GenericDraweeHierarchy hierarchy = avatar.getHierarchy();
			if (hierarchy != null) {
				hierarchy.setRoundingParams(RoundingParams.asCircle());
				avatar.setHierarchy(hierarchy);
			}
		}
	
		void bindAreaController(PushAreaControllerBean bean) {
			if (bean == null || bean.sender == null) {
				return;
			}
	
			rootView.setTag(bean);
			avatar.setTag(bean);
	
			FrescoImageLoader.getInstance().loadImage(avatar, FrescoImageLoader.getDrawableUri(R.drawable.bbh), "chat");
			// An empty mText explicitly sets "", so a recycled row does not keep the previous
			// message's text.
			if (!TextUtils.isEmpty(bean.mText)) {
				contentText.setText(bean.mText);
			} else {
				contentText.setText("");
			}
			timeText.setText(TimeUtils.formatTime(bean.creatime));
	
			avatar.setOnClickListener(this);
	
			rootView.setOnLongClickListener(this);
		}
	
		@Override
		public void onClick(View view) {
			int id = view.getId();
			if (id == R.id.is) {
				PushAreaControllerBean bean = (PushAreaControllerBean) view.getTag();
				openSender(bean);
			}
		}
	
		@Override
		public boolean onLongClick(View view) {
			int id = view.getId();
			if (id == com.qihoo.qchatkit.R.id.root_layout) {
				final PushAreaControllerBean bean = (PushAreaControllerBean) view.getTag();
	
				if (bean == null) {
					return false;
				}
	
				MessageDialogManager dialogManager = new MessageDialogManager(SecretaryListAdapter.this.context);
	
				dialogManager.showDeleteDialog(new MessageDialogManager.ButtonClickListener() {
					@Override
					public void onPositiveClick() {
						deleteAreaController(bean);
					}
	
					@Override
					public void onNegativeClick() {
					}
				});
			}
			return false;
		}
	
		private void deleteAreaController(PushAreaControllerBean bean) {
			if (bean == null) {
				return;
			}
	
			ImApi.getInstance().deletePushAreaController(bean);
			removeMessage(bean);
			notifyDataSetChanged();
			markDeleted(bean);
		}
	
		private void openSender(PushAreaControllerBean bean) {
			// bean.sender is non-null here only because bindAreaController returns before tagging
			// when it is missing.
			PersonalActivity.start(context, bean.sender.uid, "", 0);
		}
	}

	/**
	 * Row for mType 60. It follows the same flow as the area-controller row, but with a different
	 * fixed drawable and a privilege delete.
	 */
	private final class PrivilegeHolder
	implements View.OnClickListener, View.OnLongClickListener {
	
			Context context;
	
			View rootView;
			RoundedImageView avatar;
			TextView contentText;
			TextView timeText;
	
			PrivilegeHolder(Context c, View view) {
				context = c;
				rootView = view.findViewById(com.qihoo.qchatkit.R.id.root_layout);
				avatar = (RoundedImageView) view.findViewById(R.id.is);
				contentText = (TextView) view.findViewById(R.id.dx0);
				timeText = (TextView) view.findViewById(R.id.dvv);
	
				GenericDraweeHierarchy hierarchy = avatar.getHierarchy();
				if (hierarchy != null) {
					hierarchy.setRoundingParams(RoundingParams.asCircle());
					avatar.setHierarchy(hierarchy);
				}
			}
	
			void bindPrivilege(PushPrivilegeBean bean) {
				if (bean == null || bean.sender == null) {
					return;
				}
	
				rootView.setTag(bean);
				avatar.setTag(bean);
	
				// The avatar is always the fixed drawable, whoever the sender is. The sender's uid
				// is used only when the avatar is tapped.
				FrescoImageLoader.getInstance().loadImage(avatar, FrescoImageLoader.getDrawableUri(R.drawable.bbg), "chat");
				if (!TextUtils.isEmpty(bean.mText)) {
					contentText.setText(bean.mText);
				} else {
					contentText.setText("");
				}
				timeText.setText(TimeUtils.formatTime(bean.creatime));
	
				avatar.setOnClickListener(this);
	
				rootView.setOnLongClickListener(this);
			}
	
			@Override
			public void onClick(View view) {
				int id = view.getId();
				if (id == R.id.is) {
					PushPrivilegeBean bean = (PushPrivilegeBean) view.getTag();
					openSender(bean);
				}
			}
	
			@Override
			public boolean onLongClick(View view) {
				int id = view.getId();
				if (id == com.qihoo.qchatkit.R.id.root_layout) {
					final PushPrivilegeBean bean = (PushPrivilegeBean) view.getTag();
	
					if (bean == null) {
						return false;
					}
					MessageDialogManager dialogManager = new MessageDialogManager(SecretaryListAdapter.this.context);
	
					dialogManager.showDeleteDialog(new MessageDialogManager.ButtonClickListener() {
						@Override
						public void onPositiveClick() {
							deletePrivilege(bean);
						}
	
						@Override
						public void onNegativeClick() {
	
						}
					});
				}
				return false;
			}
	
			/**
			 * Deletes the stored privilege message through ImApi, then removes it, refreshes the
			 * list and marks it deleted.
			 */
			private void deletePrivilege(PushPrivilegeBean bean) {
				if (bean == null) {
					return;
				}
				ImApi.getInstance().deletePushPrivilege(bean);
				removeMessage(bean);
				notifyDataSetChanged();
				markDeleted(bean);
			}
	
			private void openSender(PushPrivilegeBean bean) {
				PersonalActivity.start(context, bean.sender.uid, "", 0);
			}
	}

	/**
	 * Removes the first element equal to the message. When that leaves the list empty, the
	 * secretary status is set to false with 0L. A message that is not in the list changes nothing
	 * and triggers no status update.
	 */
	private void removeMessage(BasePushMessage message) {
		if (messages == null) {
			return;
		}
		if (messages.contains(message)) {
			messages.remove(message);
			if (messages.size() == 0) {
				ImApi.getInstance().updateSecretaryStatus(false, 0L);
			}
		}
	}

	/**
	 * Marks the bean object itself (del = 1), then posts it and a SecretaryUpdateEventBean on the
	 * event bus, in that order. This runs after removal, so the row is already gone when listeners
	 * receive the events.
	 */
	private void markDeleted(BasePushMessage bean) {
		bean.del = 1;
		EventBusManager.getInstance().getEventBus().post(bean);
		EventBusManager.getInstance().getEventBus().post(new SecretaryUpdateEventBean());
	}
	
	/**
	 * Shared by the notification and comment rows for their formatted strings. Type 2 has its own
	 * label. Types 3, 4, 5, 16, 17, 20 and 26 share one label, and any other type, such as 1, gets
	 * the default.
	 */
	public static String getTypeLabel(int type) {
		switch (type) {
		case 2:
			return StringUtils.getString(R.string.btd);
		case 3:
		case 4:
		case 5:
		case 16:
		case 17:
		case 20:
		case 26:
			return StringUtils.getString(R.string.a63);
		default:
			return StringUtils.getString(R.string.avz);
		}
	}
}
