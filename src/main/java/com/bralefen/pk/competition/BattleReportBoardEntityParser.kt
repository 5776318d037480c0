/*
 * Builds a BattleReportBoardEntity by passing the JSON object's string form to JSONUtils.fromJson
 * and casting the result.
 */
package com.bralefen.pk.competition

import com.engine.utils.JSONUtils
import com.bralefen.bean.feed.IParser

import org.json.JSONObject

object BattleReportBoardEntityParser : IParser<BattleReportBoardEntity> {
    override fun parse(res: JSONObject?): BattleReportBoardEntity = JSONUtils.fromJson(BattleReportBoardEntity::class.java, res.toString()) as BattleReportBoardEntity
}
