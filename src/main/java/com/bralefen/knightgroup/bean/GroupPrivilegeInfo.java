/*
 * A page of privileges with a num count, a paging offset, a limit, a total and a more flag.
 */
package com.bralefen.knightgroup.bean;

import android.annotation.SuppressLint;

import com.lidroid.xutils.BaseBean;

import java.util.List;

@SuppressLint("ParcelCreator")
public class GroupPrivilegeInfo extends BaseBean {
    public int num;
    public int limit;
    public int offset;
    public int total;
    public boolean more;
    public List<GroupPrivilege> list;
}
