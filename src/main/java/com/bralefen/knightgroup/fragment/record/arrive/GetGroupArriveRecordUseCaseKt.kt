/*
 * Converts between use-case and service types: request Params become service params, and a fetched
 * entity becomes a Result whose records are view items.
 */
package com.bralefen.knightgroup.fragment.record.arrive

//结果转换
fun GroupArriveEntity.entityToResult(
    current: List<SealedGroupArrive>
): GetGroupArriveRecordUseCase.Result {
    val offset = offset
    val more = more
    // Records whose id is already in current are skipped. For example, current ids {3, 4} and a
    // page with ids [4, 5, 6] give items for 5 and 6 only. offset and more pass through unchanged.
    val currentIds = current.map { it.id }.toSet()
    val groupArriveList = list
        .asSequence()
        .filter { !currentIds.contains(it.id) }
        .map { buildGroupArrive(it) }
        .toList()
    return GetGroupArriveRecordUseCase.Result(
        groupArriveList,
        offset,
        more
    )
}


//创建促团土豪
private fun buildGroupArrive(item: GroupArriveEntity.GroupArriveItem): SealedGroupArrive.GroupArrive {
    val avatar = if (item.sponsorIn) {
        val userinfo = item.userinfoList
        userinfo?.firstOrNull()?.avatar //促团者头像
    } else null
    // When the sponsor's avatar is taken from the first user, that user is dropped from the
    // participants. If sponsorIn is false or that avatar is null, every user stays a participant.
    val participatorList = if (avatar == null)
        item.userinfoList
    else
        item.userinfoList.subList(1, item.userinfoList.size)
    val roomType = GetGroupArriveRecordUseCase.getRoomTypeNames()[item.roomType]
    return SealedGroupArrive.GroupArrive(
        item.id,
        item.authorAvatar.orEmpty(),
        avatar,
        participatorList.map { it.avatar },
        item.befallSuccess,
        item.addtime,
        roomType ?: "主播"
    )
}

//参数转换
fun GetGroupArriveRecordUseCase.Params.toServiceParams() =
    GetGroupArriveServiceParams(offset, limit)
