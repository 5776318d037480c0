/*
 * Holds a custom styled chat entry and carries it across Android Parcels. It has two picture URLs,
 * text colouring, a background and a click target, and parse fills these from JSON. parse reads
 * the picture URLs directly and hands each nested JSON object to JSONUtils.fromJson as a string,
 * which yields a TextStyle, BackgroundStyle or ChatGoto instance. Those nested classes are
 * Parcelable too, so the whole tree can be written after the parent's fields and rebuilt in the
 * same order by the Parcel constructor. BackgroundStyle in turn nests GradientColor and
 * ImageBackground, and TextStyle holds a list of TextColor entries.
 */
package com.bralefen.bean.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.engine.utils.JSONUtils;
import com.bralefen.utils.LivingLog;

import java.util.List;

import org.json.JSONObject;

public class ChatCustomChat extends BaseChatText {

    /**
     * Log tag used for the three nested-object conversion failures in parse.
     */
    public static final String TAG = "ChatCustomChat";
    /**
     * Set to an empty string by parse when the key is missing, so it is non-null after parse; it
     * can still be null on a fresh object or after a Parcel carried null.
     */
    public String pic;
    public String arrow_pic;
    /**
     * These three stay null when the JSON lacks the object or its conversion throws, so every
     * reader must check them for null.
     */
    public TextStyle text_style;
    public BackgroundStyle background_style;
    public ChatGoto click_goto;

    @Override
    public boolean parse(JSONObject json) {

        // The explicit "" fallback keeps both URL fields non-null after parse even when the keys
        // are absent.
        pic = json.optString("pic", "");
        arrow_pic = json.optString("arrow_pic", "");

        // optJSONObject returns null both for a missing key and for a value that is not an object,
        // and either case skips conversion; otherwise the object is re-serialised with toString
        // and converted by JSONUtils.fromJson.
        JSONObject textStyleJson = json.optJSONObject("text_style");
        if (textStyleJson != null) {
            try {
                text_style = JSONUtils.fromJson(TextStyle.class, textStyleJson.toString());
            } catch (Exception e) {
                // The failure is logged and swallowed, so one malformed section does not stop
                // background_style and click_goto from being read.
                LivingLog.logError(TAG, "parse text_style failed", e);
            }
        }

        JSONObject backgroundStyleJson = json.optJSONObject("background_style");
        if (backgroundStyleJson != null) {
            try {
                background_style = JSONUtils.fromJson(BackgroundStyle.class, backgroundStyleJson.toString());
            } catch (Exception e) {
                LivingLog.logError(TAG, "parse background_style failed", e);

            }
        }

        // Same pattern for the click target: absent or broken leaves click_goto untouched.
        JSONObject clickGotoJson = json.optJSONObject("click_goto");
        if (clickGotoJson != null) {
            try {
                click_goto = JSONUtils.fromJson(ChatGoto.class, clickGotoJson.toString());
            } catch (Exception e) {
                LivingLog.logError(TAG, "parse click_goto failed", e);
            }
        }

        // Always reports success: a missing or broken nested section leaves its field unchanged
        // (null on a new object) instead of rejecting the message.
        return true;
    }

    @Override
    public String toString() {
        return "ChatCustomChat{" +
                "pic='" + pic + '\'' +
                ", arrow_pic='" + arrow_pic + '\'' +
                ", text_style=" + text_style +
                ", background_style=" + background_style +
                ", click_goto=" + click_goto +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent writes its fields first, matching super(in) in the Parcel constructor; the
        // five writes below must keep the same order as the five reads there, or each later field
        // would be read from the wrong position.
        super.writeToParcel(dest, flags);
        dest.writeString(this.pic);
        dest.writeString(this.arrow_pic);
        // writeParcelable stores the class name along with the data and accepts null, which
        // readParcelable in the constructor turns back into null.
        dest.writeParcelable(this.text_style, flags);
        dest.writeParcelable(this.background_style, flags);
        dest.writeParcelable(this.click_goto, flags);
    }

    /**
     * No-argument constructor used when the object is built from a chat type code and then filled
     * by parse.
     */
    public ChatCustomChat() {
    }

    protected ChatCustomChat(Parcel in) {
        super(in);
        this.pic = in.readString();
        this.arrow_pic = in.readString();
        // Each nested class's loader is passed so readParcelable can resolve the stored class name
        // and find its CREATOR.
        this.text_style = in.readParcelable(TextStyle.class.getClassLoader());
        this.background_style = in.readParcelable(BackgroundStyle.class.getClassLoader());
        this.click_goto = in.readParcelable(ChatGoto.class.getClassLoader());
    }

    /**
     * Android looks up this public static CREATOR field to rebuild the object from a Parcel; it
     * delegates to the protected Parcel constructor.
     */
    public static final Parcelable.Creator<ChatCustomChat> CREATOR = new Parcelable.Creator<ChatCustomChat>() {
        @Override
        public ChatCustomChat createFromParcel(Parcel source) {
            return new ChatCustomChat(source);
        }

        @Override
        public ChatCustomChat[] newArray(int size) {
            return new ChatCustomChat[size];
        }
    };


    /**
     * Text to display, a common colour string and a list of per-word colour entries.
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

        public TextStyle() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.content);
            dest.writeString(this.common_color);
            // writeTypedList writes a count and then each TextColor without its class name, so the
            // read side must use createTypedArrayList with TextColor.CREATOR; a null list comes
            // back as null.
            dest.writeTypedList(this.special_color);
        }

        protected TextStyle(Parcel in) {
            this.content = in.readString();
            this.common_color = in.readString();
            // Must mirror the write order above: content, common_color, then the typed list.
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
     * One word and the colour string attached to it, stored as an element of
     * TextStyle.special_color.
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

        public TextColor() {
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
     * A background made of a GradientColor, an ImageBackground, both or neither.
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

        public BackgroundStyle() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Both parts use writeParcelable, so a missing colour or image survives the round trip
            // as null.
            dest.writeParcelable(this.color, flags);
            dest.writeParcelable(this.image, flags);
        }

        protected BackgroundStyle(Parcel in) {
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
     * Two colour strings named left and right, written and read in that order.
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

        public GradientColor() {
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
     * Holds one url string, written and read as a single Parcel string.
     */
    public static class ImageBackground implements Parcelable {
        public String url;

        protected ImageBackground(Parcel in) {
            this.url = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.url);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Parcelable.Creator<ImageBackground> CREATOR = new Parcelable.Creator<ImageBackground>() {
            @Override
            public ImageBackground createFromParcel(Parcel source) {
                return new ImageBackground(source);
            }

            @Override
            public ImageBackground[] newArray(int size) {
                return new ImageBackground[size];
            }
        };
    }

    /**
     * Click target: a type string, a url and the guest_login flag.
     */
    public static class ChatGoto implements Parcelable {

        public String type;
        public String url;
        public boolean guest_login;

        public static final String CHAT_GOTO_INTERFACE = "interface";
        public static final String CHAT_GOTO_SCHEME = "scheme";
        public static final String CHAT_GOTO_H5 = "h5";

        @Override
        public String toString() {
            return "ChatGoto{" +
                    "type='" + type + '\'' +
                    ", url='" + url + '\'' +
                    ", guest_login=" + guest_login +
                    '}';
        }

        public ChatGoto() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.type);
            dest.writeString(this.url);
            // The flag travels as a byte, 1 for true and 0 for false, and the constructor treats
            // any non-zero byte as true.
            dest.writeByte(this.guest_login ? (byte) 1 : (byte) 0);
        }

        protected ChatGoto(Parcel in) {
            this.type = in.readString();
            this.url = in.readString();
            this.guest_login = in.readByte() != 0;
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

}
