/*
 * Describes a scene for a two-sided fight view: a background and scene id, the actions and roles
 * to show, current and previous plugin state, a duration, an invade prompt and a result message.
 * Nested classes model each part, and several share types: Plugin and InvadeWindow both hold an
 * InvadeUser, and Plugin holds Bubble and Expedition data. Field names follow the JSON keys, with
 * one key mapped through Gson's SerializedName. Stone, Expedition and the outer toString give the
 * only custom Parcel or text output beyond describeContents.
 */
package com.bralefen.bean.comment;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.bralefen.bean.NobleBean;
import com.bralefen.bean.equipments.EquipmentsBean;

import java.util.ArrayList;
import java.util.List;

public class VirtualPKInfo implements Parcelable {
    public String bgImage;
    public String sceneId;
    public ArrayList<Action> actions;
    public ArrayList<Role> roles;
    public Plugin plugin;
    public long duration;
    public InvadeWindow invadeWindow;
    /**
     * Same type as plugin, so both states carry identical fields.
     */
    public Plugin prePlugin;
    public VirtualPKInfo.Result resultMsg;

    /**
     * One figure in the scene. type sets its side and whether it is alive, and isMirror sets its
     * facing, by the codes noted on those fields.
     */
    public static class Role implements Parcelable {
        public String uniqueName;
        public String unit;
        public String gender;//user表示跟随观众,animal表示跟随动物形象,其他是取相应性别
        public String property;
        public int type;//0-动物,1-蓝方,2-黄方,3-红方-阵亡动物,4-蓝方-阵亡,5-黄方-阵亡
        //蓝方：玩家1、阵营的动物、阵营的动物濒死动作 / 黄方：玩家2、阵营的动物、阵营的动物濒死动作
        public int isMirror;//0-未翻转,1-翻转
        public String name;
        public String avatar;
        public String uid;

        /**
         * Prints every field except avatar.
         */
        @Override
        public String toString() {
            return "Role{" +
                    "uniqueName='" + uniqueName + '\'' +
                    ", unit='" + unit + '\'' +
                    ", gender='" + gender + '\'' +
                    ", property='" + property + '\'' +
                    ", type=" + type +
                    ", isMirror=" + isMirror +
                    ", name='" + name + '\'' +
                    ", uid='" + uid + '\'' +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
        }
    }

    /**
     * Groups three PKActionItem entries under one magicName: common, da and beida.
     */
    public static class Action implements Parcelable {
        public String magicName;
        public PKActionItem common;
        public PKActionItem da;
        public PKActionItem beida;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {

        }
    }

    /**
     * Per-user state for the invade feature: progress counters, end times, appearance, equipment,
     * noble data, speech bubbles for the user, the animal and the author, and the current fight
     * stage.
     */
    public static class Plugin implements Parcelable {
        public String liveId;
        public String uid;
        public String imageId;
        public int conNow;
        /**
         * conProgress is a separate field, so nothing here recomputes it when conNow or conTotal
         * change.
         */
        public int conTotal;
        /** conNow against conTotal, as the server rounds it. */
        public int conProgress;
        public long endTime;
        public String roleKey;
        public String nickname;
        public String gender;
        public String avatar;
        public int is_user_image;
        public String property;
        public String tagImg;
        public EquipmentsBean equipments;
        public long guardEndTime;
        public String levelStr;
        public boolean randomInvading;
        public NobleBean noble;
        public Expedition expedition;
        public Bubble userBubble;
        public Bubble animalBubble;
        public Bubble authorBubble;
        public String screenshot;
        public String senderUid;
        public int fightStatus;//0直播 1准备 2开战 3胜利
        public String uniqId;
        public boolean isMystery;
        public int giftLevel;
        /**
         * Set to false explicitly, which matches Java's default for isMystery beside it.
         */
        public boolean userMystery = false;
        /**
         * Same type as InvadeWindow.invadeData, so both can be shown by the same code.
         */
        public InvadeUser invadeData;
        public long time;

        @Override
        public String toString() {
            return "Plugin{" +
                    "liveId='" + liveId + '\'' +
                    ", uid='" + uid + '\'' +
                    ", imageId='" + imageId + '\'' +
                    ", conNow=" + conNow +
                    ", conTotal=" + conTotal +
                    ", endTime=" + endTime +
                    ", roleKey='" + roleKey + '\'' +
                    ", nickname='" + nickname + '\'' +
                    ", gender='" + gender + '\'' +
                    ", avatar='" + avatar + '\'' +
                    ", is_user_image=" + is_user_image +
                    ", property='" + property + '\'' +
                    ", levelStr=" + levelStr +
                    ", giftLevel=" + giftLevel +
                    ", time=" + time +
                    ", fightStatus=" + fightStatus +
                    ", invadeData=" + invadeData +
                    ", discountDesc=" + tagImg +
                    ", randomInvading=" + randomInvading +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
        }
    }

    /**
     * Outcome of a fight: win flag, experience and occupation figures as strings, hint rows and
     * stone rewards. status gives what happened and fightStatus the stage.
     */
    public static class Result implements Parcelable {
        public boolean isWin;//胜利/失败
        public String occupyTime;//占领时间
        public String occupyExp;//占领经验值
        public String fightExp;//战斗经验值
        /**
         * Each FailHint pairs a line of text with a button title and an action type string.
         */
        public ArrayList<FailHint> titleList;
        public ArrayList<Stone> stoneList;
        public String from;
        public String to;
        public int status;//0-占领,1-驱逐,2-解放,3-被占领,4-被驱逐,5-被解放
        public int fightStatus;//战斗状态

        public Result() {
        }


        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {

        }

    }

    public static class FailHint implements Parcelable {
        public String title;
        public String btnTitle;
        public String actionType;
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {

        }
    }


    /**
     * Content of the invade prompt between a sender and a receiver. invadeStatus and isInvade are
     * separate fields, and nothing in this class keeps them in agreement.
     */
    public static class InvadeWindow implements Parcelable {
        public String senderName;
        public String sender;
        public String receiverName;
        public String receiver;
        public String receiverAvatar;
        public String giftName;
        public String giftIcon;
        public int invadeStatus;//是否入侵,0-未开启,1-入侵,2-驱逐
        public boolean isInvade;

        public InvadeUser invadeData;

        public InvadeWindow() {
        }

        @Override
        public String toString() {
            return "InvadeWindow{" +
                    "senderName='" + senderName + '\'' +
                    ", sender='" + sender + '\'' +
                    ", receiverName='" + receiverName + '\'' +
                    ", receiver='" + receiver + '\'' +
                    ", receiverAvatar='" + receiverAvatar + '\'' +
                    ", giftName='" + giftName + '\'' +
                    ", giftIcon='" + giftIcon + '\'' +
                    ", invadeStatus=" + invadeStatus +
                    ", isInvade=" + isInvade +
                    ", invadeData=" + invadeData +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {

        }

    }

    /**
     * keep and interval are both in milliseconds, as their notes say; messages holds the texts.
     */
    public static class Bubble implements Parcelable {
        public long keep;//保留时间,毫秒
        public long interval;//两个气泡的展示间隔,毫秒
        public ArrayList<String> messages;

        public Bubble() {
        }


        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {

        }

    }

    public static class Stone implements Parcelable {
        public String color;
        public String icon;
        public String name;
        public int num;
        //神秘抽奖
        public String message;

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes color, icon and name as strings, then num as an int; any reader must use the same
         * order.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.color);
            dest.writeString(this.icon);
            dest.writeString(this.name);
            dest.writeInt(this.num);
        }

    }

    /**
     * Suppresses Android Lint's ParcelCreator check for this class.
     */
    @SuppressLint("ParcelCreator")
    public static class Expedition implements Parcelable {

        public List<ExpeditionTime> numList;

        @Override
        public String toString() {
            return "Expedition{" +
                    "numList=" + numList +
                    '}';
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // writeTypedList writes a count and then each element through its own writeToParcel,
            // or -1 for a null list.
            dest.writeTypedList(this.numList);
        }

        @Override
        public int describeContents() {
            return 0;
        }

    }

    /**
     * Also suppresses Lint's ParcelCreator check.
     */
    @SuppressLint("ParcelCreator")
    public static class ExpeditionTime implements Parcelable {
        public String author;
        public long time;
        /**
         * Not part of toString, which prints only author and time.
         */
        public long localInvadeTime;
        @Override
        public String toString() {
            return "ExpeditionTime{" +
                    "author='" + author + '\'' +
                    ", time=" + time +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {

        }

    }

    public static class InvadeUser implements Parcelable {
        public String invadeAuthorName;
        public String invadeAuthorIcon;
        public String invadeUserName;
        /**
         * Maps the JSON key "goto" onto this field, since goto is a reserved word in Java and
         * cannot be a field name.
         */
        @SerializedName("goto")
        public String gotoInvade;//入侵按钮文案,如果为空，为驱逐

        @Override
        public String toString() {
            return "InvadeUser{" +
                    "invadeAuthorName='" + invadeAuthorName + '\'' +
                    ", invadeAuthorIcon='" + invadeAuthorIcon + '\'' +
                    ", invadeUserName='" + invadeUserName + '\'' +
                    ", gotoInvade='" + gotoInvade + '\'' +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {

        }

    }

    /**
     * Prints only roles, bgImage, sceneId, actions and plugin, to keep log lines short.
     */
    @Override
    public String toString() {
        return "VirtualPKInfo{" +
                "roles=" + roles +
                ", bgImage='" + bgImage + '\'' +
                ", sceneId='" + sceneId + '\'' +
                ", actions=" + actions +
                ", plugin=" + plugin +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

}
