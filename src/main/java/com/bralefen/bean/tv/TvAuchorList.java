/*
 * Holds a list of TvAuchorBean hosts plus one ProomBean, as a BaseBean payload.
 */
package com.bralefen.bean.tv;

import android.annotation.SuppressLint;

import com.bralefen.bean.ProomBean;
import com.lidroid.xutils.BaseBean;

import java.util.List;

@SuppressLint("ParcelCreator")
public class TvAuchorList extends BaseBean {
  public List<TvAuchorBean> list;
  public ProomBean proom;
}
