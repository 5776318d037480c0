/*
 * Supplies the SungMusicManager data source for the list of songs that spectators selected in a
 * room. doRequestData asks KMusicManager for the selected songs with a paging cursor and moves the
 * result onto the main thread. There it reports the result to the callback and either fills or
 * extends the adapter. A SelectHeadView header lets the compere switch song selection on or off:
 * it loads the current switch_allow value, pushes changes back and updates its icon. Load-more is
 * reported as disabled for this list.
 */
package com.bralefen.kmusic.fragment;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;

import com.bralefen.kmusic.KMusicManager;
import com.bralefen.kmusic.adapter.SpectatorSelectedMusicAdapter;
import com.bralefen.kmusic.bean.control.KSetting;
import com.bralefen.kmusic.bean.search.BaseSongBean;
import com.bralefen.kmusic.bean.search.SelectedSongBean;
import com.bralefen.kmusic.callback.KCompereSettingCallBack;
import com.bralefen.kmusic.callback.KSelectedSongMusicCallBack;
import com.bralefen.kmusic.helper.SungMusicManager;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.thread.ThreadUtils;
import com.bralefen.utils.StringUtils;
import com.ixvavan.kuaiya.R;

public class SpectatorSelectedMusicImpl extends SungMusicManager<SelectedSongBean> {

	/**
	 * Created once in the constructor and returned by getAdapter, so the list and doRequestData
	 * share the same instance.
	 */
	SpectatorSelectedMusicAdapter adapter = null;
	
	public SpectatorSelectedMusicImpl(SungMusicFragment fragment, String roomid, String compereId){
		// roomId, compereId and fragment are inherited fields, and createHeadView and
		// doRequestData read them.
		this.roomId = roomid;
		this.compereId = compereId;
		this.fragment = fragment;
		adapter = new SpectatorSelectedMusicAdapter(this.fragment);
	}

	@Override
	public View createHeadView() {
		// A new header is built on each call and bound to this room and compere.
		final SelectHeadView selectHeadView = new SelectHeadView(fragment.getActivity());
		selectHeadView.bind(fragment, roomId, compereId);
		return selectHeadView;
	}
	
	public static class SelectHeadView extends RelativeLayout {
		private View rootView;
		private ImageView toggleView;
		private SungMusicFragment fragment;
		private String roomId;
		private String compereId;
		
		/**
		 * Starts at 1 and is replaced by the server's switch_allow once loadSetting succeeds; any
		 * value other than 1 is shown with the off icon.
		 */
		private int switchAllow = 1; // 是否是起开选歌的状态
		
		public SelectHeadView(Context context) {
			super(context);
		}

		public SelectHeadView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public SelectHeadView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
		}

		private void loadSetting(){
			KMusicManager.getInstance().getCompereSetting(roomId, compereId, new KCompereSettingCallBack() {

				@Override
				public void onFailure(int mResult) {

				}

				@Override
				public void onSuccess(final KSetting settingBean) {
					// The field and icon are updated through post, so the change runs on the
					// view's UI thread.
					post(new Runnable() {
						
						@Override
						public void run() {
							// A null bean or setting keeps the current switchAllow and only
							// refreshes the icon from it.
							if (settingBean != null && settingBean.setting != null){
								switchAllow = settingBean.setting.switch_allow;
							}
							
							if (switchAllow == 1){
								toggleView.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_on_bingbing);
							}
							else {
								toggleView.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_off_bingbing);
							}
						}
					});
				}

			});
		}
		
		private void initToggle(){
			// Inflates into this view itself; bind calls this, so the toggle exists only after a
			// header is bound.
			rootView = LayoutInflater.from(getContext()).inflate(R.layout.a_8, this, true);
			toggleView = (ImageView)rootView.findViewById(R.id.dmx);
			toggleView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					EventAgentWrapper.onEvent(fragment.getActivity(), "k_singer_close_diange");
					// The state flips and the icon updates before the request is sent. A failed
					// request restores the previous state.
					if (switchAllow == 1) {
						switchAllow = 0;
						toggleView.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_off_bingbing);
					}
					else {
						switchAllow = 1;
						toggleView.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_on_bingbing);
					}
					
					// The sent value is captured so the failure handler can tell whether another
					// tap has changed the state since.
					final int requested = switchAllow;
					KMusicManager.getInstance().setCompereSetting(roomId, compereId, switchAllow, new KCompereSettingCallBack() {

						@Override
						public void onFailure(int mResult) {
							SelectHeadView.this.post(new Runnable() {
								@Override
								public void run() {
									// For example, tapping from 1 sends 0; if that request fails
									// while switchAllow is still 0, it goes back to 1 with the on
									// icon. If the user tapped again in between, the newer state
									// is left alone.
									if (switchAllow == requested) {
										switchAllow = requested == 1 ? 0 : 1;
										toggleView.setImageResource(switchAllow == 1
												? com.qihoo.qchatkit.R.drawable.icon_toggle_on_bingbing
												: com.qihoo.qchatkit.R.drawable.icon_toggle_off_bingbing);
									}
								}
							});
							
						}

						@Override
						public void onSuccess(KSetting settingBean) {

						}});
				}
			});
		}
		
		public void bind(SungMusicFragment f, String rid, String cid) {
			this.fragment = f;
			roomId = rid;
			compereId = cid;
			// initToggle must run before loadSetting so that toggleView exists when the loaded
			// setting is applied.
			initToggle();
			loadSetting();
		}
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	protected void doRequestData(final String cursor, final RequestDataCallBack callback) {
		KMusicManager.getInstance().getSelectedSongs(roomId,cursor,new KSelectedSongMusicCallBack() {
			@Override
			public void onFailure(final int mResult) {
				// Both outcomes are delivered on the main thread, because the callback and the
				// adapter update are UI work.
				ThreadUtils.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						callback.onFailure(mResult);
					}
				});
			}

			@Override
			public void onSuccess(final SelectedSongBean mSelectedSongBean) {
				ThreadUtils.runOnMainThread(new Runnable() {
					public void run() {
						convertSong(mSelectedSongBean);
						// The callback receives the bean through convertSong, which returns it
						// unchanged here.
						callback.onSuccess(convertSong(mSelectedSongBean));
						// A null bean leaves the adapter as it is.
						if (mSelectedSongBean != null) {
							// A cursor other than null, empty or "0" appends to the adapter;
							// otherwise the data is replaced.
							if ((!TextUtils.isEmpty(cursor)) && !cursor.equals("0")) {
								adapter.addData(mSelectedSongBean);
							} else {
								adapter.setData(mSelectedSongBean);
							}
						}
					}
				});
			}
		});
	}

	/**
	 * Identity conversion; a subclass can override it to hand a different BaseSongBean to the
	 * callback.
	 */
	protected BaseSongBean convertSong(SelectedSongBean song) {
		return song;
	}

	@Override
	public String getTitle() {
		return StringUtils.getString(com.bralefen.R.string.bi0);
	}

	@Override
	public String getEmptyText() {
		return StringUtils.getString(R.string.bgs);
	}

	/**
	 * Reports load-more as off, although doRequestData still appends when it is given a cursor
	 * other than null, empty or "0".
	 */
	@Override
	public boolean isLoadMoreEnabled() {
		return false;
	}
}
