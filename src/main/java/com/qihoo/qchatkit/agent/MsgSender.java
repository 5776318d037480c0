package com.qihoo.qchatkit.agent;

import android.text.TextUtils;

import com.bralefen.env.AppEnvLite;
import com.bralefen.network.service.warning.WarningReportService;
import com.bralefen.uploadS3.UploadS3Manager;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.ToastUtils;
import com.qihoo.qchat.agent.QChatAgent;
import com.qihoo.qchat.chat.ChatManager;
import com.qihoo.qchat.config.GlobalConfig;
import com.qihoo.qchat.model.Contact;
import com.qihoo.qchat.model.FileMessageBody;
import com.qihoo.qchat.model.ImageMessageBody;
import com.qihoo.qchat.model.Message;
import com.qihoo.qchat.model.Message.Status;
import com.qihoo.qchat.model.Message.Type;
import com.qihoo.qchat.model.QChatCallback;
import com.qihoo.qchat.model.VideoMessageBody;
import com.qihoo.qchat.s3.upload.LiveCloudUpload;
import com.qihoo.qchat.s3.upload.OnUploadListener;
import com.qihoo.qchat.s3.upload.utils.UploadError;
import com.qihoo.qchat.util.Logger;
import com.qihoo.qchat.utils.CommonUtils;
import com.qihoo.qchatkit.audio.dealing.GroupAudioMsgDealing;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/*
接收的logid为TAG：qchatvoice
MsgSender.sendMessage(con msgId =0)--->doSendMessage()--->QChatCallback.onSuccess(res=json数据包含 msgid)
--->status=SUCCESS  -->sendMessage(msgId = con msgId)----

处于发送中的消息不执行第二次发送
 */
public class MsgSender {
    private static String TAG = "MsgSender";
    private static boolean isSending = false;
    private static HashMap<String, QChatKitAgent.MsgStatusCallback> mStatusCallbackMap = new HashMap<>();
    private static MsgSender mInstance;
    private static ChatManager mChatMgr;

    static class S3Config {
        /**
         * 10 * 24 * 60 * 60 = 864000 seconds, which is ten days.
         */
        public static int DownloadUrlExpireTime = 10 * 24 * 60 * 60;  // 单位秒
        /**
         * 5 * 60 = 300 seconds.
         */
        public static int UploadTokenExpireTime = 5 * 60;             // 单位秒

        public static class UploadType {
            public final static int IMAGE = 1;
            public final static int VIOCE = 2;
            public final static int VIDEO = 3;
        }
    }

    /**
     * Keyed by the local msgId; created lazily on first registration.
     */
    private HashMap<Long, MsgSendCallback> mSendCallbackMap = null;

    private interface MsgSendCallback {
        void onSuccess(Message msg);

        void onError(Message msg, int code, String error);
    }

    /**
     * Lazily created without synchronization, so it is meant to be called from a single thread.
     */
    public static MsgSender getInstance() {
        if (mInstance == null) {
            mInstance = new MsgSender();
        }
        return mInstance;
    }

    public void destroy() {
        // On sign-out the pending status callbacks go, and a send chain still under way ends, so
        // the next user's first message starts the queue again.
        mStatusCallbackMap.clear();
        isSending = false;
    }

    public void send(Message msg, QChatKitAgent.MsgStatusCallback cb) {
        if (msg == null)
            return;
        if (mChatMgr == null)
            mChatMgr = QChatAgent.getInstance().getChatManager();
        Message.Status status = msg.getStatus();
        // Messages that are already sent or in flight are never sent twice. A failed message goes
        // out again only when it is marked as a resend.
        if (Status.SUCCESS == status || Status.SENDING == status)
            return;
        else if (Status.FAIL == status && !msg.getIsResend())
            return;
        if (cb != null)
            mStatusCallbackMap.put(msg.getTraceId(), cb);
        // A newly created message is promoted to LOCAL_SAVED, because that is the state the queue
        // uses to start uploads.
        if (Status.CREATE == status)
            msg.setStatus(Status.LOCAL_SAVED);
        msg.setReadType(Message.ReadType.READ);

        LivingLog.logDebug("qchatvoice","sendMessage----11111");
        if(msg.getBody() == null)
        {
            LivingLog.logDebug("qchatvoice","message.getBody()==null-----2");
        }
        else
        LivingLog.logDebug("qchatvoice","message.getBody()=="+msg.getBody().toString());
        send(msg);
    }

    private void send(Message msg) {
        // Resends update the existing stored row; new messages are saved as a new row.
        String act = msg.getIsResend() ? "updateMsg" : "saveMsg";
        Logger.i(TAG, "dbgmsg sendMsgInBackground SDK " + act + " b4 , traceId :"
                + msg.getTraceId() + ", to:" + msg.getTo().getId() + ", status:" + msg.getStatus().getValue());
        mChatMgr.sendMessage(msg, new QChatCallback<Message>() {
            @Override
            public void onSuccess(Message result) {
                Logger.i(TAG, "dbgmsg sendMessage onSuccess msg : " + (result != null ? result : "null"));

                if (result == null)
                    return;
                // Ignores results that belong to a different message, since each call here carries
                // its own msg in its closure.
                if (msg.getMsgId() != result.getMsgId())
                    return;

                if(msg.getBody() == null)
                {
                    LivingLog.logDebug("qchatvoice","message.getBody()==null-----3");
                }
                LivingLog.logDebug("qchatvoice---111","sendMessage--存入数据库成功");
                // A progress of 5 marks that the message has been stored locally and nothing has
                // been uploaded yet.
                msg.setSendProgress(5);
                onStatusCallback(msg,"sendMessage--存入数据库成功");
                doSend(msg.getMsgId());
            }

            @Override
            public void onError(int errno, String errmsg) {
                Logger.i(TAG, "dbgmsg sendMessage onError code : " + errno + ", error:" + errmsg + ", traceId :" + msg.getTraceId());
                // A running send chain advances the queue itself, so here the message is only
                // marked as failed.
                if (isSending) {
                    msg.setStatus(Message.Status.FAIL);
                    mChatMgr.updateMessage(msg, null);
                    onStatusCallback(msg, "sendMessage onError");
                } else
                    onFailCallback(msg);
            }

            private void doSend(long msgId) {
                // The callback has to be registered before the queue runs, because doSendMessage
                // looks it up by msgId when the server replies.
                registerCallback(msgId);
                if(msg.getBody() == null)
                {
                    LivingLog.logDebug("qchatvoice","message.getBody()==null-----4");
                }
                sendMessage();
            }

            private void registerCallback(long msgId) {
                registerSendCallback(msgId, new MsgSendCallback() {

                    @Override
                    public void onSuccess(Message result) {
                        if (result == null)
                            return;

                        // Copies the server's result onto the caller's Message instance, so the
                        // object the UI holds reflects the outcome.
                        if (msg.getMsgId() == result.getMsgId()) {
                            msg.setMsgSvrId(result.getMsgSvrId());
                            msg.setStatus(result.getStatus());
                            msg.setReadType(result.getReadType());
                            msg.setSendProgress(result.getSendProgress());

                            // Keeps the local time when the server did not return a positive
                            // timestamp.
                            if (result.getMsgTime() > 0)
                                msg.setMsgTime(result.getMsgTime());

                            onStatusCallback(msg,"registerCallback---onSuccess");
                        }
                    }

                    @Override
                    public void onError(Message result, int errno, String errmsg) {
                        if (result == null)
                            return;

                        // The server's error text is shown to the user before the status is
                        // updated.
                        if (!TextUtils.isEmpty(errmsg))
                            ToastUtils.showToast(AppEnvLite.getContext(), errmsg);

                        if (msg.getMsgId() == result.getMsgId()) {
                            msg.setStatus(result.getStatus());
                            msg.setReadType(result.getReadType());

                            onStatusCallback(msg,"registerCallback---onError");
                        }
                    }
                });
            }
        });
    }

    private void registerSendCallback(long msgId, MsgSendCallback cb) {
        if (mSendCallbackMap == null)
            mSendCallbackMap = new HashMap<>();

        // Only the first callback registered for a msgId is kept; any later registration for the
        // same id is ignored until doSendMessage removes the entry.
        if (!mSendCallbackMap.containsKey(msgId))
            mSendCallbackMap.put(msgId, cb);
    }

    private void sendMessage() {
        Logger.i(TAG, "dbgmsg sendMessage isSending : " + isSending);
        // Only one send chain runs at a time. While it is busy, new messages are already stored as
        // unsent and are picked up when the chain calls sendMessage(msgId) after finishing its
        // current message.
        if (isSending)
            return;
        sendMessage(0);
    }

    /**
     * Sends the next unsent message after msgId, one at a time; 0 starts from the beginning of the
     * queue. isSending stays true until the query finds nothing left to send. An image or voice
     * message in a state this method cannot start is skipped and the queue moves past it.
     */
    private void sendMessage(final long msgId) {
        LivingLog.logDebug("qchatvoice","msgId==="+msgId);
        isSending = true;
        List<Message> list = mChatMgr.queryUnSendMessage(msgId, 1);

        LivingLog.logDebug("qchatvoice","msgId==="+msgId+"      list size===="+(list != null ? list.size() : 0)+
                "    list.isEmpty()=="+(list != null && list.isEmpty()));

        if (list == null||list.isEmpty() ) {
            isSending = false;
            LivingLog.logDebug("qchatvoice","aaaaa---msgId==="+msgId+"      list size===="+(list != null ? list.size() : 0));
            return;
        }

        Message msg = list.get(0);
        if(msg.getBody() == null)
        {
            LivingLog.logDebug("qchatvoice","message.getBody()==null-----4    msgId==="+msgId+"     msgType==="+msg.getType());
        }
        Type type = msg.getType();
        Status status = msg.getStatus();
        if (Type.IMAGE == type) {
            ImageMessageBody body = (ImageMessageBody) msg.getBody();
            // The emoji, dice and rps image kinds have no file to upload, so they go straight to
            // the server.
            if ("emoji".equals(body.getPic_type()) || "dice".equals(body.getPic_type()) || "rps".equals(body.getPic_type())) {
                doSendMessage(msg);
            } else {
                // An image is uploaded first while it is LOCAL_SAVED; once it is UPLOADED_FILE it
                // only needs to be sent.
                if (Status.LOCAL_SAVED == status)
                    getImageToken(msg);
                else if (Status.UPLOADED_FILE == status)
                    doSendMessage(msg);
                else
                    sendMessage(msg.getMsgId());
            }
        } else if ((Type.TXT == type) || (Type.AT == type)) {
            doSendMessage(msg);
        }
        else if(Type.VOICE == type)
        {
            LivingLog.logDebug("qchatvoice","sendMessage----33333");
            if (msg.getBody() == null) {
                LivingLog.logDebug("qchatvoice", "message.getBody()==null-----5");
            }
            // Voice messages are handed to the audio helper only while LOCAL_SAVED; in any other
            // state the queue moves past them.
            if (Status.LOCAL_SAVED == status)
                GroupAudioMsgDealing.getInstance().sendAudio(msg);
            else
                sendMessage(msg.getMsgId());
        }
        else if(Type.VIDEO == type)
        {
            if (Status.LOCAL_SAVED == status) {
                // A video starts by uploading its cover image through the image path;
                // getImageDownloadUrl then continues with the video file itself.
                getImageToken(msg);
            } else if (Status.UPLOADED_FILE == status) {
                doSendMessage(msg);
            }
        }
    }

    private String genS3DataKey(String localPath, long file_size, long group_id) {
        // The key is built from plain string concatenation of path, size and group id. For
        // example, "/a.jpg", 1024 and 7 become "/a.jpg10247". The same three inputs must be used
        // for upload and download, or the keys will not match.
        return CommonUtils.genS3DataKey(localPath + file_size + group_id);
    }

    private String getImagePath(Message msg) {
        String path = null;
        Type type = msg.getType();
        switch (type) {
            case IMAGE:
                ImageMessageBody imageBody = (ImageMessageBody) msg.getBody();
                // For images, the thumbnail path is the file that gets uploaded.
                path = imageBody.getThumbnailUrl();
                break;
            case VIDEO:
                VideoMessageBody videoMessageBody = (VideoMessageBody) msg.getBody();
                path = videoMessageBody.localCover;
                break;
        }
        return path;
    }

    private void getImageToken(final Message msg) {
        final String path = getImagePath(msg);
        if (TextUtils.isEmpty(path)) {
            onFailCallback(msg);
            return;
        }
        final File file = new File(path);
        final long length = file.length();
        // Fails when the file is missing or empty. File.length() returns 0 for a missing file, so
        // both cases are covered here.
        if (!file.exists() || length <= 0) {
            onFailCallback(msg);
            return;
        }
        final long groupId = msg.getTo().getId();
        int uploadCount = LiveCloudUpload.getParallel(length);
        String dataKey = genS3DataKey(path, length, groupId);
        // Video covers are also requested with the IMAGE upload type, since the image path handles
        // both.
        QChatKitAgent.asyncGetUploadUrl(S3Config.UploadType.IMAGE, groupId,
                length, uploadCount, S3Config.UploadTokenExpireTime, dataKey, new QChatCallback<JSONObject>() {
                    @Override
                    public void onSuccess(final JSONObject data) {
                        if (data == null) {
                            onError(-1, "data is null");
                            return;
                        }

                        String token = data.optString("token");
                        String host = data.optString("url");
                        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(host)) {
                            onFailCallback(msg);
                            return;
                        }

                        // A progress of 10 means the upload token has been received.
                        msg.setSendProgress(10);
                        onStatusCallback(msg,"getToken");

                        uploadImage(msg, file, token, host, groupId);
                    }

                    @Override
                    public void onError(int code, String error) {
                        onFailCallback(msg);
                    }
                });
    }

    private void getImageDownloadUrl(final Message msg) {
        final long groupId = msg.getTo().getId();
        final String path = getImagePath(msg);
        String key = null;
        // The key stays null when the local file is gone. The download URL is then requested
        // without a data key.
        if (!TextUtils.isEmpty(path)) {
            final File file = new File(path);
            if (file.exists()) {
                Contact to = msg.getTo();
                if (to != null)
                    key = genS3DataKey(path, file.length(), to.getId());
            }
        }
        QChatKitAgent.asyncGetDownloadUrl(S3Config.UploadType.IMAGE, groupId,
                S3Config.DownloadUrlExpireTime, key, new QChatCallback<String>() {
                    @Override
                    public void onSuccess(String url) {
                        if (TextUtils.isEmpty(url)) {
                            onFailCallback(msg);
                            return;
                        }

                        FileMessageBody body = null;
                        switch (msg.getType()) {
                            case IMAGE:
                                ImageMessageBody body_t = (ImageMessageBody) msg.getBody();
                                if (body_t == null) {
                                    onFailCallback(msg);
                                    return;
                                } else {
                                    body_t.setRemoteUrl(url);
                                    body = body_t;
                                }
                                break;
                            case VIDEO:
                                VideoMessageBody body_v = (VideoMessageBody) msg.getBody();
                                if (body_v == null) {
                                    onFailCallback(msg);
                                    return;
                                } else {
                                    body_v.cover = url;
                                    // For a video the cover step ends at 15, and the flow
                                    // continues to upload the video file rather than finishing the
                                    // message.
                                    msg.setSendProgress(15);
                                    onStatusCallback(msg,"getImageDownloadUrl");
                                    msg.addBody(body_v);
                                    getVideoToken(msg);
                                    return;
                                }
                            default:
                                return;
                        }
                        if (body == null) {
                            onFailCallback(msg);
                            return;
                        }

                        // Once the image has a remote URL it is marked UPLOADED_FILE, so a later
                        // pass through the queue sends it without uploading again.
                        msg.setSendProgress(95);
                        onStatusCallback(msg,"getImageDownloadUrl");
                        msg.setStatus(Message.Status.UPLOADED_FILE);
                        msg.addBody(body);
                        doSendMessage(msg);
                    }

                    @Override
                    public void onError(int code, String error) {
                        onFailCallback(msg);
                    }
                });
    }

    private void uploadImage(final Message msg, File file, String token, String host, final long groupID) {
        Logger.i(TAG, "ddyy upload start ," + "file:" + file.getAbsolutePath() + ", host:" + host);
        LiveCloudUpload.uploadFile(file, token, host, new OnUploadListener() {
            @Override
            public void onBlockProgress(int totalCount, int currentProgress) {
                Logger.i(TAG, "ddyy upload onBlockProgress total:" + totalCount + ", currBlock: " + currentProgress);
            }

            @Override
            public void onFailed(UploadError err) {
                Logger.i(TAG, "ddyy upload onFailed :" + err.getErrMsg() + "," + err.getErrCode() + ", e:" + err.toString());
                onFailCallback(msg);

                WarningReportService.INSTANCE.reportImageUploadFailed(String.valueOf(groupID), host, err.getErrCode(), err.getErrMsg());
            }

            @Override
            public void onProgress(long totalSize, long uploadSize) {
                Logger.i(TAG, "ddyy upload onProgress total:" + totalSize + ", progress: " + uploadSize);
                // Upload progress is mapped into the band 10 to 90, leaving room for the token and
                // finish stages. For example, 500 of 1000 bytes gives 80 * 500 / 1000 + 10 = 50.
                // The long product is computed before the cast, so large files do not lose
                // precision.
                int progress = (int) (80 * uploadSize / totalSize) + 10;
                switch (msg.getType()) {
                    case IMAGE:
                        // The UI is only notified when progress jumps by more than 5 points over
                        // the last value, which keeps status callbacks sparse.
                        if (progress - msg.getSendProgress() > 5) {
                            msg.setSendProgress(progress);
                            onStatusCallback(msg,"onProgress");
                        }
                        break;
                    case VIDEO:

                        break;
                }
            }

            @Override
            public void onSuccess(String url) {
                Logger.i(TAG, "ddyy upload onSuccess:" + url);
                getImageDownloadUrl(msg);
            }
        });
    }

    public void onStatusCallback(Message msg,String log) {
        if (msg == null) {
            return;
        }
        LivingLog.logDebug("qchatvoice","onStatusCallback-----log=="+log);
        // The callback is kept through every stage and removed once the message reaches SUCCESS
        // or FAIL; a later resend registers a callback again through send().
        QChatKitAgent.MsgStatusCallback cb = mStatusCallbackMap.get(msg.getTraceId());
        if (Status.SUCCESS == msg.getStatus() || Status.FAIL == msg.getStatus())
            mStatusCallbackMap.remove(msg.getTraceId());
        if (cb != null) {
            cb.onMsgStatusChanged(msg);
        }
    }

    public void onFailCallback(Message msg) {
        if (msg == null)
            return;

        msg.setStatus(Message.Status.FAIL);
        mChatMgr.updateMessage(msg, null);
        onStatusCallback(msg,"onFailCallback");
        // After a failure the queue moves past this message, so a single failed item does not
        // stall the messages behind it.
        sendMessage(msg.getMsgId());
    }

    // 发送 文本，语音 等消息
    public void doSendMessage(Message msg) {
        if (msg == null) {
            Logger.i(TAG, "dbgmsg doSendMessage msg: null");
            // Even with no message, the queue is still advanced from the start.
            sendMessage(0);
            return;
        }

        Logger.i(TAG, "dbgmsg doSendMessage msg: " + msg);
        // Marks the message SENDING before the network call, which stops send() from starting it a
        // second time.
        msg.setStatus(Message.Status.SENDING);

        QChatKitAgent.sendMsgToServer(msg, new QChatCallback<String>() {
            @Override
            public void onSuccess(String res) {
                Logger.i(TAG, "dbgmsg doSendMessage onSuccess res: " + res);
                try {
                    JSONObject json = new JSONObject(res);
                    // A reply that contains an "error" key is treated as a failure, even though
                    // the transport call succeeded.
                    if (json.has("error"))
                    {
                        LivingLog.logDebug("qchatvoice","send语音消息失败--11111");
                        onError(json.optInt("error"), "server error");

                    }
                    else {
                        msg.setMsgSvrId(json.optLong("msgid"));
                        msg.setMsgTime(json.optLong("ts"));
                        LivingLog.logDebug("qchatvoice","send语音消息成功");
                        onSuccess(msg);
                    }
                } catch (Throwable e) {
                    LivingLog.logDebug("qchatvoice","send语音消息失败--22222");
                    onError(-1, "doSendMessage res json parse failed");
                }
            }

            @Override
            public void onError(int errno, String errmsg) {
                Logger.i(TAG, "dbgmsg doSendMessage onError errno: " + errno + ",errmsg:" + errmsg);
                onError(msg, errno, errmsg);
            }

            void onSuccess(Message msg) {
                // Records the time of the last message sent successfully, taken from the server
                // timestamp.
                GlobalConfig.lastMsgTime = msg.getMsgTime();

                msg.setStatus(Message.Status.SUCCESS);
                msg.setSendProgress(100);
                mChatMgr.updateMessage(msg, null);

                MsgSendCallback cb = getCallback();
                if (cb != null)
                    cb.onSuccess(msg);

                sendMessage(msg.getMsgId());
            }

            void onError(Message msg, int errno, String errmsg) {
                msg.setStatus(Message.Status.FAIL);
                mChatMgr.updateMessage(msg, null);

                MsgSendCallback cb = getCallback();
                if (cb != null)
                    cb.onError(msg, errno, errmsg);
                sendMessage(msg.getMsgId());
            }

            // Removes the entry so each send result is delivered to its callback at most once.
            MsgSendCallback getCallback() {
                long msgId = msg.getMsgId();
                if (mSendCallbackMap == null || !mSendCallbackMap.containsKey(msgId))
                    return null;
                return mSendCallbackMap.remove(msgId);
            }
        });
    }
    /**
     * Uploads a video cover through UploadS3Manager, then the video file; progress is 10 after the
     * cover and 95 after the video.
     */
    private void uploadVideoImage(final Message msg,String path)
    {
        File file = new File(path);
        UploadS3Manager uploadS3Manager = new UploadS3Manager();
        uploadS3Manager.uploadImage(file, new UploadS3Manager.UploadS3Listener() {
            @Override
            public void onSuccess(UploadS3Manager.UploadS3Task task) {
                String imgUrl = null;
                List<String> list = task.getUrls();
                if (list != null && list.size() > 0) {
                    String url = list.get(0);
                    if (!TextUtils.isEmpty(url)) {
                        imgUrl = url;
                    }
                }
                if(!TextUtils.isEmpty(imgUrl))
                {
                    VideoMessageBody body = (VideoMessageBody) msg.getBody();
                    if(body != null)
                    {
                        body.cover = imgUrl;
                        msg.setSendProgress(10);
                        onStatusCallback(msg,"上传视频封面成功");
                        uploadVideo(msg,body.localVideoUrl);
                    }else
                    {
                        onFailCallback(msg,"上传视频封面成功，消息body为空");
                    }

                }else {
                    onFailCallback(msg,"上传视频封面失败");
                }
            }

            @Override
            public void onFailed(int uploadType, int retryCount, String errCode, String errMsg) {
                onFailCallback(msg,"上传视频封面失败");
            }

            @Override
            public void onProgress(long currentSize, long totalSize) {

            }
        });
    }
    private void uploadVideo(final Message msg, String path)
    {
        File file = new File(path);
        UploadS3Manager uploadS3Manager = new UploadS3Manager();
        uploadS3Manager.upload(file, new UploadS3Manager.UploadS3Listener() {
            @Override
            public void onSuccess(UploadS3Manager.UploadS3Task task) {
                String videoUrl = null;
                List<String> list = task.getUrls();
                if (list != null && list.size() > 0) {
                    String url = list.get(0);
                    if (!TextUtils.isEmpty(url)) {
                        videoUrl = url;
                    }
                }


                if(!TextUtils.isEmpty(videoUrl))
                {
                    VideoMessageBody body = (VideoMessageBody) msg.getBody();
                    if(body != null)
                    {
                        body.remoteUrl = videoUrl;
                        msg.setSendProgress(95);
                        onStatusCallback(msg,"上传视频成功");
                        // After upload the video is marked UPLOADED_FILE and sent directly to the
                        // server.
                        msg.setStatus(Message.Status.UPLOADED_FILE);
                        msg.addBody(body);
                        doSendMessage(msg);
                    }else
                    {
                        onFailCallback(msg,"上传视频成功，消息body为空");
                    }

                }else
                    onFailCallback(msg,"上传视频失败");
            }

            @Override
            public void onFailed(int uploadType, int retryCount, String errCode, String errMsg) {
                onFailCallback(msg,"上传视频失败");
            }

            @Override
            public void onProgress(long currentSize, long totalSize) {
                // Uses the same 10 to 90 mapping as the image upload, and the same rule of
                // notifying only on a jump of more than 5 points.
                int progress = (int) (80 * currentSize / totalSize) + 10;
                if (progress - msg.getSendProgress() > 5) {
                    msg.setSendProgress(progress);
                    onStatusCallback(msg,"video upload onProgress"+progress);
                }
            }
        });
    }
    private void getVideoToken(final Message msg) {
        final String path = ((VideoMessageBody)msg.getBody()).localVideoUrl;
        if (TextUtils.isEmpty(path)) {
            onFailCallback(msg);
            return;
        }
        final File file = new File(path);
        final long length = file.length();
        if (!file.exists() || length <= 0) {
            onFailCallback(msg);
            return;
        }
        final long groupId = msg.getTo().getId();
        int uploadCount = LiveCloudUpload.getParallel(length);
        String dataKey = genS3DataKey(path, length, groupId);
        QChatKitAgent.asyncGetUploadUrl(S3Config.UploadType.VIDEO, groupId,
                length, uploadCount, S3Config.UploadTokenExpireTime, dataKey, new QChatCallback<JSONObject>() {
                    @Override
                    public void onSuccess(final JSONObject data) {
                        if (data == null) {
                            onError(-1, "data is null");
                            return;
                        }

                        String token = data.optString("token");
                        String host = data.optString("url");
                        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(host)) {
                            onFailCallback(msg);
                            return;
                        }

                        // A progress of 20 marks that the token for the video file has been
                        // received, after the cover stage ended at 15.
                        msg.setSendProgress(20);
                        onStatusCallback(msg,"getToken");

                        uploadVideo(msg, file, token, host, groupId);
                    }

                    @Override
                    public void onError(int code, String error) {
                        onFailCallback(msg);
                    }
                });
    }
    private void getVideoDownloadUrl(final Message msg) {
        final long groupId = msg.getTo().getId();
        final String path = ((VideoMessageBody)msg.getBody()).localVideoUrl;
        String key = null;
        if (!TextUtils.isEmpty(path)) {
            final File file = new File(path);
            if (file.exists()) {
                Contact to = msg.getTo();
                if (to != null)
                    key = genS3DataKey(path, file.length(), to.getId());
            }
        }
        QChatKitAgent.asyncGetDownloadUrl(S3Config.UploadType.VIDEO, groupId,
                S3Config.DownloadUrlExpireTime, key, new QChatCallback<String>() {
                    @Override
                    public void onSuccess(String url) {
                        if (TextUtils.isEmpty(url)) {
                            onFailCallback(msg);
                            return;
                        }

                        VideoMessageBody body = null;
                        VideoMessageBody body_v = (VideoMessageBody) msg.getBody();
                        if (body_v == null) {
                            onFailCallback(msg);
                            return;
                        } else {
                            body_v.remoteUrl = url;
                            body = body_v;
                        }

                        if (body == null) {
                            onFailCallback(msg);
                            return;
                        }

                        msg.setSendProgress(95);
                        onStatusCallback(msg,"getDownloadUrl");
                        // With the video URL stored the message is complete, so it is marked
                        // UPLOADED_FILE and sent.
                        msg.setStatus(Message.Status.UPLOADED_FILE);
                        msg.addBody(body);
                        doSendMessage(msg);
                    }

                    @Override
                    public void onError(int code, String error) {
                        onFailCallback(msg);
                    }
                });
    }
    private void uploadVideo(final Message msg,File file, String token, String host, final long groupID) {
        Logger.i(TAG, "ddyy upload start ," + "file:" + file.getAbsolutePath() + ", host:" + host);
        LiveCloudUpload.uploadFile(file, token, host, new OnUploadListener() {
            @Override
            public void onBlockProgress(int totalCount, int currentProgress) {
                Logger.i(TAG, "ddyy upload onBlockProgress total:" + totalCount + ", currBlock: " + currentProgress);
            }

            @Override
            public void onFailed(UploadError err) {
                Logger.i(TAG, "ddyy upload onFailed :" + err.getErrMsg() + "," + err.getErrCode() + ", e:" + err.toString());
                onFailCallback(msg);

                WarningReportService.INSTANCE.reportVideoUploadFailed(String.valueOf(groupID), host, err.getErrCode(), err.getErrMsg());
            }

            @Override
            public void onProgress(long totalSize, long uploadSize) {
                Logger.i(TAG, "ddyy upload onProgress total:" + totalSize + ", progress: " + uploadSize);
                // Uses the same 10 to 90 progress mapping and the same threshold of more than 5
                // points as the image upload.
                int progress = (int) (80 * uploadSize / totalSize) + 10;
                if (progress - msg.getSendProgress() > 5) {
                    msg.setSendProgress(progress);
                    onStatusCallback(msg,"onProgress");
                }

            }

            @Override
            public void onSuccess(String url) {
                Logger.i(TAG, "ddyy upload onSuccess:" + url);
                getVideoDownloadUrl(msg);
            }
        });
    }
    public void onFailCallback(Message msg,String log) {
        if (msg == null)
            return;

        msg.setStatus(Message.Status.FAIL);
        mChatMgr.updateMessage(msg, null);
        onStatusCallback(msg,log);
        // Same as onFailCallback(Message), but passes its own log text to the status callback.
        sendMessage(msg.getMsgId());
    }
}
