package com.bralefen.imchat.dealing;

import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.bralefen.imchat.api.ImApi;
import com.bralefen.imchat.bean.ContactBean;
import com.bralefen.imchat.bean.MessageBean;
import com.bralefen.imchat.bean.ShareImgBean;
import com.bralefen.imchat.pickimage.PickImageActivity;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.StringUtilsLite;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Picture messages of the private chat: each picture is stored as an outgoing type 3 message
 * (url2 keeps its url and size) and sent with its file; a GIF sticker from the server is sent by
 * its urls alone.
 */
public class ImageMsgDealing {
    private static final ImageMsgDealing INSTANCE = new ImageMsgDealing();

    public static ImageMsgDealing getInstance() {
        return INSTANCE;
    }

    /** Sends the pictures picked in the gallery. */
    public void sendImages(String uid, List<PickImageActivity.GalleryItem> items) {
        if (items == null) {
            return;
        }
        List<String> paths = new ArrayList<>();
        for (PickImageActivity.GalleryItem item : items) {
            if (item != null) {
                paths.add(item.filePath);
            }
        }
        sendImageFiles(uid, paths);
    }

    /** Sends each picture file to uid, in the order given. */
    public void sendImageFiles(String uid, List<String> paths) {
        if (TextUtils.isEmpty(uid) || paths == null) {
            return;
        }
        for (String path : paths) {
            if (TextUtils.isEmpty(path)) {
                continue;
            }
            MessageBean message = createImageMessage(uid, localImageJson(path));
            message.setImRecevierID(uid);
            message.setImNum(1);
            insert(message);
            ImDealing.getInstance().sendFileMessage(message, path);
        }
    }

    /** Sends a shared picture to the receivers (users and groups) the share dialog collected. */
    public void sendShareImage(String firstReceiver, ShareImgBean share) {
        if (TextUtils.isEmpty(firstReceiver) || share == null || TextUtils.isEmpty(share.getIconPath())) {
            return;
        }
        MessageBean message = createImageMessage(firstReceiver, localImageJson(share.getIconPath()));
        message.setImRecevierID(share.getImRecevierID());
        message.setQhRecevierID(share.getQhRecevierID());
        message.setImNum(share.getImNum());
        message.setQhNum(share.getQhNum());
        message.setContentBin(share.getContentBin());
        message.setIconPath(share.getIconPath());
        message.setSubtype(share.getSubtype());
        message.setIsImgShare(share.isImgShare());
        insert(message);
        ImDealing.getInstance().sendFileMessage(message, share.getIconPath());
    }

    /** Sends a GIF sticker that is already on the server: gifUrl plays, thumbUrl previews. */
    public void sendGif(String uid, String gifUrl, String thumbUrl, int width, int height) {
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(gifUrl)) {
            return;
        }
        String url2;
        try {
            JSONObject json = new JSONObject();
            json.put("url2", gifUrl);
            json.put("url", thumbUrl);
            json.put("width", width);
            json.put("height", height);
            url2 = json.toString();
        } catch (Exception e) {
            return;
        }
        MessageBean message = createImageMessage(uid, url2);
        insert(message);
        ImDealing.getInstance().sendMessage(message);
    }

    /** Stores the message and saves its conversation's contact, as ImApi.send does for a text. */
    static void insert(MessageBean message) {
        ImApi.getInstance().insertMessage(message);
        ContactBean contact = new ContactBean();
        contact.setUserid(message.getUid());
        contact.setOwner(UserUtilsLite.getUid());
        ImApi.getInstance().saveContact(contact, message, false, false);
    }

    private static MessageBean createImageMessage(String uid, String url2) {
        String content = StringUtilsLite.getString(com.qihoo.qchatkit.R.string.utils_pictrue_unit);
        MessageBean message = ImApi.getInstance().createMessage(uid, content, MessageBean.TYPE_IMAGE, "", url2);
        message.setOutgoing(true);
        message.setRead(true);
        return message;
    }

    /** url2 of a picture still on this device: its file and its size in pixels. */
    static String localImageJson(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        try {
            JSONObject json = new JSONObject();
            json.put("url", "file://" + path);
            json.put("width", Math.max(0, options.outWidth));
            json.put("height", Math.max(0, options.outHeight));
            return json.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
