/*
 * Turns a JSON object into a BattleReportBoardDisplayEntity by converting it to text and passing
 * that text to JSONUtils.fromJson.
 */
package com.bralefen.pk.competition

import com.engine.utils.JSONUtils
import com.bralefen.bean.feed.IParser
import org.json.JSONObject

object BattleReportBoardItemEntityParser: IParser<BattleReportBoardDisplayEntity> {
    override fun parse(json: JSONObject?): BattleReportBoardDisplayEntity {
        return JSONUtils.fromJson(BattleReportBoardDisplayEntity::class.java, json.toString())
    }
}
