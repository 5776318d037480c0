/*
 * Queues outgoing voice messages, uploads their audio files with at most five uploads in flight,
 * and hands each message to MsgSender once a remote URL is known; it also downloads incoming audio
 * into local files. sendAudio moves work onto an IO worker, which enqueues a GroupAudioSendTask
 * and calls startPublish. Each task reports back through this singleton's GroupAudioSendListener
 * methods, which free a slot and start the next queued task. Downloads are deduplicated by URL,
 * written to a temporary file, renamed into place, and reported to the single registered
 * GroupAudioLoadListener.
 */
package com.qihoo.qchatkit.audio.dealing;

import android.text.TextUtils;

import com.didiglobal.booster.instrument.ShadowThread;
import com.engine.logfile.LogManagerLite;
import com.bralefen.env.AppEnvLite;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpUtilsLite;
import com.bralefen.network.Request.FileRequestListener;
import com.bralefen.network.service.warning.WarningReportService;
import com.bralefen.ppio.PreDownloadFileRequest;
import com.bralefen.priorityqueue.task.MsgUnCallbackTask;
import com.bralefen.priorityqueue.use.PriorityQueueSource;
import com.bralefen.thread.ThreadHelper;
import com.bralefen.uploadS3.UploadS3Manager;
import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.MD5Util;
import com.bralefen.utils.ToastUtils;
import com.qihoo.qchat.model.AudioMeaasgeBody;
import com.qihoo.qchat.model.Message;
import com.qihoo.qchat.model.MessageBody;
import com.qihoo.qchatkit.agent.MsgSender;

import java.io.File;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class GroupAudioMsgDealing implements GroupAudioSendListener {
	private static final String TAG = "IM-Audio";
	private static GroupAudioMsgDealing mInstance;
	/**
	 * Guards currentPubTaskCount and the poll of the send queue; every increment and decrement of
	 * the count happens while holding it.
	 */
	private static final Object QUEUE_LOCK = new Object();
	private GroupAudioLoadListener loadListener;
	/**
	 * Upper bound on concurrent uploads; startPublish stops taking tasks once currentPubTaskCount
	 * equals it.
	 */
	private int MAX_PUBLISH_TASK = 5;
	/**
	 * Tasks whose publish has started but whose onSendSuccess or onSendFailed has not yet run.
	 */
	private int currentPubTaskCount = 0;
	private BlockingQueue<GroupAudioSendTask> mSendTaskQueue = new LinkedBlockingQueue<>();
	/**
	 * URLs of downloads in progress, used to skip a second request for the same URL.
	 */
	private BlockingQueue<String> loadQuen = new LinkedBlockingQueue<>();

	private GroupAudioMsgDealing() {
	}

	/**
	 * Hashing the URL gives a stable file name, so the same URL yields the same path under the
	 * audio directory.
	 */
	public static String convertUrlToAudioPath(String url) {
		return FileUtilsLite.getAudioDir() + MD5Util.md5(url) + ".m4a";
	}

	public static GroupAudioMsgDealing getInstance() {
		synchronized(GroupAudioMsgDealing.class) {
			if (mInstance == null) {
				mInstance = new GroupAudioMsgDealing();
			}
		}

		return mInstance;
	}

	/**
	 * Starts a download unless the same URL is already pending; the message id travels with the
	 * result so the listener can match it to its message.
	 */
	public void downloadAudio(int msgId, String url, String path) {
		if (!this.loadQuen.contains(url)) {
			this.loadQuen.add(url);
			DownloadAudioListener listener = new DownloadAudioListener(msgId, url, path, "md5") {
				public void onResponse(final File response) {
					// A null or nonexistent file is reported as a failure at once, on the thread
					// that delivered the response.
					if (response != null && response.exists()) {
						Thread thread = new Thread("\u200bcom.qihoo.qchatkit.audio.dealing.GroupAudioMsgDealing$4$1") {
							public void run() {
								// The rename runs on its own thread and its outcome decides
								// success; the listener is then called on the UI thread.
								if (response.renameTo(new File(getPath()))) {
									if (GroupAudioMsgDealing.this.loadListener != null) {
										ThreadHelper.runOnUiThread(new Runnable() {
											public void run() {
												GroupAudioMsgDealing.this.loadListener.onLoadResult(true, getMsgId(), getUrl(), getPath());
											}
										});
									}
								} else if (GroupAudioMsgDealing.this.loadListener != null) {
									ThreadHelper.runOnUiThread(new Runnable() {
										public void run() {
											GroupAudioMsgDealing.this.loadListener.onLoadResult(false, getMsgId(), getUrl(), getPath());
										}
									});
								}

							}
						};
						ShadowThread.setThreadName(thread, "\u200bcom.qihoo.qchatkit.audio.dealing.GroupAudioMsgDealing$4");
						thread.start();
					} else if (GroupAudioMsgDealing.this.loadListener != null) {
						GroupAudioMsgDealing.this.loadListener.onLoadResult(false, this.getMsgId(), this.getUrl(), this.getPath());
					}

					// The URL is released as soon as the response is handled, before the rename
					// thread finishes, so a new request for that URL can start.
					GroupAudioMsgDealing.this.loadQuen.remove(this.getUrl());
				}

				public void onFailure(HttpError e) {
					GroupAudioMsgDealing.this.loadQuen.remove(this.getUrl());
					if (GroupAudioMsgDealing.this.loadListener != null) {
						GroupAudioMsgDealing.this.loadListener.onLoadResult(false, this.getMsgId(), this.getUrl(), this.getPath());
					}

				}
			};
			PreDownloadFileRequest request = new PreDownloadFileRequest();
			request.setUrl(url);
			// Data lands in a .tmp sibling first, so the final path appears only after a
			// successful rename.
			request.setFilePath(path + ".tmp");
			request.setListener(listener);
			request.start();
		}
	}

	/**
	 * Frees the slot taken in startPublish and tries to start the next queued task, on an IO
	 * worker under QUEUE_LOCK.
	 */
	public void onSendFailed(Message msgBean, String errMsg) {
		JobWorker.submit_IO(new Runnable() {
			public void run() {
				synchronized(GroupAudioMsgDealing.QUEUE_LOCK) {
					GroupAudioMsgDealing.this.currentPubTaskCount--;
					GroupAudioMsgDealing.this.startPublish();
				}

			}
		});
	}

	public void onSendSuccess(Message msgBean) {
		JobWorker.submit_IO(new Runnable() {
			public void run() {
				synchronized(GroupAudioMsgDealing.QUEUE_LOCK) {
					GroupAudioMsgDealing.this.currentPubTaskCount--;
					GroupAudioMsgDealing.this.startPublish();
				}

			}
		});
	}

	/**
	 * A null message is logged and dropped; a null body is only logged here and then fails inside
	 * publish.
	 */
	public void sendAudio(final Message message) {
		if (message == null) {
			LivingLog.logDebug("qchatvoice", "sendAudio---message is null");
		} else {
			if (message.getBody() == null) {
				LivingLog.logDebug("qchatvoice", "message.getBody()==null-----6");
			}

			JobWorker.submit_IO(new Runnable() {
				public void run() {
					GroupAudioMsgDealing.this.sendAudioMessage(message);
				}
			});
		}
	}

	/**
	 * If five uploads are already running, the new task waits in the queue until a completion
	 * calls startPublish.
	 */
	public void sendAudioMessage(Message message) {
		this.mSendTaskQueue.offer(new GroupAudioMsgDealing.GroupAudioSendTask(message, this));
		this.startPublish();
	}

	public void setLoadListener(GroupAudioLoadListener loadListener) {
		this.loadListener = loadListener;
	}

	/**
	 * Starts at most one task per call, and publish itself runs while QUEUE_LOCK is held. Example:
	 * six messages sent quickly make the first five calls raise the count to 5; the sixth finds it
	 * equal to MAX_PUBLISH_TASK and leaves its task queued until a finished upload drops the count
	 * to 4 and that completion's startPublish polls it.
	 */
	public void startPublish() {
		synchronized(QUEUE_LOCK) {
			if (this.currentPubTaskCount != this.MAX_PUBLISH_TASK) {
				GroupAudioMsgDealing.GroupAudioSendTask task = this.mSendTaskQueue.poll();
				if (task != null) {
					++this.currentPubTaskCount;
					task.publish();
				}

			}
		}
	}

	/**
	 * Carries one message through validation, upload and hand-off, reporting the outcome to
	 * sendListener so its publish slot is released.
	 */
	public static class GroupAudioSendTask {
		private Message msgBean;
		private GroupAudioSendListener sendListener;

		GroupAudioSendTask(Message msgBean, GroupAudioSendListener sendListener) {
			this.msgBean = msgBean;
			this.sendListener = sendListener;
		}

		/**
		 * Only voice messages pass; with no network the message is marked failed through sendFaild
		 * before false is returned.
		 */
		private boolean canBeSend(Message msgBean) {
			if (msgBean != null && msgBean.getType() == Message.Type.VOICE) {
				Message.Status status = Message.Status.SENDING;
				String errMsg = "";
				if (!HttpUtilsLite.isNetworkAvailable(AppEnvLite.getContext())) {
					status = Message.Status.FAIL;
					errMsg = "当前网络不给力~";
				}

				if (status == Message.Status.FAIL) {
					this.sendFaild(msgBean, status, errMsg);
					return false;
				} else {
					return true;
				}
			} else {
				LivingLog.logDebug("qchatvoice", "canBeSend---msgBean is null");
				return false;
			}
		}

		/**
		 * Marks the message, shows a toast, queues MsgSender's failure callback on the priority
		 * queue, then releases the slot through sendListener.
		 */
		private void sendFaild(final Message msgBean, Message.Status status, String errMsg) {
			msgBean.setStatus(status);
			ToastUtils.showToast(AppEnvLite.getContext(), "语音发送失败");

			PriorityQueueSource.submit(new MsgUnCallbackTask() {
				public void asyncInvoke() {
					LivingLog.logDebug("qchatvoice", "语音上传失败 ---发送失败需要通知UI--555555");
					MsgSender.getInstance().onFailCallback(msgBean);
				}
			});
			if (this.sendListener != null) {
				this.sendListener.onSendFailed(msgBean, errMsg);
			}

		}

		/**
		 * The slot is released before the message is forwarded, and the status callback comes
		 * before doSendMessage.
		 */
		private void sendSuccess(Message msgBean) {
			if (this.sendListener != null) {
				this.sendListener.onSendSuccess(msgBean);
			}

			MsgSender.getInstance().onStatusCallback(msgBean, "上传语音成功");
			MsgSender.getInstance().doSendMessage(msgBean);
		}

		/**
		 * Every branch reports to sendListener, either directly or through sendFaild or
		 * sendSuccess, which keeps currentPubTaskCount balanced; on the upload branch this happens
		 * inside the upload callbacks.
		 */
		public void publish() {
			LivingLog.logDebug("qchatvoice", "publish---语音准备--publish");
			if (this.msgBean != null && this.msgBean.getType() == Message.Type.VOICE) {
				if (!this.canBeSend(this.msgBean)) {
					MsgSender.getInstance().onFailCallback(this.msgBean);
					LivingLog.logDebug("qchatvoice", "publish---语音准备--publish---失败---2222");
				} else {
					MessageBody body = this.msgBean.getBody();
					if (body == null) {
						MsgSender.getInstance().onFailCallback(this.msgBean);
						if (this.sendListener != null) {
							this.sendListener.onSendFailed((Message)null, "数据不合法");
						}
						LivingLog.logDebug("qchatvoice", "publish---语音准备--publish---失败---3333");
					} else {
						AudioMeaasgeBody audioMeaasgeBody = (AudioMeaasgeBody)body;

						try {
							String filePath = audioMeaasgeBody.audioLocalPath;
							long fileLength = audioMeaasgeBody.length;
							LivingLog.logDebug("qchatvoice", "publish---path===" + filePath + "     duration==" + fileLength);
							// Needs a non-empty path and a length of at least 1; an empty path or
							// a length of 0 is reported as a missing file.
							if (!TextUtils.isEmpty(filePath) && fileLength >= 1L) {
								File file = new File(filePath);
								if (!file.exists()) {
									this.sendFaild(this.msgBean, Message.Status.FAIL, "语音文件不存在");
									return;
								}

								UploadS3Manager manager = new UploadS3Manager();
								manager.uploadVoice(file, new UploadS3Manager.UploadS3Listener() {
									public void onFailed(int errmsg, int reportCode, String reportExtras, String module) {
										LivingLog.logDebug("qchatvoice", "语音上传失败 ---222222");
										sendFaild(msgBean, Message.Status.FAIL, "语音上传失败");
										LogManagerLite.getInstance().i(TAG, "sendAudio failed, upload failed, errno:" + errmsg);
										WarningReportService.report(module, reportCode, reportExtras);
									}

									public void onProgress(long currentLen, long totalLen) {
									}

									// Only the first URL is used, and only if it is non-empty; a
									// null or empty list, or an empty first entry, leads to
									// failure.
									public void onSuccess(UploadS3Manager.UploadS3Task task) {
										LivingLog.logDebug("qchatvoice", "上传语音成功--准备发送消息");
										List<String> urls = task.getUrls();
										String url = null;
										if (urls != null && urls.size() > 0) {
											if (!TextUtils.isEmpty(urls.get(0))) {
												url = urls.get(0);
											}
										}

										if (!TextUtils.isEmpty(url)) {
											LivingLog.logDebug("qchatvoice", "上传语音成功--准备发送消息");
											((AudioMeaasgeBody)msgBean.getBody()).setRemoteUrl(url);
											sendSuccess(msgBean);
										} else {
											LivingLog.logDebug("qchatvoice", "语音上传失败，没有链接----111111");
											sendFaild(msgBean, Message.Status.FAIL, "语音上传失败，没有链接");
											LogManagerLite.getInstance().i(TAG, "sendAudio failed, upload failed, url is empty");
										}

									}
								});
							} else {
								this.sendFaild(this.msgBean, Message.Status.FAIL, "语音文件不存在");
							}
						} catch (Exception e) {
							e.printStackTrace();
							LivingLog.logDebug("qchatvoice", "语音上传失败 ---3333333");
							this.sendFaild(this.msgBean, Message.Status.FAIL, "语音上传失败");
							LogManagerLite.getInstance().i(TAG, "sendAudio failed, upload failed, e:" + e.getMessage());
						}

					}
				}
			} else {
				// Null or non-voice messages are rejected; the listener receives null instead of
				// the message.
				if (this.sendListener != null) {
					this.sendListener.onSendFailed((Message)null, "数据不合法");
				}

				MsgSender.getInstance().onFailCallback(this.msgBean);
				LivingLog.logDebug("qchatvoice", "publish---语音准备--publish---失败---1111");
			}
		}
	}

	/**
	 * Holds the parameters of one download for its callbacks; the callbacks do nothing here, and
	 * downloadAudio overrides onResponse and onFailure.
	 */
	public static class DownloadAudioListener implements FileRequestListener<File> {
		private String url;
		private int msgId;
		private String path;
		private String md5;

		public DownloadAudioListener(int msgId, String url, String path, String md5) {
			this.url = url;
			this.msgId = msgId;
			this.path = path;
			this.md5 = md5;
		}

		public String getMd5() {
			return this.md5;
		}

		public int getMsgId() {
			return this.msgId;
		}

		public String getPath() {
			return this.path;
		}

		public String getUrl() {
			return this.url;
		}

		public void onAsyncResponse(File response) {
		}

		public void onFailure(HttpError e) {
		}

		public void onResponse(File response) {
		}
	}
}
