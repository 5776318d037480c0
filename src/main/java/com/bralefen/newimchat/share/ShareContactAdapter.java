/*
 * A RecyclerView adapter that shows contact and group rows for a share picker and tracks which
 * rows are selected. Callers fill it with setEntries and set a click listener and a ContactsHelper
 * data builder, then switch select mode on or off. Taps on a row or its check box go to the
 * listener, and its return value decides whether selection changes. A row counts as selected only
 * when isPinned is set and its sectionIndex equals the current selectionRound, so leaving select
 * mode advances the round and every row then draws unchecked without any entry being touched. A
 * selection change spreads to every row that shares the tapped row's key through the builder's
 * userIdPositions map.
 */
package com.bralefen.newimchat.share;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.contacts.helper.ContactsEntry;
import com.bralefen.contacts.helper.ContactsHelper;
import com.bralefen.env.AppEnvLite;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.StringUtilsLite;
import com.ixvavan.kuaiya.R;

import java.util.ArrayList;

public class ShareContactAdapter extends RecyclerView.Adapter<ShareContactAdapter.ViewHolder> {
    /**
     * The adapter's own list. setEntries copies references into it, so the ContactsEntry objects,
     * and the isPinned and sectionIndex values written on them, are shared with the caller.
     */
    private ArrayList<ContactsEntry> entries = new ArrayList<>();
    private OnItemClickListener itemClickListener;
    /**
     * When true, rows show the check box and a narrower name, and taps can change selection.
     */
    private boolean selectMode = false;
    /**
     * Supplies userIdPositions to the click handlers. They dereference it in select mode, so it
     * must be set before the user can tap while select mode is on.
     */
    private ContactsHelper.ContactsDataBuilder dataBuilder = null;

    /**
     * Read only in onBindViewHolder, so a change shows on the next bind; its setter does not
     * notify.
     */
    private boolean showMemberCount = false;

    public void setSelectMode(boolean value) {
        this.selectMode = value;
        // Turning select mode off advances the round, so entries pinned in earlier rounds no
        // longer match and draw unchecked, though their isPinned stays true. Turning it on keeps
        // the current round.
        if (!value) {
            ++selectionRound;
        }
        notifyDataSetChanged();
    }

    public void setEntries(ArrayList<ContactsEntry> entries) {
        this.entries.clear();
        this.entries.addAll(entries);
        notifyDataSetChanged();
    }

    /**
     * Writes isPinned at each position inside the list and skips any other position; a null or
     * empty list does nothing. The round is stamped only when pinning, so an unpinned entry keeps
     * its old sectionIndex. Pass notify as false when the caller refreshes afterward, as the click
     * handlers do.
     */
    public void setSelectedByPositions(boolean value, ArrayList<Integer> positions, boolean notify) {
        if (positions == null || positions.size() <= 0) {
            return;
        }

        for (int i = 0; i < positions.size(); ++i) {
            int position = positions.get(i);
            if (position >= 0 && position < entries.size()) {
                entries.get(position).isPinned = value;
                if (entries.get(position).isPinned) {
                    entries.get(position).sectionIndex = selectionRound;
                }
            }
        }

        if (notify) {
            notifyDataSetChanged();
        }
    }

    /**
     * Applies the value to every row that refers to the same group (by id) or the same contact (by
     * user id) as the target, so copies of one target in the list stay in step. A null or invalid
     * target changes nothing. The round is stamped even when unpinning.
     */
    public void setSelectedForEntry(boolean value, ContactsEntry targeEntry) {
        if (targeEntry == null) {
            return;
        }

        if (targeEntry.isGroup) {
            if (ShareContactListView.isInvalidGroup(targeEntry)) {
                return;
            }

            for (int i = 0; i < entries.size(); ++i) {
                if (ShareContactListView.isInvalidGroup(entries.get(i))) {
                    continue;
                }

                // Group ids are compared as primitives with ==. Rows that fail isInvalidGroup
                // were skipped above, so group is usable here.
                if (targeEntry.group.getId() == entries.get(i).group.getId()) {
                    entries.get(i).isPinned = value;
                    entries.get(i).sectionIndex = selectionRound;
                }
                notifyDataSetChanged();
            }
        } else {
            if (ShareContactListView.isInvalidContact(targeEntry)) {
                return;
            }

            for (int i = 0; i < entries.size(); ++i) {
                if (ShareContactListView.isInvalidContact(entries.get(i))) {
                    continue;
                }

                // User ids are compared as objects with equals, unlike the primitive group ids
                // above.
                if (targeEntry.contact.getUserid().equals(entries.get(i).contact.getUserid())) {
                    entries.get(i).isPinned = value;
                    entries.get(i).sectionIndex = selectionRound;
                }
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Matches targets to rows by group id only; any target or row that fails isInvalidGroup is
     * skipped. The work is targets times rows comparisons, for example 5 targets against 200 rows
     * make 1000 checks, followed by a single notify.
     */
    public void setSelectedForEntries(boolean value, ArrayList<ContactsEntry> targeEntries) {
        if (this.entries == null) {
            return;
        }

        for (int i = 0; i < targeEntries.size(); ++i) {
            ContactsEntry item = targeEntries.get(i);

            if (ShareContactListView.isInvalidGroup(item)) {
                continue;
            }

            for (int j = 0; j < this.entries.size(); ++j) {
                if (ShareContactListView.isInvalidGroup(entries.get(j))) {
                    continue;
                }

                if (item.group.getId() == entries.get(j).group.getId()) {
                    entries.get(j).isPinned = value;
                    entries.get(j).sectionIndex = selectionRound;
                }
            }
        }
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        return entries.size();
    }

    /**
     * Both widths are computed once, when the class is initialised, from the screen width at that
     * moment. Assuming dip2px scales by density, a 1080 px screen at density 3 gives 1080 - 570 =
     * 510 px in select mode and 1080 - 480 = 600 px otherwise. The extra 30 dp taken in select
     * mode goes with the check box being shown.
     */
    private static final int selectingMaxWidth = DisplayUtils.getScreenWidth() - DisplayUtils.dip2px(190f);
    private static final int normalMaxWidth = DisplayUtils.getScreenWidth() - DisplayUtils.dip2px(160f);

    /**
     * The current selection generation, compared with each entry's sectionIndex. It only grows, by
     * one each time select mode is turned off.
     */
    private int selectionRound = 0;

    public int getSelectionRound() {
        return selectionRound;
    }

    public boolean isEmpty() {
        return getItemCount() == 0;
    }

    @Override
    public void onBindViewHolder(@NonNull ShareContactAdapter.ViewHolder holder, int position) {
        ContactsEntry entry = this.entries.get(position);
        if (entry == null) {
            return;
        }

        if (entry.isGroup) {//群组
            if (entry.group == null) {
                return;
            }

            FrescoImageLoader.getInstance().loadImage(holder.avatar, entry.group.getAvatar(), "user_avatar");
            // The highlight text is shown only when the group has a non-empty name. An empty name
            // blanks the row even when a highlight exists.
            if (!TextUtils.isEmpty(entry.group.getGroupName())) {
                if (!TextUtils.isEmpty(entry.highlight)) {
                    holder.nameView.setText(entry.highlight);
                } else {
                    holder.nameView.setText(entry.group.getGroupName());
                }
            } else {
                holder.nameView.setText("");
            }

            if (showMemberCount) {
                holder.memberCountView.setVisibility(View.VISIBLE);
                // Shows the member total in parentheses, so 12 is shown as (12).
                holder.memberCountView.setText("(" + String.valueOf(entry.group.getMemberTotal()) + ")");
            } else {
                holder.memberCountView.setVisibility(View.GONE);
                holder.memberCountView.setText("");
            }
            if (selectMode) {
                holder.nameView.setMaxWidth(selectingMaxWidth);
                holder.checkBox.setVisibility(View.VISIBLE);
            } else {
                holder.nameView.setMaxWidth(normalMaxWidth);
                holder.checkBox.setVisibility(View.GONE);
            }

            // The first row of an index section shows its title and grows to 72 dp. Other rows
            // hide the title, show headerView instead and use 49 dp. Height is set on every bind
            // because a holder is recycled between both kinds of row.
            if (entry.showHeader) {
                holder.initialView.setVisibility(View.VISIBLE);
                holder.headerView.setVisibility(View.GONE);
                holder.initialView.setText(entry.indexBean.getTitleName());
                ViewGroup.LayoutParams layoutParams = holder.contentLayout.getLayoutParams();
                layoutParams.height = DisplayUtils.dip2px(72f);
                holder.contentLayout.setLayoutParams(layoutParams);
            } else {
                holder.initialView.setVisibility(View.GONE);
                holder.headerView.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams layoutParams = holder.contentLayout.getLayoutParams();
                layoutParams.height = DisplayUtils.dip2px(49f);
                holder.contentLayout.setLayoutParams(layoutParams);
            }
            holder.contentLayout.requestLayout();

            // Both conditions are needed. An entry pinned in an earlier round draws with b8i, the
            // same as an unpinned entry.
            if (entry.isPinned && entry.sectionIndex == selectionRound) {
                holder.checkBox.setImageResource(R.drawable.b8h);
            } else {
                holder.checkBox.setImageResource(R.drawable.b8i);
            }

            // Types 0, 1 and 3 each get their own label and background. Any other type hides the
            // tag and clears its text, so a recycled holder does not keep an old tag.
            switch (entry.group.getType()) {
                case 0://守护群
                    holder.tagView.setText("守护群");
                    holder.tagView.setBackgroundResource(R.drawable.cn);
                    holder.tagView.setVisibility(View.VISIBLE);
                    break;
                case 1://骑士团
                    holder.tagView.setText("骑士团");
                    holder.tagView.setBackgroundResource(R.drawable.cm);
                    holder.tagView.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    holder.tagView.setText(StringUtilsLite.getString(R.string.ah2));
                    holder.tagView.setBackgroundResource(R.drawable.cl);
                    holder.tagView.setVisibility(View.VISIBLE);
                    break;
                default:
                    holder.tagView.setText("");
                    holder.tagView.setVisibility(View.GONE);
                    break;
            }
        } else {//个人
            if (entry.contact == null) {
                return;
            }

            FrescoImageLoader.getInstance().loadImage(holder.avatar, entry.contact.getAvatar(), "user_avatar");
            // This initial is replaced by the section title when the row shows a header, and is
            // hidden otherwise.
            if (!TextUtils.isEmpty(entry.contact.getFirstchar())) {
                holder.initialView.setText(entry.contact.getFirstchar());
            } else {
                holder.initialView.setText("");
            }
            // Contact rows never show a member count or tag. Both are cleared because the holder
            // may last have shown a group.
            holder.memberCountView.setVisibility(View.GONE);
            holder.memberCountView.setText("");
            holder.tagView.setText("");
            holder.tagView.setVisibility(View.GONE);

            if (!TextUtils.isEmpty(entry.contact.getVerifiedName())) {
                if (!TextUtils.isEmpty(entry.highlight)) {
                    holder.nameView.setText(entry.highlight);
                } else {
                    holder.nameView.setText(entry.contact.getVerifiedName());
                }
            } else {
                holder.nameView.setText("");
            }

            if (entry.showHeader) {
                holder.initialView.setVisibility(View.VISIBLE);
                holder.headerView.setVisibility(View.GONE);
                holder.initialView.setText(entry.indexBean.getTitleName());
                ViewGroup.LayoutParams layoutParams = holder.contentLayout.getLayoutParams();
                layoutParams.height = DisplayUtils.dip2px(72f);
                holder.contentLayout.setLayoutParams(layoutParams);
            } else {
                holder.initialView.setVisibility(View.GONE);
                holder.headerView.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams layoutParams = holder.contentLayout.getLayoutParams();
                layoutParams.height = DisplayUtils.dip2px(49f);
                holder.contentLayout.setLayoutParams(layoutParams);
            }

            // As for group rows, the name max width follows the select mode.
            if (selectMode) {
                holder.nameView.setMaxWidth(selectingMaxWidth);
                holder.checkBox.setVisibility(View.VISIBLE);
            } else {
                holder.nameView.setMaxWidth(normalMaxWidth);
                holder.checkBox.setVisibility(View.GONE);
            }

            if (entry.isPinned && entry.sectionIndex == selectionRound) {
                holder.checkBox.setImageResource(R.drawable.b8h);
            } else {
                holder.checkBox.setImageResource(R.drawable.b8i);
            }
        }
    }

    @NonNull
    @Override
    public ShareContactAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Every row uses the same layout and the view type argument is ignored; group and contact
        // rows differ only in what binding sets.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.zr, viewGroup, false);
        return new ShareContactAdapter.ViewHolder(view);
    }

    /**
     * Declared as an inner class so its click listeners can read and change the adapter's entries,
     * mode and round directly.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout contentLayout;
        private SimpleDraweeView avatar;
        private TextView initialView;
        private TextView nameView;
        private ImageView checkBox;
        private View headerView;
        private TextView tagView;
        private TextView memberCountView;

        ViewHolder(View itemView) {
            super(itemView);
            contentLayout = itemView.findViewById(R.id.c7t);
            avatar = itemView.findViewById(R.id.a8m);
            initialView = itemView.findViewById(R.id.a8q);
            nameView = itemView.findViewById(R.id.a8p);
            checkBox = itemView.findViewById(R.id.dfp);
            headerView = itemView.findViewById(R.id.a8n);
            tagView = itemView.findViewById(R.id.azw);
            memberCountView = itemView.findViewById(R.id.azv);

            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition can be negative while the holder has no position, or can
                    // point past a list that has shrunk, so taps outside the range are ignored.
                    if (getAdapterPosition() < 0 || getAdapterPosition() >= entries.size()) {
                        return;
                    }

                    ContactsEntry entry = entries.get(getAdapterPosition());
                    // With no listener the result is false and nothing changes. Outside select
                    // mode a true result still changes nothing here.
                    boolean changeSelection = itemClickListener != null ? itemClickListener.onItemClick(selectMode, getAdapterPosition(), entry) : false;

                    if (!changeSelection) {
                        return;
                    }

                    if (selectMode) {
                        // Within the current round a tap toggles the row. An entry stamped in an
                        // older round counts as unselected and becomes pinned. For example, in
                        // round 2 an entry with isPinned true and sectionIndex 1 draws unchecked,
                        // so a tap keeps it pinned and stamps it 2 instead of flipping it to
                        // false.
                        if (entries.get(getAdapterPosition()).sectionIndex == selectionRound) {
                            entries.get(getAdapterPosition()).isPinned = !entries.get(getAdapterPosition()).isPinned;
                        } else {
                            entries.get(getAdapterPosition()).isPinned = true;
                        }

                        if (entries.get(getAdapterPosition()).isPinned) {
                            entries.get(getAdapterPosition()).sectionIndex = selectionRound;
                        }

                        // Copies the new state to every position stored under this row's key in
                        // userIdPositions, which is the group id as a string or the contact's user
                        // id, so a target listed twice stays consistent. Notify is deferred to the
                        // single call below.
                        if (entry.isGroup) {
                            if (!ShareContactListView.isInvalidGroup(entry)) {
                                ArrayList<Integer> positions = dataBuilder.userIdPositions.get(String.valueOf(entry.group.getId()));

                                setSelectedByPositions(entries.get(getAdapterPosition()).isPinned, positions, false);
                            }
                        } else {
                            if (!ShareContactListView.isInvalidContact(entry)) {
                                ArrayList<Integer> positions = dataBuilder.userIdPositions.get(entry.contact.getUserid());

                                setSelectedByPositions(entries.get(getAdapterPosition()).isPinned, positions, false);
                            }
                        }

                        // Sends an analytics event that separates rows with recentFlag 1 from all
                        // other rows.
                        if (entry.recentFlag == 1) {
                            EventAgentWrapper.onEvent(AppEnvLite.getContext(), "SelectContactPage_RecentChat");
                        } else {
                            EventAgentWrapper.onEvent(AppEnvLite.getContext(), "SelectContactPage_ContactList");
                        }

                        notifyDataSetChanged();
                    }
                }
            });

            // Same selection logic as the check box handler, so a tap anywhere on the row acts
            // like a tap on the check box; a change to one handler needs the same change in the
            // other.
            contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getAdapterPosition() < 0 || getAdapterPosition() >= entries.size()) {
                        return;
                    }

                    ContactsEntry entry = entries.get(getAdapterPosition());
                    boolean changeSelection = itemClickListener != null ? itemClickListener.onItemClick(selectMode, getAdapterPosition(), entries.get(getAdapterPosition())) : false;

                    if (!changeSelection) {
                        return;
                    }

                    if (selectMode) {
                        if (entries.get(getAdapterPosition()).sectionIndex == selectionRound) {
                            entries.get(getAdapterPosition()).isPinned = !entries.get(getAdapterPosition()).isPinned;
                        } else {
                            entries.get(getAdapterPosition()).isPinned = true;
                        }

                        if (entries.get(getAdapterPosition()).isPinned) {
                            entries.get(getAdapterPosition()).sectionIndex = selectionRound;
                        }

                        if (entry.isGroup) {
                            if (!ShareContactListView.isInvalidGroup(entry)) {
                                ArrayList<Integer> positions = dataBuilder.userIdPositions.get(String.valueOf(entry.group.getId()));

                                setSelectedByPositions(entries.get(getAdapterPosition()).isPinned, positions, false);
                            }
                        } else {
                            if (!ShareContactListView.isInvalidContact(entry)) {
                                ArrayList<Integer> positions = dataBuilder.userIdPositions.get(entry.contact.getUserid());

                                setSelectedByPositions(entries.get(getAdapterPosition()).isPinned, positions, false);
                            }
                        }

                        if (entry.recentFlag == 1) {
                            EventAgentWrapper.onEvent(AppEnvLite.getContext(), "SelectContactPage_RecentChat");
                        } else {
                            EventAgentWrapper.onEvent(AppEnvLite.getContext(), "SelectContactPage_ContactList");
                        }

                        notifyDataSetChanged();
                    }
                }
            });
        }
    }

    public interface OnItemClickListener {
        /**
         * Return true to let the adapter change the tapped row's selection in select mode, or
         * false to leave it as it is.
         */
        boolean onItemClick(boolean selectMode, int position, ContactsEntry entry);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * The positions in this builder's userIdPositions are used as indexes into this adapter's
     * entries, so it should match the current list.
     */
    public void setDataBuilder(ContactsHelper.ContactsDataBuilder dataBuilder) {
        this.dataBuilder = dataBuilder;
    }

    /**
     * Takes effect on the next bind, so shown rows change only after a refresh such as setEntries.
     */
    public void setShowMemberCount(boolean showMemberCount) {
        this.showMemberCount = showMemberCount;
    }
}
