/*
 * Describes which users a chat rule applies to, and passRule decides whether a given user passes.
 * The inputs are a version range V, a user-level range and city block list in Term, an id list_id
 * and an explicit receiver uid list. passRule checks them in a fixed priority, where an earlier
 * match can accept or reject before later checks run. All nested types travel through Parcels,
 * written and read in the same field order.
 */
package com.bralefen.bean.chat;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bralefen.utils.Utils;

import java.util.Iterator;
import java.util.List;

public class ChatRuleBean implements Parcelable {

    /**
     * 应用版本区间
     */
    public V v;
    public String list_id;
    public Term term;
    public List<String> receiver;

    /**
     * Bounds are version strings that passRule compares with Utils.compareVersion. Instances are
     * built only from a Parcel.
     */
    public static class V implements Parcelable {
        public String min;
        public String max;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.min);
            dest.writeString(this.max);
        }

        protected V(Parcel in) {
            this.min = in.readString();
            this.max = in.readString();
        }

        public static final Parcelable.Creator<V> CREATOR = new Parcelable.Creator<V>() {
            @Override
            public V createFromParcel(Parcel source) {
                return new V(source);
            }

            @Override
            public V[] newArray(int size) {
                return new V[size];
            }
        };
    }

    public static class Term implements Parcelable {
        /**
         * 用户等级区间
         */
        public Level level;
        public List<String> black_city;

        /**
         * Holds the min and max user level; passRule accepts a level only inside [min, max], both
         * ends included.
         */
        public static class Level implements Parcelable {
            public int min;
            public int max;

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeInt(this.min);
                dest.writeInt(this.max);
            }

            protected Level(Parcel in) {
                this.min = in.readInt();
                this.max = in.readInt();
            }

            public static final Parcelable.Creator<Level> CREATOR = new Parcelable.Creator<Level>() {
                @Override
                public Level createFromParcel(Parcel source) {
                    return new Level(source);
                }

                @Override
                public Level[] newArray(int size) {
                    return new Level[size];
                }
            };
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(this.level, flags);
            // writeStringList pairs with createStringArrayList, so a null city list round-trips as
            // null.
            dest.writeStringList(this.black_city);
        }

        protected Term(Parcel in) {
            this.level = in.readParcelable(Level.class.getClassLoader());
            this.black_city = in.createStringArrayList();
        }

        public static final Creator<Term> CREATOR = new Creator<Term>() {
            @Override
            public Term createFromParcel(Parcel in) {
                return new Term(in);
            }

            @Override
            public Term[] newArray(int size) {
                return new Term[size];
            }
        };
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.v, flags);
        dest.writeString(this.list_id);
        dest.writeParcelable(this.term, flags);
        dest.writeStringList(this.receiver);
    }

    protected ChatRuleBean(Parcel in) {
        this.v = in.readParcelable(V.class.getClassLoader());
        this.list_id = in.readString();
        this.term = in.readParcelable(Term.class.getClassLoader());
        this.receiver = in.createStringArrayList();
    }

    public static final Creator<ChatRuleBean> CREATOR = new Creator<ChatRuleBean>() {
        @Override
        public ChatRuleBean createFromParcel(Parcel in) {
            return new ChatRuleBean(in);
        }

        @Override
        public ChatRuleBean[] newArray(int size) {
            return new ChatRuleBean[size];
        }
    };

    /**
     * A uid in receiver accepts at once, even outside the version range. Otherwise, when v is set,
     * the app version must lie between v.min and v.max. Next, a list_id found in vidList accepts
     * without the term checks. After that, the level must fall in the range and the city must not
     * hit black_city. With no receiver match, no v and no term, every user passes.
     */
    public boolean passRule(String appVersion, String uid, int level, String city, List<String> vidList) {

        //优先级最高
        if (receiver != null && receiver.contains(uid)) {
            return true;
        }

        if (v != null) {
            // Both bounds are inclusive by the sign of compareVersion, so an appVersion equal to
            // v.min or v.max passes.
            boolean matchAppVersion = Utils.compareVersion(appVersion, v.min) >= 0
                    && Utils.compareVersion(appVersion, v.max) <= 0;
            if (!matchAppVersion) {
                return false;
            }
        }

        // This comes after the version check, so a listed id still needs a matching app version
        // but skips level and city filtering.
        if (vidList != null && vidList.contains(list_id)) {
            return true;
        }

        if (term != null) {
            // A missing level range accepts any level. For example, min 10 and max 20 accepts 10
            // and 20 but rejects 9 and 21.
            boolean containLevel = term.level == null || !(level < term.level.min || level > term.level.max);
            if (!containLevel) {
                return false;
            }

            boolean containCity = false;
            // A null or empty block list leaves containCity false, so no city is filtered.
            if (term.black_city != null && !term.black_city.isEmpty()) {
                if (TextUtils.isEmpty(city)) {
                    //城市未知时按命中处理
                    containCity = true;
                } else {
                    //城市名互相包含即视为命中
                    for (String blackCity : term.black_city) {
                        // Empty entries are skipped because every string contains the empty
                        // string, so one empty entry would match every city.
                        if (TextUtils.isEmpty(blackCity)) {
                            continue;
                        }
                        // For example, city "Shanghai City" with entry "Shanghai" hits through
                        // city.contains, and city "Shang" hits through blackCity.contains.
                        if (city.contains(blackCity) || blackCity.contains(city)) {
                            containCity = true;
                            break;
                        }
                    }
                }
            }
            if (containCity) {//在过滤的城市也过滤掉
                return false;
            }
        }
        return true;
    }
}
