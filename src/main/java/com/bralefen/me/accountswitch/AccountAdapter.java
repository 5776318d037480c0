/*
 * Renders the user's bound accounts in a RecyclerView and reports taps to an
 * OnSwitchAccountListener, either to switch to another account or to add one. The owner passes the
 * list through setAccounts, which also snapshots the message-status map from
 * MessageMaxIdCacheManager. Full binds go through ItemViewHolder.bind, while partial updates with
 * an Integer payload go through updateItemState, which reloads that map first. In live mode only
 * account rows are shown and the notice views stay hidden. Outside live mode a trailing
 * add-account row is appended, and rows for other accounts show whether notices are off or a new
 * notice is waiting.
 */
package com.bralefen.me.accountswitch;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.bean.AuchorBean;
import com.bralefen.env.AppEnvLite;
import com.bralefen.me.bean.BindAccountInfo;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.StringUtils;
import com.ixvavan.kuaiya.R;

import java.util.HashMap;
import java.util.List;

public class AccountAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Holds the list passed to setAccounts as is, and getAccounts hands back the same reference;
     * null is treated as no accounts.
     */
    private List<BindAccountInfo> bindAccounts;
    /**
     * Fixed at construction; decides the item count, whether the add-account row exists and
     * whether notice views are ever shown.
     */
    private final boolean liveMode;
    private OnSwitchAccountListener listener;

    /**
     * Per-uid message status looked up by getUid(); while it is null no row shows the notice dot.
     */
    private HashMap<String, MessageMaxIdCacheManager.MessageStatus> messageStatusMap = null;

    public AccountAdapter(boolean inLiveMode) {
        liveMode = inLiveMode;
    }

    /**
     * Refreshes only the two notice views of an existing row for payload updates. For accounts
     * other than the current user, noticeText shows when is_notice is 0, and hiddenTag shows only
     * when notices are on and the freshly reloaded map marks that uid hasNotice; e.g. is_notice 1
     * with hasNotice true shows the tag, while is_notice 0 hides it whatever the status says.
     */
    private void updateItemState(@NonNull ItemViewHolder itemViewHolder, final int index, AuchorBean item) {
        if (liveMode) {
            itemViewHolder.hiddenTag.setVisibility(View.GONE);
            itemViewHolder.noticeText.setVisibility(View.GONE);
        } else {
            if (isCurrentUser(item.uid)) {
                itemViewHolder.hiddenTag.setVisibility(View.GONE);
                itemViewHolder.noticeText.setVisibility(View.GONE);
            } else {
                // Reads is_notice from the adapter list by index rather than from item, so index
                // must be the row whose user_info is item.
                final boolean noticeOff = this.bindAccounts.get(index).is_notice == 0;
                itemViewHolder.noticeText.setVisibility(noticeOff ? View.VISIBLE : View.GONE);
                // Reloaded on every payload update so the dot follows the latest cache, unlike
                // bind, which uses the map captured at setAccounts.
                reloadMessageStatus();
                boolean showNoticeDot = false;

                if (messageStatusMap != null) {
                    MessageMaxIdCacheManager.MessageStatus status = messageStatusMap.get(item.getUid());
                    if (status != null) {
                        showNoticeDot = status.hasNotice;
                    }
                }
                itemViewHolder.hiddenTag.setVisibility((!noticeOff && showNoticeDot) ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Holder for the trailing add-account row; no account data is bound to it, its click only logs
     * an event and forwards to the listener.
     */
    public class AddAccountViewHolder extends RecyclerView.ViewHolder {
        public AddAccountViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventAgentWrapper.onEvent(v.getContext(), "my_account_new_click");
                    if (listener != null) {
                        listener.onAddAccount();
                    }
                }
            });
        }
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        SimpleDraweeView avatar;
        TextView nameText;
        TextView hiddenTag;
        TextView noticeText;
        TextView uidText;
        ImageView currentMark;

        public ItemViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            avatar = (SimpleDraweeView) itemView.findViewById(R.id.dbg);
            nameText = (TextView) itemView.findViewById(R.id.eb5);
            hiddenTag = (TextView) itemView.findViewById(R.id.eb2);
            noticeText = (TextView) itemView.findViewById(R.id.e3s);
            uidText = (TextView) itemView.findViewById(R.id.e14);
            currentMark = (ImageView) itemView.findViewById(R.id.bff);
        }

        /**
         * Full bind of an account row; a null account or user_info returns early and leaves the
         * recycled row's previous contents in place. Notice views follow the same rules as
         * updateItemState but use the current messageStatusMap without reloading it.
         */
        public void bind(BindAccountInfo account) {
            if (account == null) {
                return;
            }
            final AuchorBean user = account.user_info;
            if (user == null) {
                return;
            }
            FrescoImageLoader.getInstance().loadImage(avatar, user.avatar, "user_avatar");
            nameText.setText(user.getVerifiedName());
            boolean hasNotice = false;
            final boolean noticeOff = account.is_notice == 0;
            if (liveMode) {
                noticeText.setVisibility(View.GONE);
                hiddenTag.setVisibility(View.GONE);
            } else {
                if (isCurrentUser(user.uid)) {
                    noticeText.setVisibility(View.GONE);
                    hiddenTag.setVisibility(View.GONE);
                } else {
                    if (messageStatusMap != null) {
                        MessageMaxIdCacheManager.MessageStatus status = messageStatusMap.get(user.getUid());
                        if (status != null) {
                            hasNotice = status.hasNotice;
                        }
                    }

                    noticeText.setVisibility(noticeOff ? View.VISIBLE : View.GONE);
                    hiddenTag.setVisibility((!noticeOff && hasNotice) ? View.VISIBLE : View.GONE);
                }
            }
            String uid;
            // Shows display_uid when present, otherwise falls back to the raw uid, each formatted
            // through its own string resource.
            if (TextUtils.isEmpty(user.display_uid)) {
                uid = (StringUtils.getString(com.qihoo.qchatkit.R.string.bralefen_number, user.uid));
            } else {
                uid = (StringUtils.getString(R.string.aip, user.display_uid));
            }
            uidText.setText(uid);

            // The check mark is shown only on the row of the currently logged-in uid.
            currentMark.setVisibility(TextUtils.equals(UserUtilsLite.getUid(), user.uid) ? View.VISIBLE : View.GONE);

            // A new listener is set on each bind so it captures this row's user; taps on the
            // current user's own row are ignored.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (UserUtilsLite.getUid().equals(user.uid)) {
                        return;
                    }

                    if (liveMode) {
                        EventAgentWrapper.onEvent(AppEnvLite.getContext(), "LivePage_SelectAccount");
                    }

                    if (listener != null) {
                        listener.onAccountSelected(user.uid);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Live mode has only account rows; otherwise one extra row holds the add-account button,
        // so a null list still yields 1 and three accounts yield 4.
        if (liveMode) {
            return bindAccounts == null ? 0 : bindAccounts.size();
        } else {
            return bindAccounts == null ? 1 : bindAccounts.size() + 1;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is the add-account row at the last position outside live mode, type 2 an account
        // row; with three accounts positions 0 to 2 are type 2 and position 3 is type 1.
        if (!liveMode && position == getItemCount() - 1) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int itemViewType = holder.getItemViewType();
        // Type 1 rows need no binding, and because the add row is always last, position indexes
        // bindAccounts directly for type 2 rows.
        if (itemViewType == 2) {
            ((ItemViewHolder) holder).bind(bindAccounts.get(position));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Empty payloads mean a full rebind. Otherwise only an Integer first payload on an account
        // row is handled: 0 refreshes the notice views and the current-user mark, 1 refreshes the
        // notice views only, and any other value or payload type does nothing.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            if (payloads.get(0) instanceof Integer && holder.getItemViewType() == 2) {
                int payLoadType = (int) payloads.get(0);
                // Skips the update when the list has changed since the notification was posted and
                // position no longer holds an account with user info.
                if (bindAccounts == null || bindAccounts.size() <= position || bindAccounts.get(position) == null || bindAccounts.get(position).user_info == null) {
                    return;
                }
                AuchorBean user = bindAccounts.get(position).user_info;
                switch (payLoadType) {
                    case 0:
                        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
                        updateItemState(itemViewHolder, position, user);
                        itemViewHolder.currentMark.setVisibility(TextUtils.equals(user.getUid(), UserUtilsLite.getUid()) ? View.VISIBLE : View.GONE);
                        break;
                    case 1:
                        updateItemState((ItemViewHolder) holder, position, user);
                        break;
                }
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates a separate layout for each view type returned by getItemViewType.
        if (viewType == 1) {
            View addBtnView = LayoutInflater.from(parent.getContext()).inflate(R.layout.yo, parent, false);
            return new AddAccountViewHolder(addBtnView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ym, parent, false);
            return new ItemViewHolder(itemView);
        }
    }

    public List<BindAccountInfo> getAccounts() {
        return bindAccounts;
    }

    public boolean isCurrentUser(String id) {
        return TextUtils.equals(UserUtilsLite.getUid(), id);
    }

    /**
     * The map is captured before notifying, so rows rebuilt by notifyDataSetChanged bind against
     * it.
     */
    public void setAccounts(List<BindAccountInfo> accounts) {
        messageStatusMap = MessageMaxIdCacheManager.getInstance().getMaxIdCache();
        this.bindAccounts = accounts;
        notifyDataSetChanged();
    }

    public void setOnSwitchAccountListener(OnSwitchAccountListener listener) {
        this.listener = listener;
    }

    public interface OnSwitchAccountListener {
        void onAccountSelected(String uid);
        void onAddAccount();
    }

    /**
     * Replaces the map with whatever MessageMaxIdCacheManager returns now; rows already on screen
     * change only when rebound or given a payload update.
     */
    public void reloadMessageStatus() {
       messageStatusMap = MessageMaxIdCacheManager.getInstance().getMaxIdCache();
    }
}
