package com.bralefen.detail.comment;

import com.lidroid.xutils.BaseBean;

/** The answer to grabbing a group red packet; the grab's details travel in BaseBean.data. */
public class DialolgGrabBean extends BaseBean {
}
