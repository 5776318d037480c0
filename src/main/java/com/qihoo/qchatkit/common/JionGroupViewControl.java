/*
 * Builds a screen that lists requests to join the current user's groups, loads them page by page
 * through QChatKitAgent, and lets the user accept a request (tap) or delete it (long press). The
 * constructor inflates the layout, wires listeners and attaches an empty adapter; onCreate then
 * shows a loading dialog and asks for the first page. MyQChatCallback parses each JSON reply and
 * posts the result to mHandler, where deal_GetApplyJoinListBack replaces the rows (offset 0) or
 * appends them. The isLoadingJoinList flag is shared by list, accept and delete requests, so only
 * one runs at a time. After onDestroy sets its flag, late callbacks return early.
 */
package com.qihoo.qchatkit.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.didiglobal.booster.instrument.ShadowToast;
import com.bralefen.env.AppEnvLite;
import com.bralefen.network.HttpUtilsLite;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.utils.ToastUtils;
import com.qihoo.qchat.model.QChatCallback;
import com.qihoo.qchat.model.QHGroup;
import com.qihoo.qchat.model.QHGroupMember;
import com.qihoo.qchatkit.ImageUtils;
import com.qihoo.qchatkit.R;
import com.qihoo.qchatkit.agent.QChatKitAgent;
import com.qihoo.qchatkit.appintf.net.AsyncNetHelper;
import com.qihoo.qchatkit.config.Constant;
import com.qihoo.qchatkit.dialog.ButtonListDialog;
import com.qihoo.qchatkit.dialog.LoadingDialog;
import com.qihoo.qchatkit.push.ALog;
import com.qihoo.qchatkit.utils.GlobalUtils;
import com.qihoo.qchatkit.utils.Tools;
import com.qihoo.qchatkit.view.ImChatListview;
import com.qihoo.qchatkit.view.RefreshAbsListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JionGroupViewControl {
	
	/**
	 * Root view inflated from activity_jiongroup and handed to the host by getLayout; in
	 * PORTRAIT_VIEW a spacer view is inserted at index 0.
	 */
	LinearLayout RootFrameLayout;
			
	ImChatListview listView ;
	/**
	 * Container that holds the list; its height decides footer refresh, and setViewNull swaps its
	 * children for the empty-state layout.
	 */
	FrameLayout ListviewOut ;
	JionGroupAdapter mJionGroupAdapter ;
	/**
	 * Pixel heights compared in deal_FootRefresh: the container height is cached on first draw and
	 * re-read on each touch, and the row height is set once in initSize.
	 */
	int ListviewOut_height ;
	int Item_height ;
	/**
	 * When true, fixed sample rows are used alongside or instead of server data; it starts false
	 * and onCreate forces it false on debuggable builds.
	 */
	boolean test_mark = false ;
	
	Activity mActivity = null ;
	Constant.ChatViewType mChatViewType = null ;
	/**
	 * Target content height in pixels, -1 from the three-argument constructor; it sizes the top
	 * spacer and is passed to LoadingDialog.
	 */
	int hopeHeight = -1;
	
	View TopView ;
	/**
	 * Run when the top spacer is tapped (PORTRAIT_VIEW only).
	 */
	Runnable TopTransparentClickRunnable ;
	
	
	/**
	 * Back and close callbacks; when the close callback is null the activity is finished, but when
	 * the back callback is null in a non-PORTRAIT view nothing happens.
	 */
	Runnable BackLeftClickRunnable = null ;
	Runnable CloseRightClickRunnable = null ;
	
	private TextView txt_title;
	
	
	/**
	 * Shared by setTopViewHeight and initSize. initSize assigns its listener last, so when it
	 * later removes mOnPreDrawListener it removes itself.
	 */
	private ViewTreeObserver vto = null ;	
	private ViewTreeObserver.OnPreDrawListener mOnPreDrawListener = null ; 	
	boolean OnPreDrawListener_mark = false ;
	
	LoadingDialog mLoadingDialog ;
	/**
	 * Busy flag set before any list, accept or delete request and cleared in its result runnable;
	 * while set, new requests of all three kinds return at once.
	 */
	boolean isLoadingJoinList = false ;
	
	public final static int JoinRequestListSize = 20 ;
	/**
	 * Paging cursor: more and offset are copied from each server reply, and offset is sent back on
	 * the next footer refresh.
	 */
	boolean more = true ;
	int offset = 0 ;
	
	/**
	 * One callback instance is reused for every page request; onDestroy sets it to null.
	 */
	private MyQChatCallback qChatCallback = new MyQChatCallback();
	
	/**
	 * Handles a page of join requests: parses the JSON on the calling thread, then posts all list
	 * and adapter updates to mHandler.
	 */
	private class MyQChatCallback extends QChatCallback {
		/**
		 * Offset of the request in flight, set by asyncGetApplyJoinList just before sending; 0
		 * tells the result code to replace rows instead of appending.
		 */
		public long offset;
		@Override
		public void onSuccess(Object data) {
			if(onDestroy) {
				return;
			}
			try {
				ALog.i("wjw02","--JionGroupViewControl--asyncGetJoinRequestList--onSuccess-->>"+data);
				// The reply must be a JSON string; a failed cast or bad JSON lands in the catch
				// block and its failure toast.
				String map_data = (String) data;
				JSONObject JsonObject=new JSONObject(map_data);                
				{					
					// getBoolean throws when "more" is missing, which also goes to the catch
					// block; optInt yields 0 for a missing "offset".
					more = JsonObject.getBoolean("more") ;	 
					JionGroupViewControl.this.offset = JsonObject.optInt("offset");
					// optJSONArray returns null for a missing "apply_list", so the length() call
					// in the loop throws and the catch path runs.
					JSONArray ApplyListArray = JsonObject.optJSONArray("apply_list") ;				
					final List<JionGroupData> JionGroupDataList = new ArrayList<JionGroupData>() ;
										
					for(int nn=0;nn<ApplyListArray.length();nn++){
						JSONObject JsonItem = ApplyListArray.getJSONObject(nn) ;				
						JionGroupData mJionGroupData = new JionGroupData() ;
						// Missing ids and times default to -1 and a missing name to the text "-1";
						// avatar and group name default to empty.
						mJionGroupData.uid = JsonItem.optLong("uid",-1) ;
						mJionGroupData.gid = JsonItem.optLong("gid",-1) ;
						mJionGroupData.nickname = JsonItem.optString("name","-1") ;
						mJionGroupData.apply_time = JsonItem.optLong("apply_time",-1) ;
						mJionGroupData.status = JsonItem.optInt("status",-1) ;
						mJionGroupData.avatar = JsonItem.optString("avatar","") ;
						mJionGroupData.groupName = JsonItem.optString("gname", "") ;						
						JionGroupDataList.add(mJionGroupData) ;	
					}		
					
					// Ten sample rows (uid 1000..1009, gid 2000..2009, status 0) are appended to
					// the parsed ones.
					if(test_mark){
						for(int nn=0;nn<10;nn++){
							JionGroupData mJionGroupData = new JionGroupData() ;
							mJionGroupData.uid = 1000+nn ;
							mJionGroupData.gid = 2000+nn ;
							mJionGroupData.nickname = ""+(2000+nn) ;
							mJionGroupData.apply_time = System.currentTimeMillis() ;
							mJionGroupData.status = 0 ;
							mJionGroupData.avatar = "" ;
							JionGroupDataList.add(mJionGroupData) ;	
						}
					}
					
					// The list is built before posting and captured by the runnable, so the
					// adapter is touched only when the handler runs it, after another onDestroy
					// check.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if(onDestroy) {
								return;
							}

							isLoadingJoinList = false;							
							ProgressBarDismiss();	
							
							ALog.i("wjw02","--JionGroupViewControl--asyncGetJoinRequestList--onSuccess--ok--11-->>");	
							// The request's own offset is passed, not the new server offset, so a
							// first-page reply replaces rows and any later page appends.
							deal_GetApplyJoinListBack(MyQChatCallback.this.offset, JionGroupDataList);	
							ALog.i("wjw02","--JionGroupViewControl--asyncGetJoinRequestList--onSuccess--ok--last-->>");	
						}
					});			
					
					
					
				}	
						
				}catch (Exception e) {
					ALog.i("wjw02","--JionGroupViewControl--asyncGetJoinRequestList--onSuccess--ok--Exception-->>"+e);	
			    	// Cleared here as well as in the posted runnable, so a skipped runnable cannot
			    	// leave new requests blocked.
			    	isLoadingJoinList = false;
			    	// With test_mark, sample rows are posted first, and the failure toast below is
			    	// still posted after them.
			    	if(test_mark){
			    		if(onDestroy) {
							return;
						}
			    		
			    		mHandler.post(new Runnable() {
							@Override
							public void run() {		
								if(onDestroy) {
									return;
								}
								
								List<JionGroupData> JionGroupDataList = new ArrayList<JionGroupData>() ;
								
								for(int nn=0;nn<10;nn++){
									JionGroupData mJionGroupData = new JionGroupData() ;
									mJionGroupData.uid = 1000+nn ;
									mJionGroupData.gid = 2000+nn ;
									mJionGroupData.nickname = ""+(2000+nn) ;
									mJionGroupData.apply_time = System.currentTimeMillis() ;
									mJionGroupData.status = 0 ;
									mJionGroupData.avatar = "" ;
									JionGroupDataList.add(mJionGroupData) ;	
								}						    		
						    	
						    	isLoadingJoinList = false;							
								ProgressBarDismiss();								
								
								deal_GetApplyJoinListBack(MyQChatCallback.this.offset, JionGroupDataList);					    	
							}
						});		
			    	}	
			    	if(onDestroy) {
						return;
					}
			    	
			    	mHandler.post(new Runnable() {
						@Override
						public void run() {			
							if(onDestroy) {
								return;
							}
							
							isLoadingJoinList = false;
							
							ShadowToast.show(ShadowToast.makeText(mActivity, "获取数据失败", Toast.LENGTH_LONG));
							
							ProgressBarDismiss();						
							
							// Both branches end the header and footer refresh animations the same
							// way for first and later pages.
							if(MyQChatCallback.this.offset==0){
								listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
								listView.setHeaderRefreshFinish(true);
								listView.setFooterRefreshFinish();
							}else{
								listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
								listView.setHeaderRefreshFinish(true);
								listView.setFooterRefreshFinish();
							}							
						}
					});
				}
		}

		@Override
		public void onError(int error_code, final String error_msg) {
			if(onDestroy) {
				return;
			}
			
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if(onDestroy) {
						return;
					}
					
					isLoadingJoinList = false;					
					
			
					String error_msg_ = error_msg ;
					// An empty server message falls back to the generic retry-later string.
					if(TextUtils.isEmpty(error_msg_)){
						error_msg_ = StringUtilsLite.getString(R.string.request_failure_retry_again_later) ;
					}
					ShadowToast.show(ShadowToast.makeText(mActivity, error_msg_, Toast.LENGTH_LONG));						
					ProgressBarDismiss();	
					
					
					
					if(MyQChatCallback.this.offset==0){							
						
						listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
						listView.setHeaderRefreshFinish(true);
						listView.setFooterRefreshFinish();
					}else{
						listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
						listView.setHeaderRefreshFinish(true);
						listView.setFooterRefreshFinish();
					}
				}
			});
		}
	}
	
	/**
	 * Sends one page request unless another request is running. Offset 0 resets more to true;
	 * otherwise, when the last reply said no more, it stops the refresh indicators and marks the
	 * footer as no-more without any network call. Example: the server answers more=false; the next
	 * footer pull reaches the !more branch and returns.
	 */
	private void asyncGetApplyJoinList(long offsets){
		ALog.i("wjw02","--JionGroupViewControl--asyncGetApplyJoinList--02-1--->>");
		if(isLoadingJoinList){
			return;
		}
		
		if(offsets==0){
			more = true ;
		}
		if(!more){
			listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
			listView.setHeaderRefreshFinish(true);
			listView.setFooterRefreshFinish();
			listView.setFooterRefreshNoMore(true);
			return ;
		}
		
		isLoadingJoinList = true;
		// The null check covers the callback after onDestroy has cleared it.
		if(qChatCallback != null) {
			qChatCallback.offset = offsets;
		}
		QChatKitAgent.asyncGetJoinRequestList(userId, offsets, JoinRequestListSize, qChatCallback);
	} 
	
	
	boolean test = true ;
	/**
	 * This instance is replaced by initHandler in the constructor, because field initializers run
	 * before the constructor body.
	 */
	WHandler mHandler = new WHandler();	
		
	
	/**
	 * Same as the four-argument constructor with hopeHeight -1.
	 */
	public JionGroupViewControl(Activity mActivity,Constant.ChatViewType mChatViewType,long group_id) {
		this(mActivity,mChatViewType,group_id,-1);
	}
	/**
	 * Order matters: initView inflates the views that setListener, the list setup and initSize
	 * look up, so it must come first. No data is loaded here; onCreate starts the first request.
	 */
	public JionGroupViewControl(Activity mActivity,Constant.ChatViewType mChatViewType,long group_id,int hopeHeight) {
		this.mChatViewType = mChatViewType;
		this.mActivity = mActivity ;
		groupId = group_id;
		this.hopeHeight = hopeHeight;
		
		// Read once; every page request and the role check in getMember use this id.
		this.userId = QChatKitAgent.getUserId();
		
		initHandler();
		initView();
		setListener();

		
		// 默认数据
		listView.setHeaderRefreshEnable(true);
		listView.setFooterRefreshEnable(true);
		
		listView.setFooterRefreshNoMore(false);
		
		
		// Pulling down calls headerRefresh and pulling up calls footerRefresh on the listener
		// defined below.
		listView.setOnRefreshListener(onRefreshListener);
		listView.setScrollBackTime(200);
		listView.setStackFromBottom(false);
		
		// The adapter starts empty and is filled by deal_GetApplyJoinListBack.
		mJionGroupAdapter = new JionGroupAdapter(this.mActivity);
		listView.setAdapter(mJionGroupAdapter) ;
		
		initSize(mActivity);
	}
	
	public void setBackLeftClick(Runnable mRunnable){
		BackLeftClickRunnable = mRunnable ;
	}
	
	public void setCloseRightClick(Runnable mRunnable){
		CloseRightClickRunnable = mRunnable ;
	}
	
	
	public void setTopTransparentClick(Runnable mRunnable){
		TopTransparentClickRunnable = mRunnable ;
	}
	
	/**
	 * Replaces mHandler with a subclass whose handleMessage reads arg1 and discards it; the
	 * runnables handed to post and postDelayed run through it.
	 */
	private void initHandler(){			
		mHandler = new WHandler() {                
          @Override
          public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try{
            	int msg_status = msg.arg1;
            }catch (Exception e) {
    			e.printStackTrace();
    		}
            
          }
        };  
	}
	
	/**
	 * Sets the row height to 68dp, the same value getView gives each row, and registers a one-shot
	 * pre-draw listener that caches the list container's height.
	 */
	private void initSize(Context context){
		Item_height = Tools.dip2px(context, 68);
				
		// The visible display frame is only logged.
		Rect rect = new Rect();
		Window window = ((Activity)context).getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(rect);	
		ALog.i("wjw02","--JionGroupViewControl--initSize----left-->>"+rect.left);		
		ALog.i("wjw02","--JionGroupViewControl--initSize-----top-->>"+rect.top);		
		ALog.i("wjw02","--JionGroupViewControl--initSize---right-->>"+rect.right);		
		ALog.i("wjw02","--JionGroupViewControl--initSize--bottom-->>"+rect.bottom);
		
	
				
		// On the first pre-draw the container has been laid out, so its height is read there and
		// the listener then removes itself.
		mOnPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
			boolean hasMeasured = false;				
			@Override
			public boolean onPreDraw() {
				if (!hasMeasured) {
					hasMeasured = true;
					OnPreDrawListener_mark = true;
					
					ListviewOut_height = ListviewOut.getHeight() ;
					
					vto = ListviewOut.getViewTreeObserver();
					vto.removeOnPreDrawListener(mOnPreDrawListener);
				}
				// Returning true lets the pending draw go ahead.
				return true;
			}
	     };
	     vto = ListviewOut.getViewTreeObserver();
	     vto.addOnPreDrawListener(mOnPreDrawListener);
		
	}
	
	/**
	 * Turns footer refresh on only when the rows overflow the container. Example: with Item_height
	 * 204 px and a 1200 px container, 5 rows (1020) turn it off and 6 rows (1224) turn it on.
	 */
	public void deal_FootRefresh(int item_num){		
		// Re-read on each call, because the cached value from the first draw may be stale.
		ListviewOut_height = ListviewOut.getHeight() ;
		ALog.i("wjw02","--JionGroupViewControl--deal_FootRefresh--item_num-->>"+item_num);
		ALog.i("wjw02","--JionGroupViewControl--deal_FootRefresh--ListviewOut_height-->>"+ListviewOut_height);
		ALog.i("wjw02","--JionGroupViewControl--deal_FootRefresh--Item_height-->>"+Item_height);
		int height_total = Item_height*item_num ;
		ALog.i("wjw02","--JionGroupViewControl--deal_FootRefresh--height_total-->>"+height_total);
		if(height_total>ListviewOut_height){
			listView.setFooterRefreshEnable(true);
		}else{
			listView.setFooterRefreshEnable(false);
		}
		
	}
	
	/**
	 * Inflates the layout and sets up the header for the view type. PORTRAIT_VIEW also takes the
	 * non-PORTRAIT branch, so it gets both the spacer and the close button.
	 */
	private void initView() {
		RootFrameLayout = (LinearLayout) LinearLayout.inflate(mActivity, R.layout.activity_jiongroup, null);
		if(mChatViewType==Constant.ChatViewType.PORTRAIT_VIEW){
			ALog.i("wjw03","--JionGroupViewControl--initView--PORTRAIT_VIEW-->>");
			TopView = new View(mActivity);
			RootFrameLayout.addView(TopView, 0);					
			// The spacer's height is set on the first pre-draw, once the root has a measured
			// height.
			setTopViewHeight();				
			
			TopView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(TopTransparentClickRunnable!=null){
						TopTransparentClickRunnable.run() ;
					}
				}
			});
		}
		
		if(mChatViewType==Constant.ChatViewType.PORTRAIT){
			RootFrameLayout.findViewById(R.id.img_right).setVisibility(View.GONE);
			
			
		}else{
			ALog.i("wjw03","--JionGroupViewControl--initView--not-PORTRAIT-->>");			
			
			RelativeLayout title_right_rel = (RelativeLayout)RootFrameLayout.findViewById(R.id.title_right_rel) ;
			// The container's click listener is cleared, so taps are handled only by the close
			// image.
			title_right_rel.setOnClickListener(null);			
			
			ImageView img_right = (ImageView) RootFrameLayout.findViewById(R.id.img_right);
			img_right.setVisibility(View.VISIBLE);       
			img_right.setImageResource(R.drawable.live_profile_close) ;	
			img_right.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View arg0) {				
					if(CloseRightClickRunnable!=null){
						CloseRightClickRunnable.run();
					}else{
						finishActivity();
					}						
				}
			});
		}
		txt_title = (TextView) RootFrameLayout.findViewById(R.id.txt_title);
		txt_title.setText("群通知");
		
		ListviewOut = (FrameLayout) RootFrameLayout.findViewById(R.id.ListviewOut) ;
		
		listView = (ImChatListview)  RootFrameLayout.findViewById(R.id.list) ;	
		// Each touch-down recomputes whether footer refresh is allowed; returning false leaves
		// scrolling and refresh gestures to the list.
		listView.setOnTouchListener(new View.OnTouchListener() {			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ALog.i("wjw02","--ImChatViewControl--listView.setOnTouchListener--01--event.getAction()-->>"+event.getAction());				
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					int item_num = mJionGroupAdapter.getCount() ;
					deal_FootRefresh(item_num);
				}
				return false ;
			}
		});
		// Also sets first_load_deal, which stops the delayed scroll-to-top queued after the first
		// page from running.
		listView.setDeal_ACTION_DOWN(new Runnable(){			
			public void run(){
				{
					first_load_deal = true ;
					int item_num = mJionGroupAdapter.getCount() ;
					deal_FootRefresh(item_num);
				}
			}
		});
		
		
		txt_title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the title jumps back to the first row.
				listView.setSelection(0);
				listView.setStackFromBottom(false) ;
			}
		});
	}
	
	/**
	 * Back button: in PORTRAIT it finishes the activity; in other view types it runs the back
	 * callback, if one is set.
	 */
	private void setListener() {
		RootFrameLayout.findViewById(R.id.back_lin).setOnClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View v) {
				if (mChatViewType != Constant.ChatViewType.PORTRAIT) {		
					if(BackLeftClickRunnable!=null){
						BackLeftClickRunnable.run();
					}
				} else {					
					finishActivity();
				}
			}
		});
	}
	
	private RefreshAbsListView.OnRefreshListener onRefreshListener = new RefreshAbsListView.OnRefreshListener() {
		@Override
		public void footerRefresh() {
			ALog.i("wjw02","--JionGroupViewControl--footerRefresh--01-->>");
			JionGroupData mJionGroupData_first = null ;
			try{
				
				
				// Paging is skipped while the list is empty; the request uses the offset from the
				// last server reply.
				mJionGroupData_first = mJionGroupAdapter.getLastData() ;
				
				if(mJionGroupData_first==null){
					return ;
				}
				
				
				ALog.i("wjw02","--JionGroupViewControl--asyncGetApplyJoinList--03->>");
				asyncGetApplyJoinList(offset);														
			}catch (Exception e) {
				listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
				listView.setFooterRefreshFinish();
			}				
		}

		@Override
		public void headerRefresh() {
			ALog.i("wjw02","--JionGroupViewControl--headerRefresh--01-->>");
			try{
				
				ALog.i("wjw02","--JionGroupViewControl--headerRefresh--01->>");
				
				
				// Resetting offset to 0 makes asyncGetApplyJoinList reset more and mark the reply
				// as a first page; the footer's no-more state is cleared as well.
				offset = 0 ;	
				listView.setFooterRefreshNoMore(false);
				asyncGetApplyJoinList(offset);
			
				
			}catch (Exception e) {
				listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
				listView.setHeaderRefreshFinish(true);
			}	
		}
	};
	
	
	
	/**
	 * Sizes the top spacer so the rest of the root is hopeHeight tall. Example: a 1800 px root and
	 * hopeHeight 1200 give a 600 px spacer.
	 */
	private void setTopViewHeight() {
		mOnPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
			boolean hasMeasured = false;
			@Override
			public boolean onPreDraw() {
				if (!hasMeasured) {
					hasMeasured = true;
					OnPreDrawListener_mark = true;
								
					if (TopView == null) {
						// Returning false cancels this draw pass; the listener stays registered,
						// and hasMeasured keeps later passes from reaching this code again.
						return false;
					}
										
					int RootFrameLayout_height = RootFrameLayout.getMeasuredHeight();
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,RootFrameLayout_height-hopeHeight);				
					TopView.setLayoutParams(layoutParams);
					
					vto = RootFrameLayout.getViewTreeObserver();
					vto.removeOnPreDrawListener(this);
				}
				
				return true;
			}
		};
		
		vto = RootFrameLayout.getViewTreeObserver();
		vto.addOnPreDrawListener(mOnPreDrawListener);
		
	}
	
	/**
	 * Each call creates a new LoadingDialog and overwrites the field, so the dismiss methods only
	 * reach the most recent dialog.
	 */
	public void ProgressBarShow(String text,int showType,boolean back_key){
		mLoadingDialog = new LoadingDialog(mActivity,hopeHeight);
		mLoadingDialog.show(text);	
	}	
	
	public void ProgressBarDismiss(){
		if(mLoadingDialog != null){
			if(mLoadingDialog.isShowing()){
				mLoadingDialog.dismiss();
			}
		}
	}
	
	/**
	 * Releases the dialog reference only when it was still showing; onDestroy calls this.
	 */
	public void ProgressBarRecycle(){
		if(mLoadingDialog != null){
			if(mLoadingDialog.isShowing()){
				mLoadingDialog.dismiss();
				mLoadingDialog=null;
			}
		}
	}
	
	/**
	 * 结束当前activity
	 */
	public void finishActivity() {
		mActivity.finish();
		// The slide-out animation is set right after finish so it applies to this activity's exit.
		mActivity.overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
	}
	
	public View getLayout() {
		return RootFrameLayout;
	}
	

	/**
	 * Group info fetched by the accept click handler; getMember searches its members.
	 */
	private QHGroup qhGroup = null;
	long groupId;
	long userId;
	

	/**
	 * Returning false lets the host handle the back key itself.
	 */
	public boolean onBackPressed(){
		return false;
	}
	
	public void onCreate(){
		ALog.i("wjw02","--JionGroupViewControl--onCreate-->>");
		// Debuggable builds never use sample rows.
		if(Tools.isApkDebugable(mActivity)) {
			test_mark = false ;
		}			
		if(test_mark){
			List<JionGroupData> JionGroupDataList = new ArrayList<JionGroupData>() ;
			
			for(int nn=0;nn<JoinRequestListSize;nn++){
				JionGroupData mJionGroupData = new JionGroupData() ;
				mJionGroupData.uid = 1000+nn ;
				mJionGroupData.gid = 2000+nn ;
				mJionGroupData.nickname = ""+(2000+nn) ;
				mJionGroupData.apply_time = System.currentTimeMillis() ;
				mJionGroupData.status = 0 ;
				mJionGroupData.avatar = "" ;				
				
				JionGroupDataList.add(mJionGroupData) ;				
			}						    		
	    	
	    	isLoadingJoinList = false;							
			ProgressBarDismiss();	
			
			deal_GetApplyJoinListBack(0, JionGroupDataList);
					
		}else{		
			// Shows the loading dialog, then requests the first page; offset is still 0 on a fresh
			// instance.
			ProgressBarShow("正在请求数据...", 1, true);
			
			asyncGetApplyJoinList(offset);
		}
	}
	
	/**
	 * Must be called when the host closes. It clears the shared callback, sets the flag that
	 * posted runnables check, dismisses the dialog, and removes the pending accept, delete and
	 * list actions from AsyncNetHelper.
	 */
	public void onDestroy(){
		qChatCallback = null;
		onDestroy = true ;
		
		ProgressBarRecycle();
		first_load = false ;
		first_load_deal = true ;
		mHandler.setDo_Notihng();			
		
		AsyncNetHelper.removeAction(AsyncNetHelper.ActionType.AcceptJoinRequest);
		AsyncNetHelper.removeAction(AsyncNetHelper.ActionType.DeleteJoinRequest);
		AsyncNetHelper.removeAction(AsyncNetHelper.ActionType.GetJoinRequestList);
	}
	
	/**
	 * first_load stays true until the first non-empty first page arrives; first_load_deal becomes
	 * true once the user touches the list or the delayed scroll has run, so that scroll happens at
	 * most once.
	 */
	boolean onDestroy = false ;
	boolean first_load = true ;	
	boolean first_load_deal = false ;
	
	/**
	 * Applies a loaded page; last_time is the request offset, where 0 replaces the rows and any
	 * other value appends them. Afterwards footer refresh is turned off until the next touch-down
	 * re-evaluates it, and an empty adapter switches to the empty-state view.
	 */
	private void deal_GetApplyJoinListBack(long last_time,List<JionGroupData> mList) {
		ALog.i("wjw02","--JionGroupViewControl--deal_GetApplyJoinListBack--last_time-2->>"+last_time);
		if(last_time==0){
			listView.setHeaderRefreshFinish(true);
			listView.setFooterRefreshFinish();			
			listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
									
			if(mList.size()>0){
				listView.setStackFromBottom(false);
				mJionGroupAdapter.setData(mList);
				mJionGroupAdapter.notifyDataSetChanged();
				// Reattaching the adapter and selecting row 0 shows the new first page from the
				// top.
				listView.setAdapter(mJionGroupAdapter);	
				listView.setSelection(0);	
				ALog.i("wjw02","--JionGroupViewControl--deal_GetApplyJoinListBack--28-->>");
				if(first_load){
					first_load = false ;
					// 50 ms later the list is moved back to the top, unless a touch has set
					// first_load_deal first.
					mHandler.postDelayed(new Runnable() {					
						@Override
						public void run() {	
							try{
								ALog.i("wjw02","--JionGroupViewControl--deal_GetApplyJoinListBack--postDelayed--first_load_deal-->>"+first_load_deal);
								if(first_load_deal==false){
									first_load_deal = true ;
									listView.setSelection(0);	
								}
							}catch (Exception ex) {
								ex.printStackTrace();
							}
							
						}
					}, 50) ;
				}
				
				
				ALog.i("wjw02","--JionGroupViewControl--deal_GetApplyJoinListBack--29-->>");
			}else{		
				ALog.i("wjw02","--JionGroupViewControl--deal_GetApplyJoinListBack--31-->>");
				// An empty first page still replaces the old rows, so the count below becomes 0
				// and the empty view is shown.
				mJionGroupAdapter.setData(mList);
				ALog.i("wjw02","--JionGroupViewControl--deal_GetApplyJoinListBack--32-->>");
				mJionGroupAdapter.notifyDataSetChanged() ;
				ALog.i("wjw02","--JionGroupViewControl--deal_GetApplyJoinListBack--33-->>");
				
				ALog.i("wjw02","--JionGroupViewControl--deal_GetApplyJoinListBack--34-->>");
			}
		}else{
			// Mode 2 is AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL, so appended rows scroll into
			// view.
			listView.setTranscriptMode(2);		
			listView.setHeaderRefreshFinish(true);
			listView.setFooterRefreshFinish();
			mJionGroupAdapter.addData(mList);
			
			
		}
		ALog.i("wjw02","--JionGroupViewControl--deal_GetApplyJoinListBack--98-->>");
		listView.setFooterRefreshEnable(false);
		ALog.i("wjw02","--JionGroupViewControl--deal_GetApplyJoinListBack--99-->>");
		int neew_num = mJionGroupAdapter.getCount() ;
		if(neew_num>0){
			
		}else{
			setViewNull();
		}
		ALog.i("wjw02","--JionGroupViewControl--deal_GetApplyJoinListBack--last-->>");
	}
	
	/**
	 * Replaces the list container's children, including the list, with the empty-state layout,
	 * centered in the container.
	 */
	private void setViewNull(){
		ALog.i("wjw02","--JionGroupViewControl--setViewNull--01-->>");
		if(ListviewOut!=null){
			ListviewOut.removeAllViews() ;
			ALog.i("wjw02","--JionGroupViewControl--setViewNull--02-->>");
			
			LinearLayout null_linearout = (LinearLayout)LinearLayout.inflate(mActivity, R.layout.activity_jiongroup_null, null);
			ALog.i("wjw02","--JionGroupViewControl--setViewNull--03-->>");
			// Inflating with a null parent leaves layout params null, so the first branch normally
			// creates MATCH_PARENT by WRAP_CONTENT params.
			FrameLayout.LayoutParams layoutParams =  (FrameLayout.LayoutParams) null_linearout.getLayoutParams();
			if(layoutParams==null){
				layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.WRAP_CONTENT);
			}else{
				layoutParams.height = FrameLayout.LayoutParams.WRAP_CONTENT ;
			}
			layoutParams.gravity=Gravity.CENTER;
			null_linearout.setLayoutParams(layoutParams);
			ALog.i("wjw02","--JionGroupViewControl--setViewNull--04-->>");
			ListviewOut.addView(null_linearout);
			ALog.i("wjw02","--JionGroupViewControl--setViewNull--05-->>");
		}
		ALog.i("wjw02","--JionGroupViewControl--setViewNull--last-->>");
	}
	
	/**
	 * Deletes one request after the user confirms in clearApply; on success the row at index is
	 * removed. index is the row position at long-press time.
	 */
	public void asyncDeleteJoinRequest(final int index, final JionGroupViewControl.JionGroupData mJionGroupData) {
		if(isLoadingJoinList){
			return;
		}
		
		isLoadingJoinList = true;
		ProgressBarShow("正在删除数据...", 1, true);
		
		
		QChatKitAgent.asyncDeleteJoinRequest(mJionGroupData.gid, mJionGroupData.uid, new QChatCallback() {

			@Override
			public void onSuccess(Object data) {
				try {
					ALog.i("wjw02","--JionGroupViewControl--asyncDeleteJoinRequest--onSuccess-->>"+data);
					mHandler.post(new Runnable() {
						@Override
						public void run() {
					    	isLoadingJoinList = false;							
							ProgressBarDismiss();	
							
							mJionGroupAdapter.deal_DeleteJoinRequestBack(index);						
						}
					});
				}catch (Exception e) {
					// This catch covers only exceptions raised while logging or posting; the
					// posted runnable also clears the flag and shows a failure toast.
					isLoadingJoinList = false;		
					mHandler.post(new Runnable() {
						@Override
						public void run() {	
							isLoadingJoinList = false;									
							
							ProgressBarDismiss();					
							
							ShadowToast.show(ShadowToast.makeText(mActivity, "请求数据失败", Toast.LENGTH_LONG));
							
						}
					});
				}
			}


			@Override
			public void onError(int errno, final String errmsg) {				
				mHandler.post(new Runnable() {
					@Override
					public void run() {	
						isLoadingJoinList = false;									
						
						ProgressBarDismiss();					
						
						String error_msg = errmsg ;
						if(TextUtils.isEmpty(error_msg)){
							error_msg = StringUtilsLite.getString(R.string.request_failure_retry_again_later) ;
						}
						
						ShadowToast.show(ShadowToast.makeText(mActivity, error_msg, Toast.LENGTH_LONG));
					
					}
				});
			}
		});
	
	}

	/**
	 * Accepts one request after the role check in the click handler. The network check runs before
	 * the busy flag is read, so going offline never sets the flag.
	 */
	public void asyncAcceptJoinRequest(final int index, final JionGroupViewControl.JionGroupData mJionGroupData) {
		if(!HttpUtilsLite.isNetworkAvailable(AppEnvLite.getContext())){
			ToastUtils.showToast(AppEnvLite.getContext(), AppEnvLite.getContext().getResources().getString(
    	            R.string.network_unavailable));
    		return ;
    	}
		
		if(isLoadingJoinList){
			return;
		}
		
		isLoadingJoinList = true;
		ProgressBarShow("正在请求数据...", 1, true);
		
		
		QChatKitAgent.asyncAcceptJoinRequest(mJionGroupData.gid, mJionGroupData.uid, new QChatCallback() {

			@Override
			public void onSuccess(Object data) {
				try {
					ALog.i("wjw02","--JionGroupViewControl--asyncAcceptJoinRequest--onSuccess-->>"+data);
					mHandler.post(new Runnable() {
						@Override
						public void run() {
					    	isLoadingJoinList = false;							
							ProgressBarDismiss();	
							
							// Sets the row's status to 1, so it is redrawn as already accepted.
							mJionGroupAdapter.deal_AcceptJoinRequestBack(index);						
						}
					});
				}catch (Exception e) {
					isLoadingJoinList = false;		
					mHandler.post(new Runnable() {
						@Override
						public void run() {	
							isLoadingJoinList = false;									
							ProgressBarDismiss();					
							
							ShadowToast.show(ShadowToast.makeText(mActivity, "请求数据失败", Toast.LENGTH_LONG));
						}
					});
				}
			}


			@Override
			public void onError(final int errno, final String errmsg) {				
				mHandler.post(new Runnable() {
					@Override
					public void run() {	
						isLoadingJoinList = false;									
						
						ProgressBarDismiss();	
						
						// Error code 3107 gets its own fixed message instead of the server text.
						if(errno==3107){
							ShadowToast.show(ShadowToast.makeText(mActivity, "当前群人数已满，不能加人了哦", Toast.LENGTH_LONG));
						}else{
							String error_msg = errmsg ;
							if(TextUtils.isEmpty(error_msg)){
								error_msg = StringUtilsLite.getString(R.string.request_failure_retry_again_later) ;
							}
							
							ShadowToast.show(ShadowToast.makeText(mActivity, error_msg, Toast.LENGTH_LONG));
						}
					}
				});
			}
		});
	
	}
	
	/**
	 * Shows a confirm dialog whose action deletes the request. With test_mark the row is removed
	 * locally and the dialog is left open.
	 */
	private void clearApply(final JionGroupData mJionGroupData,final int index){
		final ButtonListDialog mButtonListDialog = new ButtonListDialog(mActivity);
				
		mButtonListDialog.show(new Runnable(){
			
			@Override
			public void run(){
				if(test_mark){
					mJionGroupAdapter.deal_DeleteJoinRequestBack(index);	
				}else{
					asyncDeleteJoinRequest(index, mJionGroupData);
					mButtonListDialog.dismiss();
				}
			}
			
		});
	}
	
	/**
	 * Returns the member of qhGroup whose user id equals userId, or null when no group info is
	 * loaded or the user is not listed.
	 */
	private QHGroupMember getMember() {
		if(qhGroup == null) {
			return null;
		}
		QHGroupMember curr = null;
		List<QHGroupMember> members = qhGroup.getMembers();
		for(QHGroupMember one: members) {
			if(one.getUserId() == userId) {
				curr = one;
				break;
			}
		}
		return curr;
	}
	
	/**
	 * One join request from "apply_list". status 0 shows an accept button; 3 and any other value
	 * show two different grey labels with no click action.
	 */
	public static class JionGroupData{		
		public long uid;
		public long gid;
		public String nickname ;
		public String groupName;
		public long apply_time ;
		public int status ;	
		public String avatar ;
	}
		
	/**
	 * Cached child views of one row. position is rewritten on every bind, so a long press on a
	 * recycled row reads its current index.
	 */
	static class ViewHolder {		
    	ImageView head_iv;
		TextView nick;
	    TextView hintText;
	    TextView YesOrNo;
	    FrameLayout out_layout;
	    
	    int position ;
	}
	
	/**
	 * Holds the request rows and builds each row view; its click handlers call back into the outer
	 * class for role checks, accepting and deleting.
	 */
	class JionGroupAdapter extends BaseAdapter {
		private List<JionGroupData> JionGroupDataList = new ArrayList<JionGroupData>();		
		private Context mContext;
		private long mChatId;	
		/**
		 * Last accept button tapped; deal_AcceptJoinRequestBack redraws only after this has been
		 * set.
		 */
		private TextView View_now = null ;	
		
		public JionGroupAdapter(Context mContext1) {
			mContext = mContext1;
		}
		
		public void setData(List<JionGroupData> JionGroupDataList_){
			ALog.i("wjw02","--JionGroupAdapter--setData--Thread.currentThread().getName()-->>"+Thread.currentThread().getName());
			ALog.i("wjw02","--JionGroupAdapter--setData--JionGroupDataList_-->>"+JionGroupDataList_.size());
			
			// Keeps the caller's list object itself, so addData and remove change that list.
			JionGroupDataList = JionGroupDataList_ ;
		}
		
		public void addData(List<JionGroupData> JionGroupDataList_){
			JionGroupDataList.addAll(JionGroupDataList_);
		}
		
		/**
		 * footerRefresh uses this to skip paging when there are no rows.
		 */
		public JionGroupData getLastData() {
			if(JionGroupDataList.size()>0){
				return JionGroupDataList.get(JionGroupDataList.size()-1) ;
			}
			return null;
		}
		
		@Override
		public int getCount() {			
			return JionGroupDataList.size();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public JionGroupData getItem(int position) {
			if(position < 0 || position >= getCount()) {
				return null;
			}
			return JionGroupDataList.get(position);
		}
		
		/**
		 * Same bounds check as getItem: out-of-range positions return null.
		 */
		public JionGroupData getItem_b(int position) {
			if(position < 0 || position >= getCount()) {
				return null;
			}
			return JionGroupDataList.get(position);
		}
				
		
		public void deal_DeleteJoinRequestBack(int index){
			ALog.i("wjw02","--JionGroupAdapter--deal_DeleteJoinRequestBack--index-->>"+index);
			
			// Out-of-range indexes are ignored, e.g. after the rows were replaced while the delete
			// was in flight.
			if(index<0||index>JionGroupDataList.size()-1){
				return ;
			}
			// Footer refresh is turned off after a removal until the next touch-down re-checks
			// whether the rows still overflow.
			listView.setFooterRefreshEnable(false);
			JionGroupDataList.remove(index) ;
			notifyDataSetChanged() ;
		
			if(JionGroupDataList!=null){
				JionGroupDataList.size();
			}
		
		}
		
		public void deal_AcceptJoinRequestBack(int index){
			ALog.i("wjw02","--JionGroupAdapter--deal_AcceptJoinRequestBack--index-->>"+index);
			ALog.i("wjw02","--JionGroupAdapter--deal_AcceptJoinRequestBack--View_now-->>"+View_now);
			
			JionGroupData mJionGroupData = getItem(index) ;
			if(mJionGroupData!=null){
				mJionGroupData.status = 1 ;
			}
			if(View_now!=null){
				notifyDataSetChanged() ;
			}
			
		}
		
		/**
		 * Accept tap: the row index comes from the button's tag. Group info is fetched again to
		 * confirm the user is still an owner or admin before accepting.
		 */
		View.OnClickListener mOnClickListener = new View.OnClickListener() {	
			
			@Override
			public void onClick(View arg0) {
				final int index = (Integer)arg0.getTag();				
				ALog.i("wjw02","--JionGroupAdapter--index-->>"+index);			
				final JionGroupData mJionGroupData = getItem(index) ;				
				if(mJionGroupData!=null){
					View_now = (TextView)arg0 ;
					QChatKitAgent.asyncGetGroupInfo(mJionGroupData.gid, 0, new QChatCallback() {						
						@Override
						public void onSuccess(final Object data) {
							mHandler.post(new Runnable() {								
								@Override
								public void run() {
									// A reply that is not a QHGroup keeps the previously fetched
									// group.
									if(data instanceof QHGroup) {
										qhGroup = (QHGroup)data;
									}
									QHGroupMember member = getMember();
									// When the user is not found among the members, no request is
									// sent and nothing is shown.
									if(member != null) {
										// role 1 and 2: group owner or administrator
										if(member.getRole() == 1 
											|| member.getRole() == 2) {
											asyncAcceptJoinRequest(index, mJionGroupData);
										} else {
											ToastUtils.showToast(AppEnvLite.getContext(),
													"你已经不是群主或管理员了，不能进行此操作了");
										}
									}
								}
							});
							
						}
						
						@Override
						public void onError(int errno, String errmsg) {
							// The error toast is shown from the callback directly, not through
							// mHandler.
							ToastUtils.showToast(AppEnvLite.getContext(), errmsg);
						}
					});
				}
				
			}
		};
		
		View.OnLongClickListener mOnLongClickListener = new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				// The long-click listener is set on the row root, whose tag is the ViewHolder, so
				// position comes from there.
				ViewHolder mViewHolder = (ViewHolder)arg0.getTag();				
				int index = mViewHolder.position;				
				ALog.i("wjw02","--JionGroupAdapter--index-->>"+index);			
				JionGroupData mJionGroupData = getItem(index);
									
				clearApply(mJionGroupData, index) ;
				return true;
			}
		};
		
		View.OnClickListener HeadOnClickListener = new View.OnClickListener() {	
			
			@Override
			public void onClick(View arg0) {	
				// Only PORTRAIT views open the applicant's profile; other view types ignore avatar
				// taps.
				if(mChatViewType != Constant.ChatViewType.PORTRAIT) {
					ALog.i("wjw02","--JionGroupAdapter--HeadOnClickListener--非PORTRAIT不跳-->>");
					return ;
				}
				
				int index = (Integer)arg0.getTag();				
				ALog.i("wjw02","--JionGroupAdapter--index-->>"+index);			
				JionGroupData item = getItem(index) ;				
				if(item!=null){
					// Starts the profile activity by class name and passes the applicant's uid.
					GlobalUtils.throwPackageStartActivity((Activity) mContext, GlobalUtils.packageName, "com.bralefen.profile.ta.PersonalActivity", item.uid);
					GlobalUtils.goActivity((Activity) mContext);
				}
				
			}
		};
		
		
		
		
				
		/**
		 * Binds one row. Views are inflated only when there is nothing to recycle, and click
		 * targets carry the position in their tags so the handlers can find the row.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder mViewHolder;
			if (convertView == null) {
				mViewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_jiongroup_item, null);				
				
				mViewHolder.out_layout = (FrameLayout)convertView;
				ViewGroup.LayoutParams layoutParams =  mViewHolder.out_layout.getLayoutParams();
				// With a null parent the inflated root has no params, so AbsListView params are
				// created with the 68dp height also used in initSize.
				if(layoutParams==null){
					layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							Tools.dip2px(mContext, 68));
				}else{
					layoutParams.height = Tools.dip2px(mContext, 68) ;
				}
				mViewHolder.out_layout.setLayoutParams(layoutParams);
				
				
				
				mViewHolder.head_iv = (ImageView)convertView.findViewById(R.id.head_iv);		
				mViewHolder.nick = (TextView)convertView.findViewById(R.id.nick);
				mViewHolder.hintText = (TextView)convertView.findViewById(R.id.hintText);
				mViewHolder.YesOrNo = (TextView)convertView.findViewById(R.id.YesOrNo);
				
				convertView.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder)convertView.getTag();
			}			
			
			mViewHolder.position = position ;			
						
			mViewHolder.out_layout.setOnLongClickListener(mOnLongClickListener);
				
			JionGroupData mJionGroupData = getItem_b(position) ;
			
				
			ImageUtils.showAvator(mJionGroupData.avatar, mViewHolder.head_iv);
			mViewHolder.head_iv.setTag(position) ;			
			mViewHolder.head_iv.setOnClickListener(HeadOnClickListener);
			
			if(mJionGroupData!=null){
				if(mJionGroupData.status==0){
					mViewHolder.YesOrNo.setText("同意") ;
					mViewHolder.YesOrNo.setTextColor(mContext.getResources().getColor(R.color.color_white_ffffff));
					mViewHolder.YesOrNo.setOnClickListener(mOnClickListener);
					// The accept handler reads this tag as the row index.
					mViewHolder.YesOrNo.setTag(position) ;
					mViewHolder.YesOrNo.setBackgroundResource(R.drawable.shape_rect_ff2398_ff962a_lr_round15_5);
				}else if(mJionGroupData.status==3){
					mViewHolder.YesOrNo.setText("已过期") ;
					mViewHolder.YesOrNo.setTag(position) ;
					mViewHolder.YesOrNo.setTextColor(mContext.getResources().getColor(R.color.color_gray_999999));
					mViewHolder.YesOrNo.setOnClickListener(null);
					mViewHolder.YesOrNo.setBackgroundDrawable(null);
				}else{
					mViewHolder.YesOrNo.setText("已同意") ;
					mViewHolder.YesOrNo.setTag(position) ;
					mViewHolder.YesOrNo.setTextColor(mContext.getResources().getColor(R.color.color_gray_999999));
					mViewHolder.YesOrNo.setOnClickListener(null);
					mViewHolder.YesOrNo.setBackgroundDrawable(null);
				}
			}else{
				mViewHolder.YesOrNo.setOnClickListener(null);
				mViewHolder.YesOrNo.setBackgroundDrawable(null);
			}
			
			
			mViewHolder.nick.setText(mJionGroupData.nickname) ;
			String dysplayName = mJionGroupData.groupName;
			// Group names longer than 10 characters are cut to 9 plus "..."; e.g. a 12-character
			// name shows its first 9, and a 10-character name is shown whole.
			if (null!=dysplayName&&dysplayName.length() > 10) {
				dysplayName = dysplayName.substring(0,9) + "...";
			}
			mViewHolder.hintText.setText(String.format("申请加入群聊\"%s\"",dysplayName));
			
		
			return convertView;
		}
	
	}
	
}
