package com.bralefen.imchat.dealing;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bralefen.imchat.api.ImApi;
import com.bralefen.imchat.bean.MessageBean;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.FileRequestListener;
import com.bralefen.ppio.PreDownloadFileRequest;
import com.bralefen.utils.StringUtilsLite;

import org.json.JSONObject;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Voice messages of the private chat: sends a recording (stored as a type 2 message whose url2
 * keeps the local path and the length) and downloads received voices, once per url at a time.
 */
public class AudioMsgDealing {
    private static final AudioMsgDealing INSTANCE = new AudioMsgDealing();

    private final Set<String> loading = Collections.synchronizedSet(new HashSet<String>());
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AudioLoadListener loadListener;

    public static AudioMsgDealing getInstance() {
        return INSTANCE;
    }

    public void setAudioLoadListener(AudioLoadListener listener) {
        this.loadListener = listener;
    }

    /**
     * Stores the recording as an outgoing voice message to receiver and sends it. durationMs is the
     * recording's length; the message keeps it in whole seconds (at least 1).
     */
    public MessageBean sendAudio(String receiver, String path, long durationMs) {
        if (TextUtils.isEmpty(receiver) || TextUtils.isEmpty(path)) {
            return null;
        }
        String url2;
        try {
            JSONObject json = new JSONObject();
            json.put("path", path);
            json.put("duration", Math.max(1L, durationMs / 1000L));
            url2 = json.toString();
        } catch (Exception e) {
            return null;
        }
        String content = StringUtilsLite.getString(com.qihoo.qchatkit.R.string.utils_voice_unit);
        MessageBean message = ImApi.getInstance().createMessage(receiver, content, MessageBean.TYPE_AUDIO, "", url2);
        message.setOutgoing(true);
        message.setRead(true);
        message.setImRecevierID(receiver);
        message.setImNum(1);
        ImageMsgDealing.insert(message);
        ImDealing.getInstance().sendFileMessage(message, path);
        return message;
    }

    /**
     * Downloads a received voice to path; the listener hears the result on the main thread. A url
     * already being downloaded is not asked again.
     */
    public void downloadAudio(final int messageId, final String url, String key, final String path) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(path) || !loading.add(url)) {
            return;
        }
        final File target = new File(path);
        PreDownloadFileRequest request = new PreDownloadFileRequest();
        request.setUrl(url);
        request.setFilePath(path + ".tmp");
        request.setListener(new FileRequestListener<File>() {
            @Override
            public void onAsyncResponse(File response) {
            }

            @Override
            public void onResponse(File response) {
                // the file is complete under .tmp; it takes its name only now, so nobody plays a
                // half-written voice
                boolean ok = response != null && response.exists() && response.renameTo(target);
                finish(ok, messageId, url, path);
            }

            @Override
            public void onFailure(HttpError error) {
                finish(false, messageId, url, path);
            }
        });
        request.start();
    }

    private void finish(final boolean ok, final int messageId, final String url, final String path) {
        loading.remove(url);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                AudioLoadListener listener = loadListener;
                if (listener != null) {
                    listener.onLoadResult(ok, messageId, url, path);
                }
            }
        });
    }
}
