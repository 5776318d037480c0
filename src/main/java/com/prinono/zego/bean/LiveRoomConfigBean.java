/*
 * Holds live-room configuration: a star player entry, gift activity strings and two icon lists.
 * handleUserIcon merges and trims the icons and fills the shared LashouSubscriptManager singleton,
 * while convertIconList2UserIcon adapts one icon into the manager's tangram bean type.
 */
package com.prinono.zego.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.lashou.LashouSubscriptManager;
import com.bralefen.lashou.bean.LashouSubscriptTangramBean;
import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LiveRoomConfigBean extends BaseBean {



    public Star_player star_player;
    public List<String> gift_activities=null;

    public List<Icon_list> icon_list =null;
    public List<Icon_list> user_icon=null;

    /**
     * Builds a new tangram bean with type fixed at 1004, copies activity_id, templateUrl and
     * iconData from the icon, and keeps the icon itself as mScriptBean.
     */
    public static LashouSubscriptTangramBean convertIconList2UserIcon(Icon_list mScriptBean)
    {
        LashouSubscriptTangramBean result=new LashouSubscriptTangramBean();
        result.type=1004;
        result.activity_id=mScriptBean.activity_id;
        result.templateUrl=mScriptBean.templateUrl;
        result.iconData=mScriptBean.iconData;
        result.mScriptBean=mScriptBean;
        return result;
    }


    // Keeps at most the first two sorted icons, followed by the author-pinned last icon of icon_list if present
    public void handleUserIcon()
    {
        List<Icon_list> tmpIcons = new ArrayList<Icon_list>();
        List<Icon_list> allIcon = new ArrayList<Icon_list>();
        // Clearing the manager first means its icon list reflects only this call's result, not
        // icons from an earlier config.
        LashouSubscriptManager.getInstance().clearIcons();

        Icon_list realPinnedIcon = null;

        if(icon_list!=null&& icon_list.size()>0)
        {

            // Only the last entry of icon_list can be the pinned one, and only when its author_set
            // flag is true; the pinned icon is kept out of sorting so it can be appended after it.
            if (icon_list.get(icon_list.size()-1).author_set){
                realPinnedIcon = icon_list.get(icon_list.size()-1);
                LashouSubscriptManager.getInstance().pinnedIcon = realPinnedIcon;
            }

            if (realPinnedIcon!= null){
                // With a single pinned icon, nothing else from icon_list joins the sort.
                if (icon_list.size()>1){
                    allIcon.addAll(icon_list.subList(0,icon_list.size()-1));
                }
            }else{
                allIcon.addAll(icon_list);
            }

        }
        if(user_icon!=null&&user_icon.size()>0)
        {
            allIcon.addAll(user_icon);
        }

        // Sorting uses Icon_list's natural ordering. Example: icon_list A, B, P with P pinned and
        // user_icon C, D gives allIcon A, B, C, D; if the order sorts to C, A, D, B, the manager
        // gets all four and icon_list becomes C, A, P.
        Collections.sort(allIcon);

        // The manager receives the full sorted list without the pinned icon, while icon_list keeps
        // only a trimmed view.
        LashouSubscriptManager.getInstance().icons.addAll(allIcon);

        int size2=allIcon.size();
        if(size2>0)
        {
            if(size2>=2)
            {
                tmpIcons.addAll(allIcon.subList(0,2));
            }else{
                tmpIcons.addAll(allIcon);
            }
        }

        if(realPinnedIcon!=null)
        {
            tmpIcons.add(realPinnedIcon);
        }

        // icon_list is rewritten in place, so any holder of the same list object sees the trimmed
        // result; a null icon_list gets a new list.
        if(icon_list==null)
        {
            icon_list=new ArrayList<>();
        }else{
            icon_list.clear();
        }

        icon_list.addAll(tmpIcons);

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only these four fields are written, and the Parcel constructor reads them in the same
        // order; the base class's writeToParcel is not called.
        dest.writeParcelable(this.star_player, flags);
        dest.writeStringList(this.gift_activities);
        dest.writeTypedList(this.icon_list);
        dest.writeTypedList(this.user_icon);
    }

    public LiveRoomConfigBean() {
    }

    protected LiveRoomConfigBean(Parcel in) {
        this.star_player = in.readParcelable(Star_player.class.getClassLoader());
        this.gift_activities = in.createStringArrayList();
        this.icon_list = in.createTypedArrayList(Icon_list.CREATOR);
        this.user_icon = in.createTypedArrayList(Icon_list.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<LiveRoomConfigBean> CREATOR = new Parcelable.Creator<LiveRoomConfigBean>() {
        @Override
        public LiveRoomConfigBean createFromParcel(Parcel source) {
            return new LiveRoomConfigBean(source);
        }

        @Override
        public LiveRoomConfigBean[] newArray(int size) {
            return new LiveRoomConfigBean[size];
        }
    };
}
