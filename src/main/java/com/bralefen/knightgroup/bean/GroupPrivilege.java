/*
 * One privilege with a name, a description, a status and an image URL taken from the JSON icon
 * key.
 */
package com.bralefen.knightgroup.bean;

import android.annotation.SuppressLint;

import com.google.gson.annotations.SerializedName;
import com.lidroid.xutils.BaseBean;

@SuppressLint("ParcelCreator")
public class GroupPrivilege extends BaseBean {
    public String name;
    public String desc;
    @SerializedName("icon")
    public String imageUrl;
    public int status;
}
