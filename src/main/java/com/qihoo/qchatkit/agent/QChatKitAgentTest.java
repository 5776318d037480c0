/*
 * Manual test routines that call QChatKitAgent group and messaging operations with hard-coded
 * group and user ids and log each callback's result. Helper methods build group messages in the
 * send or receive direction, and the send tests fill them with text, @ or image bodies. Image
 * sending is a chain: the file is compressed, an upload URL and token are requested, the thumbnail
 * is uploaded, a download URL is fetched, and the message is then sent with that remote URL. The
 * upload and download URL requests share dataKey, which is generated once when the class loads.
 */
package com.qihoo.qchatkit.agent;

import android.content.Context;
import android.text.TextUtils;

import com.didiglobal.booster.instrument.ShadowThread;
import com.qihoo.qchat.model.AtMessageBody;
import com.qihoo.qchat.model.BizUser;
import com.qihoo.qchat.model.Contact;
import com.qihoo.qchat.model.FileMessageBody;
import com.qihoo.qchat.model.ImageMessageBody;
import com.qihoo.qchat.model.Message;
import com.qihoo.qchat.model.QChatCallback;
import com.qihoo.qchat.model.QHGroup;
import com.qihoo.qchat.model.TextMessageBody;
import com.qihoo.qchat.s3.upload.LiveCloudUpload;
import com.qihoo.qchat.s3.upload.OnUploadListener;
import com.qihoo.qchat.s3.upload.utils.UploadError;
import com.qihoo.qchat.thumbnails.CompressListener;
import com.qihoo.qchat.thumbnails.CompressorManager;
import com.qihoo.qchat.util.Logger;
import com.qihoo.qchat.utils.CommonUtils;
import com.qihoo.qchat.utils.TimerUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class QChatKitAgentTest {

    static final String TAG = "QChatKitAgentTest";

    public static void runTest(Context context) {

    }

    public static void testGetGroupInfo() {
        // Delegates to the overload with the fixed group 2000025.
        testGetGroupInfo(2000025);
    }

    public static void testGetGroupMembers() {
        testGetGroupMembers(2000025);
    }

    /**
     * Builds a received group message: the sender is fromUserId, the recipient is the group, and
     * the conversation id is the sender's id rather than the group's.
     */
    private static Message genGroupReceiveMessage(long targetGroupId,
                                                  long fromUserId) {
        Message msg = new Message();
        BizUser bizUser = new BizUser();
        bizUser.setId(fromUserId);
        bizUser.setNickname("from" + fromUserId);
        msg.setFrom(bizUser);
        Contact contact = new Contact();
        contact.setId(targetGroupId);
        contact.setNickname("targetGroup");
        msg.setTo(contact);
        msg.setTraceId(CommonUtils.genTraceId());
        msg.setConversationId(bizUser.getId());
        msg.setDirect(Message.Direct.RECEIVE);
        msg.setChatType(Message.ChatType.GroupChat);

        return msg;
    }

    /**
     * Builds an outgoing group message from selfUserId to the group, with the group id as the
     * conversation id and a fresh trace id; callers set the type and the body.
     */
    private static Message genGroupSendMessage(long targetGroupId, long selfUserId) {
        Message msg = new Message();
        BizUser from = new BizUser();
        from.setId(selfUserId);
        from.setNickname("self");
        msg.setFrom(from);
        Contact contact = new Contact();
        contact.setId(targetGroupId);
        contact.setNickname("targetGroup");
        msg.setTo(contact);
        msg.setTraceId(CommonUtils.genTraceId());
        msg.setConversationId(targetGroupId);
        msg.setDirect(Message.Direct.SEND);
        msg.setChatType(Message.ChatType.GroupChat);

        return msg;
    }

    public static void testInsertMsg(final long targetGroupId, final long baseID,
            final long baseAt, final int count) {

        Thread thread = new ShadowThread(new Runnable() {
            @Override
            public void run() {
            }
        }, "\u200bcom.qihoo.qchatkit.agent.QChatKitAgentTest");
        ShadowThread.setThreadName(thread, "\u200bcom.qihoo.qchatkit.agent.QChatKitAgentTest");
        thread.start();
    }

    public static void testInsertUser(final long baseID, final int count) {

        // Runs on its own named thread so the loop does not block the caller.
        Thread thread = new ShadowThread(new Runnable() {
            @Override
            public void run() {
                Logger.i("QChatKitAgentTest", "testInsertUser start:" + baseID);
                // An initial capacity of 200 matches the batch size at which the list is cleared.
                List<BizUser> users = new ArrayList<>(200);
                Logger.i("QChatKitAgentTest", "testInsertUser when users is empty size:" + users.size());
                // Builds one user per id from baseID to baseID + count - 1; e.g. baseID 100 and
                // count 3 give users 100, 101 and 102.
                for (int i = 0; i < count; i++) {
                    long userId = baseID + i;
                    BizUser u = new BizUser();
                    u.setUserId(userId);
                    u.setAvatarUrl(
                            "http://image.example/a96787ba9f64fe9ced708066b09b8118-100_100.jpg");
                    u.setNickname("user" + userId);
                    users.add(u);
                    // Clearing at 200 keeps at most 200 users in the list at once; with count 450
                    // the list ends up holding the last 50.
                    if (users.size() == 200) {
                        users.clear();
                    }
                }
                Logger.i("QChatKitAgentTest", "testInsertUser end:" + baseID);
            }
        }, "\u200bcom.qihoo.qchatkit.agent.QChatKitAgentTest");
        ShadowThread.setThreadName(thread, "\u200bcom.qihoo.qchatkit.agent.QChatKitAgentTest");
        thread.start();
    }

    public static void testKickGroup() {
        Logger.i(TAG, "testKickGroup start");
        List<Long> kickList = new ArrayList<>();
        kickList.add(40000384L);
        // Removes user 40000384 from group 2000025, passing an empty string as the third argument.
        QChatKitAgent.asyncKickGroup(2000025, kickList, "", new QChatCallback() {
            @Override
            public void onError(int errno, String errmsg) {
                Logger.i(TAG, "testKickGroup onError errno：" + errno + ",errmsg:" + errmsg);
            }

            @Override
            public void onSuccess(Object object) {
                Logger.i(TAG, "testKickGroup onSuccess");
            }
        });
    }

    public static void testModifyGroupNotice() {

        Logger.i(TAG, "testModifyGroupNotice start");
        // The notice text carries the current time in milliseconds, so each run sets a different
        // notice.
        QChatKitAgent.asyncModifyGroupNotice(2000025,
                "test:" + System.currentTimeMillis(),
                true,
                new QChatCallback() {
                    @Override
                    public void onError(int errno, String errmsg) {
                        Logger.i(TAG, "testModifyGroupNotice onError errno:" + errno
                                + ", errmsg:" + errmsg);
                    }

                    @Override
                    public void onSuccess(Object object) {
                        Logger.i(TAG, "testModifyGroupNotice onSuccess");
                    }
                });
    }

    public static void testQuitGroup() {

        Logger.i(TAG, "testQuitGroup start");
        // Targets group 2000005, a different id from the one the other group tests use.
        QChatKitAgent.asyncQuitGroup(2000005,
                new QChatCallback() {
                    @Override
                    public void onError(int errno, String errmsg) {
                        Logger.i(TAG, "testQuitGroup onError errno:" + errno +
                                ", errmsg:" + errmsg);
                    }

                    @Override
                    public void onSuccess(Object object) {
                        Logger.i(TAG, "testQuitGroup onSuccess");
                    }
                });
    }

    public static void testSendAtAllMsgs(final Context context,
            final long groupId, final long fromUserId) {
        Message msg = genGroupSendMessage(groupId, fromUserId);
        msg.setType(Message.Type.AT);

        AtMessageBody msgBody = new AtMessageBody("test:atmsg-" + System.currentTimeMillis());
        // Marks the body as @-all instead of listing user ids.
        msgBody.setAtAll();
        msg.addBody(msgBody);
        QChatKitAgent.asyncSendMsg(msg, new QChatKitAgent.MsgStatusCallback() {

            @Override
            public void onMsgStatusChanged(Message msg) {
                // The cast assumes the message still holds an AtMessageBody when its status
                // changes.
                Logger.i(TAG, "testSendAtAllMsgs onMsgStatusChanged traceId:"
                        + msg.getTraceId()
                        + ", msg:" + ((AtMessageBody) msg.getBody()).getMessage() + ", status:"
                        + msg.getStatus());
            }
        });
    }

    public static void testSendAtMsgs(final Context context, final long groupId,
            final long fromUserId, final List<Long> atUserIds) {

        Message msg = genGroupSendMessage(groupId, fromUserId);
        msg.setType(Message.Type.AT);

        AtMessageBody msgBody = new AtMessageBody("test:atmsg-" + System.currentTimeMillis());
        // Only the listed user ids are mentioned, unlike the @-all variant above.
        msgBody.setAtUserIds(atUserIds);
        msg.addBody(msgBody);
        QChatKitAgent.asyncSendMsg(msg, new QChatKitAgent.MsgStatusCallback() {
            @Override
            public void onMsgStatusChanged(Message msg) {
                Logger.i(TAG, "testSendAtMsgs onMsgStatusChanged traceId:"
                        + msg.getTraceId() +
                        ", msg:" + ((AtMessageBody) msg.getBody()).getMessage() + ", status:"
                        + msg.getStatus());
            }
        });
    }

    private static void testSendImgMsgs() {
        long groupId = 2000025;
        long fromUserId = 43865077;
        String filePath = "/sdcard/long.jpg";
        // Uses a fixed path; the overload returns silently if that file is missing or empty.
        testSendImgMsgs(groupId, fromUserId, filePath);
    }

    public static void testSendTxtMsgs(final Context context) {
        long groupId = 2000025;
        long fromUserId = 43865077;
        testSendTxtMsgs(context, groupId, fromUserId);
    }

    public static void testSetGroupNotDisturb() {
        Logger.i(TAG, "testSetGroupNotDisturb start");
        // Passes false for the setting; on success the callback receives a QHGroup, which is
        // logged.
        QChatKitAgent.asyncSetGroupNotDisturb(2000025, false, new QChatCallback<QHGroup>() {
            @Override
            public void onError(int errno, String errmsg) {
                Logger.i(TAG, "testSetGroupNotDisturb onError errno:" + errno +
                        ", errmsg:" + errmsg);
            }

            @Override
            public void onSuccess(QHGroup group) {
                Logger.i(TAG, "testSetGroupNotDisturb onSuccess : " + group);
            }
        });

    }

    public static void testSetGroupTop() {
        Logger.i(TAG, "testSetGroupTop start");
        QChatKitAgent.asyncSetGroupTop(2000025, false, new QChatCallback<QHGroup>() {
            @Override
            public void onError(int errno, String errmsg) {
                Logger.i(TAG, "testSetGroupTop onError errno:" + errno +
                        ", errmsg:" + errmsg);
            }

            @Override
            public void onSuccess(QHGroup group) {
                Logger.i(TAG, "testSetGroupTop onSuccess:" + group);
            }
        });
    }

    public static void testGetGroupInfo(long groupId) {
        Logger.i(TAG, "testGetGroupInfo start");
        // Requests info for the given group and logs either the result object or the error code
        // and text.
        QChatKitAgent.asyncGetGroupInfo(groupId,
                0,
                new QChatCallback() {
                    @Override
                    public void onError(int errno, String errmsg) {
                        Logger.i(TAG, "testGetGroupInfo onError errno：" + errno +
                                ",errmsg:" + errmsg);
                    }

                    @Override
                    public void onSuccess(Object object) {
                        Logger.i(TAG, "testGetGroupInfo onSuccess:" + object);
                    }
                });
    }

    public static void testGetGroupMembers(long groupId) {
        Logger.i(TAG, "testGetGroupMembers start");
        QChatKitAgent.asyncGetGroupMembers(groupId,
                0,
                new QChatCallback() {
                    @Override
                    public void onError(int errno, String errmsg) {
                        Logger.i(TAG, "testGetGroupMembers onError errno：" + errno +
                                ",errmsg:" + errmsg);
                    }

                    @Override
                    public void onSuccess(Object object) {
                        Logger.i(TAG, "testGetGroupMembers onSuccess:" + object);
                    }
                });
    }

    public static void testSendImgMsgs(final long groupId,
            final long fromUserId,
            final String filePath) {

        File inputImg = new File(filePath);
        // Stops before compression when the file is absent or zero bytes, so nothing is logged in
        // that case.
        if (!inputImg.exists() || inputImg.length() == 0) {
            return;
        }

        // Compression yields three paths, which are handed to the five-argument overload to upload
        // and send.
        CompressorManager.getInstance().compress(inputImg, groupId,
                new CompressListener() {
                    @Override
                    public void onError(Throwable e) {
                        Logger.i(TAG, "testSendImgMsgs onError :" + e.getMessage());
                    }

                    @Override
                    public void onSuccess(String thumbnailsPath, String tinyLocalPath,
                            String tinyPath) {
                        Logger.i(TAG, "testSendImgMsgs onSuccess thumbnailsPath:" + thumbnailsPath
                                + ", tinyLocalPath:" + tinyLocalPath
                                + ", tinyPath:" + tinyPath);
                        testSendImgMsgs(groupId, fromUserId, thumbnailsPath, tinyLocalPath, tinyPath);
                    }
                });

    }

    public static void testSendTxtMsgs(final Context context, final long groupId,
            final long fromUserId) {
        Logger.i(TAG, "testTxtSendMsgs start");
        // The loop runs exactly once with i = 0, so one text message is sent with a body of the
        // form test:0-<millis>.
        for (int i = 0; i < 1; i++) {
            Message msg = genGroupSendMessage(groupId, fromUserId);
            msg.setType(Message.Type.TXT);
            msg.addBody(new TextMessageBody("test:" + i + "-" + System.currentTimeMillis()));
            QChatKitAgent.asyncSendMsg(msg, new QChatKitAgent.MsgStatusCallback() {
                @Override
                public void onMsgStatusChanged(Message msg) {
                    Logger.i(TAG, "testTxtSendMsgs onMsgStatusChanged traceId:" + msg.getTraceId()
                            + ", msg:" + ((TextMessageBody) msg.getBody()).getMessage()
                            + ", status:" + msg.getStatus());
                }
            });
        }
    }

    /**
     * Generated once per class load and passed to both the upload-URL and the download-URL
     * request, so both carry the same key.
     */
    private static String dataKey = CommonUtils.genTraceId();

    public static void testSendImgMsgs(final long groupId,
            final long fromUserId,
            final String thumbnailsPath,
            final String tinyLocalPath,
            final String tinyPath) {

        // The timer stops at the end of this method, right after the request is issued, not when
        // its callback runs.
        TimerUtils.start("testUpload");
        final Message msg = genGroupSendMessage(groupId, fromUserId);
        msg.setType(Message.Type.IMAGE);
        ImageMessageBody msgBody = new ImageMessageBody();
        // The thumbnail path is the file uploaded below; tinyLocalPath and tinyPath are only
        // stored in the body.
        msgBody.setThumbnailUrl(thumbnailsPath);
        msgBody.setLocalUrl(tinyLocalPath);
        msgBody.setTinyPath(tinyPath);
        msg.addBody(msgBody);
        final File img = new File(thumbnailsPath);
        // The message is built first, but nothing is requested if the thumbnail file is missing.
        if (!img.exists()) {
            Logger.i(TAG, "testUpload failed img no exist");
            return;
        }
        long fileSize = img.length();
        // Requests an upload slot sized to the thumbnail, with the parallel count LiveCloudUpload
        // derives from that size.
        QChatKitAgent.asyncGetUploadUrl(1,
                groupId,
                fileSize,
                LiveCloudUpload.getParallel(fileSize),
                0,
                dataKey,
                new QChatCallback<JSONObject>() {
                    @Override
                    public void onError(final int errno, final String errmsg) {
                        Logger.i(TAG, "testGetUploadUrl onError errno:" + errno + ",errmsg:" + errmsg);
                    }

                    @Override
                    public void onSuccess(final JSONObject object) {
                        Logger.i(TAG, "testGetUploadUrl onSuccess:" + object);
                        // optString yields an empty string when a key is absent, so a response
                        // without token or url still reaches doUpload.
                        String uploadToken = object.optString("token");
                        String uploadUrl = object.optString("url");
                        doUpload(msg, img, uploadToken, uploadUrl);
                    }
                });
        TimerUtils.stop();
    }

    private static void doUpload(final Message msg, final File img, final String uploadToken,
            final String uploadUrl) {
        TimerUtils.start("doUpload");
        Logger.i(TAG, "ddyy upload start ,file:" + img.getAbsolutePath()
                + ",token:" + uploadToken
                + ", host:" + uploadUrl);
        // Only a successful upload continues the chain to getDownloadUrl; failures and progress
        // are just logged.
        LiveCloudUpload.uploadFile(img, uploadToken,
                uploadUrl,
                new OnUploadListener() {
                    @Override
                    public void onSuccess(String url) {
                        Logger.i(TAG, "ddyy upload onSuccess:" + url);
                        getDownloadUrl(msg);

                    }

                    @Override
                    public void onFailed(UploadError err) {
                        Logger.i(TAG, "ddyy upload onFailed :" + err.getErrMsg()
                                + "," + err.getErrCode()
                                + ", e:" + err.toString());
                    }

                    @Override
                    public void onProgress(long total, long progress) {
                        Logger.i(TAG, "ddyy upload onProgress total:" + total
                                + ", progress: " + progress);
                    }

                    @Override
                    public void onBlockProgress(int total, int currBlock) {
                        Logger.i(TAG, "ddyy upload onBlockProgress total:" + total
                                + ", currBlock: " + currBlock);
                    }
                });
        TimerUtils.stop();
    }

    private static void getDownloadUrl(final Message msg) {
        TimerUtils.start("getDownloadUrl");
        // Uses the message's recipient id, which genGroupSendMessage set to the group id, and the
        // same dataKey as the upload request.
        QChatKitAgent.asyncGetDownloadUrl(1,
                msg.getTo().getId(),
                864000,
                dataKey,
                new QChatCallback<String>() {
                    @Override
                    public void onError(int errno, String errmsg) {
                        Logger.i(TAG, "testSendImageMsg getDownloadUrl onError errno:" + errno
                                + ",errmsg:" + errmsg);
                    }

                    @Override
                    public void onSuccess(final String downloadUrl) {
                        Logger.i(TAG, "testSendImageMsg getDownloadUrl:" + downloadUrl);
                        // No message is sent when the download URL is empty or null.
                        if (TextUtils.isEmpty(downloadUrl)) {
                            return;
                        }
                        // The cast assumes the body is the ImageMessageBody set in the
                        // five-argument testSendImgMsgs.
                        FileMessageBody imgMsgBody = (ImageMessageBody) msg.getBody();
                        if (imgMsgBody == null) {
                            Logger.i(TAG,
                                    "testSendImageMsg getDownloadUrl imgMsgBody is null");
                            return;
                        }
                        imgMsgBody.setRemoteUrl(downloadUrl);
                        if (imgMsgBody != null) {
                            // Marks the file as uploaded and adds the body, now carrying the
                            // remote URL, to the message again before sending it.
                            msg.setStatus(Message.Status.UPLOADED_FILE);
                            msg.addBody(imgMsgBody);
                            QChatKitAgent.asyncSendMsg(msg,
                                    new QChatKitAgent.MsgStatusCallback() {
                                        @Override
                                        public void onMsgStatusChanged(Message msg) {
                                            Logger.i(TAG,
                                                    "testSendImageMsg onMsgStatusChanged:" + msg);
                                        }
                                    });
                        }
                    }
                });
        TimerUtils.stop();
    }
}
