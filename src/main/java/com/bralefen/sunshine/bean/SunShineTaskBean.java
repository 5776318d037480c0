/*
 * Models one sunshine task as returned by the server, plus a name set on the client that drives
 * the display logic. getState folds the receive and finish flags into 1, 2 or 3, getTaskType maps
 * six known names to numbers, and getTitle adds a finish/limit counter for counted tasks. All
 * fields, name included, are parceled after BaseBean's, with progress as a typed list of
 * SunShineTaskProgressBean.
 */
package com.bralefen.sunshine.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.bralefen.utils.StringUtils;
import com.ixvavan.kuaiya.R;
import com.lidroid.xutils.BaseBean;

import java.util.List;

/**
 * 阳光任务BEAN
 */
public class SunShineTaskBean extends BaseBean {

    //任务name，用于区分任务
    public String name;

    /**
     * title and desc are private, so callers reach them only through getTitle and getDesc.
     */
    private String title;
    private String desc;
    public String taskid;
    public String category;
    public String limit;
    public String finish; //给前端显示

    public long sun_balance;
    public int is_receive;
    public int is_finish;
    /**
     * The JSON key "new" is a Java keyword, so Gson maps it onto mNew through SerializedName.
     */
    @SerializedName("new")
    public String mNew;

    //当前任务所对应的阳光奖励列表
    public List<SunShineTaskProgressBean> progress;

    public int getState(){

        // Receive is checked first, so is_receive=1 with is_finish=1 gives 3. is_finish=1 alone
        // gives 2, and anything else, including flag values other than 1, gives 1.
        if(is_receive==1){
            return 3;
        }else if(is_finish==1){
            return 2;
        }else {
            return 1;
        }

    }

    /**
     * TextUtils.equals accepts null, so a null name returns -1 rather than throwing. sun_bind maps
     * to 6 and sun_recharge to 5, and sun_watch, like any unknown name, returns -1.
     */
    public int getTaskType(){
        if(TextUtils.equals(name, "sun_share")){
            return 1;
        }else if(TextUtils.equals(name, "sun_video")){
            return 2;
        }else if(TextUtils.equals(name, "sun_follow")){
            return 3;
        }else if(TextUtils.equals(name, "sun_live")){
            return 4;
        }else if(TextUtils.equals(name, "sun_bind")){
            return 6;
        }else if(TextUtils.equals(name, "sun_recharge")){
            return 5;
        }
        return -1;
    }

    /**
     * sun_watch returns the bare title. Each of the six counted names returns title with finish
     * and limit appended, e.g. title "Share", finish "2", limit "5" gives "Share(2/5)". Null parts
     * print as "null". Any other name, or null, returns the default title resource.
     */
    public String getTitle(){

        if(TextUtils.equals(name, "sun_watch")){ //看直播
            return title;
        }else if(TextUtils.equals(name, "sun_share")){ //分享
            return title+"("+finish+"/"+limit+")";
        }else if(TextUtils.equals(name, "sun_video")){
            return title+"("+finish+"/"+limit+")";
        }else if(TextUtils.equals(name, "sun_follow")){
            return title+"("+finish+"/"+limit+")";
        }else if(TextUtils.equals(name, "sun_live")){
            return title+"("+finish+"/"+limit+")";
        }else if(TextUtils.equals(name, "sun_bind")){
            return title+"("+finish+"/"+limit+")";
        }else if(TextUtils.equals(name, "sun_recharge")){
            return title+"("+finish+"/"+limit+")";
        }

        return StringUtils.getString(R.string.sun_task_default_title);
    }

    public String getDesc(){
        return desc;
    }

    public SunShineTaskBean() {

    }

    /**
     * Read order must match writeToParcel field for field. Because name is parceled, the
     * client-set task name survives the trip.
     */
    protected SunShineTaskBean(Parcel in) {
        super(in);
        name = in.readString();
        title = in.readString();
        desc = in.readString();
        taskid = in.readString();
        category = in.readString();
        limit = in.readString();
        finish = in.readString();
        sun_balance = in.readLong();
        is_receive = in.readInt();
        is_finish = in.readInt();
        mNew = in.readString();
        progress = in.createTypedArrayList(SunShineTaskProgressBean.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(name);
        dest.writeString(title);
        dest.writeString(desc);
        dest.writeString(taskid);
        dest.writeString(category);
        dest.writeString(limit);
        dest.writeString(finish);
        dest.writeLong(sun_balance);
        dest.writeInt(is_receive);
        dest.writeInt(is_finish);
        dest.writeString(mNew);
        dest.writeTypedList(progress);
    }

    public static final Parcelable.Creator<SunShineTaskBean> CREATOR = new Creator<SunShineTaskBean>() {
        public SunShineTaskBean createFromParcel(Parcel source) {
            return new SunShineTaskBean(source);
        }

        public SunShineTaskBean[] newArray(int size) {
            return new SunShineTaskBean[size];
        }
    };

    @Override
    public String toString() {
        return "SunShineTaskBean{" +
                "name='" + name + '\'' +
                ", title='" + title + '\'' +
                ", desc='" + desc + '\'' +
                ", taskid='" + taskid + '\'' +
                ", category='" + category + '\'' +
                ", limit='" + limit + '\'' +
                ", finish='" + finish + '\'' +
                ", sun_balance=" + sun_balance +
                ", is_receive=" + is_receive +
                ", is_finish=" + is_finish +
                ", mNew='" + mNew + '\'' +
                ", progress=" + progress +
                '}';
    }
}
