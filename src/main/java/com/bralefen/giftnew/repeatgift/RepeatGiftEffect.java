/*
 * Models a tree of gift-effect settings that can be passed between Android components as a
 * Parcelable. The root holds seven optional effect groups. Most groups hold a typed list of Anim
 * or EffectAnim entries, and those entries point to background, transition or particle animations.
 * Each of those animations points to Webm, Webp and Mp4 file records. Writing walks the tree
 * depth-first through writeToParcel, and each Parcel constructor reads its values back in the same
 * order, so every reader must stay in step with its writer. All fields are public and mutable, and
 * nothing here checks them.
 */
package com.bralefen.giftnew.repeatgift;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Root of the tree. Apart from EffectAnim, every class in this file has only a protected Parcel
 * constructor, so this code itself builds instances only through a CREATOR reading a parcel.
 */
public class RepeatGiftEffect implements Parcelable {

    /**
     * Any of these seven references may be null. writeParcelable records a null marker for a null
     * value, and readParcelable turns that marker back into null.
     */
    public BtnEffect btnEffect;
    public ComboEffect comboEffect;
    public ComboNumBGEffect comboNumBGEffect;
    /**
     * giftBigBar and giftEffect share the GiftEffect type. In the parcel they are told apart only
     * by position, with giftBigBar fourth and giftEffect fifth.
     */
    public GiftEffect giftBigBar;
    public GiftEffect giftEffect;

    public GiftEffectPK giftEffectPK;
    public GiftEffectPublicRoom giftEffectPublicRoom;

    /**
     * Reads the seven groups in the order writeToParcel wrote them. readParcelable first reads the
     * class name that writeParcelable stored, loads that class with the given loader, and then
     * calls its CREATOR. The nested classes are declared in this same outer class, so they share
     * its loader.
     */
    protected RepeatGiftEffect(Parcel in) {
        btnEffect = in.readParcelable(BtnEffect.class.getClassLoader());
        comboEffect = in.readParcelable(ComboEffect.class.getClassLoader());
        comboNumBGEffect = in.readParcelable(ComboNumBGEffect.class.getClassLoader());
        giftBigBar = in.readParcelable(GiftEffect.class.getClassLoader());
        giftEffect = in.readParcelable(GiftEffect.class.getClassLoader());
        giftEffectPK = in.readParcelable(GiftEffectPK.class.getClassLoader());
        giftEffectPublicRoom = in.readParcelable(GiftEffectPublicRoom.class.getClassLoader());
    }

    @Override
    public String toString() {
        return "RepeatGiftEffect{" +
                "btnEffect=" + btnEffect +
                ", comboEffect=" + comboEffect +
                ", comboNumBGEffect=" + comboNumBGEffect +
                ", giftEffect=" + giftEffect +
                ", giftEffectPK=" + giftEffectPK +
                ",  giftEffectPublicRoom=" + giftEffectPublicRoom +
                '}';
    }

    /**
     * Android looks up a public static field named CREATOR when readParcelable rebuilds a
     * RepeatGiftEffect nested inside another parcel. Without this field, reading fails at run
     * time.
     */
    public static final Creator<RepeatGiftEffect> CREATOR = new Creator<RepeatGiftEffect>() {
        @Override
        public RepeatGiftEffect createFromParcel(Parcel in) {
            return new RepeatGiftEffect(in);
        }

        @Override
        public RepeatGiftEffect[] newArray(int size) {
            // newArray lets Parcel allocate typed arrays, for example when a RepeatGiftEffect[] is
            // read. Its slots start as null.
            return new RepeatGiftEffect[size];
        }
    };

    /**
     * Returns 0 because no field holds a file descriptor. Every class below returns 0 for the same
     * reason.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Each field goes into the parcel here in order, and the Parcel constructor reads it back in the
     * same position. Any field added to one side must be added at the same spot on the other.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(btnEffect, flags);
        dest.writeParcelable(comboEffect, flags);
        dest.writeParcelable(comboNumBGEffect, flags);
        dest.writeParcelable(giftBigBar, flags);
        dest.writeParcelable(giftEffect, flags);
        dest.writeParcelable(giftEffectPK, flags);
        dest.writeParcelable(giftEffectPublicRoom, flags);
    }

    /**
     * Holds a list of background animations, one for each combo range. The bare name Anim inside
     * this class means ComboNumBGEffect.Anim, not the other nested Anim types.
     */
    public static class ComboNumBGEffect implements Parcelable {

        protected ComboNumBGEffect(Parcel in) {
            // createTypedArrayList reads the element count that writeTypedList wrote. A count of
            // -1 gives back a null list, and any element written as null comes back as null.
            anims = in.createTypedArrayList(Anim.CREATOR);
        }

        public static final Creator<ComboNumBGEffect> CREATOR = new Creator<ComboNumBGEffect>() {
            @Override
            public ComboNumBGEffect createFromParcel(Parcel in) {
                return new ComboNumBGEffect(in);
            }

            @Override
            public ComboNumBGEffect[] newArray(int size) {
                return new ComboNumBGEffect[size];
            }
        };

        /**
         * Null or empty lists survive a round trip. A null list is written as -1 and read back as
         * null, and an empty list is written as 0 and read back as an empty ArrayList.
         */
        public List<Anim> anims;

        /**
         * One entry of the list: a name, an optional BgAnim and the two ints minCombo and
         * maxCombo. The parcel layout is name, bgAnim, minCombo, maxCombo.
         */
        public static class Anim implements Parcelable {
            public String name;
            public BgAnim bgAnim;
            public int minCombo;
            public int maxCombo;

            @Override
            public int describeContents() {
                return 0;
            }
            /**
             * The read order matches writeToParcel below. If the two ints were read before bgAnim,
             * readParcelable would read an int where it expects a class name, and the rest of the
             * parcel would be misread.
             */
            protected Anim(Parcel in) {
                name = in.readString();
                bgAnim = in.readParcelable(BgAnim.class.getClassLoader());
                minCombo = in.readInt();
                maxCombo = in.readInt();
            }

            @Override
            public String toString() {
                return "Anim{" +
                        "name='" + name + '\'' +
                        ", bgAnim=" + bgAnim +
                        ", minCombo=" + minCombo +
                        ", maxCombo=" + maxCombo +
                        '}';
            }

            public static final Creator<Anim> CREATOR = new Creator<Anim>() {
                @Override
                public Anim createFromParcel(Parcel in) {
                    return new Anim(in);
                }

                @Override
                public Anim[] newArray(int size) {
                    return new Anim[size];
                }
            };

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // writeString handles a null name. readString returns null for it.
                dest.writeString(name);
                dest.writeParcelable(bgAnim, flags);
                dest.writeInt(minCombo);
                dest.writeInt(maxCombo);
            }
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public String toString() {
            return "ComboNumBGEffect{" +
                    "anims=" + anims +
                    '}';
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // writeTypedList writes the size and then each element after a presence flag. The
            // element's own writeToParcel writes its body, and no class name is stored. The reader
            // must therefore pass the matching Anim.CREATOR, as the constructor above does.
            dest.writeTypedList(anims);
        }
    }

    /**
     * Holds a list of entries with a combo count. Each entry may carry a ComboAnim that wraps a
     * single Png, and a ParticleAnim.
     */
    public static class ComboEffect implements Parcelable {

        protected ComboEffect(Parcel in) {
            anims = in.createTypedArrayList(Anim.CREATOR);
        }

        public static final Creator<ComboEffect> CREATOR = new Creator<ComboEffect>() {
            @Override
            public ComboEffect createFromParcel(Parcel in) {
                return new ComboEffect(in);
            }

            @Override
            public ComboEffect[] newArray(int size) {
                return new ComboEffect[size];
            }
        };

        /**
         * List of ComboEffect.Anim. The constructor reads it with that type's CREATOR.
         */
        public List<Anim> anims;

        /**
         * Unlike the other Anim types, this one stores an extra combo int before minCombo and
         * maxCombo. It has no name field.
         */
        public static class Anim implements Parcelable {
            public int combo;
            public int minCombo;
            public int maxCombo;
            public ComboAnim anim;
            public ParticleAnim particleAnim;

            @Override
            public int describeContents() {
                return 0;
            }

            /**
             * The three ints come first and particleAnim last, mirroring writeToParcel. The anim
             * field sits between them.
             */
            protected Anim(Parcel in) {
                combo = in.readInt();
                minCombo = in.readInt();
                maxCombo = in.readInt();
                anim = in.readParcelable(ComboAnim.class.getClassLoader());
                particleAnim = in.readParcelable(ParticleAnim.class.getClassLoader());
            }

            @Override
            public String toString() {
                return "Anim{" +
                        "combo=" + combo +
                        ", minCombo=" + minCombo +
                        ", maxCombo=" + maxCombo +
                        ", anim=" + anim +
                        ", particleAnim=" + particleAnim +
                        '}';
            }

            public static final Creator<Anim> CREATOR = new Creator<Anim>() {
                @Override
                public Anim createFromParcel(Parcel in) {
                    return new Anim(in);
                }

                @Override
                public Anim[] newArray(int size) {
                    return new Anim[size];
                }
            };

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // This order must match the Parcel constructor above: combo, minCombo, maxCombo,
                // anim, then particleAnim.
                dest.writeInt(combo);
                dest.writeInt(minCombo);
                dest.writeInt(maxCombo);
                dest.writeParcelable(anim, flags);
                dest.writeParcelable(particleAnim, flags);
            }
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * A wrapper around one Png. It writes only that reference, so a null png round-trips as
         * null.
         */
        public static class ComboAnim implements Parcelable {
            public Png png;

            /**
             * Reads the single png reference written by writeToParcel. It may be null.
             */
            protected ComboAnim(Parcel in) {
                png = in.readParcelable(Png.class.getClassLoader());
            }

            @Override
            public String toString() {
                return "ComboAnim{" +
                        "png=" + png +
                        '}';
            }

            public static final Creator<ComboAnim> CREATOR = new Creator<ComboAnim>() {
                @Override
                public ComboAnim createFromParcel(Parcel in) {
                    return new ComboAnim(in);
                }

                @Override
                public ComboAnim[] newArray(int size) {
                    return new ComboAnim[size];
                }
            };

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeParcelable(png, flags);
            }

            /**
             * The filename string is the only thing written, so a Png's parcel body is just that
             * one string.
             */
            public static class Png implements Parcelable {

                public String filename;

                protected Png(Parcel in) {
                    filename = in.readString();
                }

                @Override
                public String toString() {
                    return "Png{" +
                            "filename='" + filename + '\'' +
                            '}';
                }

                public static final Creator<Png> CREATOR = new Creator<Png>() {
                    @Override
                    public Png createFromParcel(Parcel in) {
                        return new Png(in);
                    }

                    @Override
                    public Png[] newArray(int size) {
                        return new Png[size];
                    }
                };

                @Override
                public int describeContents() {
                    return 0;
                }

                @Override
                public void writeToParcel(Parcel dest, int flags) {
                    dest.writeString(filename);
                }
            }
        }

        @Override
        public String toString() {
            return "ComboEffect{" +
                    "anims=" + anims +
                    '}';
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeTypedList(anims);
        }
    }

    /**
     * Holds two frame-rate ints, fps and reqFPS, followed by a typed list of entries. The parcel
     * layout is fps, reqFPS, then the list.
     */
    public static class BtnEffect implements Parcelable {

        public int fps;
        public int reqFPS;
        public List<Anim> anims;

        /**
         * Reads fps before reqFPS. Both are plain ints, so swapping them on one side would not
         * fail: it would silently exchange the two values.
         */
        protected BtnEffect(Parcel in) {
            fps = in.readInt();
            reqFPS = in.readInt();
            anims = in.createTypedArrayList(Anim.CREATOR);
        }

        /**
         * Like ComboNumBGEffect.Anim, but with an extra TransAnim written between bgAnim and the
         * combo ints.
         */
        public static class Anim implements Parcelable {
            public String name;
            public BgAnim bgAnim;
            public TransAnim transAnim;
            public int minCombo;
            public int maxCombo;

            /**
             * The order is name, bgAnim, transAnim, minCombo, maxCombo, matching writeToParcel.
             */
            protected Anim(Parcel in) {
                name = in.readString();
                bgAnim = in.readParcelable(BgAnim.class.getClassLoader());
                transAnim = in.readParcelable(TransAnim.class.getClassLoader());
                minCombo = in.readInt();
                maxCombo = in.readInt();
            }

            @Override
            public String toString() {
                return "Anim{" +
                        "name='" + name + '\'' +
                        ", bgAnim=" + bgAnim +
                        ", transAnim=" + transAnim +
                        ", minCombo=" + minCombo +
                        ", maxCombo=" + maxCombo +
                        '}';
            }

            public static final Creator<Anim> CREATOR = new Creator<Anim>() {
                @Override
                public Anim createFromParcel(Parcel in) {
                    return new Anim(in);
                }

                @Override
                public Anim[] newArray(int size) {
                    return new Anim[size];
                }
            };

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(name);
                dest.writeParcelable(bgAnim, flags);
                dest.writeParcelable(transAnim, flags);
                dest.writeInt(minCombo);
                dest.writeInt(maxCombo);
            }
        }

        /**
         * The mirror of the Parcel constructor. For example, fps=30, reqFPS=15 and a two-entry
         * list write the ints 30 and 15, then a size of 2, then two flagged entries.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(fps);
            dest.writeInt(reqFPS);
            dest.writeTypedList(anims);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<BtnEffect> CREATOR = new Creator<BtnEffect>() {
            @Override
            public BtnEffect createFromParcel(Parcel in) {
                return new BtnEffect(in);
            }

            @Override
            public BtnEffect[] newArray(int size) {
                return new BtnEffect[size];
            }
        };


    }

    /**
     * The element type shared by GiftEffect and GiftEffectPK. It is the only class here with a
     * public no-arg constructor, and its background uses BgAnimLoop instead of BgAnim.
     */
    public static class EffectAnim implements Parcelable {
        /**
         * String constants declared with the name field. No method of this class reads them.
         */
        public static final String COMBO_2 = "combo2";
        public static final String COMBO_1 = "combo1";
        public static final String COMBO_3 = "combo3";
        public static final String NOBLE_1 = "noble1";
        public static final String NOBLE_2 = "noble2";
        public String name;
        public BgAnimLoop bgAnim;
        public TransAnim transAnim;
        public ParticleAnim particleAnim;
        public int minCombo;
        public int maxCombo;

        /**
         * Creates an entry with null name and references and both combo ints at 0. Callers fill
         * the public fields directly.
         */
        public EffectAnim() {
        }

        @Override
        public String toString() {
            return "Anim{" +
                    "name='" + name + '\'' +
                    ", bgAnim=" + bgAnim +
                    ", transAnim=" + transAnim +
                    ", particleAnim=" + particleAnim +
                    ", minCombo=" + minCombo +
                    ", maxCombo=" + maxCombo +
                    '}';
        }

        /**
         * The values are read in the order name, minCombo, maxCombo, bgAnim, transAnim,
         * particleAnim. This is the per-element
         * layout that GiftEffect and GiftEffectPK lists depend on.
         */
        protected EffectAnim(Parcel in) {
            // The two ints come right after name and before the three nested references. This
            // differs from the Anim types above, which put the ints last.
            name = in.readString();
            minCombo = in.readInt();
            maxCombo = in.readInt();
            bgAnim = in.readParcelable(BgAnimLoop.class.getClassLoader());
            transAnim = in.readParcelable(TransAnim.class.getClassLoader());
            particleAnim = in.readParcelable(ParticleAnim.class.getClassLoader());
        }

        public static final Creator<EffectAnim> CREATOR = new Creator<EffectAnim>() {
            @Override
            public EffectAnim createFromParcel(Parcel in) {
                return new EffectAnim(in);
            }

            @Override
            public EffectAnim[] newArray(int size) {
                return new EffectAnim[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes name, minCombo, maxCombo, bgAnim, transAnim, particleAnim. Each nested reference
         * may be null because writeParcelable records a marker for it.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            dest.writeInt(minCombo);
            dest.writeInt(maxCombo);
            dest.writeParcelable(bgAnim, flags);
            dest.writeParcelable(transAnim, flags);
            dest.writeParcelable(particleAnim, flags);
        }
    }

    /**
     * Wraps a list of EffectAnim. The root uses this type for both giftBigBar and giftEffect.
     */
    public static class GiftEffect implements Parcelable {

        public List<EffectAnim> anims;

        protected GiftEffect(Parcel in) {
            // Reads with EffectAnim.CREATOR because writeTypedList stored no class names. A null
            // list comes back as null.
            anims = in.createTypedArrayList(EffectAnim.CREATOR);
        }

        public static final Creator<GiftEffect> CREATOR = new Creator<GiftEffect>() {
            @Override
            public GiftEffect createFromParcel(Parcel in) {
                return new GiftEffect(in);
            }

            @Override
            public GiftEffect[] newArray(int size) {
                return new GiftEffect[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public String toString() {
            return "GiftEffect{" +
                    "anims=" + anims +
                    '}';
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeTypedList(anims);
        }
    }

    /**
     * Same shape and parcel layout as GiftEffect. It is a separate class, so the root's
     * readParcelable tells the two apart by the class name written before each one.
     */
    public static class GiftEffectPK implements Parcelable {

        public List<EffectAnim> anims;

        protected GiftEffectPK(Parcel in) {
            // Element bodies are read with EffectAnim.CREATOR, as in GiftEffect.
            anims = in.createTypedArrayList(EffectAnim.CREATOR);
        }

        public static final Creator<GiftEffectPK> CREATOR = new Creator<GiftEffectPK>() {
            @Override
            public GiftEffectPK createFromParcel(Parcel in) {
                return new GiftEffectPK(in);
            }

            @Override
            public GiftEffectPK[] newArray(int size) {
                return new GiftEffectPK[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public String toString() {
            return "GiftEffectPK{" +
                    "anims=" + anims +
                    '}';
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeTypedList(anims);
        }
    }

    /**
     * Holds a list of entries that each carry only a ParticleAnim besides the name and the combo
     * ints.
     */
    public static class GiftEffectPublicRoom implements Parcelable {

        /**
         * The bare name Anim here means GiftEffectPublicRoom.Anim, so the constructor's
         * Anim.CREATOR resolves to this inner class.
         */
        public List<Anim> anims;

        protected GiftEffectPublicRoom(Parcel in) {
            anims = in.createTypedArrayList(Anim.CREATOR);
        }

        public static class Anim implements Parcelable {

            public String name;
            public ParticleAnim particleAnim;
            public int minCombo;
            public int maxCombo;

            /**
             * The layout is name, particleAnim, minCombo, maxCombo, matching writeToParcel below.
             */
            protected Anim(Parcel in) {
                name = in.readString();
                particleAnim = in.readParcelable(ParticleAnim.class.getClassLoader());
                minCombo = in.readInt();
                maxCombo = in.readInt();
            }

            @Override
            public String toString() {
                return "Anim{" +
                        "name='" + name + '\'' +
                        ", particleAnim=" + particleAnim +
                        ", minCombo=" + minCombo +
                        ", maxCombo=" + maxCombo +
                        '}';
            }

            public static final Creator<Anim> CREATOR = new Creator<Anim>() {
                @Override
                public Anim createFromParcel(Parcel in) {
                    return new Anim(in);
                }

                @Override
                public Anim[] newArray(int size) {
                    return new Anim[size];
                }
            };

            @Override
            public int describeContents() {
                return 0;
            }

            /**
             * Must keep the same four-step order as the constructor above. A null particleAnim is
             * written as a marker and read back as null.
             */
            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(name);
                dest.writeParcelable(particleAnim, flags);
                dest.writeInt(minCombo);
                dest.writeInt(maxCombo);
            }
        }

        public static final Creator<GiftEffectPublicRoom> CREATOR = new Creator<GiftEffectPublicRoom>() {
            @Override
            public GiftEffectPublicRoom createFromParcel(Parcel in) {
                return new GiftEffectPublicRoom(in);
            }

            @Override
            public GiftEffectPublicRoom[] newArray(int size) {
                return new GiftEffectPublicRoom[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public String toString() {
            return "GiftEffectPublicRoom{" +
                    "anims=" + anims +
                    '}';
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeTypedList(anims);
        }

    }


    /**
     * Groups up to three media records: Webm, Webp and Mp4. Each may be null. Anim entries in
     * ComboNumBGEffect and BtnEffect use it.
     */
    public static class BgAnim implements Parcelable {


        @Override
        public String toString() {
            return "BgAnim{" +
                    "webm=" + webm +
                    "webp=" + webp +
                    "mp4=" + mp4 +
                    '}';
        }

        public Webm webm;
        public Webp webp;
        public Mp4 mp4;

        /**
         * The parcel order is webm, webp, mp4, the same as writeToParcel.
         */
        protected BgAnim(Parcel in) {
            webm = in.readParcelable(Webm.class.getClassLoader());
            webp = in.readParcelable(Webp.class.getClassLoader());
            mp4 = in.readParcelable(Mp4.class.getClassLoader());
        }

        public static final Creator<BgAnim> CREATOR = new Creator<BgAnim>() {
            @Override
            public BgAnim createFromParcel(Parcel in) {
                return new BgAnim(in);
            }

            @Override
            public BgAnim[] newArray(int size) {
                return new BgAnim[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(webm, flags);
            dest.writeParcelable(webp, flags);
            dest.writeParcelable(mp4, flags);
        }
    }

    /**
     * BgAnim with a loop flag written first. Only EffectAnim refers to this type.
     */
    public static class BgAnimLoop implements Parcelable {

        @Override
        public String toString() {
            return "BgAnim{" +
                    "webm=" + webm +
                    "webp=" + webp +
                    "mp4=" + mp4 +
                    "loop=" + loop +
                    '}';
        }

        public boolean loop;
        public Webm webm;
        public Webp webp;
        public Mp4 mp4;

        /**
         * The boolean is read as one byte, and any nonzero value counts as true. For example,
         * writeToParcel stores loop=true as 1, and 1 != 0 yields true again.
         */
        protected BgAnimLoop(Parcel in) {
            loop = in.readByte() != 0;
            webm = in.readParcelable(Webm.class.getClassLoader());
            webp = in.readParcelable(Webp.class.getClassLoader());
            mp4 = in.readParcelable(Mp4.class.getClassLoader());
        }

        public static final Creator<BgAnimLoop> CREATOR = new Creator<BgAnimLoop>() {
            @Override
            public BgAnimLoop createFromParcel(Parcel in) {
                return new BgAnimLoop(in);
            }

            @Override
            public BgAnimLoop[] newArray(int size) {
                return new BgAnimLoop[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Parcel has no boolean write call used here, so the flag is packed into a byte, 1 or
            // 0. It must stay first, because the constructor reads it before the three media
            // references.
            dest.writeByte((byte) (loop ? 1 : 0));
            dest.writeParcelable(webm, flags);
            dest.writeParcelable(webp, flags);
            dest.writeParcelable(mp4, flags);
        }
    }

    /**
     * Transition animation with the same three optional media records as BgAnim.
     */
    public static class TransAnim implements Parcelable {

        @Override
        public String toString() {
            return "TransAnim{" +
                    "webm=" + webm +
                    "webp=" + webp +
                    "mp4=" + mp4 +
                    '}';
        }

        /**
         * The fields are declared mp4 first, but the parcel order is webm, webp, mp4 in both the
         * constructor and writeToParcel. Only those two methods set the layout.
         */
        public Mp4 mp4;
        public Webm webm;
        public Webp webp;


        /**
         * Reads webm, then webp, then mp4, to match writeToParcel.
         */
        protected TransAnim(Parcel in) {
            webm = in.readParcelable(Webm.class.getClassLoader());
            webp = in.readParcelable(Webp.class.getClassLoader());
            mp4 = in.readParcelable(Mp4.class.getClassLoader());
        }

        public static final Creator<TransAnim> CREATOR = new Creator<TransAnim>() {
            @Override
            public TransAnim createFromParcel(Parcel in) {
                return new TransAnim(in);
            }

            @Override
            public TransAnim[] newArray(int size) {
                return new TransAnim[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(webm, flags);
            dest.writeParcelable(webp, flags);
            dest.writeParcelable(mp4, flags);
        }
    }

    /**
     * Particle animation with the same three optional media records. ComboEffect.Anim, EffectAnim
     * and GiftEffectPublicRoom.Anim refer to it.
     */
    public static class ParticleAnim implements Parcelable {

        public Webm webm;
        public Webp webp;
        public Mp4 mp4;

        /**
         * The read order is webm, webp, mp4, mirroring writeToParcel.
         */
        protected ParticleAnim(Parcel in) {
            webm = in.readParcelable(Webm.class.getClassLoader());
            webp = in.readParcelable(Webp.class.getClassLoader());
            mp4 = in.readParcelable(Mp4.class.getClassLoader());
        }

        @Override
        public String toString() {
            return "ParticleAnim{" +
                    "webm=" + webm +
                    "webp=" + webp +
                    "mp4=" + mp4 +
                    '}';
        }

        public static final Creator<ParticleAnim> CREATOR = new Creator<ParticleAnim>() {
            @Override
            public ParticleAnim createFromParcel(Parcel in) {
                return new ParticleAnim(in);
            }

            @Override
            public ParticleAnim[] newArray(int size) {
                return new ParticleAnim[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(webm, flags);
            dest.writeParcelable(webp, flags);
            dest.writeParcelable(mp4, flags);
        }
    }

    /**
     * A media file record: a filename string and three ints, w, h and scale. Webp and Mp4 use the
     * identical layout.
     */
    public static class Webm implements Parcelable {

        public String filename;
        public int w;
        public int h;
        public int scale;

        /**
         * Reads filename and then w, h and scale in that order. The three ints carry no tags, so
         * reordering them on one side would silently swap values. For example, w=720 and h=1280
         * would come back as w=1280 and h=720.
         */
        protected Webm(Parcel in) {
            filename = in.readString();
            w = in.readInt();
            h = in.readInt();
            scale = in.readInt();
        }

        @Override
        public String toString() {
            return "Webm{" +
                    "filename='" + filename + '\'' +
                    ", w=" + w +
                    ", h=" + h +
                    ", scale=" + scale +
                    '}';
        }

        public static final Creator<Webm> CREATOR = new Creator<Webm>() {
            @Override
            public Webm createFromParcel(Parcel in) {
                return new Webm(in);
            }

            @Override
            public Webm[] newArray(int size) {
                return new Webm[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes filename and the three ints in the same order the constructor reads them.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(filename);
            dest.writeInt(w);
            dest.writeInt(h);
            dest.writeInt(scale);
        }
    }

    /**
     * Same four-field record and parcel layout as Webm, kept as a separate class. The
     * readParcelable calls in the animation classes therefore store and check the Webp class name.
     */
    public static class Webp implements Parcelable {

        public String filename;
        public int w;
        public int h;
        public int scale;

        /**
         * The read order is filename, w, h, scale, matching writeToParcel.
         */
        protected Webp(Parcel in) {
            filename = in.readString();
            w = in.readInt();
            h = in.readInt();
            scale = in.readInt();
        }

        @Override
        public String toString() {
            return "Webp{" +
                    "filename='" + filename + '\'' +
                    ", w=" + w +
                    ", h=" + h +
                    ", scale=" + scale +
                    '}';
        }

        public static final Creator<Webp> CREATOR = new Creator<Webp>() {
            @Override
            public Webp createFromParcel(Parcel in) {
                return new Webp(in);
            }

            @Override
            public Webp[] newArray(int size) {
                return new Webp[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(filename);
            dest.writeInt(w);
            dest.writeInt(h);
            dest.writeInt(scale);
        }
    }

    /**
     * Same four-field record and layout as Webm and Webp. It is referenced by the mp4 field of
     * BgAnim, BgAnimLoop, TransAnim and ParticleAnim.
     */
    public static class Mp4 implements Parcelable {

        public String filename;
        public int w;
        public int h;
        public int scale;

        /**
         * The read order is filename, w, h, scale, matching writeToParcel below.
         */
        protected Mp4(Parcel in) {
            filename = in.readString();
            w = in.readInt();
            h = in.readInt();
            scale = in.readInt();
        }

        @Override
        public String toString() {
            return "Wp4 {" +
                    "filename='" + filename + '\'' +
                    ", w=" + w +
                    ", h=" + h +
                    ", scale=" + scale +
                    '}';
        }

        public static final Creator<Mp4> CREATOR = new Creator<Mp4>() {
            @Override
            public Mp4 createFromParcel(Parcel in) {
                return new Mp4(in);
            }

            @Override
            public Mp4[] newArray(int size) {
                return new Mp4[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes the four values in the order the constructor reads them. A null filename is
         * allowed, since readString returns null for it.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(filename);
            dest.writeInt(w);
            dest.writeInt(h);
            dest.writeInt(scale);
        }
    }
}
