package com.bralefen.blacklist;

import android.text.TextUtils;

import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpListener;
import com.bralefen.network.HttpRequest;
import com.bralefen.user.bean.UserBean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The signed-in user's black list: the uids loaded from the server, kept here for quick checks,
 * and the add/remove calls, whose end is posted as a UserBean of type 28 (added) or 29 (removed).
 */
public final class BlackManager {

    public static final int TYPE_ADDED = 28;
    public static final int TYPE_REMOVED = 29;

    static final String URL_LIST = "https://" + HttpConstant.HOST + "/user/blackList";
    static final String URL_ADD = "https://" + HttpConstant.HOST + "/user/addBlack";
    static final String URL_REMOVE = "https://" + HttpConstant.HOST + "/user/delBlack";

    private static final BlackManager INSTANCE = new BlackManager();

    private final Set<String> uids = new HashSet<>();

    public static BlackManager getInstance() {
        return INSTANCE;
    }

    public boolean isBlocked(String uid) {
        synchronized (uids) {
            return !TextUtils.isEmpty(uid) && uids.contains(uid);
        }
    }

    public boolean isBlacked(String uid) {
        return isBlocked(uid);
    }

    public boolean isInBlacklist(String uid) {
        return isBlocked(uid);
    }

    /** The blocked uids, as a copy. */
    public List<String> getBlackList() {
        synchronized (uids) {
            return new ArrayList<>(uids);
        }
    }

    /** Forgets the list (sign-out, account switch). */
    public void clear() {
        synchronized (uids) {
            uids.clear();
        }
    }

    /** Loads the whole list from the server, replacing the one kept here. */
    public void loadBlackList() {
        HttpClient.addRequest(new HttpRequest<String>(0, URL_LIST, new HttpListener<String>() {
            @Override
            public void onResponse(String body) {
                try {
                    JSONObject json = new JSONObject(body);
                    if (json.optInt("errno", -1) != 0) {
                        return;
                    }
                    JSONObject data = json.optJSONObject("data");
                    JSONArray list = data == null ? null : data.optJSONArray("list");
                    Set<String> loaded = new HashSet<>();
                    if (list != null) {
                        for (int i = 0; i < list.length(); i++) {
                            String uid = list.optString(i);
                            if (!TextUtils.isEmpty(uid)) {
                                loaded.add(uid);
                            }
                        }
                    }
                    synchronized (uids) {
                        uids.clear();
                        uids.addAll(loaded);
                    }
                } catch (Exception ignored) {
                }
            }

            @Override
            public void onFailure(HttpError error) {
            }
        }));
    }

    public void refresh() {
        loadBlackList();
    }

    public void addToBlacklist(String uid) {
        change(URL_ADD, TYPE_ADDED, uid);
    }

    public void addBlack(String uid) {
        addToBlacklist(uid);
    }

    public void addBlock(String uid) {
        addToBlacklist(uid);
    }

    public void removeFromBlacklist(String uid) {
        change(URL_REMOVE, TYPE_REMOVED, uid);
    }

    public void removeBlack(String uid) {
        removeFromBlacklist(uid);
    }

    public void removeBlock(String uid) {
        removeFromBlacklist(uid);
    }

    private void change(String url, final int type, final String uid) {
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        HttpRequest<String> request = new HttpRequest<>(1, url, new HttpListener<String>() {
            @Override
            public void onResponse(String body) {
                int errno;
                String errmsg;
                try {
                    JSONObject json = new JSONObject(body);
                    errno = json.optInt("errno", -1);
                    errmsg = json.optString("errmsg");
                } catch (Exception e) {
                    errno = -1;
                    errmsg = "bad answer";
                }
                if (errno == 0) {
                    synchronized (uids) {
                        if (type == TYPE_ADDED) {
                            uids.add(uid);
                        } else {
                            uids.remove(uid);
                        }
                    }
                }
                post(type, uid, errno, errmsg);
            }

            @Override
            public void onFailure(HttpError error) {
                post(type, uid, -1, error == null ? "" : error.getMessage());
            }
        });
        request.addPostParameter("uid", uid);
        HttpClient.addRequest(request);
    }

    private static void post(int type, String uid, int errno, String errmsg) {
        UserBean bean = new UserBean(type);
        bean.mUserId = uid;
        bean.errno = errno;
        bean.errmsg = errmsg;
        EventBusManager.getInstance().getEventBus().post(bean);
    }
}
