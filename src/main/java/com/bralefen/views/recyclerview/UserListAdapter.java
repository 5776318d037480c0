package com.bralefen.views.recyclerview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.chat.KnightGroupBusBeanGetter;
import com.bralefen.utils.DisplayUtils;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.proom.bean.NamingUser;
import com.prinono.zego.NobleInvisibleHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The audience strip of a live room: the avatars of the users in the room (a tap hands the user,
 * as the view's tag, to the anchor click listener), led by the knight group bar while a knight
 * group rides in the room (with its members and the countdown to its end).
 */
public class UserListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** Hears how many users the strip shows after each change. */
    public interface ShowCallback {
        void onShow(int count);
    }

    private static final int TYPE_KNIGHT = 1;
    private static final int TYPE_USER = 2;

    private final Context context;
    private final List<AuchorBean> users = new ArrayList<>();
    private final KnightCountDownWrapper countDown = new KnightCountDownWrapper();
    private KnightGroupBusBeanGetter knightGroup;
    private View.OnClickListener anchorClickListener;
    private NobleInvisibleHelper.InvisibleCallBack invisibleCallBack;
    private ShowCallback showCallback;
    private String anchorUid;
    private String liveId;

    public UserListAdapter(Context context) {
        this.context = context;
        countDown.setTimerFinishListener(() -> setKnightGroup(false, null));
    }

    /** The users in the room, in the order the server ranks them (naming users come with them). */
    public void setData(List<AuchorBean> userList, List<NamingUser> namingList) {
        users.clear();
        if (userList != null) {
            users.addAll(userList);
        }
        notifyDataSetChanged();
        if (showCallback != null) {
            showCallback.onShow(users.size());
        }
    }

    public void setAnchorInfo(String anchorUid, String liveId) {
        this.anchorUid = anchorUid;
        this.liveId = liveId;
    }

    public void clear() {
        users.clear();
        setKnightGroup(false, null);
        notifyDataSetChanged();
    }

    public boolean hasItems() {
        return getItemCount() > 0;
    }

    /** Shows the knight group bar for bean, or takes it away. */
    public void setKnightGroup(boolean show, KnightGroupBusBeanGetter bean) {
        knightGroup = show ? bean : null;
        if (knightGroup == null) {
            countDown.setViewHolder(null);
        }
        notifyDataSetChanged();
    }

    public void setNobleInvisibleCallBack(NobleInvisibleHelper.InvisibleCallBack callBack) {
        this.invisibleCallBack = callBack;
        notifyDataSetChanged();
    }

    public void setOnAnchorClickListener(View.OnClickListener listener) {
        this.anchorClickListener = listener;
    }

    public void setShowCallback(ShowCallback callback) {
        this.showCallback = callback;
    }

    private int knightCount() {
        return knightGroup == null ? 0 : 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position < knightCount() ? TYPE_KNIGHT : TYPE_USER;
    }

    @Override
    public int getItemCount() {
        return knightCount() + users.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_KNIGHT) {
            return KnightGroupViewHolder.create(LayoutInflater.from(context), parent);
        }
        SimpleDraweeView avatar = new SimpleDraweeView(context);
        int size = DisplayUtils.dip2px(32f);
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(size, size);
        lp.leftMargin = DisplayUtils.dip2px(4f);
        avatar.setLayoutParams(lp);
        avatar.getHierarchy().setRoundingParams(RoundingParams.asCircle());
        // a viewer without a picture shows a plain circle, as the host bar's avatar does
        avatar.getHierarchy().setPlaceholderImage(new ColorDrawable(0xFFB0B0B8));
        return new RecyclerView.ViewHolder(avatar) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof KnightGroupViewHolder) {
            KnightGroupViewHolder knight = (KnightGroupViewHolder) holder;
            knight.setBusInfo(knightGroup);
            knight.setAuthorAndLiveId(anchorUid, liveId);
            knight.setInvisibleCallBack(invisibleCallBack);
            knight.setAvatars(knightGroup.getMembers() == null ? new ArrayList<>() : knightGroup.getMembers());
            countDown.setViewHolder(knight);
            countDown.startTimer(knightGroup.getTime(), knightGroup.getEndTime());
            return;
        }
        AuchorBean user = users.get(position - knightCount());
        SimpleDraweeView avatar = (SimpleDraweeView) holder.itemView;
        avatar.setImageURI(user.avatar);
        avatar.setTag(user);
        avatar.setOnClickListener(anchorClickListener);
    }
}
