/*
 * Models a chat-room bottom notice. parse fills it from a JSON message, and writeToParcel and the
 * Parcel constructor move it through a Parcel. Scalar fields are read directly with defaults. The
 * text style, background style and click target nested objects are each converted from their own
 * JSON text by JSONUtils into the nested Parcelable classes declared here. Every nested class
 * writes its fields in a fixed order and reads them back in that same order in its protected
 * Parcel constructor. Its CREATOR builds instances through that constructor.
 */
package com.bralefen.bean.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.engine.utils.JSONUtils;
import com.bralefen.utils.LivingLog;

import java.util.List;

import org.json.JSONObject;

public class ChatRoomBottomNoticeBean extends BaseChatText {
    /**
     * Tag used for the log lines written when a nested object fails to convert.
     */
    public static final String TAG = "ChatRoomBottomNoticeBean";

    public String live_id;
    public boolean author_show;
    public String left_pic;
    public String right_pic;
    public TextStyle text_style;
    public BackgroundStyle background_style;
    public ChatGoto click_goto;

    @Override
    protected boolean parse(JSONObject json) {
        // optString with a "" default means a missing key leaves these strings empty rather than
        // null, and a missing author_show becomes false.
        live_id = json.optString("live_id", "");
        author_show = json.optBoolean("author_show");
        left_pic = json.optString("left_pic", "");
        right_pic = json.optString("right_pic", "");
        // Each nested object is handled the same way. An absent or non-object value is skipped,
        // which leaves the field null on a fresh instance. Otherwise the object is turned back
        // into text with toString so JSONUtils can read it, and a conversion error is logged and
        // also leaves the field unset.
        JSONObject text_json = json.optJSONObject("text_style");
        if (null != text_json) {
            try {
                text_style = JSONUtils.fromJson(TextStyle.class,text_json.toString());
            } catch (Exception e) {
                LivingLog.d(TAG,"parse text_style failed",e);
            }
        }
        JSONObject background_json = json.optJSONObject("background_style");
        if (null != background_json) {
            try {
                background_style = JSONUtils.fromJson(BackgroundStyle.class,background_json.toString());
            } catch (Exception e) {
                LivingLog.d(TAG,"parse background_style failed",e);
            }
        }
        JSONObject click_json = json.optJSONObject("click_goto");
        if (null != click_json) {
            try {
                click_goto = JSONUtils.fromJson(ChatGoto.class,click_json.toString());
            } catch (Exception e) {
                LivingLog.d(TAG,"parse click_goto failed",e);
            }
        }
        // Returns true whatever happened above, so a notice with none of its nested parts is still
        // accepted.
        return true;
    }

    /**
     * Holds content and common_color strings plus a list of TextColor entries, each pairing a word
     * with a colour string.
     */
    public static class TextStyle implements Parcelable {

        public String content;
        public String common_color;
        public List<TextColor> special_color;

        @Override
        public String toString() {
            return "TextStyle{" +
                    "content='" + content + '\'' +
                    ", common_color='" + common_color + '\'' +
                    ", special_color=" + special_color +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.content);
            dest.writeString(this.common_color);
            // writeTypedList writes the list size and then each element, and a null list is
            // written as -1. createTypedArrayList in the constructor turns that marker back into
            // null.
            dest.writeTypedList(special_color);
        }

        public TextStyle() {
        }

        /**
         * Reads content, common_color, then the typed list through TextColor.CREATOR, in the order
         * writeToParcel wrote them.
         */
        protected TextStyle(Parcel in) {
            this.content = in.readString();
            this.common_color = in.readString();
            this.special_color = in.createTypedArrayList(TextColor.CREATOR);
        }

        public static final Parcelable.Creator<TextStyle> CREATOR = new Parcelable.Creator<TextStyle>() {
            @Override
            public TextStyle createFromParcel(Parcel source) {
                return new TextStyle(source);
            }

            @Override
            public TextStyle[] newArray(int size) {
                return new TextStyle[size];
            }
        };
    }

    /**
     * Word and colour strings, written and read as two strings in that order.
     */
    public static class TextColor implements Parcelable {
        public String word;
        public String color;

        @Override
        public String toString() {
            return "TextColor{" +
                    "word='" + word + '\'' +
                    ", color='" + color + '\'' +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.word);
            dest.writeString(this.color);
        }

        public TextColor() {
        }

        protected TextColor(Parcel in) {
            this.word = in.readString();
            this.color = in.readString();
        }

        public static final Parcelable.Creator<TextColor> CREATOR = new Parcelable.Creator<TextColor>() {
            @Override
            public TextColor createFromParcel(Parcel source) {
                return new TextColor(source);
            }

            @Override
            public TextColor[] newArray(int size) {
                return new TextColor[size];
            }
        };
    }

    /**
     * Either part may be null. writeParcelable records a null marker, or the class name followed
     * by the object's fields.
     */
    public static class BackgroundStyle implements Parcelable {
        public GradientColor color;
        public ImageBackground image;

        @Override
        public String toString() {
            return "BackgroundStyle{" +
                    "color=" + color +
                    "image=" + image +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(this.color, flags);
            dest.writeParcelable(this.image, flags);
        }

        public BackgroundStyle() {
        }

        protected BackgroundStyle(Parcel in) {
            // color must be read before image because it was written first. The class loaders let
            // readParcelable find GradientColor and ImageBackground again, and a written null
            // comes back as null.
            this.color = in.readParcelable(GradientColor.class.getClassLoader());
            this.image = in.readParcelable(ImageBackground.class.getClassLoader());
        }

        public static final Parcelable.Creator<BackgroundStyle> CREATOR = new Parcelable.Creator<BackgroundStyle>() {
            @Override
            public BackgroundStyle createFromParcel(Parcel source) {
                return new BackgroundStyle(source);
            }

            @Override
            public BackgroundStyle[] newArray(int size) {
                return new BackgroundStyle[size];
            }
        };
    }

    /**
     * Two colour strings, left then right, kept in that order in the parcel.
     */
    public static class GradientColor implements Parcelable {
        public String left;
        public String right;

        @Override
        public String toString() {
            return "GradientColor{" +
                    "left='" + left + '\'' +
                    ", right='" + right + '\'' +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.left);
            dest.writeString(this.right);
        }

        public GradientColor() {
        }

        protected GradientColor(Parcel in) {
            this.left = in.readString();
            this.right = in.readString();
        }

        public static final Parcelable.Creator<GradientColor> CREATOR = new Parcelable.Creator<GradientColor>() {
            @Override
            public GradientColor createFromParcel(Parcel source) {
                return new GradientColor(source);
            }

            @Override
            public GradientColor[] newArray(int size) {
                return new GradientColor[size];
            }
        };
    }

    /**
     * Unlike the other nested classes, this one has only the Parcel constructor and no public
     * no-arg constructor.
     */
    public static class ImageBackground implements Parcelable {
        public String url;

        protected ImageBackground(Parcel in) {
            url = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(url);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<ImageBackground> CREATOR = new Creator<ImageBackground>() {
            @Override
            public ImageBackground createFromParcel(Parcel in) {
                return new ImageBackground(in);
            }

            @Override
            public ImageBackground[] newArray(int size) {
                return new ImageBackground[size];
            }
        };
    }

    public static class ChatGoto implements Parcelable {
        public static final String CHAT_GOTO_SCHEME = "scheme";
        public static final String CHAT_GOTO_H5 = "h5";
        public static final String CHAT_GOTO_INTERFACE = "interface";

        public String type;
        public String url;
        public boolean request_login;

        @Override
        public String toString() {
            return "ChatGoto{" +
                    "type='" + type + '\'' +
                    ", url='" + url + '\'' +
                    ", request_login=" + request_login +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.type);
            dest.writeString(this.url);
            // request_login goes as a single byte, 1 for true and 0 for false. The constructor
            // maps any nonzero byte back to true.
            dest.writeByte(this.request_login ? (byte) 1 : (byte) 0);
        }

        public ChatGoto() {
        }

        /**
         * Reads type, url and then the byte, matching the write order.
         */
        protected ChatGoto(Parcel in) {
            this.type = in.readString();
            this.url = in.readString();
            this.request_login = in.readByte() != 0;
        }

        public static final Parcelable.Creator<ChatGoto> CREATOR = new Parcelable.Creator<ChatGoto>() {
            @Override
            public ChatGoto createFromParcel(Parcel source) {
                return new ChatGoto(source);
            }

            @Override
            public ChatGoto[] newArray(int size) {
                return new ChatGoto[size];
            }
        };
    }

    @Override
    public String toString() {
        return "ChatCustomChat{" +
                "live_id='" + live_id + '\'' +
                ", author_show='" + author_show + '\'' +
                ", left_pic='" + left_pic + '\'' +
                ", right_pic='" + right_pic + '\'' +
                ", text_style=" + text_style +
                ", background_style=" + background_style +
                ", click_goto=" + click_goto +
                '}';
    }

    public ChatRoomBottomNoticeBean() {
    }

    /**
     * No file descriptors are carried, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // super.writeToParcel must run first because super(in) in the Parcel constructor consumes
        // the base fields before any of this class's reads.
        super.writeToParcel(dest, flags);
        dest.writeString(this.live_id);
        dest.writeByte(this.author_show ? (byte) 1 : (byte) 0);
        dest.writeString(this.left_pic);
        dest.writeString(this.right_pic);
        // The three nested objects go through writeParcelable, so each may be null and is read
        // back as null.
        dest.writeParcelable(this.text_style, flags);
        dest.writeParcelable(this.background_style, flags);
        dest.writeParcelable(this.click_goto, flags);
    }

    protected ChatRoomBottomNoticeBean(Parcel in) {
        // Read order must stay identical to writeToParcel: super fields, live_id, author_show,
        // left_pic, right_pic, text_style, background_style, click_goto.
        super(in);
        this.live_id = in.readString();
        this.author_show = in.readByte() != 0;
        this.left_pic = in.readString();
        this.right_pic = in.readString();
        this.text_style = in.readParcelable(TextStyle.class.getClassLoader());
        this.background_style = in.readParcelable(BackgroundStyle.class.getClassLoader());
        this.click_goto = in.readParcelable(ChatGoto.class.getClassLoader());
    }

    /**
     * Parcel readers call createFromParcel, which defers to the protected constructor; newArray
     * only allocates the array.
     */
    public static final Parcelable.Creator<ChatRoomBottomNoticeBean> CREATOR = new Parcelable.Creator<ChatRoomBottomNoticeBean>() {
        @Override
        public ChatRoomBottomNoticeBean createFromParcel(Parcel source) {
            return new ChatRoomBottomNoticeBean(source);
        }

        @Override
        public ChatRoomBottomNoticeBean[] newArray(int size) {
            return new ChatRoomBottomNoticeBean[size];
        }
    };
}
