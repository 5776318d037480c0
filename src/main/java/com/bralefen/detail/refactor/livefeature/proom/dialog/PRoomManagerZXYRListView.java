/*
 * A LinearLayout that inflates its own layout around a vertical RecyclerView and lists link users
 * as numbered rows, each with an avatar, nickname and status label. Tapping the status label of a
 * row with status 0 sends an invite through ProomNetUtils.inviteLinkUser; on success that row's
 * status becomes 3 and the list is redrawn. The callback hears onSelectionChanged(true) before the
 * request and onSelectionChanged(false) after its reply. Tapping an avatar passes an AuchorBean
 * built from the row's user to the item click listener. The view's detached flag, kept by the
 * window attach and detach hooks, makes late network replies return without touching the UI.
 */
package com.bralefen.detail.refactor.livefeature.proom.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.engine.imageloader.FrescoImageLoader;
import com.bralefen.bean.AuchorBean;
import com.bralefen.detail.refactor.livefeature.proom.ProomNetUtils;
import com.bralefen.detail.refactor.livefeature.proom.bean.LinkUserListData;
import com.bralefen.detail.refactor.livefeature.proom.dialog.viewitem.ProomDialogManagerCallBack;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.RoundedImageView;
import com.bralefen.views.recyclerview.WrapContentLinearLayoutManager;
import com.ixvavan.kuaiya.R;
import com.lidroid.xutils.BaseBean;

import java.util.List;

/**
 * 房主端的连线用户列表
 */
public class PRoomManagerZXYRListView extends LinearLayout {

    private RecyclerView recyclerView;

    private WrapContentLinearLayoutManager layoutManager;
    private PRoomManagerZXYRAdapter adapter;
    /**
     * Passed as the first argument of inviteLinkUser for every invite this list sends.
     */
    private String roomId;
    /**
     * When true, sendLinkRequest returns at once: no callback is told and no request is sent.
     */
    private boolean locked;
    private Context context;

    public PRoomManagerZXYRListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PRoomManagerZXYRListView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Both constructors run this; the layout is inflated straight into this view, so the lookups
     * below find its children.
     */
    private void initView(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.aeu, this);
        TextView totalText = findViewById(R.id.cwn);
        View emptyView = findViewById(R.id.cwm);
        TextView noticeText = findViewById(R.id.cwl);

        recyclerView = findViewById(R.id.cwo);
        layoutManager = new WrapContentLinearLayoutManager(context);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new PRoomManagerZXYRAdapter(context);
        recyclerView.setAdapter(adapter);
    }

    /**
     * False while the view is attached to a window; the invite reply handlers check it and return
     * early once it is true.
     */
    boolean detached = false;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        detached = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        detached = true;
    }

    /**
     * 连线用户列表adapter
     */
    class PRoomManagerZXYRAdapter extends RecyclerView.Adapter<PRoomManagerZXYRAdapter.LinkRequestZXYRViewHolder> {

        /**
         * When null, getItemCount reports 0 and onBindViewHolder binds nothing.
         */
        private List<LinkUserListData.LinkUserItemBean> items;
        private LayoutInflater inflater;

        /**
         * Receives an AuchorBean when a row's avatar is tapped; its type is the listener declared
         * by PRoomManagerLXSQListView.
         */
        private PRoomManagerLXSQListView.OnItemClickListener itemClickListener;

        /**
         * Told true when an invite starts and false when its reply arrives; if the view is
         * detached by then, the false call is skipped.
         */
        private ProomDialogManagerCallBack callBack;

        public PRoomManagerZXYRAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        class LinkRequestZXYRViewHolder extends RecyclerView.ViewHolder {
            RoundedImageView avatar;
            TextView nickname;
            TextView statusText;
            TextView indexText;

            public LinkRequestZXYRViewHolder(View itemView) {
                super(itemView);
                avatar = itemView.findViewById(R.id.b_j);
                nickname = itemView.findViewById(R.id.cf3);
                statusText = itemView.findViewById(R.id.dlr);
                indexText = itemView.findViewById(R.id.bdb);
            }
        }

        /**
         * Only status 0 leads to an invite. For example, a row already set to 3 by a successful
         * invite ignores further taps, so the same invite is not sent twice from it.
         */
        private void onItemAction(LinkUserListData.LinkUserItemBean item) {
            if (item == null) {
                return;
            }
            final int status = item.status;
            if (status == 0) {
                sendLinkRequest(item);
            }
        }

        //发送连线邀请
        private void sendLinkRequest(LinkUserListData.LinkUserItemBean item) {
            // Checked before anything else, so a locked list gives no feedback to the callback
            // either.
            if (locked) {
                return;
            }
            // otherUid stays null when the item or its user is missing; reached through
            // onItemAction, the item itself is never null.
            String otherUid = null;
            if (item != null) {
                LinkUserListData.LinkUserBean user = item.user;
                if (user != null) {
                    otherUid = user.uid;
                }
            }
            if (callBack != null) {
                callBack.onSelectionChanged(true);
            }
            ProomNetUtils.inviteLinkUser(roomId, otherUid, item.liveid, new ModelRequestListener<BaseBean>() {
                @Override
                public void onAsyncResponse(BaseBean baseBean) {

                }

                @Override
                public void onResponse(BaseBean baseBean) {
                    // outerListView() reaches the enclosing view's detached flag, the same field
                    // the failure handler reads directly.
                    if (outerListView().detached) {
                        return;
                    }
                    // Status 3 makes the row show R.string.bxz on rebind and makes onItemAction
                    // ignore its taps; notifyDataSetChanged rebinds every row so the label
                    // updates.
                    item.status = 3;
                    notifyDataSetChanged();
                    if (callBack != null) {
                        callBack.onSelectionChanged(false);
                    }
                }

                @Override
                public void onFailure(HttpError httpError, int i, String s, BaseBean baseBean) {
                    if (detached) {
                        return;
                    }
                    // Shows the server's message text s as given.
                    ToastUtils.showToast(context, s);
                    if (callBack != null) {
                        callBack.onSelectionChanged(false);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            if (items != null) {
                return items.size();
            } else {
                return 0;
            }
        }

        /**
         * The status label is set before the user check, so a row without a user still shows its
         * status but gets no nickname, index, avatar or click listeners.
         */
        @Override
        public void onBindViewHolder(LinkRequestZXYRViewHolder holder, int position) {
            if (holder == null) {
                return;
            }
            if (items == null) {
                return;
            }
            final LinkUserListData.LinkUserItemBean item = items.get(position);
            if (item == null) {
                return;
            }
            // Status 3 shows R.string.bxz and status 0 shows R.string.bxy; any other status clears
            // the label.
            switch (item.status) {
                case 3:
                    holder.statusText.setText(R.string.bxz);
                    break;
                case 0:
                    holder.statusText.setText(R.string.bxy);
                    break;
                default:
                    // Cleared because holders are recycled, and a label left from an earlier row
                    // would otherwise stay visible.
                    holder.statusText.setText("");
                    break;
            }

            LinkUserListData.LinkUserBean user = item.user;
            if (user == null) {
                return;
            }

            holder.nickname.setText(user.nickname);
            // Shown one-based: position 0 displays "1".
            holder.indexText.setText(String.valueOf(position + 1));

            FrescoImageLoader.getInstance().loadImage(holder.avatar, item.user.avatar, "user_avatar");
            // Each bind sets a fresh listener holding this row's item, replacing the one a
            // recycled holder carried.
            holder.avatar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item == null) {
                        return;
                    }
                    if (item.user == null) {
                        return;
                    }
                    String uid = item.user.uid;
                    // An empty uid stops the tap before the listener is reached.
                    if (TextUtils.isEmpty(uid)) {
                        return;
                    }
                    if (itemClickListener != null) {
                        // Only uid, nickname and avatar are copied into the bean handed to the
                        // listener.
                        AuchorBean bean = new AuchorBean();
                        bean.uid = item.user.uid;
                        bean.nickname = item.user.nickname;
                        bean.avatar = item.user.avatar;
                        itemClickListener.onItemClick(bean);
                    }
                }
            });
            holder.statusText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Routes the tap through onItemAction, which only acts on status 0.
                    onItemAction(item);
                }
            });
        }

        @Override
        public void onViewAttachedToWindow(@NonNull LinkRequestZXYRViewHolder holder) {
            super.onViewAttachedToWindow(holder);
        }

        @Override
        public LinkRequestZXYRViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.aet, parent, false);
            return new LinkRequestZXYRViewHolder(view);
        }

        /**
         * Returns the enclosing list view, giving the anonymous request listener in
         * sendLinkRequest access to its detached flag.
         */
        final PRoomManagerZXYRListView outerListView() {
            return PRoomManagerZXYRListView.this;
        }
    }
}
