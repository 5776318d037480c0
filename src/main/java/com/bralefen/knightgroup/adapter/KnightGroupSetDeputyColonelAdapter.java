/*
 * Feeds a refreshable list with two sections, deputies and ordinary members, each led by a header
 * row. bindHeader rebuilds both lists from a fresh response, putting one blank placeholder at the
 * front of each non-empty section so that the section's index 0 lines up with its header row.
 * addData then appends later pages of members only. Adapter positions run through deputyItems
 * first and memberItems after, so getDataCount, getDataViewType and bindDataViewHolder all use
 * deputyItems.size() as the boundary. The deputy count and total stored on each refresh fill the
 * deputy title and set a full flag passed to every member row.
 */
package com.bralefen.knightgroup.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.bralefen.knightgroup.R;
import com.bralefen.knightgroup.bean.KnightGroupMember;
import com.bralefen.knightgroup.bean.KnightGroupMemberListBean;
import com.bralefen.knightgroup.viewholder.KnightGroupSetDeputyColonelHolder;
import com.bralefen.knightgroup.viewholder.KnightGroupSetDeputyColonelTopViewHolder;
import com.bralefen.main.feed.AdapterLoadingView;
import com.bralefen.main.feed.FeedViewHolder;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.utils.StringUtilsLite;

import java.util.ArrayList;
import java.util.List;

public class KnightGroupSetDeputyColonelAdapter extends RecyclerListViewWrapper.RefreshAdapter<KnightGroupMemberListBean, KnightGroupMemberListBean> {
    /**
     * Returned for section header rows; createDataViewHolder turns it into the top view holder,
     * which bindDataViewHolder's casts expect.
     */
    protected static int VIEW_TYPE_TOP = 1000;
    protected static int VIEW_TYPE_MEMBER = 1010;
    /**
     * Index 0 is a blank placeholder standing for the deputy header row, followed by the deputies;
     * the list stays empty when the response has no deputies.
     */
    List<KnightGroupMember> deputyItems = new ArrayList<KnightGroupMember>();
    List<KnightGroupMember> memberItems = new ArrayList<KnightGroupMember>();
    /**
     * Current and maximum number of deputies from the last refresh; when they are equal, every row
     * is bound with full set to true.
     */
    private int deputyBossCount;
    private int deputyBossTotal;

    public KnightGroupSetDeputyColonelAdapter(AdapterLoadingView.Listener listener, Context context) {
        super(listener, context);
    }

    @Override
    protected void addData(KnightGroupMemberListBean models) {
        if (models != null && models.memberList != null && models.memberList.list != null && models.memberList.list.size() > 0) {
            // New members go after every existing row. For example, 3 deputy entries plus 10
            // member entries give start 13, so a page of 5 is inserted at 13 to 17. A null or
            // empty page changes nothing.
            int start = getDataCount();

            memberItems.addAll(models.memberList.list);
            notifyItemRangeInserted(start, models.memberList.list.size());
        }
    }

    @Override
    protected void bindHeader(KnightGroupMemberListBean models) {
        // Both lists are cleared first so that a refresh replaces earlier pages instead of
        // appending to them.
        deputyItems.clear();
        memberItems.clear();
        if (models != null) {
            deputyBossTotal = models.deputyBossTotal;
            deputyBossCount = models.deputyBossCount;
            // The placeholder is only added when there are deputies. With no deputies there is no
            // deputy header, and the member section starts at position 0.
            if (models != null && models.deputyBossList != null && models.deputyBossList.size() > 0) {
                deputyItems.add(new KnightGroupMember());
                deputyItems.addAll(models.deputyBossList);
            }
            if (models != null && models.memberList != null && models.memberList.list != null && models.memberList.list.size() > 0) {
                memberItems.add(new KnightGroupMember());
                memberItems.addAll(models.memberList.list);
            }
        }
        // A full rebind is used because both section sizes may have changed.
        notifyDataSetChanged();
    }

    @Override
    public int getDataCount() {
        // Placeholders are counted too, so each non-empty section adds one header row; 2 deputies
        // and 5 members give 3 + 6 = 9 rows.
        return memberItems.size() + deputyItems.size();
    }

    @Override
    public int getDataViewType(int position) {
        // Position 0 heads the first section and position deputyItems.size() heads the member
        // section; with 2 deputies those are positions 0 and 3. With no deputies, both tests
        // reduce to position 0.
        if (position == 0 || position == deputyItems.size()) {
            return VIEW_TYPE_TOP;
        }
        return VIEW_TYPE_MEMBER;
    }

    @Override
    protected void bindDataViewHolder(FeedViewHolder holder, int position) {
        // With deputies present, positions below deputyItems.size() belong to the deputy section,
        // and the rest index memberItems after subtracting deputyItems.size().
        if (deputyItems.size() > 0) {
            // 1: first row of a section, 2: last row, 0: any other row
            int cellPosition = 0;
            // Trace with 2 deputies and 3 members (deputyItems 3, memberItems 4, 7 rows):
            // positions 1 and 4 are first rows, 2 and 6 are last rows, and 5 is a middle row. A
            // single-entry section is marked first, because that test runs before the last-row
            // test.
            if (position == 1 || position == deputyItems.size() + 1) {
                cellPosition = 1;
            } else if (position == deputyItems.size() - 1 || position == deputyItems.size() + memberItems.size() - 1) {
                cellPosition = 2;
            }
            if (position == 0) {
                // The title is filled with the current and maximum deputy counts, passed as
                // strings.
                String title = StringUtilsLite.getString(R.string.knight_group_deputy_header_title, String.valueOf(deputyBossCount), String.valueOf(deputyBossTotal));
                String desc = StringUtilsLite.getString(R.string.knight_group_deputy_header_desc);
                ((KnightGroupSetDeputyColonelTopViewHolder) holder).bindData(title, desc);
            } else if (position > 0 && position < deputyItems.size()) {
                // full is true once the deputy count equals the total; deputy and member rows get
                // the same flag.
                boolean full = deputyBossTotal == deputyBossCount ? true : false;
                ((KnightGroupSetDeputyColonelHolder) holder).bindData(deputyItems.get(position), cellPosition, full);
            } else if (position == deputyItems.size()) {
                String title = StringUtilsLite.getString(R.string.knight_group_member_header_title);
                String desc = StringUtilsLite.getString(R.string.knight_group_member_header_desc);
                ((KnightGroupSetDeputyColonelTopViewHolder) holder).bindData(title, desc);
            } else {
                boolean full = deputyBossTotal == deputyBossCount ? true : false;
                ((KnightGroupSetDeputyColonelHolder) holder).bindData(memberItems.get(position - deputyItems.size()), cellPosition, full);
            }
        } else {
            // With no deputies, memberItems alone fills the list with its placeholder at position
            // 0, so positions index it directly.
            int cellPosition = 0;
            // With 4 members, memberItems holds 5 entries: position 1 is first, 4 is last and 2 to
            // 3 are middle rows.
            if (position == 1) {
                cellPosition = 1;
            } else if (position == memberItems.size() - 1) {
                cellPosition = 2;
            }

            if (position == 0) {
                String title = StringUtilsLite.getString(R.string.knight_group_member_header_title);
                String desc = StringUtilsLite.getString(R.string.knight_group_member_header_desc);
                ((KnightGroupSetDeputyColonelTopViewHolder) holder).bindData(title, desc);
            } else if (position > 0) {
                ((KnightGroupSetDeputyColonelHolder) holder).bindData(memberItems.get(position), cellPosition, deputyBossTotal == deputyBossCount);
            }
        }
    }

    @Override
    protected void onBindLoadingView(AdapterLoadingView loadingView, boolean loadAllFinish, boolean loadError) {
        // The same loading text is shown whatever the finished or error state.
        loadingView.setText(StringUtilsLite.getString(R.string.knight_group_loading_text));
    }

    @Override
    protected FeedViewHolder createDataViewHolder(ViewGroup parent, int dataType) {
        FeedViewHolder holder = null;
        // VIEW_TYPE_TOP yields the header holder and other types the member holder, matching the
        // casts in bindDataViewHolder.
        if (dataType == VIEW_TYPE_TOP || dataType == deputyItems.size()) {
            holder = KnightGroupSetDeputyColonelTopViewHolder.create(parent);
        } else {
            holder = KnightGroupSetDeputyColonelHolder.create(parent);
        }
        return holder;
    }
}
