/*
 * Backs a ListView of chat messages: it holds the message list, builds or reuses row holders from
 * ChatAdapterHelp by view type and display side, and turns taps and long presses on row widgets
 * into actions such as opening profiles, images, videos, cards and red packets, resending,
 * deleting, copying or recalling messages. Voice clips share one ImAudioPlayer, and playingAudio
 * tracks the single clip in progress; player callbacks, audio download results and audio focus all
 * update or reset it. The constructor registers the adapter with AudioMsgDealing (through a weak
 * wrapper) and ImDealing, and release undoes that and stops playback. List mutators are
 * synchronized and each ends in notifyDataSetChanged, which Android requires on the UI thread.
 */
package com.bralefen.newimchat.main.chatadapter;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.bralefen.bean.AuchorBean;
import com.bralefen.blacklist.BlackManager;
import com.bralefen.detail.comment.DialogPackageInfoBean;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.dialog.ProgressDialog;
import com.bralefen.dialog.ReportDialog;
import com.bralefen.env.AppEnvLite;
import com.bralefen.im.ActivityJumpHelper;
import com.bralefen.imchat.api.ImApi;
import com.qihoo.qchatkit.audio.ImAudioPlayer;
import com.bralefen.imchat.bean.MessageBean;
import com.bralefen.imchat.dealing.AudioLoadListener;
import com.bralefen.imchat.dealing.AudioMsgDealing;
import com.bralefen.imchat.dealing.ImDealing;
import com.bralefen.imchat.dealing.RecallListener;
import com.bralefen.imchat.imchathelper.CheckRedPacketDetailListener;
import com.bralefen.imchat.imchathelper.ImRedPacketHelper;
import com.bralefen.imchat.imchatview.ChatMsgMoreDialog;
import com.bralefen.imchat.imchatview.ChatReSendMsgDialog;
import com.bralefen.imchat.logic.ImConst;
import com.bralefen.imchat.model.AudioInfo;
import com.bralefen.imchat.model.ChatImageMgUpdateBean;
import com.bralefen.imchat.model.ImRedPacketBean;
import com.bralefen.imchat.model.MessageChatEntry;
import com.bralefen.imchat.redpacket.OpenRedPackrtView;
import com.bralefen.imchat.redpacket.SubsisiaryRedPacketDialog;
import com.bralefen.imchat.ui.ImChatTextInformationDialog;
import com.bralefen.imchat.ui.onclicklistener.DialogOnclickListener;
import com.bralefen.network.HttpUtilsLite;
import com.bralefen.party.dialog.LoadingDialog;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.utils.ToastUtils;
import com.ixvavan.kuaiya.R;
import com.bralefen.newimchat.main.ImChatView;
import com.bralefen.newimchat.main.chatadapter.holder.ChatBaseHolder;
import com.bralefen.newimchat.main.chatadapter.holder.ChatRecallTipHolder;
import com.ixvavan.kuaiya.picturecreate.LiaotianphotoActivity;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Also acts as the RecallListener given to ImDealing, so recall results can close the loading
 * dialog that the long-press menu's recall item opens.
 */
public class ChatAdapter extends BaseAdapter implements RecallListener {

   /**
    * Set to null by release. Several actions check it before opening dialogs or starting
    * activities.
    */
   private Activity activity;
   /**
    * Created lazily by the first showMoreDialog call and reused for every later long press.
    */
   private ChatMsgMoreDialog moreDialog;
   /**
    * Built on demand. Its dismiss callback sets this field back to null, so the next call builds a
    * fresh dialog with its title and message.
    */
   private CustomDialogNew blacklistDialog;
   private CustomDialogNew deleteDialog;
   /**
    * Row position equals list index: getView and both row listeners read entries by position at
    * the moment they run.
    */
   public ArrayList<MessageChatEntry> messages = new ArrayList();
   private ProgressDialog progressDialog = null;
   private ChatReSendMsgDialog resendDialog;
   /**
    * Values 1 and 4 turn off the avatar and profile jumps in ChatAdapterOnclickListener.onClick.
    */
   private int chatMode = -1;
   /**
    * Reset to false before each detail request. onFailure sets it to true, and an onSuccess that
    * then sees true clears it and shows nothing.
    */
   private boolean redPacketCanceled = false;
   private AuchorBean anchorBean;
   private AuchorBean hostBean;
   private LoadingDialog loadingDialog;
   /**
    * Either 0 or 1, set through setChatMode. Holders are built for one side, and a recycled row
    * whose holder side differs from this value is rebuilt in getView.
    */
   private int displayMode = 0;
   /**
    * Value 2 blocks audio, video and card taps with a toast. Value 1 lets playAudioChecker veto
    * audio.
    */
   private int chatSource = 1;
   private ImAudioPlayer audioPlayer = new ImAudioPlayer();
   /**
    * The clip most recently started, or null. Rows render from its isPlaying flag, and download
    * results match against its url.
    */
   private AudioInfo playingAudio = null;
   private DeleteImMsgChangeTimeListener deleteListener = null;
   public ChatAdapter.CheckPlayAudioListener playAudioChecker = null;
   /**
    * True only after requestAudioFocus actually asked for focus, so abandonAudioFocus gives back
    * only focus that was taken.
    */
   private boolean audioFocusHeld = false;
   /**
    * These two hold the listener pair of the row bound last in getView. Each row keeps its own
    * pair as view tags and gets it back from there on reuse.
    */
   private ChatAdapterOnclickListener clickListener;
   private ChatAdapterOnLongclickListener longClickListener;
   private ImChatView chatView;
   private ChatAdapterHelp helper;
   public ChatAdapter.LongDialogLister longDialogListener;


   public ChatAdapter(int chatMode, Activity activity, ChatAdapterHelp helper, int chatSource, ImChatView chatView) {
      this.chatMode = chatMode;
      this.chatSource = chatSource;
      this.activity = activity;
      this.helper = helper;
      this.chatView = chatView;
      if(activity != null && activity instanceof Activity) {
         new ImChatTextInformationDialog(activity);
      }

      this.displayMode = 0;
      // The weak wrapper lets the AudioMsgDealing singleton hold this adapter without keeping it
      // and its activity reachable. ImDealing gets a strong reference, which release clears.
      AudioMsgDealing.getInstance().setAudioLoadListener(new ChatAdapter.WeakAudioLoadListener(this));
      ImDealing.getInstance().setRecallListener(this);
      // A clip that ends clears the playing state so its row redraws as stopped, then audio focus
      // is handed back.
      this.audioPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
         @Override
         public void onCompletion(MediaPlayer player) {
            if(ChatAdapter.this.playingAudio != null && ChatAdapter.this.playingAudio.isPlaying) {
               ChatAdapter.this.playingAudio.isPlaying = false;
               ChatAdapter.this.playingAudio = null;
               ChatAdapter.this.notifyDataSetChanged();
            }

            ChatAdapter.this.abandonAudioFocus();
         }
      });
      // Same reset as on completion. Returning false makes MediaPlayer also call the completion
      // listener; that second pass finds playingAudio null and audioFocusHeld false, so it changes
      // nothing.
      this.audioPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
         @Override
         public boolean onError(MediaPlayer player, int what, int extra) {
            if(ChatAdapter.this.playingAudio != null && ChatAdapter.this.playingAudio.isPlaying) {
               ChatAdapter.this.playingAudio.isPlaying = false;
               ChatAdapter.this.playingAudio = null;
               ChatAdapter.this.notifyDataSetChanged();
            }

            ChatAdapter.this.abandonAudioFocus();
            return false;
         }
      });
      // Focus is requested only once the clip is prepared, so a clip that fails to prepare never
      // takes focus.
      this.audioPlayer.setOnPrepareListener(new MediaPlayer.OnPreparedListener() {
         @Override
         public void onPrepared(MediaPlayer player) {
            ChatAdapter.this.requestAudioFocus();
         }
      });
   }

   @Override
   public int getCount() {
      // A null list counts as empty instead of throwing.
      return this.messages != null?this.messages.size():0;
   }

   @Override
   public Object getItem(int position) {
      return this.messages.get(position);
   }

   @Override
   public long getItemId(int position) {
      // The message time is the row id. With hasStableIds true, two messages with the same
      // timestamp share one id.
      return this.messages.get(position).time;
   }

   @Override
   public synchronized int getItemViewType(int position) {
      // Synchronized with the list mutators. A position past the end yields type 0 instead of
      // throwing.
      return this.messages.size() > position?this.messages.get(position).viewType:0;
   }

   @Override
   public int getViewTypeCount() {
      // Must stay larger than every viewType a holder can return (ChatAdapterHelp's, up to the
      // live guide's 28). Otherwise ListView recycling throws on an out-of-range type.
      return 29;
   }

   @Override
   public boolean hasStableIds() {
      return true;
   }

   @Override
   public View getView(int position, View convertView, ViewGroup parent) {
      MessageChatEntry entry = this.messages.get(position);
      int type = entry.viewType;
      // recalled messages use the recall tip layout
      if(entry.status == 3) {
         type = 21;
      }

      // The view type ListView recycles by is entry.viewType, not the forced recall type, so a
      // recycled row can hold the wrong holder kind; the check below handles that.
      ChatBaseHolder holder;
      if(convertView == null) {
         // A new row gets its own listener pair. The pair is stored as tags under the holder's
         // text and bubble ids so a later reuse can find it.
         holder = this.helper.createHolder(type, this.displayMode);
         this.clickListener = new ChatAdapter.ChatAdapterOnclickListener();
         this.longClickListener = new ChatAdapter.ChatAdapterOnLongclickListener();
         holder.setListeners(this.clickListener, this.longClickListener);
         convertView = holder.getItemView(type);
         if(convertView != null) {
            convertView.setTag(holder);
            convertView.setTag(holder.getTextId(), this.clickListener);
            convertView.setTag(holder.getBubbleId(), this.longClickListener);
         }
      } else {
         holder = (ChatBaseHolder)convertView.getTag();
         // A recycled row is kept only when its holder side equals displayMode and it is a
         // ChatRecallTipHolder exactly when the entry has status 3. Example: a row last used for a
         // recalled message (recall tip holder) and now bound to a status 0 entry fails the test
         // and is rebuilt.
         if(holder.getSide() == this.displayMode && ((entry.status != 3 || holder instanceof ChatRecallTipHolder) && (!(holder instanceof ChatRecallTipHolder) || entry.status == 3))) {
            this.clickListener = (ChatAdapter.ChatAdapterOnclickListener)convertView.getTag(holder.getTextId());
            this.longClickListener = (ChatAdapter.ChatAdapterOnLongclickListener)convertView.getTag(holder.getBubbleId());
         } else {
            holder = this.helper.createHolder(type, this.displayMode);
            this.clickListener = new ChatAdapter.ChatAdapterOnclickListener();
            this.longClickListener = new ChatAdapter.ChatAdapterOnLongclickListener();
            holder.setListeners(this.clickListener, this.longClickListener);
            convertView = holder.getItemView(type);
            if(convertView != null) {
               convertView.setTag(holder);
               convertView.setTag(holder.getTextId(), this.clickListener);
               convertView.setTag(holder.getBubbleId(), this.longClickListener);
            }
         }
      }

      // Points the row's listeners at this position. They read messages.get(position) when tapped,
      // so they act on whatever entry sits at that index at that time.
      if(this.clickListener != null) {
         this.clickListener.setPosition(position);
      }

      if(this.longClickListener != null) {
         this.longClickListener.setPosition(position);
      }

      // Both author beans and the message are bound on every call, for new and recycled rows
      // alike.
      if(entry != null) {
         holder.bindAuthor(this.anchorBean);
         holder.updateAuthor(this.hostBean);
         holder.bindMessage(entry, position);
      }

      return convertView;
   }

   private void notifyLongDialogShow() {
      if(this.longDialogListener != null) {
         this.longDialogListener.onShow2();
      }

   }

   /**
    * Focus is taken only when some music is already playing, and as transient gain so that player
    * can resume afterwards. The null listener means later focus changes are not observed.
    */
   private void requestAudioFocus() {
      AudioManager audioManager = (AudioManager) AppEnvLite.getContext().getSystemService(Context.AUDIO_SERVICE);
      if(audioManager.isMusicActive()) {
         audioManager.requestAudioFocus((AudioManager.OnAudioFocusChangeListener)null, AudioManager.STREAM_MUSIC,
         AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
         this.audioFocusHeld = true;
      }

   }

   /**
    * Without the held flag this would abandon focus that was never requested, for example after a
    * clip played while no music was active.
    */
   private void abandonAudioFocus() {
      AudioManager audioManager = (AudioManager)AppEnvLite.getContext().getSystemService(Context.AUDIO_SERVICE);
      if(this.audioFocusHeld) {
         audioManager.abandonAudioFocus((AudioManager.OnAudioFocusChangeListener)null);
         this.audioFocusHeld = false;
      }

   }

   /**
    * Source 2 or an active live session shows a toast and refuses. Source 1 with a checker that
    * says no refuses silently. Example: chatSource 3 with a checker returning false still allows
    * audio, since the checker is consulted only for source 1.
    */
   private boolean checkAudioAllowed() {
      if(this.chatSource == 2 || AppEnvLite.isLiving()) {
         ToastUtils.showResToast(AppEnvLite.getContext(), R.string.aep);
         return false;
      } else if(this.chatSource == 1 && this.playAudioChecker != null && !this.playAudioChecker.canPlayAudio()) {
         return false;
      }

      return true;
   }

   /**
    * Android's cancel also dismisses the dialog, so a cancelled menu reaches onClose through both
    * this and notifyLongDialogDismissed.
    */
   private void notifyLongDialogCancelled() {
      if(this.longDialogListener != null) {
         this.longDialogListener.onClose();
      }

   }

   private void notifyLongDialogDismissed() {
      if(this.longDialogListener != null) {
         this.longDialogListener.onClose();
      }

   }

   /**
    * Only the loading dialog is closed here; the message list is not changed.
    */
   @Override
   public void onRecallSuccess(MessageBean msg) {
      if(this.loadingDialog != null && this.loadingDialog.isShowing()) {
         this.loadingDialog.dismiss();
      }

   }

   /**
    * The error text from ImDealing is shown as is, provided the adapter still has an activity.
    */
   @Override
   public void onRecallFailed(MessageBean msg, String errStr) {
      if(this.loadingDialog != null && this.loadingDialog.isShowing()) {
         this.loadingDialog.dismiss();
      }

      if(this.activity != null) {
         ToastUtils.showToast(this.activity, errStr);
      }

   }

   /**
    * Passes the given id with an empty second argument and 0; callers hand in a user id.
    */
   private void jumpToActivity(String liveid) {
      if(this.activity != null && this.activity instanceof Activity) {
         ActivityJumpHelper.jump(this.activity, liveid, "", 0);
      }

   }

   /**
    * The dismiss listener is set after show on every call. OK adds the user to BlackManager;
    * dismissing clears the field so a new dialog is built next time.
    */
   private void showBlacklistDialog(final String userId) {
      if(this.activity != null) {
         if(this.blacklistDialog == null) {
            this.blacklistDialog = new CustomDialogNew(this.activity);
            this.blacklistDialog.setTitleText(StringUtilsLite.getString(R.string.afw, new Object[0]));
            this.blacklistDialog.setMessage(StringUtilsLite.getString(R.string.ag6, new Object[0]));
         }

         this.blacklistDialog.show();
         this.blacklistDialog.setDismissListener(new CustomDialogNew.DismissListener() {
            @Override
            public void Trigger(Object obj) {
               ChatAdapter.this.blacklistDialog = null;
            }

            @Override
            public void onClickCancel() {
            }

            @Override
            public void onCLickOk() {
               BlackManager.getInstance().addBlack(userId);
            }
         });
      }

   }

   /**
    * Callable when nothing plays: the player is stopped only when the flag says playing, but
    * playingAudio is always cleared and focus always handed back.
    */
   public void stopPlaying() {
      if(this.playingAudio != null && this.playingAudio.isPlaying) {
         this.playingAudio.isPlaying = false;
         this.audioPlayer.stopAudio(this.getAudioPath(this.playingAudio));
         this.notifyDataSetChanged();
      }

      this.playingAudio = null;
      this.abandonAudioFocus();
   }

   /**
    * After this the adapter no longer receives audio download or recall results, and with activity
    * null the dialog and jump actions that check it do nothing.
    */
   public void release() {
      this.stopPlaying();
      AudioMsgDealing.getInstance().setAudioLoadListener((AudioLoadListener)null);
      ImDealing.getInstance().setRecallListener((RecallListener)null);
      this.audioPlayer.setOnPrepareListener((MediaPlayer.OnPreparedListener)null);
      this.audioPlayer.setOnCompletionListener((MediaPlayer.OnCompletionListener)null);
      this.audioPlayer.setOnErrorListener((MediaPlayer.OnErrorListener)null);
      this.activity = null;
   }

   /**
    * Opens nothing for an empty user id or after release.
    */
   private void showReportDialog(String fuid) {
      if(!TextUtils.isEmpty(fuid) && this.activity != null) {
         ReportDialog dialog = new ReportDialog(this.activity, fuid);
         dialog.show();
      }

   }

   /**
    * The existing list object is refilled instead of replaced, so code holding the public messages
    * reference keeps seeing current data. A null argument makes addAll throw after clear, leaving
    * the list empty.
    */
   public synchronized void setMessages(ArrayList<MessageChatEntry> msgs) {
      this.messages.clear();
      this.messages.addAll(msgs);
      this.notifyDataSetChanged();
   }

   /**
    * Inserts at the front; every existing row's position moves up by msgs.size(), for example row
    * 0 becomes row 5 after prepending five entries.
    */
   public synchronized void prependMessages(ArrayList<MessageChatEntry> msgs) {
      this.messages.addAll(0, msgs);
      this.notifyDataSetChanged();
   }

   public synchronized void appendMessages(ArrayList<MessageChatEntry> msgs) {
      this.messages.addAll(msgs);
      this.notifyDataSetChanged();
   }

   /**
    * Confirming resends the message according to its view type: 1 as text, 4 as text when desc
    * equals the R.string.ah8 text and otherwise as an image, 11 as video, 18 as voice; 6 and any
    * other type do nothing.
    */
   private void showDeleteDialog(final int messageId) {
      if(this.deleteDialog == null) {
         this.deleteDialog = new CustomDialogNew(this.activity);
         this.deleteDialog.setMessage(StringUtilsLite.getString(R.string.ahv, new Object[0]));
         this.deleteDialog.setConfirmText(StringUtilsLite.getString(R.string.ahu, new Object[0]));
      }

      this.deleteDialog.show();
      this.deleteDialog.setDismissListener(new CustomDialogNew.DismissListener() {

         @Override
         public void Trigger(Object obj) {
            ChatAdapter.this.deleteDialog = null;
         }

         @Override
         public void onClickCancel() {
         }

         @Override
         public void onCLickOk() {
            // The entry is looked up by message id when OK is pressed, since the list can change
            // while the dialog is open.
            int index = ChatAdapter.this.indexOfMessage(messageId);
            if(index >= 0 && index < ChatAdapter.this.messages.size()) {
               MessageChatEntry me = ChatAdapter.this.messages.get(index);
               if(me != null) {
                  switch(me.viewType) {
                  case 1:
                     ImApi.getInstance().resendText(messageId);
                     break;
                  case 4:
                     if(TextUtils.equals(me.desc, StringUtilsLite.getString(R.string.ah8, new Object[0]))) {
                        ImApi.getInstance().resendText(messageId);
                     } else {
                        ImApi.getInstance().resendImage(messageId);
                     }
                     break;
                  case 6:
                  	break;
                  case 11:
                     ImApi.getInstance().resendVideo(messageId);
                     break;
                  case 18:
                     ImApi.getInstance().resendVoice(messageId);
                  }
               }
            }

         }
      });
   }

   /**
    * Walks back from the newest row. A tail row of view type 0, 3 or 10 counts if it is incoming
    * and within five minutes of nomsg's date; four such rows in a row return true, an outgoing or
    * older one returns false, and any other view type returns false at once. Example: the last
    * four rows are type 0, incoming, sent 1 to 4 minutes before nomsg, so the result is true.
    */
   public boolean isConsecutiveIncoming(MessageBean nomsg) {
      if(nomsg == null) {
         return false;
      } else if(nomsg.isOutgoing()) {
         return false;
      } else if(this.messages != null && this.messages.size() >= 4) {
         MessageChatEntry entry = null;
         int i = this.messages.size() - 1;
         int count = 0;

         while(i >= 0) {
            entry = this.messages.get(i);
            if(entry.viewType == 0 || entry.viewType == 3 || entry.viewType == 10) {
               // 300000 ms is five minutes, measured either way from nomsg's date.
               if(entry.outgoing || Math.abs(entry.time - nomsg.getDate()) > 300000L) {
                  break;
               }

               ++count;
               if(count < 4) {
                  --i;
                  continue;
               }

               return true;
            }

            return false;
         }
      }

      return false;
   }

   public synchronized void addMessage(MessageChatEntry me) {
      this.messages.add(me);
      this.notifyDataSetChanged();
   }

   /** Puts an entry at index (clamped to the list), for instance right after the intro row. */
   public synchronized void insertMessage(int index, MessageChatEntry me) {
      // Example: index -3 becomes 0, and index 99 with five entries becomes 5, which appends.
      this.messages.add(Math.max(0, Math.min(index, this.messages.size())), me);
      this.notifyDataSetChanged();
   }

   /**
    * Only 0 and 1 change displayMode. Any other value, such as 4, keeps the current side but still
    * refreshes the list.
    */
   public synchronized void setChatMode(int mode) {

      if(mode == 1) {
         this.displayMode = 1;
      } else if(mode == 0) {
         this.displayMode = 0;
      }

      this.notifyDataSetChanged();
   }

   public void setAnchorBean(AuchorBean auchor) {
      this.anchorBean = auchor;
      this.notifyDataSetChanged();
   }

   /**
    * The same clip flips between play and stop. Another clip first stops the current one if it is
    * playing, then starts. The selected clip's flag is flipped rather than set, so a clip already
    * flagged as playing is stopped instead.
    */
   private void toggleAudio(MessageChatEntry entry) {
      if(entry != null && entry.audioInfo != null) {
         boolean startPlay = false;
         AudioInfo selectedAudio = entry.audioInfo;
         if(this.playingAudio != null) {
            if(this.playingAudio.isSameAudio(selectedAudio)) {
               this.playingAudio.isPlaying = !this.playingAudio.isPlaying;
               if(this.playingAudio.isPlaying) {
                  this.playAudio(entry.messageId, selectedAudio);
               } else {
                  this.audioPlayer.stopAudio(this.getAudioPath(selectedAudio));
                  this.playingAudio = null;
                  this.abandonAudioFocus();
               }
            } else {
               startPlay = true;
               if(this.playingAudio.isPlaying) {
                  this.playingAudio.isPlaying = false;
                  this.audioPlayer.stopAudio(this.getAudioPath(this.playingAudio));
                  this.playingAudio = null;
               }
            }
         } else {
            startPlay = true;
         }

         if(startPlay) {
            // Example: clip B is tapped while clip A plays. A's flag goes false, A is stopped and
            // playingAudio cleared; B's flag goes from false to true, B becomes playingAudio and
            // playAudio starts it.
            selectedAudio.isPlaying = !selectedAudio.isPlaying;
            if(selectedAudio.isPlaying) {
               this.playingAudio = selectedAudio;
               this.playAudio(entry.messageId, selectedAudio);
            } else {
               this.audioPlayer.stopAudio(this.getAudioPath(selectedAudio));
            }
         }

         this.notifyDataSetChanged();
      }
   }

   /**
    * The messageId argument is used as a list index, not matched against entry.messageId. Empty
    * URL strings leave the stored values as they were, and no refresh is triggered.
    */
   public synchronized void updateImageUrls(int messageId, ChatImageMgUpdateBean bean) {
      if(messageId >= 0 && messageId < this.messages.size()) {
         if(!TextUtils.isEmpty(bean.urlJson)) {
            this.messages.get(messageId).thumbUrlJson = bean.urlJson;
         }

         if(!TextUtils.isEmpty(bean.urlJson1)) {
            this.messages.get(messageId).originalUrlJson = bean.urlJson1;
         }
      }

   }

   /**
    * Uses the argument as a list index like updateImageUrls. Returns false when it is out of
    * range; no refresh is triggered.
    */
   public synchronized boolean setEntryFlag(int messageId, int flag) {
      if(messageId >= 0 && messageId < this.messages.size()) {
         this.messages.get(messageId).picProgress = flag;
         return true;
      } else {
         return false;
      }
   }

   public void setHostBean(AuchorBean host) {
      this.hostBean = host;
      this.notifyDataSetChanged();
   }

   /**
    * Matches the playing clip by its url; updateAudio below matches by file name instead.
    */
   public void stopAudioIfPlaying(String filePath) {
      if(filePath != null && this.playingAudio != null && TextUtils.equals(filePath, this.playingAudio.url)) {
         this.stopPlaying();
      }

   }

   /**
    * Chooses the same path playAudio uses, so a stop call targets the file that was actually
    * handed to the player.
    */
   private String getAudioPath(AudioInfo audio) {
      return audio.isRemote()?audio.getCachePath():audio.getLocalPath();
   }

   /**
    * A remote clip with a cached file plays straight away; without one a download to the cache
    * path is started, and onAudioLoaded resumes playback if the clip is still current. A local
    * clip plays only if its file exists.
    */
   private void playAudio(int messageId, AudioInfo audio) {
      if(audio.isRemote()) {
         String filePath = audio.getCachePath();
         File f = new File(filePath);
         if(f.exists()) {
            this.audioPlayer.playAudio(filePath);
         } else {
            // The row shows as stopped while the file downloads. playingAudio still points at this
            // clip, which is how onAudioLoaded recognizes its result by url.
            audio.isPlaying = false;
            AudioMsgDealing.getInstance().downloadAudio(messageId, audio.url,
                    audio.key, filePath);
         }
      } else {
         String filePath = audio.getLocalPath();
         File f = new File(filePath);
         if(f.exists()) {
            this.audioPlayer.playAudio(filePath);
         }
      }

   }

   /**
    * Goes straight to the player; playingAudio, the flags and audio focus are left untouched.
    */
   public void stopAudio(String filePath) {
      this.audioPlayer.stopAudio(filePath);
   }

   /**
    * The voice with this file name changed under the player (its send ended or its recording was
    * removed): a clip of it that is playing is stopped.
    */
   public void updateAudio(String fileName) {
      if(fileName != null && this.playingAudio != null && TextUtils.equals(fileName, this.playingAudio.getFileName())) {
         this.stopPlaying();
      }
   }

   /**
    * Scans from the newest entry backwards and returns the last index with this id, or -1 when
    * none matches.
    */
   private int indexOfMessage(int messageId) {
      int index = this.messages.size() - 1;

      while(index >= 0) {
         if(this.messages.get(index).messageId != messageId) {
            --index;
            continue;
         }

         return index;
      }

      return -1;
   }

   /**
    * Results are dropped when nothing is pending or the url differs, for example after the user
    * switched to another clip. On success the clip plays if the file exists and the rows refresh;
    * on failure only a toast is shown and playingAudio stays set with isPlaying false.
    */
   private void onAudioLoaded(boolean loaded, int messageId, String url, String filePath) {
      if(this.playingAudio == null) {
         return;
      }

      if(!TextUtils.equals(url, this.playingAudio.url)) {
         return;
      }

      if(loaded) {
         this.playingAudio.isPlaying = true;
         File file = new File(filePath);
         if(file.exists()) {
            this.audioPlayer.playAudio(filePath);
         }

         this.notifyDataSetChanged();
         return;
      }

      ToastUtils.showToast(AppEnvLite.getContext(), "播放失败");
   }

   /**
    * Needs a network connection, and the activity must be a FragmentActivity, since the dialog
    * takes one.
    */
   private void openSubsidiaryRedPacket(ImRedPacketBean redpacket, int packettype, boolean isGiftPlan) {
      if(redpacket != null) {
         if(!HttpUtilsLite.isNetworkConnected(AppEnvLite.getContext())) {
            ToastUtils.showToast(AppEnvLite.getContext(), ImConst.NETWORK_ERROR_TIP);
         } else {
            (new SubsisiaryRedPacketDialog((FragmentActivity)this.activity, redpacket, packettype, isGiftPlan)).open();
         }
      }

   }

   /**
    * The menu is built once. Its cancel, dismiss and show listeners hold the adapter weakly so the
    * dialog does not keep it reachable. Item 0 copies text, 1 deletes and 2 recalls; from selects
    * the menu variant chosen by the long-press handler.
    */
   private void showMoreDialog(int messageId, boolean isSelf, int from) {
      if(this.moreDialog == null && this.activity != null && this.activity instanceof Activity) {
         this.moreDialog = new ChatMsgMoreDialog(this.activity);
         this.moreDialog.setOnCancelListener(new ChatAdapter.WeakOnCancelListener(this));
         this.moreDialog.setOnDismissListener(new ChatAdapter.WeakOnDismissListener(this));
         this.moreDialog.setOnShowListener(new ChatAdapter.WeakOnShowListener(this));
         this.moreDialog.setDialogOnclickListener(new DialogOnclickListener() {
            @Override
            public void onItemClick(int where, int messageId) {
               int index;
               if(where == 0) {
                  index = ChatAdapter.this.indexOfMessage(messageId);
                  if(index >= 0 && index < ChatAdapter.this.messages.size()) {
                     MessageChatEntry entry = ChatAdapter.this.messages.get(index);
                     if(entry != null) {
                        // Copies the entry's content as plain text, then confirms with a short
                        // toast.
                        ClipboardManager cm = (ClipboardManager) AppEnvLite.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData myClip = ClipData.newPlainText("SingleChatTextLabel", entry.content);
                        cm.setPrimaryClip(myClip);
                        Toast.makeText(AppEnvLite.getContext(), StringUtilsLite.getString(R.string.ag9, new Object[0]), Toast.LENGTH_SHORT).show();
                     }
                  }
               } else if(where == 1) {
                  index = ChatAdapter.this.indexOfMessage(messageId);
                  MessageChatEntry preEntry = null;
                  // Deleting the last row passes the previous row's id, or -1 when there is none,
                  // to deleteLastMessage; any other row goes through deleteMessage.
                  if(index == ChatAdapter.this.getCount() - 1) {
                     if(index - 1 >= 0 && index - 1 < ChatAdapter.this.messages.size()) {
                        preEntry = ChatAdapter.this.messages.get(index - 1);
                     }

                     if(preEntry != null) {
                        ImApi.getInstance().deleteLastMessage(messageId, preEntry.messageId);
                     } else {
                        ImApi.getInstance().deleteLastMessage(messageId, -1);
                     }
                  } else {
                     ImApi.getInstance().deleteMessage(messageId);
                  }

                  // The index is looked up again before the local removal. If the removed row
                  // showed a time label, the label moves to the next row; example: removing row 5
                  // with showTime true sets showTime on row 6.
                  index = ChatAdapter.this.indexOfMessage(messageId);
                  if(index >= 0 && index < ChatAdapter.this.messages.size()) {
                     if(ChatAdapter.this.messages.get(index).showTime && index + 1 < ChatAdapter.this.messages.size()) {
                        ChatAdapter.this.messages.get(index + 1).showTime = true;
                     }

                     ChatAdapter.this.messages.remove(index);
                     if(ChatAdapter.this.deleteListener != null) {
                        ChatAdapter.this.deleteListener.onDeleteTimeChanged();
                     }

                     ChatAdapter.this.notifyDataSetChanged();
                  }
               } else if(where == 2) {
                  // A new loading dialog per recall. It cannot be closed by touching outside and
                  // stays up until onRecallSuccess or onRecallFailed dismisses it;
                  // FLAG_ALT_FOCUSABLE_IM keeps its window from interacting with the input method.
                  ChatAdapter.this.loadingDialog = new LoadingDialog(ChatAdapter.this.activity);
                  ChatAdapter.this.loadingDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                  ChatAdapter.this.loadingDialog.setLoadingText(StringUtilsLite.getString(R.string.adh, new Object[0]));
                  ChatAdapter.this.loadingDialog.show();
                  ChatAdapter.this.loadingDialog.setCanceledOnTouchOutside(false);
                  ImApi.getInstance().recallMessage(messageId);
               }

            }
         });
      }

      if(this.moreDialog != null) {
         this.moreDialog.setFrom(from);
         this.moreDialog.showForMessage(messageId, isSelf);
         // The listener is told here directly and can also be told through WeakOnShowListener when
         // the dialog fires its show event.
         if(this.longDialogListener != null) {
            this.longDialogListener.onShow2();
         }
      }

   }

   /**
    * Closes only the resend and long-press dialogs if showing; the other dialogs are left as they
    * are.
    */
   public void dismissDialogs() {
      if(this.resendDialog != null && this.resendDialog.isShowing()) {
         this.resendDialog.dismiss();
      }

      if(this.moreDialog != null && this.moreDialog.isShowing()) {
         this.moreDialog.dismiss();
      }

   }

   /**
    * The progress dialog is reused and not cancelable. On success, a non-empty receiver list opens
    * SubsisiaryRedPacketDialog in mode 0, an empty list with status 2 opens OpenRedPackrtView in
    * mode 1, and anything else opens it in mode 0; a null bean, receiver list or activity shows
    * nothing.
    */
   private void checkRedPacketDetail(final ImRedPacketBean packet, final boolean isGiftPlan) {
      if(packet != null) {
         if(!HttpUtilsLite.isNetworkConnected(AppEnvLite.getContext())) {
            ToastUtils.showToast(AppEnvLite.getContext(), ImConst.NETWORK_ERROR_TIP);
         } else {
            if(this.progressDialog == null) {
               this.progressDialog = new ProgressDialog(this.activity);
            }

            this.progressDialog.setCancelableListener(false, new ProgressDialog.Progressdialoglistener() {
               @Override
               public void onDialogDispear() {
               }
            });
            this.redPacketCanceled = false;
            this.progressDialog.showDialog();
            ImRedPacketHelper.getInstance().checkRedPacketDetail(packet, new CheckRedPacketDetailListener() {
               @Override
               public void onFailure() {
                  if(ChatAdapter.this.progressDialog != null) {
                     ChatAdapter.this.progressDialog.dismissDialog();
                  }

                  // Because the flag is reset before every request, this only affects an onSuccess
                  // that arrives after this failure.
                  if(!ChatAdapter.this.redPacketCanceled) {
                     ChatAdapter.this.redPacketCanceled = true;
                  }

               }

               @Override
               public void onSuccess(DialogPackageInfoBean bean) {
                  if(ChatAdapter.this.progressDialog != null) {
                     ChatAdapter.this.progressDialog.dismissDialog();
                  }

                  if(ChatAdapter.this.redPacketCanceled) {
                     ChatAdapter.this.redPacketCanceled = false;
                  } else {
                     if(bean != null && bean.receivers != null && ChatAdapter.this.activity != null) {
                        if(bean.receivers.size() > 0) {
                           SubsisiaryRedPacketDialog dialog = new SubsisiaryRedPacketDialog((FragmentActivity)ChatAdapter.this.activity, bean, 0, isGiftPlan);
                           dialog.show();
                        } else if(bean.status == 2) {
                           OpenRedPackrtView view = new OpenRedPackrtView(ChatAdapter.this.activity, packet, bean, 1, isGiftPlan);
                           view.show();
                        } else {
                           OpenRedPackrtView view = new OpenRedPackrtView(ChatAdapter.this.activity, packet, bean, 0, isGiftPlan);
                           view.show();
                        }
                     }

                  }
               }
            });
         }
      }

   }

   public void setLongDialogListener(ChatAdapter.LongDialogLister listener) {
      this.longDialogListener = listener;
   }

   public void setDeleteListener(ChatAdapter.DeleteImMsgChangeTimeListener listener) {
      this.deleteListener = listener;
   }

   /**
    * Consulted only when chatSource is 1, before a voice tap plays.
    */
   public void setPlayAudioChecker(ChatAdapter.CheckPlayAudioListener listener) {
      this.playAudioChecker = listener;
   }

   /**
    * getView sets the position before the row can be pressed. The handler picks the menu variant
    * passed to showMoreDialog from the pressed view's id and the message state.
    */
   public class ChatAdapterOnLongclickListener implements View.OnLongClickListener {
      private int position = 0;

      public ChatAdapterOnLongclickListener() {
      }

      public void setPosition(int position) {
         this.position = position;
      }

      @Override
      public boolean onLongClick(View v) {
         int id = v.getId();
         MessageChatEntry entry;
         if(id == R.id.vt || id == R.id.a1q) {
            entry = ChatAdapter.this.messages.get(this.position);
            if(entry != null) {
               boolean isTimeout = false;
               // recallExpire -1 always counts as timed out; a positive value times out once that
               // moment passes; 0 times out three minutes after entry.time; other negatives never
               // time out. Example: recallExpire 0 and a message sent 200000 ms ago gives 200000 >
               // 180000, so isTimeout is true.
               if(entry.recallExpire != -1L && (entry.recallExpire <= 0L || System.currentTimeMillis() <= entry.recallExpire) && (entry.recallExpire != 0L || System.currentTimeMillis() - entry.time <= 180000L)) {
                  isTimeout = false;
               } else {
                  isTimeout = true;
               }

               // Status 0 opens variant 2; any status other than 2 that is still inside the window
               // opens 4; all else opens 0.
               if(entry.status == 0) {
                  ChatAdapter.this.showMoreDialog(entry.messageId, entry.outgoing, 2);
               } else if(entry.status != 2 && !isTimeout) {
                  ChatAdapter.this.showMoreDialog(entry.messageId, entry.outgoing, 4);
               } else {
                  ChatAdapter.this.showMoreDialog(entry.messageId, entry.outgoing, 0);
               }
            }
         }

         if(id == R.id.zi) {
            entry = ChatAdapter.this.messages.get(this.position);
            if(entry != null) {
               ChatAdapter.this.showMoreDialog(entry.messageId, entry.outgoing, 0);
            }
         }

         if(id == R.id.v6) {
            entry = ChatAdapter.this.messages.get(this.position);
            if(entry != null && entry.status != 0) {
               ChatAdapter.this.showMoreDialog(entry.messageId, entry.outgoing, 1);
            }

         }

         if(id == R.id.wa) {
            entry = ChatAdapter.this.messages.get(this.position);
            long timeDiff;
            // Uses the same three-minute window, measured from entry.time; the status 0 check is
            // repeated inside, though the outer test already rules it out.
            if(entry != null && entry.status != 0) {
               timeDiff = System.currentTimeMillis() - entry.time;
               if(entry.status != 0 && entry.status != 2 && timeDiff <= 180000L) {
                  ChatAdapter.this.showMoreDialog(entry.messageId, entry.outgoing, 3);
               } else {
                  ChatAdapter.this.showMoreDialog(entry.messageId, entry.outgoing, 1);
               }
            }
         }

         // Long-pressing a voice bubble stops any playback before the menu opens. The a0p case then
         // also falls through to the menu block below.
         if(id == R.id.yy || id == R.id.a0p) {
            ChatAdapter.this.stopPlaying();
         }

         // Several separate if blocks can match the same id (yy, a0p), but each ends in
         // showMoreDialog, which reuses a single dialog.
         if(id == R.id.z7 || id == R.id.zw || id == R.id.yy || id == R.id.z2 || id == R.id.cn4 || id == R.id.b5s || id == R.id.b5t || id == R.id.zc || id == R.id.a1e || id == R.id.zm || id == R.id.vx) {
            entry = ChatAdapter.this.messages.get(this.position);
            if(entry != null) {
               ChatAdapter.this.showMoreDialog(entry.messageId, entry.outgoing, 1);
            }
         }

         // These ids measure the window with entry.isWithin instead of comparing times here.
         if(id == R.id.a0p || id == R.id.ux) {
            entry = ChatAdapter.this.messages.get(this.position);
            if(entry != null) {
               boolean isTimeLine = entry.isWithin(180000L);
               if(entry.status != 0 && entry.status != 2 && isTimeLine) {
                  ChatAdapter.this.showMoreDialog(entry.messageId, entry.outgoing, 3);
               } else {
                  ChatAdapter.this.showMoreDialog(entry.messageId, entry.outgoing, 1);
               }
            }
         }

         // Always true, which consumes the long press so no click follows it, even for ids that
         // match no case.
         return true;
      }
   }

   /**
    * Forwards a download result only while the adapter is still reachable, and catches any
    * exception from onAudioLoaded so it does not propagate into AudioMsgDealing.
    */
   private static class WeakAudioLoadListener implements AudioLoadListener {
      private WeakReference<ChatAdapter> adapterRef = null;

      public WeakAudioLoadListener(ChatAdapter adapter) {
         this.adapterRef = new WeakReference(adapter);
      }

      @Override
      public void onLoadResult(boolean succeed, int messageId, String url, String filePath) {
         try {
            if(this.adapterRef != null && this.adapterRef.get() != null) {
               this.adapterRef.get().onAudioLoaded(succeed, messageId, url, filePath);
            }
         } catch (Exception e) {
            e.printStackTrace();
         }

      }
   }

   /**
    * Called after a menu delete has removed a row from the list.
    */
   public interface DeleteImMsgChangeTimeListener {
      void onDeleteTimeChanged();
   }

   public interface CheckPlayAudioListener {
      boolean canPlayAudio();
   }

   /**
    * Holds the adapter weakly; a dismissed menu reports onClose to the LongDialogLister.
    */
   public static class WeakOnDismissListener implements DialogInterface.OnDismissListener {
      private WeakReference<ChatAdapter> adapterRef = null;

      public WeakOnDismissListener(ChatAdapter adapter) {
         this.adapterRef = new WeakReference(adapter);
      }

      @Override
      public void onDismiss(DialogInterface dialog) {
         if(this.adapterRef != null && this.adapterRef.get() != null) {
            if(this.adapterRef != null && this.adapterRef.get() != null) {
               this.adapterRef.get().notifyLongDialogDismissed();
            }
         }

      }
   }

   /**
    * Holds the adapter weakly; a cancelled menu also reports onClose.
    */
   public static class WeakOnCancelListener implements DialogInterface.OnCancelListener {
      private WeakReference<ChatAdapter> adapterRef = null;

      public WeakOnCancelListener(ChatAdapter adapter) {
         this.adapterRef = new WeakReference(adapter);
      }

      @Override
      public void onCancel(DialogInterface dialog) {
         if(this.adapterRef != null && this.adapterRef.get() != null) {
            this.adapterRef.get().notifyLongDialogCancelled();
         }

      }
   }

   /**
    * getView sets the position before the row can be tapped. Several independent id checks follow,
    * and each acts on the entry at that position when the tap happens.
    */
   public class ChatAdapterOnclickListener implements View.OnClickListener {
      private int position = 0;



      public ChatAdapterOnclickListener() {
      }

      public void setPosition(int position) {
         this.position = position;
      }

      @Override
      public void onClick(View v) {
         int id = v.getId();
         MessageChatEntry entry;
         // Modes 1 and 4 skip both avatar jumps below.
         if(ChatAdapter.this.chatMode != 1 && ChatAdapter.this.chatMode != 4) {
            if(id == R.id.y_) {
               entry = ChatAdapter.this.messages.get(this.position);
               // Entries whose userId equals the fixed id in this check never open. Gift playback
               // is cleared before leaving the chat.
               if(entry != null && !"26398756".equals(entry.userId)) {
                  if(ChatAdapter.this.chatView != null) {
                     ChatAdapter.this.chatView.clearGiftPlay();
                  }

                  ChatAdapter.this.jumpToActivity(entry.userId);
               }
            } else if(id == R.id.a1n || id == R.id.v9 || id == R.id.wc || id == R.id.a1g || id == R.id.v0) {
               entry = ChatAdapter.this.messages.get(this.position);
               if(entry != null) {
                  if(ChatAdapter.this.chatView != null) {
                     ChatAdapter.this.chatView.clearGiftPlay();
                  }

                  ChatAdapter.this.jumpToActivity(entry.myUid);
               }
            }
         }

         if(id == R.id.a1q || id == R.id.zi) {
            entry = ChatAdapter.this.messages.get(this.position);
         }

         // These ids open showDeleteDialog, whose OK resends the message.
         if(id == R.id.a1m || id == R.id.v8 || id == R.id.wb || id == R.id.uz || id == R.id.a0t) {
            entry = ChatAdapter.this.messages.get(this.position);
            if(entry != null) {
               ChatAdapter.this.showDeleteDialog(entry.messageId);
            }
         }

         MessageChatEntry item;
         if(id == R.id.zw || id == R.id.wa) {
            item = ChatAdapter.this.messages.get(this.position);
            // Entries whose desc equals the R.string.ah8 text open no viewer, matching
            // showDeleteDialog treating that case as text.
            if(item != null && !TextUtils.equals(item.desc, StringUtilsLite.getString(R.string.ah8, new Object[0]))) {
               Intent intent = new Intent(ChatAdapter.this.activity, LiaotianphotoActivity.class);
               intent.putExtra("isIM", true);
               // zw needs a thumbnail URL from thumbUrlJson and returns without opening if there
               // is none; the original URL is resolved only from a non-empty json, else sent as
               // "". wa passes originalUrlJson unchanged and marks the image as the user's own.
               if(id == R.id.zw) {
                  String originPic = "";
                  originPic = ImApi.getInstance().getThumbImageUrl(item.thumbUrlJson);
                  if(TextUtils.isEmpty(originPic)) {
                     return;
                  }

                  intent.putExtra("thumbUrl", originPic);
                  originPic = "";
                  if(!TextUtils.isEmpty(item.originalUrlJson)) {
                     originPic = ImApi.getInstance().getOriginalImageUrl(item.originalUrlJson);
                  }

                  intent.putExtra("originalUrl", originPic);
                  intent.putExtra("isSelf", false);
               } else if(id == R.id.wa) {
                  String originPicx = item.originalUrlJson;
                  if(TextUtils.isEmpty(originPicx)) {
                     return;
                  }

                  if(!TextUtils.isEmpty(item.originalUrlJson)) {
                     intent.putExtra("originalUrl", originPicx);
                  }

                  intent.putExtra("isSelf", true);
               }

               // NEW_TASK is added to the intent before starting the viewer.
               intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
               ChatAdapter.this.activity.startActivity(intent);
            }
         }

         int tag;
         if(id == R.id.ta) {
            item = ChatAdapter.this.messages.get(this.position);
            if(item != null) {
               tag = 0;

               try {
                  // A missing or non-Integer tag throws here, is caught, and leaves tag at 0, so
                  // neither action runs. 100 opens the blacklist dialog and 101 the report dialog.
                  tag = (Integer)v.getTag();
               } catch (Exception e) {
                  e.printStackTrace();
               }

               if(tag == 100) {
                  ChatAdapter.this.showBlacklistDialog(item.userId);
               } else if(tag == 101) {
                  ChatAdapter.this.showReportDialog(item.userId);
               }
            }
         }

         if(id == R.id.zc) {
            item = ChatAdapter.this.messages.get(this.position);
            if(item != null && item.redPacket != null) {
               boolean isGiftPlan = false;
               if(item.messageBean != null) {
                  tag = item.messageBean.getType();
                  // Message types 17 and 1701 mark a gift-plan packet, which changes how the
                  // detail views open.
                  if(17 == tag || 1701 == tag) {
                     isGiftPlan = true;
                  }
               }

               ChatAdapter.this.checkRedPacketDetail(item.redPacket, isGiftPlan);
            }
         }

         if(id == R.id.a1e) {
            item = ChatAdapter.this.messages.get(this.position);
            if(item != null && item.redPacket != null) {
               // Only type 17 counts here. messageBean is dereferenced without a check, so entries
               // reaching this branch must carry one.
               boolean isRedPlan = item.messageBean.getType() == 17;
               ChatAdapter.this.openSubsidiaryRedPacket(item.redPacket, 1, isRedPlan);
            }
         }

         if(id == R.id.a0m) {
            item = ChatAdapter.this.messages.get(this.position);
            if(item != null && item.redPacket != null) {
               // Plan packet when messageBean type is 17 or entry type is 1701 or 1702. Outgoing
               // types 501 and 1701 open mode 0, 502 and 1702 open mode 1, and other outgoing
               // types open nothing; incoming packets always open mode 1.
               boolean isRedPlan = item.messageBean.getType() == 17 ? true : (item.type == 1701 || item.type == 1702);
               if(item.outgoing) {
                  if(item.type != 501 && item.type != 1701) {
                     if(item.type == 502 || item.type == 1702) {
                        ChatAdapter.this.openSubsidiaryRedPacket(item.redPacket, 1, isRedPlan);
                     }
                  } else {
                     ChatAdapter.this.openSubsidiaryRedPacket(item.redPacket, 0, isRedPlan);
                  }
               } else {
                  ChatAdapter.this.openSubsidiaryRedPacket(item.redPacket, 1, isRedPlan);
               }
            }
         }

         // Blocked with a toast for chatSource 2; otherwise opens the video by relateId and logs
         // an event.
         if(id == R.id.zm || id == R.id.vx) {
            if(ChatAdapter.this.chatSource == 2) {
               ToastUtils.showToast(AppEnvLite.getContext(), StringUtilsLite.getString(R.string.agp, new Object[0]));
            } else {
               item = ChatAdapter.this.messages.get(this.position);
               if(item != null && item.videoInfo != null) {
                  ActivityJumpUtils.jumpVideo(ChatAdapter.this.activity, item.videoInfo.relateId);
                  EventAgentWrapper.onEvent(AppEnvLite.getContext(), "message_video");
               }
            }
         }

         // Opens the sender's profile only when the entry has a non-empty userId.
         if(id == R.id.cn4) {
            item = ChatAdapter.this.messages.get(this.position);
            String uid = "";
            if(item != null) {
               uid = item.userId;
            }

            if(!TextUtils.isEmpty(uid)) {
               ActivityJumpUtils.jumpPersonal(ChatAdapter.this.activity, uid);
            }
         }

         int tag2;
         if(id == R.id.yy) {
            if(!ChatAdapter.this.checkAudioAllowed()) {
               return;
            }

            // tag2 records whether this tap is the first play of an unread voice. read is set
            // before toggleAudio so the refresh it triggers already draws the row as read; the
            // server is told afterwards.
            tag2 = 0;
            item = ChatAdapter.this.messages.get(this.position);
            if(item != null && !item.read) {
               tag2 = 1;
               item.read = true;
            }

            ChatAdapter.this.toggleAudio(item);
            if(tag2 != 0) {
               ImApi.getInstance().markAudioRead(item.messageId);
            }
         }

         if(id == R.id.a0p) {
            if(!ChatAdapter.this.checkAudioAllowed()) {
               return;
            }

            item = ChatAdapter.this.messages.get(this.position);
            // Plays only when audioInfo reports itself playable; the entry itself is used without
            // a null check.
            if(item.audioInfo != null && item.audioInfo.isPlayable()) {
               ChatAdapter.this.toggleAudio(item);
            }
         }

         // Playback stops before a card opens. A share value of shareToBralefenFriends logs one
         // extra event, and a URL that fails to parse is logged while the card still opens.
         if(id == R.id.b5s || id == R.id.b5t) {
            if(ChatAdapter.this.chatSource != 2 && !AppEnvLite.isLiving()) {
               ChatAdapter.this.stopPlaying();
               item = ChatAdapter.this.messages.get(this.position);
               if(item.cardInfo != null && !TextUtils.isEmpty(item.cardInfo.url) && ChatAdapter.this.activity != null) {
                  EventAgentWrapper.onEvent(AppEnvLite.getContext(), "click_message_card", "url", item.cardInfo.url);

                  try {
                     Uri uri = Uri.parse(item.cardInfo.url);
                     String share = uri.getQueryParameter("share");
                     if(!TextUtils.isEmpty(share) && share.equals("shareToBralefenFriends")) {
                        EventAgentWrapper.onEvent(AppEnvLite.getContext(), "ChatPage_ShareCard");
                     }
                  } catch (Exception e) {
                     e.printStackTrace();
                  }

                  JumpUtils.H5Inner.with(item.cardInfo.url).open(ChatAdapter.this.activity);

               }
            } else {
               ToastUtils.showResToast(AppEnvLite.getContext(), R.string.ade);
            }
         }

         if(id == R.id.z6) {
            item = ChatAdapter.this.messages.get(this.position);
            if(item != null) {
               // An unshown gift is marked shown in the bean, the entry and through ImApi. In half
               // screen, playGiftAnim is set to 1 instead of playing at once; otherwise the gift
               // plays now. Tapping an already shown gift opens the gift panel, and chatView must
               // be non-null either way.
               if(item.isShowGift == 1) {
                  item.messageBean.setIsShowGift(0);
                  item.isShowGift = 0;
                  ImApi.getInstance().updateGiftShowState(0, item.messageId);
                  if(ChatAdapter.this.chatView.isHalfScreen()) {
                     item.playGiftAnim = 1;
                  } else {
                     ChatAdapter.this.chatView.playGift(item.messageBean, false);
                  }

                  ChatAdapter.this.notifyDataSetChanged();
                  LivingLog.d("sendimgift", "chat_left_gift_btn---111111");
               } else {
                  ChatAdapter.this.chatView.openGiftPanel();
                  LivingLog.d("sendimgift", "chat_left_gift_btn---222222");
               }
            }
         }

      }
   }

   /**
    * onShow2 fires when the long-press menu opens; onClose fires on its cancel or dismiss.
    */
   public interface LongDialogLister {
      void onClose();

      void onShow2();
   }

   /**
    * Holds the adapter weakly; a shown menu reports onShow2 to the LongDialogLister.
    */
   public static class WeakOnShowListener implements DialogInterface.OnShowListener {
      private WeakReference<ChatAdapter> adapterRef = null;

      public WeakOnShowListener(ChatAdapter adapter) {
         this.adapterRef = new WeakReference(adapter);
      }

      @Override
      public void onShow(DialogInterface dialog) {
         if(this.adapterRef != null && this.adapterRef.get() != null) {
            this.adapterRef.get().notifyLongDialogShow();
         }

      }
   }
}
