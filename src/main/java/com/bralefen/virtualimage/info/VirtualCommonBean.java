/*
 * Parses and carries a per-key avatar configuration: a JSON object whose keys, such as F and M,
 * each map to a GenderBean with a doll id, screenshot, scene ids, action durations, pendant action
 * lists and default wears. parseCommon builds one GenderBean for each object-valued key into
 * commonMap, then lets type-4 entries borrow the default wears of the entry named by their gender.
 * The getters read from commonMap, and the whole tree is Parcelable so it can pass between Android
 * components, each level writing and reading its fields in one fixed order.
 */
package com.bralefen.virtualimage.info;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.engine.utils.JSONUtils;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/*
 "F":{
        "dollID":"234",
        "action":{},
        "default":[]
    },
 "M":{
        "dollID":"234",
        "action":{},
        "default":[]
    }
 */
public class VirtualCommonBean implements Parcelable {

    /**
     * These fields are filled only by the setters below; the getters read commonMap instead, and
     * of these four only F and M travel through the parcel.
     */
    private GenderBean F;
    private GenderBean R;
    private GenderBean L;
    private GenderBean M;

    /**
     * Main store, keyed by the top-level JSON key; parseCommon fills it and every key-based getter
     * reads from it. It is public and mutable, so callers may add or replace entries directly.
     */
    public HashMap<String, GenderBean> commonMap = new HashMap<>();

    public GenderBean getF() {
        return commonMap.get("F");
    }

    public GenderBean getR() {
        return commonMap.get("R");
    }

    public GenderBean getL() {
        return commonMap.get("L");
    }

    public GenderBean getM() {
        return commonMap.get("M");
    }

    /**
     * Returns null for an unknown key or for a key whose JSON value was not an object.
     */
    public GenderBean getVirtualBeanByKey(String key) {
        return commonMap.get(key);
    }

    public void setF(GenderBean f) {
        F = f;
    }

    public void setR(GenderBean r) {
        R = r;
    }

    public void setL(GenderBean l) {
        L = l;
    }

    public void setM(GenderBean m) {
        M = m;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order F, M, map must match the read order in the Parcel constructor; changing
        // one side alone shifts every later read.
        dest.writeParcelable(this.F, flags);
        dest.writeParcelable(this.M, flags);
        dest.writeMap(this.commonMap);
    }

    public VirtualCommonBean() {
    }

    protected VirtualCommonBean(Parcel in) {
        this.F = in.readParcelable(GenderBean.class.getClassLoader());
        this.M = in.readParcelable(GenderBean.class.getClassLoader());
        // readMap fills the map created by the field initializer, which has already run when this
        // body executes; the class loader is needed to rebuild the GenderBean values.
        in.readMap(this.commonMap, GenderBean.class.getClassLoader());
    }

    /**
     * Required by Parcelable; Android uses it to rebuild the bean through the protected Parcel
     * constructor and to allocate typed arrays.
     */
    public static final Creator<VirtualCommonBean> CREATOR = new Creator<VirtualCommonBean>() {
        @Override
        public VirtualCommonBean createFromParcel(Parcel source) {
            return new VirtualCommonBean(source);
        }

        @Override
        public VirtualCommonBean[] newArray(int size) {
            return new VirtualCommonBean[size];
        }
    };

    /**
     * One avatar configuration, with type and gender public. When type is 4, parseCommon replaces
     * this entry's default wears with those of the entry keyed by its gender. The default wears
     * are bound to the JSON key "default" through the Gson annotation, since default is a Java
     * keyword.
     */
    public static class GenderBean implements Parcelable {
        public List<ActionBeans.ActionBean> action_guajian;
        public List<ActionBeans.ActionBean> animate_guajian1;
        public List<ActionBeans.ActionBean> animate_guajian2;
        public List<ActionBeans.ActionBean> animate_guajian3;
        public int type;
        public String gender;
        private String dollID;
        private String screenshot;
        private String senceID;
        private String senceID3;
        private ActionBeans action;
        @SerializedName("default")
        private List<String> defaultWears;

        public String getSenceID3() {
            return senceID3;
        }

        public ActionBeans getAction() {
            return action;
        }

        public List<String> getDefaultWears() {
            return defaultWears;
        }

        public String getDollID() {
            return dollID;
        }

        public String getSenceID() {
            return senceID;
        }

        public String getScreenshot() {
            return screenshot;
        }

        public void setAction(ActionBeans action) {
            this.action = action;
        }

        public void setDefaultWears(List<String> defaultWears) {
            this.defaultWears = defaultWears;
        }

        public void setDollID(String dollID) {
            this.dollID = dollID;
        }

        public void setScreenshot(String screenshot) {
            this.screenshot = screenshot;
        }

        public void setSenceID(String senceID) {
            this.senceID = senceID;
        }


        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The twelve values are written in the same order the Parcel constructor reads them, so a
         * new field must be added at the same position on both sides. The typed lists come back
         * through ActionBean's CREATOR.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.dollID);
            dest.writeString(this.screenshot);
            dest.writeString(this.senceID);
            dest.writeParcelable(this.action, flags);
            dest.writeStringList(this.defaultWears);
            dest.writeInt(this.type);
            dest.writeString(this.gender);
            dest.writeString(this.senceID3);
            dest.writeTypedList(this.action_guajian);
            dest.writeTypedList(this.animate_guajian1);
            dest.writeTypedList(this.animate_guajian2);
            dest.writeTypedList(this.animate_guajian3);
        }

        public GenderBean() {
        }

        protected GenderBean(Parcel in) {
            this.dollID = in.readString();
            this.screenshot = in.readString();
            this.senceID = in.readString();
            this.action = in.readParcelable(ActionBeans.class.getClassLoader());
            // createStringArrayList and createTypedArrayList return null when null was written, so
            // missing lists stay null after a round trip.
            this.defaultWears = in.createStringArrayList();
            this.type = in.readInt();
            this.gender = in.readString();
            this.senceID3 = in.readString();
            this.action_guajian = in.createTypedArrayList(ActionBeans.ActionBean.CREATOR);
            this.animate_guajian1 = in.createTypedArrayList(ActionBeans.ActionBean.CREATOR);
            this.animate_guajian2 = in.createTypedArrayList(ActionBeans.ActionBean.CREATOR);
            this.animate_guajian3 = in.createTypedArrayList(ActionBeans.ActionBean.CREATOR);
        }

        public static final Creator<GenderBean> CREATOR = new Creator<GenderBean>() {
            @Override
            public GenderBean createFromParcel(Parcel source) {
                return new GenderBean(source);
            }

            @Override
            public GenderBean[] newArray(int size) {
                return new GenderBean[size];
            }
        };

        /*
        "action": {
            "action_huanzhuang": {
                "duration": 20,
                "unit": "sec"
            },
            "action_daiji": {
                "duration": 5,
                "unit": "sec"
            },
            "action_hudong": {
                "duration": 5,
                "unit": "sec"
            },
            "action_xuanyao": {
                "duration": 5,
                "unit": "sec"
            }
        }
         */
        public static class ActionBeans implements Parcelable {

            /**
             * Four named action timings, each possibly null; each is parceled as a nested
             * Parcelable, so a null one round-trips as null.
             */
            private ActionBean action_huanzhuang;
            private ActionBean action_daiji;
            private ActionBean action_hudong;
            private ActionBean action_xuanyao;

            public ActionBean getAction_daiji() {
                return action_daiji;
            }

            public ActionBean getAction_huanzhuang() {
                return action_huanzhuang;
            }

            public ActionBean getAction_hudong() {
                return action_hudong;
            }

            public ActionBean getAction_xuanyao() {
                return action_xuanyao;
            }


            public void setAction_daiji(ActionBean action_daiji) {
                this.action_daiji = action_daiji;
            }

            public void setAction_huanzhuang(ActionBean action_huanzhuang) {
                this.action_huanzhuang = action_huanzhuang;
            }

            public void setAction_hudong(ActionBean action_hudong) {
                this.action_hudong = action_hudong;
            }

            public void setAction_xuanyao(ActionBean action_xuanyao) {
                this.action_xuanyao = action_xuanyao;
            }


            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // The order action_huanzhuang, action_daiji, action_hudong, action_xuanyao is
                // mirrored by the Parcel constructor.
                dest.writeParcelable(this.action_huanzhuang, flags);
                dest.writeParcelable(this.action_daiji, flags);
                dest.writeParcelable(this.action_hudong, flags);
                dest.writeParcelable(this.action_xuanyao, flags);
            }

            public ActionBeans() {
            }

            protected ActionBeans(Parcel in) {
                this.action_huanzhuang = in.readParcelable(ActionBean.class.getClassLoader());
                this.action_daiji = in.readParcelable(ActionBean.class.getClassLoader());
                this.action_hudong = in.readParcelable(ActionBean.class.getClassLoader());
                this.action_xuanyao = in.readParcelable(ActionBean.class.getClassLoader());
            }

            public static final Creator<ActionBeans> CREATOR = new Creator<ActionBeans>() {
                @Override
                public ActionBeans createFromParcel(Parcel source) {
                    return new ActionBeans(source);
                }

                @Override
                public ActionBeans[] newArray(int size) {
                    return new ActionBeans[size];
                }
            };

            /**
             * The unit is only stored and never applied here, so converting duration by it is left
             * to callers.
             */
            public static class ActionBean implements Parcelable {
                /**
                 * duration : 20
                 * unit : sec
                 */

                private long duration;
                private String unit;

                public long getDuration() {
                    return duration;
                }

                public String getUnit() {
                    return unit;
                }

                /**
                 * Takes an int but stores a long, so only values within int range can be set
                 * through this method.
                 */
                public void setDuration(int duration) {
                    this.duration = duration;
                }

                public void setUnit(String unit) {
                    this.unit = unit;
                }

                @Override
                public int describeContents() {
                    return 0;
                }

                @Override
                public void writeToParcel(Parcel dest, int flags) {
                    // Writes the long and then the string, matching the read order below.
                    dest.writeLong(this.duration);
                    dest.writeString(this.unit);
                }

                public ActionBean() {
                }

                protected ActionBean(Parcel in) {
                    this.duration = in.readLong();
                    this.unit = in.readString();
                }

                public static final Creator<ActionBean> CREATOR = new Creator<ActionBean>() {
                    @Override
                    public ActionBean createFromParcel(Parcel source) {
                        return new ActionBean(source);
                    }

                    @Override
                    public ActionBean[] newArray(int size) {
                        return new ActionBean[size];
                    }
                };
            }
        }
    }

    /**
     * Returns null for null or empty input and for text that is not a JSON object. Otherwise it
     * returns a bean whose map holds one GenderBean for each key whose value is a JSON object; all
     * other keys are skipped.
     */
    public static VirtualCommonBean parseCommon(String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                VirtualCommonBean commonBean = new VirtualCommonBean();
                Iterator<String> iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    // optJSONObject yields null for arrays, strings or numbers, which filters out
                    // non-object values without throwing.
                    JSONObject itemJson = jsonObject.optJSONObject(key);
                    if (itemJson != null) {
                        // Each object is turned back into text and handed to JSONUtils.fromJson
                        // with GenderBean as the target class.
                        GenderBean bean = JSONUtils.fromJson(GenderBean.class, itemJson.toString());
                        commonBean.commonMap.put(key, bean);
                    }
                }
                //type为4时，默认装扮取gender对应配置的默认装扮
                for (Map.Entry<String, VirtualCommonBean.GenderBean> entry : commonBean.commonMap.entrySet()) {
                    if (entry != null) {
                        VirtualCommonBean.GenderBean value = entry.getValue();
                        if (value.type == 4) {
                            VirtualCommonBean.GenderBean genderBean = commonBean.commonMap.get(value.gender);
                            if (genderBean != null) {
                                value.setDefaultWears(genderBean.getDefaultWears());
                            }
                        }
                    }
                }
                return commonBean;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
