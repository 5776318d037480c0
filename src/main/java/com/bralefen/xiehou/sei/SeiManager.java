package com.bralefen.xiehou.sei;

import androidx.annotation.Nullable;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Reads the messages that an anchor's stream carries in its SEI (the stream repeats each one on
 * many frames): a JSON text {"type": n, "content": {...}}. Each new message goes to the dispatch
 * listener once; reset() forgets the last one, so that it is told again.
 */
public class SeiManager {

    public interface DispatchSei {
        void onDispatch(int type, @Nullable SeiBean bean);
    }

    private static final SeiManager INSTANCE = new SeiManager();

    private DispatchSei dispatchSei;
    private byte[] last;

    public static SeiManager getInstance() {
        return INSTANCE;
    }

    public void setDispatchSei(DispatchSei dispatchSei) {
        this.dispatchSei = dispatchSei;
    }

    public void reset() {
        last = null;
    }

    public void parseSei(byte[] data) {
        if (data == null || Arrays.equals(data, last)) {
            return;
        }
        last = data.clone();
        JSONObject json;
        try {
            json = new JSONObject(new String(data, StandardCharsets.UTF_8).trim());
        } catch (Exception e) {
            return;
        }
        SeiBean bean = new SeiBean();
        bean.type = json.optInt("type");
        bean.content = json.optJSONObject("content");
        if (bean.content == null) {
            bean.content = new JSONObject();
        }
        if (dispatchSei != null) {
            dispatchSei.onDispatch(bean.type, bean);
        }
    }
}
