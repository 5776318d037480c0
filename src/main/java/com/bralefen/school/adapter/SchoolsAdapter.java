/*
 * Backs a list view of schools in two modes: the full list in data, filled by setData with hot
 * schools prepended by addHotSchools, and a search list set by setFilteredData together with its
 * keyword. shown() picks the list by searchMode, and getCount, getItem, getView and
 * getPositionForLetter all read through it, so switching modes changes every position at once.
 * getView shows a section letter only on a row whose firstchar differs from the row above, and
 * mark colours the keyword in the name while in search mode.
 */
package com.bralefen.school.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bralefen.school.bean.SchoolBean;
import com.ixvavan.kuaiya.R;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The school list: all schools in letter sections (hot schools first), or in search mode the
 * filtered schools with the keyword marked. A section letter shows above the first school of
 * each section.
 */
public class SchoolsAdapter extends BaseAdapter {

    private final Context context;
    private final List<SchoolBean> data = new ArrayList<SchoolBean>();
    private List<SchoolBean> filtered = new ArrayList<SchoolBean>();
    private String keyword;
    private boolean searchMode;

    public SchoolsAdapter(Context context) {
        this.context = context;
    }

    /** Orders schools by pinyin; "#" (no letter) after the letters. */
    public static class PinyinComparator implements Comparator<SchoolBean> {
        @Override
        public int compare(SchoolBean a, SchoolBean b) {
            // letterOf gives "#" for an empty pinyin or one not starting with A..Z, so such
            // schools sort after every lettered one; for example "1zhong" comes after "zhongxue".
            boolean aOther = "#".equals(SchoolBean.letterOf(a.getPinYin()));
            boolean bOther = "#".equals(SchoolBean.letterOf(b.getPinYin()));
            if (aOther != bOther) {
                return aOther ? 1 : -1;
            }
            // Within the same group the order is plain, case-sensitive String order of the pinyin.
            return a.getPinYin().compareTo(b.getPinYin());
        }
    }

    public static PinyinComparator getPinyinComparator() {
        return new PinyinComparator();
    }

    public void setData(List<SchoolBean> schools) {
        data.clear();
        if (schools != null) {
            data.addAll(schools);
        }
        notifyDataSetChanged();
    }

    /** All schools, hot ones included. */
    public List<SchoolBean> getData() {
        return data;
    }

    /** Puts the hot schools in their own section at the top. */
    public void addHotSchools(List<SchoolBean> hotSchools) {
        // Each call inserts the given schools at position 0, ahead of everything already in data.
        data.addAll(0, hotSchools);
        notifyDataSetChanged();
    }

    public void setSearchMode(boolean searchMode) {
        this.searchMode = searchMode;
        notifyDataSetChanged();
    }

    /** Shows the given schools in search mode, marking the keyword in their names. */
    public void setFilteredData(List<SchoolBean> schools, String keyword) {
        // The list is stored by reference, so later changes to the caller's list show on the next
        // refresh.
        this.filtered = schools;
        this.keyword = keyword;
        this.searchMode = true;
        notifyDataSetChanged();
    }

    /** The first position of the letter's section, or -1. */
    public int getPositionForLetter(String letter) {
        // The scan is linear; when a section's rows sit together, the first match is that
        // section's header row. A null or absent letter gives -1.
        List<SchoolBean> shown = shown();
        for (int i = 0; i < shown.size(); i++) {
            if (letter != null && letter.equals(shown.get(i).getFirstchar())) {
                return i;
            }
        }
        return -1;
    }

    private List<SchoolBean> shown() {
        return searchMode ? filtered : data;
    }

    @Override
    public int getCount() {
        return shown().size();
    }

    @Override
    public SchoolBean getItem(int position) {
        return shown().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.school_item_feeds, parent, false);
        }
        SchoolBean school = getItem(position);
        TextView letterView = convertView.findViewById(R.id.school_letter);
        TextView nameView = convertView.findViewById(R.id.school_name);
        String letter = school.getFirstchar();
        // A row starts a section when its letter differs from the row above. TextUtils.equals
        // counts two nulls as equal.
        boolean firstOfSection = position == 0 || !TextUtils.equals(letter, getItem(position - 1).getFirstchar());
        // A school with showPinYin false never shows a letter, even at the start of a section.
        if (school.isShowPinYin() && letter != null && firstOfSection) {
            letterView.setVisibility(View.VISIBLE);
            letterView.setText(letter);
        } else {
            letterView.setVisibility(View.GONE);
        }
        nameView.setText(mark(school.getName()));
        return convertView;
    }

    private CharSequence mark(String name) {
        if (!searchMode || TextUtils.isEmpty(keyword) || name == null) {
            return name;
        }
        // Only the first, case-sensitive occurrence is coloured; for example, keyword "大学" in
        // "北京大学" gives start 2 and a span over 2..4.
        int start = name.indexOf(keyword);
        if (start < 0) {
            return name;
        }
        SpannableString s = new SpannableString(name);
        s.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_pink_bingbing)),
                start, start + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return s;
    }
}
