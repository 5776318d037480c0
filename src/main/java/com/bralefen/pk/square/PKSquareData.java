package com.bralefen.pk.square;

import com.lidroid.xutils.BaseBean;

/** One page of the PK square list (HttpConstant.PKSquare.SQUARE_LIST): the next page's offset and whether more follow. */
public class PKSquareData extends BaseBean {
    public String offset;
    public boolean more;
}
