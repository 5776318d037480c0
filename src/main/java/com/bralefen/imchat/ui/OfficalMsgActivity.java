/*
 * Shows a list of official messages that grows in two directions. A worker thread pages older
 * entries in from ImApi and hands each page to the main-thread WeakHandler, which inserts it at
 * the top of the adapter. Meanwhile, EventBus push messages of a few types become entries that are
 * appended at the bottom. onCreate wires the list, registers for events, starts the worker and
 * posts an init message; that message reads a cursor once and then triggers the first page load.
 * Pulling the list header posts further loads to the same worker. Tapping an entry that has a
 * scheme opens it as an in-app web page.
 */
package com.bralefen.imchat.ui;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.didiglobal.booster.instrument.ShadowHandlerThread;
import com.didiglobal.booster.instrument.ShadowThread;
import com.engine.imageloader.FrescoImageLoader;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.base.WeakHandler;
import com.bralefen.im.R;
import com.bralefen.imchat.api.ImApi;
import com.bralefen.imchat.model.OfficalMessageEntry;
import com.bralefen.main.message.data.PushDataManager;
import com.bralefen.manager.EventBusManager;
import com.bralefen.push.bean.BasePushMessage;
import com.bralefen.push.bean.PushOfficialBean;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.utils.TimeUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.RoundedImageView;
import com.bralefen.views.TopBarView;
import com.qihoo.qchatkit.view.RefreshAbsListView;
import com.qihoo.qchatkit.view.RefreshListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OfficalMsgActivity extends BaseFragmentActivity implements View.OnClickListener, WeakHandler.IHandler{
	
	private RefreshListView listView;
	private OfficalAdapter adapter;
	private TopBarView topBar;
	private OfficalMessageEntry currentEntry;
	
	/**
	 * Main-thread handler: pages fetched on the worker come back through it to handleMessage
	 * below.
	 */
	private WeakHandler handler = new WeakHandler(this);
	/**
	 * Worker thread started in onCreate and quit in onDestroy; threadHandler runs loadMessages on
	 * its looper.
	 */
	private HandlerThread thread;
	private OfficalThreadHandler threadHandler;
	
	/**
	 * Set from the intent extra: 1 requests landscape, any other value portrait.
	 */
	private int horizontal = 0;
	private int isAnchor = 1;
	/**
	 * Number of entries already fetched, passed to ImApi as the paging offset; it grows only by
	 * the size of each non-empty page.
	 */
	private int pageOffset = 0;
	/**
	 * Pixel top of the row that must stay in place after a page is inserted above it; measured in
	 * onMessagesLoaded before the data changes.
	 */
	private int listTopOffset = 20;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawable(null);
		setContentView(R.layout.d);
		if(getIntent()!=null){
			if(getIntent().hasExtra("horizonta")){
				horizontal = getIntent().getIntExtra("horizonta",0);
			}
			if(getIntent().hasExtra("isZhubo")){
				isAnchor = getIntent().getIntExtra("isZhubo",1);
			}
		}
		LivingLog.logDebug("OfficalMsgActivity", "horizonta==="+horizontal);
		if(horizontal==1){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}else{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		topBar = (TopBarView) findViewById(R.id.b);
		listView = (RefreshListView) findViewById(R.id.c);
		// Only the top pull is enabled, because older pages are inserted at the head of the list.
		listView.setHeaderRefreshEnable(true);
		listView.setFooterRefreshEnable(false);
		listView.setPullDistance(200);
		listView.setHeaderPadding(0);
		listView.setFooterPadding(0);
		listView.setOnRefreshListener(new RefreshAbsListView.OnRefreshListener() {			
			@Override
			public void headerRefresh() {
				// threadHandler is assigned only at the end of onCreate, after this listener,
				// hence the null check; the 400 ms delay leaves the pull animation visible before
				// the fetch.
				if(threadHandler != null){
					threadHandler.sendEmptyMessageDelayed(HANDLER_MSG_REFRESH, 400);
				}
			}
			
			@Override
			public void footerRefresh() {
				
			}
		});
		topBar.backView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				OfficalMsgActivity.this.finish();
			}
		});
		topBar.showRightButton(false);
		topBar.titleView.setText(StringUtilsLite.getString(R.string.R));
		adapter = new OfficalAdapter(getApplicationContext());
		listView.setAdapter(adapter);
		// Registering only when not yet registered keeps a single subscription; onDestroy undoes
		// it with the same check.
		if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
			EventBusManager.getInstance().getEventBus().register(this);
		}
		thread = new ShadowHandlerThread("imchatThread", "\u200bcom.bralefen.imchat.ui.OfficalMsgActivity");
		ShadowThread.setThreadName(thread, "\u200bcom.bralefen.imchat.ui.OfficalMsgActivity");
		// getLooper() is only usable after start(); the init message is queued first so the cursor
		// is read before any page load.
		thread.start();
		threadHandler = new OfficalThreadHandler(this,thread.getLooper());
		threadHandler.sendEmptyMessage(MY_MESSAGE_INIT);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	/**
	 * REFRESH and INIT are handled by the worker handler, ADDLIST and ADDSELECTION by the main
	 * handler.
	 */
	private static final int HANDLER_MSG_REFRESH = 501;
	private static final int HANDLER_MSG_ADDSELECTION = 1302;
	private static final int HANDLER_MSG_ADDLIST = 1301;
	private static final int MY_MESSAGE_INIT = 503;
	
	/**
	 * Runs on the worker thread: fetches one page at pageOffset, bounded by the cursor mid, and
	 * advances the offset. For example, offset 0 and a page of 20 make the next pull start at 20.
	 * The result is posted even when null or empty, so the main thread still ends the refresh.
	 */
	private void loadMessages(long mid){
		ArrayList<OfficalMessageEntry> entries = ImApi.getInstance().getOfficalMessages(pageOffset,mid);
		if(entries != null && entries.size()>0){
			pageOffset += entries.size();
		}
		sendResultMessage(HANDLER_MSG_ADDLIST, entries);
	}
	
	/**
	 * Runs on the main thread. If rows exist, a non-empty page is prepended and the former first
	 * row is re-selected at its old top; an empty page ends the refresh with a toast. On the first
	 * load, rows are added and the list scrolls to the bottom after 100 ms.
	 */
	private void applyMessages(ArrayList<OfficalMessageEntry> list){
		if(adapter.entries!=null && adapter.entries.size()>0){
			if(list != null && list.size()>0){
				adapter.addEntries(list);
				// After prepending n rows, the former first entry sits at adapter index n and list
				// position n+1 because of the header. With 10 new rows, position 11 is placed
				// listTopOffset pixels from the top, so the view does not jump.
				if(android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP){
					// The list index is shifted by one for the header in both branches, so they land
					// on the same row.
					listView.setSelectionFromTop(list.size()+1, listTopOffset);
				}else{
					listView.setSelectionFromTop(list.size()+1, listTopOffset);
				}
			}else{
				listView.setHeaderRefreshFinish(true);
				ToastUtils.showToast(getApplicationContext(), StringUtilsLite.getString(R.string.a0));
			}
			
		}else{
			if(list != null && list.size()>0){
				adapter.addEntries(list);
				handler.sendEmptyMessageDelayed(HANDLER_MSG_ADDSELECTION, 100);
			}else{
				ToastUtils.showToast(getApplicationContext(), StringUtilsLite.getString(R.string.a0));
			}
		}
	}
	
	/**
	 * Called from the worker; the message is obtained from the main handler, so it is delivered on
	 * the main looper.
	 */
	private synchronized void sendResultMessage(int what,ArrayList<OfficalMessageEntry> entries){
		Message msg = handler.obtainMessage(what);
		msg.obj = entries;
		handler.sendMessage(msg);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		return super.onTouchEvent(event);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			 float y = ev.getY();
			 break;
			 
		case MotionEvent.ACTION_UP:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		
		if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
			EventBusManager.getInstance().getEventBus().unregister(this);
		}
		// Stops the worker looper; refresh messages still queued there are not processed.
		thread.quit();
		super.onDestroy();
	}

	/**
	 * Static, holding the activity weakly so that queued messages do not keep a finished activity
	 * alive; messages are dropped once it is collected.
	 */
	private static class OfficalThreadHandler extends Handler{
		private WeakReference<OfficalMsgActivity> activityRef;
		/**
		 * Read once on init and reused for every page; only pageOffset changes between pulls.
		 */
		private long cursor = 0;
		public OfficalThreadHandler(OfficalMsgActivity activity, Looper looper) {
			super(looper);
			activityRef = new WeakReference<OfficalMsgActivity>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			final OfficalMsgActivity activity = activityRef.get();
			if(activity == null){
				return;
			}
			if(msg.what == MY_MESSAGE_INIT){
				// Both steps run on the same worker looper, so the cursor is set before the first
				// REFRESH is handled.
				cursor = PushDataManager.getInstance().getOfficalMessageCursor();
				sendEmptyMessage(HANDLER_MSG_REFRESH);
			}
			if(msg.what == HANDLER_MSG_REFRESH){
				activity.loadMessages(cursor);
			}
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case HANDLER_MSG_ADDLIST:
			onMessagesLoaded((ArrayList<OfficalMessageEntry>)msg.obj,true);
			break;
		case HANDLER_MSG_ADDSELECTION:
			// getCount includes the header, so count - 1 is the last message row, the newest
			// entry.
			listView.setSelection(listView.getCount() - 1);
			break;
		default:
			break;
		}
	}
	
	/**
	 * The offset is measured before applyMessages changes the layout. The only caller passes true,
	 * so the header spinner stops after every load.
	 */
	private void onMessagesLoaded(ArrayList<OfficalMessageEntry> list,boolean isEnd) {
		// The pull happens at the top, where child 0 is the refresh header and child 1 is the
		// first entry row, the row applyMessages re-selects.
		if(listView.getChildAt(1)!=null){
			listTopOffset = listView.getChildAt(1).getTop();
		}else{
			listTopOffset = 0;
		}
		applyMessages(list);
		listView.setHeaderRefreshFinish(isEnd);
	}
	
	/**
	 * Inner class because getView writes the activity's currentEntry and its click listener opens
	 * pages from the activity.
	 */
	class OfficalAdapter extends BaseAdapter{
		
		public ArrayList<OfficalMessageEntry> entries = new ArrayList<OfficalMessageEntry>();
		private Context context;
		public OfficalAdapter(Context context){
			this.context = context;
		}
		public synchronized void addEntry(OfficalMessageEntry entry){
			entries.add(entry);
			notifyDataSetChanged();
		}
		
		public synchronized void addEntries(ArrayList<OfficalMessageEntry> entryList){
			// Inserting at index 0 puts the whole page, in its own order, above the existing rows.
			entries.addAll(0, entryList);
			notifyDataSetChanged();
		}
		@Override
		public int getCount() {
			return entries.size();
		}

		@Override
		public Object getItem(int position) {
			if(entries != null){
				return entries.get(position);
			}
			return null;
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public int getItemViewType(int position) {
			// Entries with viewType 1 use the cover-and-title layout and the others the plain
			// layout; values must stay within the two types declared below.
			return entries.get(position)!=null? entries.get(position).viewType: 0;
		}
		
		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			currentEntry = entries.get(position);
			// A null entry gets no binding; the recycled view, which may be null, is returned as
			// is.
			if(currentEntry == null){
				return convertView;
			}
			AdapterHolder holder;
			// Cover and title views are looked up only for type 1 layouts; the view-type split
			// guarantees a recycled type 1 view comes back only for a type 1 entry.
			if (convertView == null) {
				holder = new AdapterHolder();
				if(currentEntry.viewType == 1){
					view = LinearLayout.inflate(context, R.layout.y, null);
					holder.coverView = (RoundedImageView)view.findViewById(R.id.l);
					holder.titleView = (TextView)view.findViewById(R.id.N1);
				}else{
					view = LinearLayout.inflate(context, R.layout.x, null);
				}
				holder.timeView = (TextView)view.findViewById(R.id.L1);
				holder.contentView = (TextView)view.findViewById(R.id.M1);
				holder.schemeLayout = (LinearLayout)view.findViewById(R.id.O1);
				holder.itemLayout = (RelativeLayout)view.findViewById(R.id.K1);
				
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (AdapterHolder) view.getTag();
			}
			if(currentEntry.viewType == 1){
				FrescoImageLoader.getInstance().loadImage(holder.coverView, currentEntry.cover,"chat");
				holder.titleView.setText(currentEntry.title);
				if(!TextUtils.isEmpty(currentEntry.contents)){
				holder.contentView.setText(currentEntry.contents);
				}else{
					holder.contentView.setText("");
				}
			}else{
				if(!TextUtils.isEmpty(currentEntry.contents)){
				holder.contentView.setText(currentEntry.contents);
				}else{
					holder.contentView.setText("");
				}
			}
			
			// Visibility and listener are set on every bind because recycled views keep the
			// previous entry's state.
			if(!TextUtils.isEmpty(currentEntry.scheme)){
				holder.schemeLayout.setVisibility(View.VISIBLE);
				holder.itemLayout.setTag(currentEntry);
				holder.itemLayout.setOnClickListener(new MyAdapterListener());
			}else{
				holder.itemLayout.setOnClickListener(null);
				holder.schemeLayout.setVisibility(View.GONE);
			}
			if(!TextUtils.isEmpty(currentEntry.showTime)){
			holder.timeView.setText(currentEntry.showTime);
			}else{
				holder.timeView.setText("");
			}
			return view;
		}
		
		private class MyAdapterListener implements View.OnClickListener {

			@Override
			public void onClick(View v) {
				// Only the item layout carries the entry tag, so other views are ignored.
				if (v.getId() == R.id.K1) {
					OfficalMessageEntry entry = (OfficalMessageEntry) v.getTag();
					if (entry == null || TextUtils.isEmpty(entry.scheme)) {
						return;
					}
					String url = entry.scheme;
					if(TextUtils.isEmpty(url)) {
						return;
					}

					if (isAnchor == 1) {

					}
					// 跳转到h5
					Uri uri = Uri.parse(url);
					// URLs containing "lotteryrecords" open directly, without share settings.
					if (!TextUtils.isEmpty(url) && url.contains("lotteryrecords")) {
						JumpUtils.H5Inner
								.with(url)
								.open(OfficalMsgActivity.this);
						return;
					}
					String title = uri.getQueryParameter("shareTitle");
					String content = uri.getQueryParameter("shareContent");
					String shareImage = uri.getQueryParameter("shareImage");
					String linkUrl = uri.getQueryParameter("shareLinkurl");
					JumpUtils.H5Inner inner = JumpUtils.H5Inner.with(url);


                    // Sharing is enabled only when all four share query parameters are non-empty.
                    if (TextUtils.isEmpty(title) || TextUtils.isEmpty(content)
									|| TextUtils.isEmpty(shareImage) || TextUtils.isEmpty(linkUrl)) {
						inner.setShareEnabled(false);
					} else {
						inner.setShareEnabled(true);
					}

					inner.open(OfficalMsgActivity.this);
				}

			}

		}
	}
	
	public static class AdapterHolder {
		public TextView timeView;
		public TextView contentView;
		public RoundedImageView coverView;
		public TextView titleView;
		public LinearLayout schemeLayout;
		public RelativeLayout itemLayout;
	}
	
	/**
	 * Converts an official push into an entry: innertype 1 uses the card layout with title,
	 * anything else the plain layout with mTitle. The entry is appended at the bottom and the
	 * messages are marked read; pageOffset does not change.
	 */
	private void addPushMessage(BasePushMessage message){
		if(message != null && message instanceof PushOfficialBean){
			PushOfficialBean pushBean = (PushOfficialBean)message;
			OfficalMessageEntry entry = new OfficalMessageEntry();
			entry.contents = pushBean.contents;
			entry.scheme = pushBean.scheme;
			entry.mText = pushBean.mText;
			entry.cover = pushBean.cover;
			entry.innertype = pushBean.innertype;
			if(entry.innertype == 1){
				entry.viewType = 1;
				entry.title = pushBean.title;
			}else{
				entry.viewType = 0;
				entry.title = pushBean.mTitle;
			}
			entry.status = pushBean.status;
			entry.showTime = TimeUtils.formatMessageTime(pushBean.mTime);
			adapter.addEntry(entry);
			PushDataManager.getInstance().markOfficalMessagesRead();
		}
	}
	
	@SuppressWarnings("unused")
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(BasePushMessage pushMessage) {
		// Events arriving after the activity is destroyed are ignored.
		if (destroyed) {
			return;
		}
		// Only these four push types are added to the list; others fall through.
		switch (pushMessage.mType) {
		case 25:
		case 28:
		case 118:
		case 10001:
			addPushMessage(pushMessage);
			break;
		}
	}

}
