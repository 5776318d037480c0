/*
 * Loads one page of arrive records. execute converts its Params to service params and calls
 * GetGroupArriveService. A successful entity is turned into a Result, using the already shown list
 * so records on screen are not added twice.
 */
package com.bralefen.knightgroup.fragment.record.arrive

import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.UseCase
import com.bralefen.kotlin.map

/*促团记录 业务类 */
class GetGroupArriveRecordUseCase :
    UseCase<GetGroupArriveRecordUseCase.Result, GetGroupArriveRecordUseCase.Params>() {

    data class Result(
        val groupArrive: List<SealedGroupArrive>,
        val offset: String,
        val more: Boolean
    )

    /**
     * The defaults ask for the first page: an empty offset, 20 items and nothing shown yet.
     */
    data class Params(
        val offset: String = "",
        val limit: Int = 20,
        val current: List<SealedGroupArrive> = emptyList()
    )

    override fun execute(params: Params, onResult: (result: Either<Failure, Result>) -> Unit) {
        GetGroupArriveService.request(params.toServiceParams()) {
            onResult(it.map { entity ->
                entity.entityToResult(params.current)
            })
        }
    }

    companion object {
        /**
         * Maps roomType codes 1 to 3 to display names; when a record is built, an unknown code
         * falls back to the name for 1.
         */
        private val roomTypeNames = mapOf(
            1 to "主播",
            2 to "派对房",
            3 to "交友房"
        )

        fun getRoomTypeNames() = roomTypeNames
    }
}
