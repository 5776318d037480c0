/*
 * One row of the contacts list. It holds either a ContactBean or, when isGroup is set, a QHGroup,
 * together with the section-header and index state that ContactsHelper fills in while building the
 * list. copyFrom copies another entry field by field. This entry gets its own QHGroup filled
 * through cloneQHGroup, while the contact, highlight and index bean are shared references.
 */
package com.bralefen.contacts.helper;

import android.text.SpannableStringBuilder;

import com.bralefen.contacts.views.TouchIndexView;
import com.bralefen.imchat.bean.ContactBean;
import com.qihoo.qchat.model.QHGroup;

/**联系人实体*/
public class ContactsEntry {

    /**显示简单独立header*/
    public boolean showHeader = false;
    /**类型0 联系人*/
    public int type = 0;
    /**是否pinned*/
    public boolean isPinned = false;
    public SpannableStringBuilder highlight;
    public int sectionIndex = -1;
    /**数据原来的位置*/
    public int dataPosition = -1;

    /**是否最近列表，0 不是，1是*/
    public int recentFlag = 0;

    public boolean isGroup = false;

    public ContactBean contact;

    public QHGroup group;

    /**
     * Set from the group name for recent groups; contact entries leave it null.
     */
    public String pinyin;

    /**
     * Milliseconds: ContactsHelper multiplies second-based times by 1000 before storing them, and
     * it orders recent entries newest first by this value.
     */
    public long sortTime;

    /**
     * Section key compared with the previous entry's key to decide where headers go; "*" marks the
     * recent-chat section.
     */
    protected String indexChar;

    /**
     * Set only on the entry that opens a section; the other entries keep null.
     */
    public TouchIndexView.TouchIndexBean indexBean;

    public ContactsEntry(){

    }

    /**
     * A null argument leaves this object unchanged. It is returned either way, so calls can be
     * chained.
     */
    public ContactsEntry copyFrom(ContactsEntry entry){
        if (entry != null) {
            this.showHeader = entry.isShowHeader();
            this.type = entry.getType();
            this.isPinned = entry.isPinned();
            this.highlight = entry.getHighlight();
            this.sectionIndex = entry.getSectionIndex();
            this.dataPosition = entry.getDataPosition();
            this.recentFlag = entry.getRecentFlag();
            this.isGroup = entry.isGroup();
            QHGroup g = new QHGroup();
            g.cloneQHGroup(entry.group);
            this.group = g;

            this.pinyin = entry.pinyin;
            this.sortTime = entry.sortTime;
            this.indexChar = entry.indexChar;
            this.contact = entry.contact;
            this.indexBean = entry.indexBean;

        }
        return this;
    }

    public SpannableStringBuilder getHighlight(){
        return highlight;
    }
    public int getDataPosition(){
        return dataPosition;
    }
    public int getRecentFlag(){
        return recentFlag;
    }
    public int getSectionIndex(){
        return sectionIndex;
    }
    public int getType(){
        return type;
    }

    public boolean isGroup(){
        return isGroup;
    }
    public boolean isPinned(){
        return isPinned;
    }
    public boolean isShowHeader(){
        return showHeader;
    }
}
