/*
 * Holds one batch of KnightNews entries with an offset and a flag for whether more exist.
 */
package com.bralefen.knightgroup.bean;

import android.annotation.SuppressLint;

import com.lidroid.xutils.BaseBean;

import java.util.List;

@SuppressLint("ParcelCreator")
public class KnightNewsInfo extends BaseBean {
    public int offset;
    public boolean more;
    public List<KnightNews> list;
}
