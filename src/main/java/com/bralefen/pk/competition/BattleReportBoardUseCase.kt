/*
 * Fetches PK battle report data over HTTP and passes the results to caller callbacks as Either
 * values. loadBattleReportBoardItems requests the board for an anchor and reports both the mapped
 * BattleItem list and the raw entity. loadBattleReport requests one report and maps it to a
 * BattleReportBoard. Each method builds a listener, attaches a parser and GET parameters to a
 * ModelAdapterRequest, and then sends it through HttpClient. The only shared state is the expiry
 * error number.
 */
package com.bralefen.pk.competition

import com.bralefen.battle.BattleItem
import com.bralefen.battle.BattleReportBoard
import com.bralefen.battle.toBattleReportBoard
import com.bralefen.battle.toBattleReportBoardItem
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelAdapterRequest
import com.bralefen.network.Request.ModelRequestListener

/**
 * 获取pk战报入口数据
 * useCase
 */
class BattleReportBoardUseCase {

    /**
     * Error number that loadBattleReport turns into BattleExpireFailure instead of a generic
     * ServerError.
     */
    val expireCode = 1308

    fun loadBattleReportBoardItems(result: (Either<Failure, List<BattleItem>?>) -> Unit,
                                   callback : ((Either<Failure, BattleReportBoardEntity?>) -> Unit)?,
                                   authorId: String) {
        // Invokes the optional raw-entity callback before the list result, so a caller that passes
        // both receives the entity first.
        fun result2(e1: Either<Failure, List<BattleItem>?>, e2: Either<Failure, BattleReportBoardEntity?>) {
            callback?.invoke(e2)
            result(e1)
        }

        val modelRequestListener = object : ModelRequestListener<BattleReportBoardEntity> {
            override fun onFailure(httpError: HttpError?, errorNo: Int, errorMsg: String?, response: BattleReportBoardEntity?) {
                Either.Left(Failure
                        .NetworkConnection()).also {
                    // Any failure here, whatever its errorNo, becomes NetworkConnection, and the
                    // same Left value goes to both callbacks.
                    result2(it, it)
                }
            }

            // Left empty; results are delivered only from onResponse or onFailure.
            override fun onAsyncResponse(response: BattleReportBoardEntity?) {
            }

            override fun onResponse(response: BattleReportBoardEntity?) {
                if (response == null) {
                    Either
                            .Left(Failure.ServerError()).also {
                                result2(it, it)
                            }
                } else {
                    // A null list becomes an empty list, so success always carries a non-null
                    // list; for example, three entries map to three BattleItems.
                    val l = response.list?.map { it.toBattleReportBoardItem() } ?: emptyList()
                    result2(Either.Right(l), Either.Right(response))
                }
            }
        }
        // send is the last step inside run, so the parser and anchor_uid are set before the
        // request goes out.
        ModelAdapterRequest<BattleReportBoardEntity>(HttpConstant.Battle.REPORT_BOARD_ITEMS, modelRequestListener).run {
            setParser(BattleReportBoardEntityParser)
            addGetParameter("anchor_uid", authorId)
            HttpClient.send(this)
        }
    }

    fun loadBattleReport(authorId: String, battleId: String, result: (Either<Failure, BattleReportBoard?>) -> Unit) {
        val modelRequestListener = object : ModelRequestListener<BattleReportBoardDisplayEntity> {

            override fun onAsyncResponse(response: BattleReportBoardDisplayEntity?) {
            }

            override fun onFailure(httpError: HttpError?, errorNo: Int, errorMsg: String?, response: BattleReportBoardDisplayEntity?) {
                // errorNo 1308 gives BattleExpireFailure carrying the server message; any other
                // number, for example 500, gives ServerError.
                Either.Left(if (errorNo == expireCode) BattleExpireFailure(errorMsg) else Failure
                        .ServerError()).let(result)
            }

            override fun onResponse(response: BattleReportBoardDisplayEntity?) {
                if (response == null) {
                    Either.Left(Failure.ServerError()).let(result)
                } else {
                    Either.Right(response.toBattleReportBoard()).let(result)
                }
            }
        }
        ModelAdapterRequest<BattleReportBoardDisplayEntity>(HttpConstant.Battle.REPORT_DETAIL, modelRequestListener).run {
            setParser(BattleReportBoardItemEntityParser)
            addGetParameter("uid", authorId)
            // battleId is sent under the parameter name data.
            addGetParameter("data", battleId)
            HttpClient.send(this)
        }
    }
}
