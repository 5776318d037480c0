/*
 * A tag shown in tag layouts: its text, list position, selection and edit state, count and kind,
 * with getLabel producing the text to display. Equality and hashing use only the text when it is
 * non-empty, whereas the nested SimpleTag compares text and kind together. Tag is Parcelable, with
 * writeToParcel and the Parcel constructor handling the same fields in the same order, and it is
 * Comparable by text.
 */
package com.bralefen.tagging.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.bralefen.utils.NumberUtils;

public class Tag implements Parcelable, Comparable<Tag> {

    //布局中的标签在列表中的位置
    public int position;

    //标签的文本
    public String text;

    //是否处于编辑模式
    public boolean edit;

    //是否被选中
    public boolean selected;

    //性别
    public String sex;

    /**
     * Set only by the five-argument constructor ending in a boolean; it is parcelled, but Tag(Tag)
     * does not copy it.
     */
    public boolean add;

    //数量
    public long count;

    //标签类型
    public int type;

    /**
     * Parcelled and printed by toString; Tag(Tag) does not copy it.
     */
    public int marked = 0;

    /**
     * Master switch for getLabel: when false, getLabel returns text whatever the count or
     * selection.
     */
    public boolean enableTagSuffixCount = false;

    /**
     * Read by getLabel only when isMe is true.
     */
    public boolean isShowNumberText = false;

    //用于记录列表item选中状态
    public boolean isSelectedListItem = false;

    public int isFirstAddImpression = 0;

    /**
     * Defaults to true. It changes only through Tag(String, boolean), setOfficial or parcel
     * reading; Tag(Tag) leaves it at true.
     */
    public boolean isOfficial = true;

    //标签的从属关系
    public int kind;
    /**
     * Set together with kind by Tag(String, boolean, int); it is copied and parcelled.
     */
    public boolean isUpdateVoiceResult = false;

    public Tag(int position, String text, boolean edit, boolean selected, String sex) {
        this.position = position;
        this.text = text;
        this.edit = edit;
        this.selected = selected;
        this.sex = sex;
    }

    public Tag(int position, String text, boolean edit, boolean selected, boolean add) {
        this.position = position;
        this.text = text;
        this.edit = edit;
        this.selected = selected;
        this.add = add;
    }

    public Tag(int position, String text, boolean edit, boolean selected) {
        this.position = position;
        this.text = text;
        this.edit = edit;
        this.selected = selected;
    }

    public Tag() {
    }


    public Tag(String text) {
        this.text = text;
    }

    /**
     * 是否是官方标签
     *
     * @param text
     * @param isOfficial
     */
    public Tag(String text, boolean isOfficial) {
        this.text = text;
        this.isOfficial = isOfficial;
    }

    public Tag(String text, int position) {
        this.text = text;
        this.position = position;
    }

    public Tag(String text, boolean isUpdateVoiceResult ,int kind) {
        this.text = text;
        this.isUpdateVoiceResult = isUpdateVoiceResult;
        this.kind = kind;
    }

    /**
     * Copies position, text, edit, selected, count, kind, type, isFirstAddImpression and
     * isUpdateVoiceResult; every other field keeps its declared default.
     */
    public Tag(Tag tag) {
        this.position = tag.position;
        this.text = tag.text;
        this.edit = tag.edit;
        this.selected = tag.selected;
        this.count = tag.count;
        this.kind = tag.kind;
        this.type = tag.type;
        this.isFirstAddImpression = tag.isFirstAddImpression;
        this.isUpdateVoiceResult = tag.isUpdateVoiceResult;
    }

    @Override
    public boolean equals(Object obj) {

        // A non-Tag argument or null is not equal. When both texts are non-empty they alone
        // decide, so tags with the same text but a different kind are equal. hashCode matches.
        if (!(obj instanceof Tag)) {
            return false;
        }
        Tag other = (Tag) obj;

        if (!TextUtils.isEmpty(text)
                && !TextUtils.isEmpty(other.text)) {
            return TextUtils.equals(text, other.text);
        }

        // Otherwise this falls back to identity, so two tags with empty text are equal only if
        // they are the same object.
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        // Matches equals: the text's hash for non-empty text, the identity hash otherwise.
        return !TextUtils.isEmpty(text) ? text.hashCode() : super.hashCode();
    }

    /**
     * Adds a count suffix only when enableTagSuffixCount is set; the count is formatted by
     * NumberUtils.formatCount.
     */
    public String getLabel() {
        if (enableTagSuffixCount) {
            // Own view: the count appears only with isShowNumberText and count > 0, and "+1" is
            // never added.
            if (isMe && isShowNumberText) {
                if (count > 0) {
                    StringBuilder builder = new StringBuilder();
                    builder.append(text);
                    builder.append("(");
                    builder.append(NumberUtils.formatCount(count));
                    builder.append(")");
                    return builder.toString();
                } else {
                    return text;
                }
            } else if (isMe) {
                return text;
            }
            // Other view: a selected tag adds "+1". Count 3 and selected gives text, "(",
            // formatCount(3), "+1)". Count 0 and selected gives text + "(+1)". Count 0 and
            // unselected falls through to plain text.
            if (count > 0) {
                StringBuilder builder = new StringBuilder();
                builder.append(text);
                if (selected) {
                    builder.append("(");
                    builder.append(NumberUtils.formatCount(count));
                    builder.append("+1)");
                } else {
                    builder.append("(");
                    builder.append(NumberUtils.formatCount(count));
                    builder.append(")");
                }
                return builder.toString();
            } else {
                if (selected) {
                    StringBuilder builder = new StringBuilder();
                    builder.append(text);
                    builder.append("(+1)");
                    return builder.toString();
                }
            }
        }
        return text;
    }
    /**
     * Picks the own-view branches in getLabel. It is neither parcelled nor copied, so it is false
     * after either.
     */
    public boolean isMe;

    public boolean isOfficial() {
        return this.isOfficial;
    }

    public void setOfficial(boolean isOfficial) {
        this.isOfficial = isOfficial;
    }

    /**
     * Keeps kind, unlike Tag equality: Tag("A", false, 1) equals Tag("A", false, 2), but their
     * SimpleTags differ.
     */
    public SimpleTag toSimpleTag() {
        return new SimpleTag(text, kind);
    }

    @Override
    public String toString() {
        return "Tag{" +
                "position=" + position +
                ", text='" + text + '\'' +
                ", edit=" + edit +
                ", selected=" + selected +
                ", sex='" + sex + '\'' +
                ", add=" + add +
                ", count=" + count +
                ", type=" + type +
                ", marked=" + marked +
                ", enableTagSuffixCount=" + enableTagSuffixCount +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order must match Tag(Parcel) exactly. isShowNumberText, isSelectedListItem and isMe are
     * not written, so they come back with their declared defaults.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.position);
        dest.writeString(this.text);
        // Each boolean is one byte, and any non-zero byte reads back as true.
        dest.writeByte(this.edit ? (byte) 1 : (byte) 0);
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
        dest.writeString(this.sex);
        dest.writeByte(this.add ? (byte) 1 : (byte) 0);
        dest.writeLong(this.count);
        dest.writeInt(this.type);
        dest.writeInt(this.marked);
        dest.writeByte(this.enableTagSuffixCount ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isOfficial ? (byte) 1 : (byte) 0);
        dest.writeInt(this.kind);
        dest.writeInt(this.isFirstAddImpression);
        dest.writeByte(this.isUpdateVoiceResult ? (byte) 1 : (byte) 0);
    }

    protected Tag(Parcel in) {
        this.position = in.readInt();
        this.text = in.readString();
        this.edit = in.readByte() != 0;
        this.selected = in.readByte() != 0;
        this.sex = in.readString();
        this.add = in.readByte() != 0;
        this.count = in.readLong();
        this.type = in.readInt();
        this.marked = in.readInt();
        this.enableTagSuffixCount = in.readByte() != 0;
        this.isOfficial = in.readByte() != 0;
        this.kind = in.readInt();
        this.isFirstAddImpression = in.readInt();
        this.isUpdateVoiceResult = in.readByte() != 0;
    }

    public static final Creator<Tag> CREATOR = new Creator<Tag>() {
        @Override
        public Tag createFromParcel(Parcel source) {
            return new Tag(source);
        }

        @Override
        public Tag[] newArray(int size) {
            return new Tag[size];
        }
    };

    /**
     * Value key in which both text and kind must match, so it is suitable for hash-based lookups
     * keyed on both.
     */
    public static class SimpleTag {

        private String text;
        private int kind;

        public SimpleTag(String text, int kind) {
            this.text = text;
            this.kind = kind;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || SimpleTag.class != o.getClass()) return false;

            SimpleTag simpleTag = (SimpleTag) o;

            if (kind != simpleTag.kind) return false;
            // Null-safe: two null texts are equal.
            return text != null ? text.equals(simpleTag.text) : simpleTag.text == null;
        }

        @Override
        public int hashCode() {
            int result = text != null ? text.hashCode() : 0;
            // Standard 31-multiplier combination of text hash and kind, consistent with equals.
            result = 31 * result + kind;
            return result;
        }
    }


    /**
     * Orders non-empty texts by text. A null or empty text compares as 0 with another null or
     * empty text and orders before any non-empty text.
     */
    @Override
    public int compareTo(@NonNull Tag another) {

        if (another == null) {
            return 0;
        }

        if (!TextUtils.isEmpty(text)
                && !TextUtils.isEmpty(another.text)) {
            return text.compareTo(another.text);
        }

        // Reached only when at most one text is non-empty. Boolean.compare(false, true) is -1, so
        // "" sorts before "a"; two empty texts give 0.
        return Boolean.compare(!TextUtils.isEmpty(text), !TextUtils.isEmpty(another.text));
    }
}
