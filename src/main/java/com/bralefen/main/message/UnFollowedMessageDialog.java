package com.bralefen.main.message;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;

import com.bralefen.imchat.bean.MessageBean;
import com.bralefen.manager.DbManager;
import com.bralefen.user.UserUtilsLite;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

/**
 * The unfollowed users' messages in a live room, as a bottom sheet (type 1: from the message
 * popup; roomType and isLiving tell the room it opens over).
 */
public class UnFollowedMessageDialog extends Dialog {

    private final int type;
    private final int roomType;
    private final boolean isLiving;

    public UnFollowedMessageDialog(Activity activity, int type, int roomType, boolean isLiving) {
        super(activity);
        this.type = type;
        this.roomType = roomType;
        this.isLiving = isLiving;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ListView list = new ListView(activity);
        list.setAdapter(new UnFollowedMessageActivity.MessageAdapter(activity, loadMessages()));
        setContentView(list);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /** Incoming messages of the signed-in user, newest first. */
    static List<MessageBean> loadMessages() {
        String owner = UserUtilsLite.getUid();
        try {
            return DbManager.getInstance().findAll(Selector.from(MessageBean.class)
                    .where(WhereBuilder.create("owner", "=", owner == null ? "" : owner).and("outgoing", "=", false))
                    .orderBy("date", true));
        } catch (DbException e) {
            return new ArrayList<>();
        }
    }
}
