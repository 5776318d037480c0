package com.bralefen.knightgroup.fragment.anchor.search;

import com.bralefen.bean.AuchorBean;
import com.engine.utils.JSONUtils;

import org.json.JSONObject;

import java.util.List;

/**
 * One page of the user search as the knight group's anchor search reads it: the users found, the
 * cursor of the next page and whether there is one.
 */
public class KnightAnchorSearchInfo {
    public List<AuchorBean> users;
    public String offset;
    public boolean more;

    /** The search answer's data object parsed into its fields; a payload that can't be read gives an empty page. */
    public static KnightAnchorSearchInfo fromJSON(JSONObject json) {
        KnightAnchorSearchInfo info = json == null ? null : JSONUtils.fromJson(KnightAnchorSearchInfo.class, json.toString());
        return info == null ? new KnightAnchorSearchInfo() : info;
    }
}
