/*
 * Plain holder of a club id, an apply status code and a toast message.
 */
package com.bralefen.knightgroup.bean;

import android.annotation.SuppressLint;

import com.lidroid.xutils.BaseBean;

@SuppressLint("ParcelCreator")
public class KnightGroupToastBean extends BaseBean {

    public long clubId;

    public int applyStatus;

    public String toast;


}
