/*
 * A LinearLayout that works out keyboard events in a chat screen from changes in the height it is
 * measured with, then resizes and shows or hides a face-and-more panel and a transparent top area.
 * After inflation, a one-shot pre-draw listener records the screen size and the window's visible
 * frame. Only after that does onMeasure compare each height spec with the previous one. A change
 * of at most about a quarter of the visible height counts as the virtual key bar. A larger shrink
 * counts as the soft keyboard opening, and a larger growth as it closing, which fills the freed
 * height with the panel.
 */
package com.qihoo.qchatkit.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.qihoo.qchatkit.config.Constant;
import com.qihoo.qchatkit.push.ALog;

public class KeyBoardOutView extends LinearLayout {

	/**
	 * 主动滑动开关*/
	private boolean ScrollView_Mark=true;
	
	Context mContext;
	/**
	 * 聊天界面宽度*/
	int AbleViewWidth;
	/**
	 * 聊天界面高度*/
	int AbleViewHeight;
	
	/**
	 * Visible frame from the last countWH call; in landscape, deal_ChatViewType reads its bottom
	 * to recompute VirtualKeyBarHeight.
	 */
	Rect AbleViewRect=null;
	/**
	 * 状态栏高度*/
	int StatusBarHeight;
	/**
	 * 屏幕宽度*/
	int ScreenWidth;
	/**
	 * 屏幕高度*/
	int ScreenHeight;
	/**
	 * 虚拟键盘高度*/
	int VirtualKeyBarHeight;
	
	/**
	 * -1 means there is no height to apply; setFaceAndMore sizes the panel from this only when it
	 * differs from -1.
	 */
	int SoftKeyHeight=-1;
	 
	 private View FaceAndMore = null;
	 
	 private ViewTreeObserver vto = null;
	 
	 private ViewTreeObserver.OnPreDrawListener mOnPreDrawListener=null;
	 
	 /**
	  * Set by the first pre-draw. Until then onMeasure only records the spec and measures
	  * normally, so detection starts once the screen sizes are known.
	  */
	 boolean OnPreDrawListener_mark=false;
	 
		/**
		 * Null until setChatViewType is called; deal_ChatViewType treats null like any type that
		 * is neither portrait nor landscape.
		 */
		Constant.ChatViewType mChatViewType;
		/**
		 * 希望聊天界面的最大高度*/
		int hopeHeight=-1;
		/**
		 * 顶部透明点击区域*/
		View TopView=null;
		/**
		 * 
		 * 外部为TopView设置点击操作*/
		Runnable TopTransparentClickRunnable=null;
		
		/**
		 * 底部虚拟键盘+相应布局是否舒适可见*/
		boolean FaceAndMoreState=false;
		
	 /**
	  * 带着表情更多软键盘高度直接跳到全面*/
	 boolean HeightFixedFull_Mark=false;
	 /**
	  * 虚拟键盘弹出+相应布局后进行高度微调
	  */
	 boolean HeightMatchFull_Mark=false;
	
	/**
	 * 随TopView一起显示隐藏的背景*/
	public View BgMiddle;
	

	/**
	 * The context is cast to Activity, so it must be one. The listener removes itself inside its
	 * first call, which makes countWH run once per inflation, after the view has been laid out.
	 */
	private void init(final Context context) {
		mContext=context;
		
	    Rect r = new Rect();
	    ((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
	   
	    ALog.i("wjw02", "--MyScrollView--init----left-->>"+r.left);
	    ALog.i("wjw02", "--MyScrollView--init-----top-->>"+r.top);
	    ALog.i("wjw02", "--MyScrollView--init---right-->>"+r.right);
	    ALog.i("wjw02", "--MyScrollView--init--bottom-->>"+r.bottom);
	    
	    ALog.i("wjw02", "--MyScrollView--init--KeyBoardOutView.this.getLayoutParams()-->>"+KeyBoardOutView.this.getLayoutParams());
		
		mOnPreDrawListener=new ViewTreeObserver.OnPreDrawListener() {  
	        boolean hasMeasured=false;  
	        @Override
	        public boolean onPreDraw() {
				if (!hasMeasured) {
					hasMeasured=true;
					OnPreDrawListener_mark=true;
					
					countWH("PreDrawListener");
					 
					// The observer is fetched again because the one stored at registration may no
					// longer be alive, and removing a listener from a dead observer throws.
					vto=getViewTreeObserver();
					 vto.removeOnPreDrawListener(mOnPreDrawListener);
				}
	            return true;//如果为false 绘制就不会执行;
	        }  
	    };
	    
	    
	    vto = getViewTreeObserver();
	    
	    vto.addOnPreDrawListener(mOnPreDrawListener);

	   
	}

	/**
	 * Records the screen size with the shorter side as width, the visible frame, and the status
	 * bar and key bar heights derived from them, then lets deal_ChatViewType adjust these values.
	 * Example: a 1080x2340 screen with frame top 80 and bottom 2200 gives AbleViewHeight 2120,
	 * StatusBarHeight 80 and VirtualKeyBarHeight 140.
	 */
	private void countWH(String have) {
		ALog.i("wjw02", "--MyScrollView--countWH--KeyBoardOutView.this.getLayoutParams()-->>"+KeyBoardOutView.this.getLayoutParams());
		
		
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		if(width>height){
			int exchange=width;
			width=height;
			height=exchange;
		}
		ScreenWidth=width;
		ScreenHeight=height;
		
		Rect r = new Rect();
		AbleViewRect=r;
		((Activity) getContext()).getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
		
	    ALog.i("wjw02", "--KeyBoardOutView--countWH--"+have+"----left-->>"+r.left);
	    ALog.i("wjw02", "--KeyBoardOutView--countWH--"+have+"-----top-->>"+r.top);
	    ALog.i("wjw02", "--KeyBoardOutView--countWH--"+have+"---right-->>"+r.right);
	    ALog.i("wjw02", "--KeyBoardOutView--countWH--"+have+"--bottom-->>"+r.bottom);
	    
		
		AbleViewWidth=r.right-r.left;
		AbleViewHeight=r.bottom-r.top;
		StatusBarHeight=r.top;
		
	       VirtualKeyBarHeight=height-r.bottom;
	       
	       ALog.i("wjw02", "--KeyBoardOutView--countWH--"+have+"--AbleViewWidth------->>"+AbleViewWidth);
			ALog.i("wjw02", "--KeyBoardOutView--countWH--"+have+"--AbleViewHeight------>>"+AbleViewHeight);
			ALog.i("wjw02", "--KeyBoardOutView--countWH--"+have+"--StatusBarHeight----->>"+StatusBarHeight);
			
			ALog.i("wjw02", "--KeyBoardOutView--countWH--"+have+"--VirtualKeyBarHeight->>"+VirtualKeyBarHeight);
			ALog.i("wjw02", "--KeyBoardOutView--countWH--"+have+"--this.getWidth()->>"+this.getWidth());
			ALog.i("wjw02", "--KeyBoardOutView--countWH--"+have+"--this.getHeight()->>"+this.getHeight());
			ALog.i("wjw02", "--KeyBoardOutView--countWH--"+have+"--ScreenWidth->>"+ScreenWidth);
			ALog.i("wjw02", "--KeyBoardOutView--countWH--"+have+"--ScreenHeight->>"+ScreenHeight);
	       
		// A frame wider than the shorter screen side is landscape-shaped, so the view's own size
		// is used instead.
		if (AbleViewWidth>ScreenWidth) {
			AbleViewWidth=this.getWidth();
			AbleViewHeight=this.getHeight();
		}
	       
		   deal_ChatViewType();
	}
	
	
	public KeyBoardOutView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public KeyBoardOutView(final Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public KeyBoardOutView(final Context context) {
		super(context);
	}
	
	int last_VirtualKeyBarHeight=0;
	int last_heightMeasureSpec=0;

	@Override
	protected void onMeasure(int widthMeasureSpec, final int heightMeasureSpec) {
		ALog.i("zddz_001", "--KeyBoardOutView--onMeasure--OnPreDrawListener_mark--------------------------------->>"+OnPreDrawListener_mark);
		
		if(OnPreDrawListener_mark){
			
			// In landscape, a spec taller than it is wide is stored as the last spec and measured
			// without any keyboard handling.
			if(mChatViewType==Constant.ChatViewType.LANDSCAPE){
	            
				int width_temp = MeasureSpec.getSize(widthMeasureSpec);
				int height_temp = MeasureSpec.getSize(heightMeasureSpec);
				
				if (width_temp<height_temp) {
					ALog.i("zddz_001", "--KeyBoardOutView--onMeasure--(width_temp<height_temp)-->>");
					last_heightMeasureSpec=heightMeasureSpec;
					super.onMeasure(widthMeasureSpec, heightMeasureSpec);
					return;
				}
			}
			
			// Only the sizes of the measure specs are compared, so a mode change alone does not
			// count as a shrink or growth.
			if (MeasureSpec.getSize(last_heightMeasureSpec)>MeasureSpec.getSize(heightMeasureSpec)) {
				// A spec of 0 is not handled as a shrink, but it still becomes
				// last_heightMeasureSpec below.
				if (heightMeasureSpec==0) {
					ALog.i("zddz_001", "--KeyBoardOutView--onMeasure--压缩--(heightMeasureSpec==0--)>>");
				}else{
					
					now_min_view = MeasureSpec.getSize(heightMeasureSpec);
					now_height_differ=MeasureSpec.getSize(last_heightMeasureSpec)-MeasureSpec.getSize(heightMeasureSpec);
					
					ALog.i("zddz_001", "--KeyBoardOutView--onMeasure--压缩--now_height_differ-->>"+now_height_differ);
					ALog.i("zddz_001", "--KeyBoardOutView--onMeasure--压缩--height-->>"+now_min_view);
					
					// Example: with AbleViewHeight 2120, a shrink from 2120 to 1980 is 140, and
					// 2120/140=15 is at least 4, so it counts as the key bar. A shrink to 1200 is
					// 920, and 2120/920=2, so it counts as the soft keyboard.
					if (isVirtualKeyBar(now_height_differ)) {
						VirtualKeyBarHeight=now_height_differ;
						isVirtualKeyBar(AbleViewHeight-now_min_view);
						ALog.i("zddz_001", "--KeyBoardOutView--onMeasure--压缩--虚拟键盘弹出-->>");
					}else{
						ALog.i("zddz_001", "--KeyBoardOutView--onMeasure--压缩--软键盘弹出-->>");
						
						// now_key marks a keyboard as open, unless the new height still equals the
						// full visible height.
						now_key=true;
						if (now_min_view==AbleViewHeight) {
							now_key=false;
						}
						
						setFaceAndMoreGone();
						setTopView_Visible(View.GONE);
					}
				}
					
			}else if(MeasureSpec.getSize(last_heightMeasureSpec)<MeasureSpec.getSize(heightMeasureSpec)){
				now_height_differ=MeasureSpec.getSize(heightMeasureSpec)-MeasureSpec.getSize(last_heightMeasureSpec);
				ALog.i("zddz_001", "--KeyBoardOutView--onMeasure--扩大--now_height_differ-->>"+now_height_differ);
				ALog.i("zddz_001", "--KeyBoardOutView--onMeasure--扩大--height-->>"+MeasureSpec.getSize(heightMeasureSpec));
				
				if (isVirtualKeyBar(now_height_differ)) {
					
					// When fixed-full mode and FaceAndMoreState are both set, the view keeps
					// measuring at the old height. last_heightMeasureSpec still advances, so the
					// next comparison starts from the new spec.
					if(HeightFixedFull_Mark&&FaceAndMoreState){
						super.onMeasure(widthMeasureSpec, last_heightMeasureSpec);
						last_heightMeasureSpec = heightMeasureSpec;
						return;
					}
					
					now_min_view = MeasureSpec.getSize(heightMeasureSpec);
					
					int height=MeasureSpec.getSize(heightMeasureSpec);
					isVirtualKeyBar(AbleViewHeight-height);
					
					ALog.i("zddz_001", "--KeyBoardOutView--onMeasure--扩大--虚拟键盘收回-->>");
					
				}else{
					ALog.i("zddz_001", "--KeyBoardOutView--onMeasure--扩大--软键盘收回-->>");
					/**
					 * 收回键盘会联动 显示表情+更多
					 * */
					now_key=false;
					// The panel takes the height the keyboard freed. Example: a shrink to 1200
					// followed by growth to 2120 makes it 920 pixels.
					int size_more=MeasureSpec.getSize(heightMeasureSpec)-now_min_view;
					setFaceAndMoreHeight(size_more);
					setTopView_Visible(View.VISIBLE);
					
					setFaceAndMoreVisible();
					
				}
			}else{
				ALog.i("zddz_001", "--KeyBoardOutView--onMeasure--高度不变-->>");
			}
		}
		
		// Each path that does not return early records this spec for the next comparison.
		last_heightMeasureSpec=heightMeasureSpec;
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/*虚拟键盘弹出与收回判定*/
	private boolean isVirtualKeyBar(final int height){
		ALog.i("zddz_001", "--KeyBoardOutView--isVirtualKeyBar--height-->>"+height);
		ALog.i("zddz_001", "--KeyBoardOutView--isVirtualKeyBar--AbleViewWidth-->>"+AbleViewWidth);
		int current_height=height;
		if (height<=0) {
			current_height=1;
		}
		return AbleViewHeight/current_height>=4;
	}
	
	private boolean isVirtualKeyBar__(final int height){
		ALog.i("zddz_001", "--KeyBoardOutView--isVirtualKeyBar--height-->>"+height);
		ALog.i("zddz_001", "--KeyBoardOutView--isVirtualKeyBar--AbleViewWidth-->>"+AbleViewWidth);
		int current_height=height;
		if (height<=0) {
			current_height=1;
		}
		return AbleViewWidth/current_height>=3;
	}
	
	int now_height_differ;
	int now_min_view;
	
	/**
	 * Applies only a positive height that differs from the panel's current height. It saves that
	 * height under a key chosen by mChatViewType, so each orientation keeps its own value; zero or
	 * negative input changes nothing.
	 */
	public void setFaceAndMoreHeight(int height){
		ALog.i("zddz_001", "--KeyBoardOutView--setFaceAndMoreHeight--height-->>"+height);
		int current_height=FaceAndMore.getHeight();
		if(current_height!=height){
			if (height>0) {
				ViewGroup.LayoutParams linearParams = FaceAndMore.getLayoutParams();
				linearParams.height = height;
				FaceAndMore.setLayoutParams(linearParams);
				
				if (mChatViewType==Constant.ChatViewType.LANDSCAPE) {
					SPUser.putIntValue(mContext, "KeyHeightMark_LANDSCAPE", height);
				}else{
					SPUser.putIntValue(mContext, "KeyHeightMark_PORTRAIT", height);
				}
			}
		}
	}
	
	boolean now_key=false;
	
	/**
	 * Hides the panel only in match-full mode. Fixed-full mode is cleared without touching the
	 * panel.
	 */
	private void setFaceAndMoreGone() {
		ALog.i("zddz_001", "--KeyBoardOutView--setFaceAndMoreGone--HeightFixedFull_Mark-->>"+HeightFixedFull_Mark);
		ALog.i("zddz_001", "--KeyBoardOutView--setFaceAndMoreGone--HeightMatchFull_Mark-->>"+HeightMatchFull_Mark);
		
		if(HeightMatchFull_Mark){
			HeightMatchFull_Mark=false;
			FaceAndMore.setVisibility(View.GONE);
		}

		HeightFixedFull_Mark=false;
	}
	
	/**
	 * In fixed-full mode the panel is shown and the top area hidden. With neither mode set, the
	 * panel goes away; with only match-full mode set, its visibility is left as it is. Both
	 * one-shot flags are then cleared.
	 */
	private void setFaceAndMoreVisible(){
		ALog.i("zddz_001", "--KeyBoardOutView--setFaceAndMoreVisible--HeightFixedFull_Mark-->>"+HeightFixedFull_Mark);
		ALog.i("zddz_001", "--KeyBoardOutView--setFaceAndMoreVisible--HeightMatchFull_Mark-->>"+HeightMatchFull_Mark);
		
		if(HeightFixedFull_Mark){
			FaceAndMore.setVisibility(View.VISIBLE);
			setTopView_Visible(View.GONE);
			
		}else if(!HeightMatchFull_Mark){
			FaceAndMore.setVisibility(View.GONE);
		}

		
		
		HeightMatchFull_Mark=false;
		HeightFixedFull_Mark=false;
	}
	
	/**
	 * Arms the one-shot flag that makes the next keyboard close show the panel, and stretches this
	 * view to MATCH_PARENT.
	 */
	public void setHeightFixedFull(){
		HeightFixedFull_Mark=true;
		
		ViewGroup.LayoutParams params = this.getLayoutParams();
        
        params.height = 1842;
        
        
        params.height = LayoutParams.MATCH_PARENT;
        
        this.setLayoutParams(params);
	}
	
	/**
	 * Makes the same stretch, but this flag hides the panel when a keyboard opens and leaves it
	 * unchanged when the keyboard closes.
	 */
	public void setHeightMatchFull(){
		HeightMatchFull_Mark=true;
		
		ViewGroup.LayoutParams params = this.getLayoutParams();
        
        params.height = LayoutParams.MATCH_PARENT;
       
        
        this.setLayoutParams(params);
	}
	
	public int getAbleViewWidth() {
		return AbleViewWidth;
	}
	
	public void setTopTransparentClick(Runnable TopRunnable){
		TopTransparentClickRunnable=TopRunnable;
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// init runs only from here, so a view that is built in code and never inflated never
		// starts tracking.
		init(this.getContext());
	}
	
	/**
	 * 初始化 影响聊天流各部件大小排布
	 * */
	public void setChatViewType(Constant.ChatViewType ChatViewType,int height) {
		ALog.i("wjw02", "--KeyBoardOutView--setChatViewType--mChatViewType-->>"+ChatViewType);
		ALog.i("wjw02", "--KeyBoardOutView--setChatViewType--KeyBoardOutView.this.getLayoutParams()-->>"+KeyBoardOutView.this.getLayoutParams());
		
		mChatViewType=ChatViewType;
		// hopeHeight is read on the first pre-draw; the top area gets AbleViewHeight minus this
		// value.
		hopeHeight=height;
		
		if (ChatViewType!=Constant.ChatViewType.PORTRAIT) {
			ChatViewType=Constant.ChatViewType.LANDSCAPE;
		}
		
	}
	
	 /**
	  * Must be called before any keyboard change is measured, because the panel is resized and
	  * shown through this reference.
	  */
	 public void setFaceAndMore(View view) {
		 FaceAndMore=view;
		 
		if (SoftKeyHeight!=-1) {
			setFaceAndMoreHeight(SoftKeyHeight);
		}
	}
	
	

	/**
	 * 按聊天界面类型校正屏幕尺寸与虚拟键盘高度，其余类型在顶部加透明点击区域
	 * */
	public void deal_ChatViewType() {
		ALog.i("wjw02", "--KeyBoardOutView--deal_ChatViewType--mChatViewType-->>"+mChatViewType);
		// Portrait needs no change. Landscape re-sorts the screen sizes and recomputes the key bar
		// from the frame. Any other type, including unset, gets a transparent clickable view
		// inserted at index 0. Example: AbleViewHeight 2120 and hopeHeight 1400 give a 720-pixel
		// top area.
		if(mChatViewType!=Constant.ChatViewType.PORTRAIT){
			if (mChatViewType==Constant.ChatViewType.LANDSCAPE) {
				if (ScreenWidth>ScreenHeight) {
					int exchange=ScreenWidth;
					ScreenWidth=ScreenHeight;
					ScreenHeight=exchange;
				}
				
				if(AbleViewRect!=null){
					VirtualKeyBarHeight=ScreenHeight-AbleViewRect.bottom;
				}
				
			}else{
				VirtualKeyBarHeight=0;
				TopView=new View(getContext());
				LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AbleViewHeight-hopeHeight);
				TopView.setLayoutParams(linearParams);
				
				TopView.setBackgroundColor(Color.argb(0,  0, 0, 0));
				this.addView(TopView,0);
				
			    TopView.setOnClickListener(new OnClickListener(){
			        @Override
			        public void onClick(View v) {
			        	if (TopTransparentClickRunnable!=null) {
			        		TopTransparentClickRunnable.run();
						}
			        }
			    });
			}
		}
	}
	
	/**
	 * A show request made while no keyboard is open shows the panel at once and resets the flag.
	 * The flag therefore stays true only for a request made while a keyboard is open.
	 */
	public void setFaceAndMoreState(boolean state){
		FaceAndMoreState=state;
		
		if(state&&!now_key){
			FaceAndMore.setVisibility(View.VISIBLE);
			FaceAndMoreState=false;
			setTopView_Visible(View.GONE);
		}
	}
	
	public boolean getFaceAndMoreState(){
		return FaceAndMoreState;
	}

	/**
	 * BgMiddle follows TopView only for the types that create TopView.
	 */
	public void setTopView_Visible(int state) {
		if (TopView!=null) {
			TopView.setVisibility(state);
			if(BgMiddle!=null){
				BgMiddle.setVisibility(state);
			}
		}
	}

	public void deal_BackPressed() {
		setTopView_Visible(View.VISIBLE);
	}
}
