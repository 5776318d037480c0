package com.bralefen.newimchat.presetcopywriter;

import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.lidroid.xutils.BaseBean;

/**
 * The user's preset messages of the private chat, kept on the server: list, add, edit, delete and
 * the switch that shows or hides them. Each change answers with the whole new list.
 */
public class ImPresetCopywriterManager {
    private static final String BASE = "https://" + HttpConstant.HOST + "/im/preMes/";
    static final String LIST = BASE + "list";
    static final String ADD = BASE + "add";
    static final String UPDATE = BASE + "update";
    static final String DELETE = BASE + "delete";
    static final String SWITCH = BASE + "switch";

    private static final ImPresetCopywriterManager INSTANCE = new ImPresetCopywriterManager();

    public static ImPresetCopywriterManager getInstance() {
        return INSTANCE;
    }

    public void load(ModelRequestListener<PreMesListData> listener) {
        HttpClient.addRequest(new ModelRequest<>(0, LIST, listener));
    }

    public void add(String content, ModelRequestListener<PreMesListData> listener) {
        ModelRequest<PreMesListData> request = new ModelRequest<>(1, ADD, listener);
        request.addPostParameter("content", content);
        HttpClient.addRequest(request);
    }

    public void update(String mesId, String content, ModelRequestListener<PreMesListData> listener) {
        ModelRequest<PreMesListData> request = new ModelRequest<>(1, UPDATE, listener);
        request.addPostParameter("mesId", mesId);
        request.addPostParameter("content", content);
        HttpClient.addRequest(request);
    }

    public void delete(String mesId, ModelRequestListener<PreMesListData> listener) {
        ModelRequest<PreMesListData> request = new ModelRequest<>(1, DELETE, listener);
        request.addPostParameter("mesId", mesId);
        HttpClient.addRequest(request);
    }

    /** on true shows the presets in the chat ("Y"), false hides them ("N"). */
    public void setSwitch(boolean on, ModelRequestListener<BaseBean> listener) {
        ModelRequest<BaseBean> request = new ModelRequest<>(1, SWITCH, listener);
        request.addPostParameter("preMesSwitch", on ? "Y" : "N");
        HttpClient.addRequest(request);
    }
}
