package com.bralefen.profile.loader;

import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.feed.IParser;
import com.engine.utils.JSONUtils;

import org.json.JSONObject;

/**
 * Parses the "data" object of a user-info answer into an AuchorBean; null when there is none.
 */
public class AuchorBeanParser implements IParser<AuchorBean> {

    @Override
    public AuchorBean parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        return JSONUtils.fromJson(AuchorBean.class, json.toString());
    }
}
