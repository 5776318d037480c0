/*
 * Generic page of results holding offset, limit, total, a more flag and the items of type T.
 */
package com.bralefen.knightgroup.bean;

import android.annotation.SuppressLint;

import com.lidroid.xutils.BaseBean;

import java.util.List;

@SuppressLint("ParcelCreator")
public class GroupPageInfo<T> extends BaseBean {

    public int offset;
    public int limit;
    public int total;
    public boolean more;
    public List<T> list;

}
