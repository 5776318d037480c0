/*
 * Converts a server JSON object into a BossClubPageEntity by turning it back into text and mapping
 * it with JSONUtils, so the caller gets an entity instead of null.
 */
package com.bralefen.bossclub.main;

import com.engine.utils.JSONUtils;
import com.bralefen.bossclub.main.entity.page.BossClubPageEntity;

import org.json.JSONObject;

public final class BossClubPageServiceKt {

    public static final BossClubPageEntity toPageEntity(JSONObject jsonObject) {

        return parsePageEntity(jsonObject);
    }


    private static final BossClubPageEntity parsePageEntity(JSONObject jsonObject) {

        BossClubPageEntity pageEntity = JSONUtils.fromJson(BossClubPageEntity.class, jsonObject.toString());
        // A null mapping result becomes an empty entity with Java default field values.
        return pageEntity == null ? new BossClubPageEntity() : pageEntity;
    }

}
