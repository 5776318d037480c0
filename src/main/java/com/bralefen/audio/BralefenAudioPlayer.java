/*
 * Plays audio urls through a native BaseMediaCtrl, either as a shared player from getInstance or
 * as separate instances. play opens the controller on first use, stops whatever is playing and
 * starts the url with attributes built from the silence and codec settings, while stop only
 * pauses. The inner StateListener receives the controller's callbacks, resets it on completion or
 * error and forwards events to playStateListener when one is set. On completion a looping player
 * replays its url; otherwise the controller is released, and a shared player also clears the
 * instance so getInstance builds a fresh one.
 */
package com.bralefen.audio;

import android.text.TextUtils;

import com.audiocap.audiocap;
import com.bralefen.editvideo.sdk.BaseMediaCtrl;
import com.bralefen.editvideo.sdk.UIInterface;
import com.utils.base.UrlAttr;

import java.util.concurrent.atomic.AtomicBoolean;

public class BralefenAudioPlayer {
	//实例
	private static BralefenAudioPlayer instance;
	/**
	 * singleton decides what completion tears down: true goes through the static release(), false
	 * releases only this player's controller.
	 */
	public BralefenAudioPlayer(boolean singleton){
		this.singleton=singleton;
	}
	/**
	 * Lazily creates the shared player flagged as singleton; after release() clears it, the next
	 * call builds a new one.
	 */
	public static BralefenAudioPlayer getInstance(){
		if(instance==null){
			instance=new BralefenAudioPlayer(true);
		}
		return instance;
	}

	private boolean singleton=true;
	private boolean playing=false;//记录播放状态
	private boolean silence=false;//是否静音播放
	private boolean looping=false;//是否循环播放
	private boolean preparing;
	private int position;
	private int progress= 0;
	private String url=null;

	//底层  c实例
	private BaseMediaCtrl mediaCtrl=null;
	private StateListener listener=null;
	private int codecStyle=0;

	// 播放音频状态监听回调
	private OnPlayStateListener playStateListener = null;

	//初始化
	private void initCtrl() {
		// Runs only when no controller exists, so repeated play calls reuse one opened controller.
		if (mediaCtrl == null) {
			mediaCtrl = new BaseMediaCtrl();
			listener = new StateListener(null);

			// init
			int ret = mediaCtrl.open(0, codecStyle);
			// If init fails, the controller is dropped so a later play can create it again.
			if (ret < 0) {
				mediaCtrl = null;
				return;
			}

			mediaCtrl.setListener(listener);
		}
	}

	//释放
	public synchronized static void release(){
		// Class-level lock; it acts only on the shared instance, so getInstance afterwards returns
		// a new player with no controller.
		if(instance!=null){
			//是否停止放在C层
			if(instance.mediaCtrl!=null){
				instance.mediaCtrl.release();
				instance.mediaCtrl=null;
			}
			instance=null;
		}

	}

	private UrlAttr buildAttr(int m_nMediaStyle,String m_pUrl){
		UrlAttr attr=new UrlAttr();
		UrlAttr.Url_Attr_Info info=attr.query_info();
		// The native attribute takes the silence flag as an int 1 or 0.
		if(silence) {
			info.m_bIsSilence = 1;
		}else{
			info.m_bIsSilence = 0;
		}
		info.m_nCodecStyle=codecStyle;
		info.m_nMediaStyle = m_nMediaStyle;
		info.m_bPlayCapOlay = 1;
		info.m_pUrl = m_pUrl;
		attr.Invalid();
		return attr;
	}

	/**
	 * Registered on the controller in initCtrl; as an inner class it reads and writes the
	 * enclosing player's state.
	 */
	public class StateListener implements UIInterface {
		AtomicBoolean pendingFrame=new AtomicBoolean(false);

		public StateListener(audiocap audioCap) {}

		@Override
		public void g(BaseMediaCtrl mediaCtrl, int position) {}
		@Override
		public void onPrepared(BaseMediaCtrl mediaCtrl) {
			if(playStateListener!=null){
				playStateListener.onPrepared();
			}
		}

		@Override
		public boolean c() {
			return true;
		}

		@Override
		public void e(BaseMediaCtrl mediaCtrl, int position) {}

		/**
		 * Leaves the reporting controller stopped at position 0 and clears preparing.
		 */
		private void resetCtrl(BaseMediaCtrl mediaCtrl){
			if(mediaCtrl==null){
				return;
			}
			mediaCtrl.stop();
			mediaCtrl.seekTo(0);
			preparing=false;
		}

		@Override
		public void onCompletion(BaseMediaCtrl mediaCtrl) {
			resetCtrl(mediaCtrl);
			position=0;
			playing=false;
			preparing=false;
			// Looping skips all release work and restarts the same url through play, which reuses
			// the open controller.
			if(looping){
				// Looping stops the finished playback, then replays the same url.
				stop();
				play(url);
			}else{
				if(singleton){
					release();
				}else{
					// A non-shared player drops only its own controller; the next play reopens one
					// through initCtrl.
					if(BralefenAudioPlayer.this.mediaCtrl!=null){
					    BralefenAudioPlayer.this.mediaCtrl.release();
					    BralefenAudioPlayer.this.mediaCtrl=null;
					}
				}
				// Listener events fire only for media style 0, reporting progress as both current
				// and total before onComplete.
				if(playStateListener!=null&&mediaCtrl.getMediaStyle()==0) {
					playStateListener.onProgress(progress, progress);
					playStateListener.onComplete();
				}
			}
		}

		@Override
		public void onError(BaseMediaCtrl mediaCtrl, int what, int extra) {
			resetCtrl(mediaCtrl);
			if(playStateListener!=null){
				playStateListener.onError(what,extra);
			}
		}

		@Override
		public void h(BaseMediaCtrl mediactrl, int s, int progress) {
			if(pendingFrame.get()){
				f(mediactrl, s, progress);
			}
			// While the player is marked not playing, each progress callback pauses the controller
			// again, so playback stays held after stop().
			if(mediactrl!=null){
				if(!isPlaying()){
					mediactrl.pause();
				}
			}
		}

		@Override
		public void f(BaseMediaCtrl mediactrl, int s, int progress) {}

		@Override
		public void onSeekComplete() {
			if(playStateListener != null){
				playStateListener.onSeekComplete();
			}
		}
	};

	// 监听接口
	public interface OnPlayStateListener {
		void onPrepared();
		void onComplete();
		void onError(int what, int extra);
		void onProgress(int current, int total);
		void onSeekComplete();
	}

	public void setLooping(boolean looping) {
		this.looping=looping;
	}

	public boolean isPlaying() {
		return playing;
	}

	/** The source that play() plays. */
	public void setDataSource(String url) {
		this.url = url;
	}

	public void play() {
		play(url);
	}

	/** Stops the shared player, if there is one. */
	public static void stopPlay() {
		if (instance != null) {
			instance.stop();
		}
	}

	public void play(String url) {
		//preparing状态下一样执行播放和停止
		initCtrl();
		// initCtrl runs before this check, so an empty url still opens the controller but plays
		// nothing and keeps the previous url.
		if (TextUtils.isEmpty(url))
			return;
		this.url=url;
		if(mediaCtrl!=null) {
			// Stopping first lets a new url replace one already playing.
			mediaCtrl.stop();
			UrlAttr attr = buildAttr(mediaCtrl.getMediaStyle(), this.url);
			mediaCtrl.play(attr);
			// Marked playing as soon as play is issued, before onPrepared arrives.
			playing=true;
		}
    }

	public boolean stop() {
		//preparing状态下一样执行播放和停止
		if(mediaCtrl!=null){
			// Pauses rather than stops, so the controller stays open; the method returns false
			// only when no controller exists.
			mediaCtrl.pause();
			playing=false;
			return true;
		}
		return false;
	}

}
